/*
 * Builds a modal panel: a dimming overlay as the first child, then a centred panel group holding a
 * tinted background and the labels and buttons that subclasses add. open puts the dialog on a
 * screen's stage and dialog stack and plays a short scale-up, during which the static locked flag
 * turns button taps into no-ops. close takes it off both and then tells the TransitionListener.
 * Each frame, act stretches the dialog and its overlay to the world size and recentres the panel.
 */
package com.jalnolia.chess.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.jalnolia.chess.core.AppHolder;
import com.jalnolia.chess.core.GameConfig;
import com.jalnolia.chess.menu.BaseScreen;
import com.jalnolia.chess.util.Overlay;
import com.jalnolia.chess.util.listeners.TapListener;

/**
 * A panel over a dimmed screen. Its buttons answer once the opening has finished (locked is
 * cleared then, or earlier by the opener).
 */
public class Dialog extends Group {
    /**
     * Shared by all dialogs: any dialog that opens sets it for every dialog, and the end of any
     * opening clears it for every dialog.
     */
    public static boolean locked;
    protected static final float WIDTH = 620;
    protected static final float HEIGHT = 400;
    protected BaseScreen screen;
    protected DialogListener listener;
    protected String level;
    private TransitionListener transition;
    protected final Group panel = new Group();

    public Dialog() {
        addActor(Overlay.create(0.6f));
        Image background = new Image(patch(new Color(0.16f, 0.2f, 0.26f, 0.97f)));
        background.setSize(WIDTH, HEIGHT);
        panel.setSize(WIDTH, HEIGHT);
        panel.setOrigin(Align.center);
        panel.addActor(background);
        addActor(panel);
    }

    /**
     * A nine-patch of the white atlas region with 2-pixel edges, tinted, so one region serves
     * every background and button colour.
     */
    private static NinePatchDrawable patch(Color color) {
        return new NinePatchDrawable(new NinePatch(AppHolder.assets.uiAtlas.findRegion("white"), 2, 2, 2, 2)).tint(color);
    }

    protected Label addText(String text, float y, float scale) {
        Label label = new Label(text, new Label.LabelStyle(AppHolder.assets.fonts[0], Color.WHITE));
        label.setFontScale(scale);
        label.setWrap(true);
        label.setAlignment(Align.center);
        label.setSize(WIDTH - 60, label.getPrefHeight());
        // The label is centred at this y and at the panel's middle across, 30 in from each side of
        // the 620-wide panel.
        label.setPosition(WIDTH / 2, y, Align.center);
        panel.addActor(label);
        return label;
    }

    /**
     * A button with its word; x and y are its centre in the panel.
     */
    protected TextButton addButton(String text, float x, float y, final Runnable action) {
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(patch(new Color(0.2f, 0.55f, 0.3f, 1)),
                patch(new Color(0.1f, 0.3f, 0.15f, 1)), null, AppHolder.assets.fonts[0]);
        TextButton button = new TextButton(text, style);
        // The name lets a screen find the button by its word through findActor.
        button.setName(text);
        button.getLabel().setFontScale(1.6f);
        button.setSize(170, 64);
        button.setPosition(x, y, Align.center);
        button.addListener(new TapListener() {
            @Override
            public void tapped(InputEvent event, float x, float y) {
                // Taps during the opening animation are dropped, not queued.
                if (!locked) {
                    action.run();
                }
            }
        });
        panel.addActor(button);
        return button;
    }

    public void open(BaseScreen screen, TransitionListener transition) {
        this.screen = screen;
        this.transition = transition;
        screen.root.addActor(this);
        // The dialogs list is the stack from which handleBack closes the top.
        screen.dialogs.add(this);
        locked = true;
        // Starts at 80% and grows to full size in 0.15 s, about the centre origin set in the
        // constructor.
        panel.setScale(0.8f);
        panel.addAction(Actions.sequence(Actions.scaleTo(1, 1, 0.15f), Actions.run(new Runnable() {
            @Override
            public void run() {
                locked = false;
            }
        })));
    }

    public void close() {
        // The dialog leaves the stage and the stack before the listener runs, so a listener that
        // opens another dialog no longer finds this one.
        remove();
        screen.dialogs.removeValue(this, true);
        if (transition != null) {
            transition.onFinished();
        }
    }

    @Override
    public void act(float delta) {
        // Follows the world's size, so a resize keeps the dialog over the whole screen.
        setSize(GameConfig.worldWidth, GameConfig.worldHeight);
        // The first child is the overlay added first in the constructor, so the overlay must stay
        // first.
        getChildren().first().setSize(getWidth(), getHeight());
        panel.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        super.act(delta);
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }
}
