/*
 * Each screen owns a Stage built on ChessGame's shared viewport and batch and forwards the libGDX
 * Screen callbacks to its own hooks. The first render after construction moves state to start and
 * runs onShow and then showIntroDialog before the stage acts and draws. Dialogs are built by
 * reflection, opened on the stage and stacked in dialogs. switchTo builds the next screen by
 * reflection and hands it to the game, and hiding a screen disposes its stage.
 */
package com.jalnolia.chess.menu;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.dorvolio.app.ChessGame;
import com.jalnolia.chess.core.AppHolder;
import com.jalnolia.chess.core.GameConfig;
import com.jalnolia.chess.dialog.Dialog;
import com.jalnolia.chess.dialog.SettingsDialog;
import com.jalnolia.chess.dialog.TransitionListener;

/**
 * A screen with its own stage on ChessGame's viewport and batch, its open dialogs and a transient
 * message. The back key (Escape on the desktop) closes the top dialog, else runs handleBack.
 */
public abstract class BaseScreen implements Screen {
    /**
     * The state is create until the first render and start from then on.
     */
    public enum State {
        create, start
    }

    protected final ChessGame game;
    public final Stage root;
    protected String screenName;
    /**
     * volatile, so that a change made on another thread is seen by render.
     */
    protected volatile State state = State.create;
    public final Array<Dialog> dialogs = new Array<>();

    public BaseScreen(ChessGame game) {
        this.game = game;
        root = new Stage(ChessGame.getViewport(), ChessGame.getBatch());
        root.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                // Other keys fall through to other listeners; back and Escape are consumed
                // whatever handleBack returns.
                if (keycode != Input.Keys.BACK && keycode != Input.Keys.ESCAPE) {
                    return false;
                }
                handleBack();
                return true;
            }
        });
    }

    @Override
    public void show() {
    }

    /**
     * Runs once, at the first frame after the screen was shown.
     */
    public void onShow() {
    }

    protected void showIntroDialog() {
    }

    protected void addBackground() {
    }

    protected void createButtons() {
    }

    /**
     * Lays the screen out for the current world size.
     */
    public void resize() {
    }

    public void refresh() {
        resize();
    }

    public void onPause() {
    }

    public void onResume() {
    }

    @Override
    public void render(float delta) {
        // The check runs every frame, but only the first frame runs the hooks, since nothing here
        // sets state back to create.
        if (state != State.start) {
            state = State.start;
            onShow();
            showIntroDialog();
        }
        root.act(delta);
        root.draw();
    }

    @Override
    public void resize(int width, int height) {
        resize();
    }

    @Override
    public void pause() {
        onPause();
    }

    @Override
    public void resume() {
        onResume();
    }

    @Override
    public void hide() {
        // Hiding disposes the stage, so a screen is not reused once the game has switched away
        // from it.
        dispose();
    }

    @Override
    public void dispose() {
        root.dispose();
    }

    public Actor get(String name) {
        return root.getRoot().findActor(name);
    }

    public void switchTo(Class screenClass) {
        try {
            // The class needs a public constructor taking a ChessGame; otherwise the reflective
            // exception is rethrown as a GdxRuntimeException.
            game.setScreen((Screen) screenClass.getConstructor(ChessGame.class).newInstance(game));
        } catch (ReflectiveOperationException e) {
            throw new GdxRuntimeException(e);
        }
    }

    /**
     * A short message over the screen that fades away.
     */
    public void showMessage(String text) {
        // Only one message shows at a time; a new message removes the old one at once.
        Actor old = get("message");
        if (old != null) {
            old.remove();
        }
        Label.LabelStyle style = new Label.LabelStyle(AppHolder.assets.fonts[0], Color.WHITE);
        style.background = new NinePatchDrawable(new NinePatch(AppHolder.assets.uiAtlas.findRegion("white"), 2, 2, 2, 2))
                .tint(new Color(0, 0, 0, 0.75f));
        Label message = new Label(text, style);
        message.setName("message");
        message.setFontScale(1.8f);
        message.setAlignment(Align.center);
        // The label is padded 40 wide and 20 tall around the text's preferred size.
        message.setSize(message.getPrefWidth() + 40, message.getPrefHeight() + 20);
        // The message is centred across the world, a quarter of the way up.
        message.setPosition(GameConfig.worldWidth / 2f, GameConfig.worldHeight / 4f, Align.center);
        // Taps pass through the message to whatever lies beneath it.
        message.setTouchable(Touchable.disabled);
        // The message stays 1.5 s, fades over 0.4 s, then removes itself, after which get no
        // longer finds it.
        message.addAction(Actions.sequence(Actions.delay(1.5f), Actions.fadeOut(0.4f), Actions.removeActor()));
        root.addActor(message);
    }

    public void openSettings() {
        // The returned dialog is not kept here; it lives on the stage and in dialogs.
        getDialog(SettingsDialog.class);
    }

    public <T extends Dialog> T getDialog(Class<T> type) {
        return showDialog(type, null);
    }

    /**
     * Opens a dialog of that class over the screen; the listener hears when it has closed.
     */
    public <T extends Dialog> T showDialog(Class<T> type, TransitionListener listener) {
        try {
            // The dialog class needs a public constructor with no arguments.
            T dialog = type.getConstructor().newInstance();
            dialog.open(this, listener);
            return dialog;
        } catch (ReflectiveOperationException e) {
            throw new GdxRuntimeException(e);
        }
    }

    /**
     * True when no dialog was open; otherwise the top dialog is closed.
     */
    protected boolean handleBack() {
        if (dialogs.size > 0) {
            // Only the top dialog closes; for a PromotionDialog, this close picks the queen.
            dialogs.peek().close();
            return false;
        }
        return true;
    }
}
