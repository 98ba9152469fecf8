/*
 * Runs the tutorial screen. The constructor records the opening and builds a dark background, a
 * BoardView, bottom level and move labels, a hidden full-screen control layer, a skip button and a
 * course tip panel whose label is swapped for a typewriter label. BoardView callbacks drive the
 * rest: each round start updates and slides the tip, and finishing calls transitionAfter.
 * transitionAfter waits, then shows a ScreenTransition dialog whose listener switches to
 * GameScreen, MenuScreen or TutorialScreen. Actors are looked up by the names set in buildUi, so
 * resize and the handlers depend on those names staying in step.
 */
package com.dorvolio.app;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.jalnolia.chess.audio.SoundPlayer;
import com.jalnolia.chess.board.BoardView;
import com.jalnolia.chess.board.TypewriterLabel;
import com.jalnolia.chess.core.AppHolder;
import com.jalnolia.chess.core.GameConfig;
import com.jalnolia.chess.core.GameManager;
import com.jalnolia.chess.data.GameData;
import com.jalnolia.chess.dialog.ConfirmDialog;
import com.jalnolia.chess.dialog.Dialog;
import com.jalnolia.chess.dialog.DialogListener;
import com.jalnolia.chess.dialog.InputDialog;
import com.jalnolia.chess.dialog.ScreenTransition;
import com.jalnolia.chess.dialog.TransitionListener;
import com.jalnolia.chess.menu.BaseScreen;
import com.jalnolia.chess.menu.MenuScreen;
import com.jalnolia.chess.util.Tracker;
import com.jalnolia.chess.util.Overlay;
import com.jalnolia.chess.util.listeners.TapListener;

import org.chessengine.chess.Position;

import java.util.Iterator;

public class TutorialScreen extends BaseScreen {
    /**
     * Captured from GameConfig.orientation when the class is initialised, and not updated anywhere
     * in this class.
     */
    public static int initialOrientation = GameConfig.orientation;
    BoardView boardView;
    Label moveLabel;
    Group courseTip;
    TypewriterLabel tipLabel;
    String currentLevel;
    /**
     * Gates both the control layer's tap and its re-showing after a transition; in this class only
     * resetControls assigns it, and only to false.
     */
    private boolean controlsShown;
    /**
     * Set by the first round start. resize uses it to choose the tip's resting anchor.
     */
    private boolean tipExpanded;
    /**
     * Guards re-entry, because both the control-layer tap and the board's onFinished call
     * transitionAfter.
     */
    private boolean transitioning;
    private boolean controlsEnabled = false;
    String levelName = null;

    public TutorialScreen(ChessGame chessGame) {
        super(chessGame);
        GameData.onTutorialOpened();
        buildUi();
    }

    private void transitionAfter(float delay) {
        if (!this.transitioning) {
            // Reported before the dialog check, so it fires even when an open dialog cancels the
            // transition.
            Tracker.onTutorialEnd();
            this.transitioning = true;
            Iterator<Dialog> it = dialogs.iterator();
            // An open dialog blocks the transition
            while (it.hasNext()) {
                // The iterator is typed Dialog, so any non-null entry matches. The flag is cleared
                // so a later call can try again.
                if (it.next() instanceof Dialog) {
                    this.transitioning = false;
                    return;
                }
            }
            // The control layer stays hidden during the delay. onFinished shows it again only if
            // controls were shown.
            get("control_layer").setVisible(false);
            // The delay is 0.2 s after the board finishes, or 0 after a tap on the control layer.
            root.addAction(Actions.sequence(Actions.delay(delay), Actions.run(new Runnable() {
                @Override
                public void run() {
                    // The TransitionListener clears transitioning when the transition ends, which
                    // allows another transition later.
                    Dialog dialog = showDialog(ScreenTransition.class, new TransitionListener() {
                        @Override
                        public void onFinished() {
                            super.onFinished();
                            transitioning = false;
                            if (controlsShown) {
                                get("control_layer").setVisible(true);
                            }
                        }
                    });
                    // Only ConfirmDialog and InputDialog get the level. InputDialog also gets
                    // levelName, which this class leaves null.
                    if (dialog instanceof ConfirmDialog) {
                        dialog.setLevel(currentLevel);
                    }
                    dialog.setListener(new DialogListener() {
                        @Override
                        public void onResult(boolean success) {
                        }

                        @Override
                        public void onNext() {
                            // Sets game mode 1 before entering GameScreen, as the skip button
                            // does.
                            GameManager.getInstance().setMode(1);
                            switchTo(GameScreen.class);
                        }

                        @Override
                        public void onMenu() {
                            switchTo(MenuScreen.class);
                        }

                        @Override
                        public void onRetry() {
                            switchTo(TutorialScreen.class);
                        }
                    });
                    if (dialog instanceof InputDialog) {
                        dialog.setLevel(currentLevel);
                        ((InputDialog) dialog).setLevelName(levelName);
                    }
                    // The static Dialog.locked flag is cleared only after the listener and level
                    // are set.
                    Dialog.locked = false;
                }
            })));
        }
    }

    private void buildUi() {
        // The "white" region is stretched as a nine-patch with 2-pixel borders and tinted dark
        // grey to fill the screen.
        NinePatch patch = new NinePatch(AppHolder.assets.uiAtlas.findRegion("white"), 2, 2, 2, 2);
        Image image = new Image(patch);
        image.setColor(0.11764706f, 0.11764706f, 0.11764706f, 1.0f);
        image.setName("bg");
        image.setFillParent(true);
        root.addActor(image);
        this.boardView = new BoardView();
        root.addActor(this.boardView);
        // Both info groups come from the same scene file and are told apart only by the names set
        // here, which resize uses to place them.
        Group levelInfo = ChessGame.loadScene("ui/objects/text_label.json");
        levelInfo.setName("level_info");
        Label levelLabel = levelInfo.findActor("text");
        root.addActor(levelInfo);
        levelLabel.setText("Tutorial");
        Group moveInfo = ChessGame.loadScene("ui/objects/text_label.json");
        moveInfo.setName("move_info");
        this.moveLabel = moveInfo.findActor("text");
        root.addActor(moveInfo);
        // Sized to the whole world in resize and hidden at start. A tap on it starts the
        // transition at once, but only while controlsShown is true.
        Actor controlLayer = Overlay.create(0.0f);
        controlLayer.setName("control_layer");
        root.addActor(controlLayer);
        controlLayer.setVisible(false);
        controlLayer.addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                if (controlsShown) {
                    transitionAfter(0.0f);
                }
            }
        });
        this.moveLabel.setText("WHITE'S MOVE");
        // This class's addBackground override adds the skip button named btn_back rather than a
        // background.
        addBackground();
        this.courseTip = ChessGame.loadScene("ui/objects/course_tip.json");
        root.addActor(this.courseTip);
        // Must follow loading courseTip, because it reads and replaces courseTip's tip_label.
        setupTipLabel();
        this.boardView.setListener(new BoardView.BoardListener() {
            @Override
            public void onBoardChanged(Position modelBoard) {
            }

            @Override
            public void showMessage(String info) {
            }

            @Override
            public void onFinished() {
                transitionAfter(0.2f);
            }

            @Override
            public void onRoundStart(String round, String title) {
                // The round text goes to the typewriter label and the title to tip_title.
                tipLabel.setText(round);
                ((Label) courseTip.findActor("tip_title")).setText(title);
                // When already expanded, the tip moves to the topLeft anchor and back to topRight,
                // 0.2 s each, so every new round replays the slide. The first round only slides in
                // and sets the flag.
                if (tipExpanded) {
                    courseTip.getActions().clear();
                    courseTip.addAction(Actions.sequence(Actions.moveToAligned(GameConfig.worldWidth, GameConfig.worldHeight - 60.0f, Align.topLeft, 0.2f), Actions.moveToAligned(GameConfig.worldWidth, GameConfig.worldHeight - 60.0f, Align.topRight, 0.2f)));
                    return;
                }
                courseTip.getActions().clear();
                courseTip.addAction(Actions.moveToAligned(GameConfig.worldWidth, GameConfig.worldHeight - 60.0f, Align.topRight, 0.2f));
                tipExpanded = true;
            }
        });
    }

    private void setupTipLabel() {
        Label textLabel = this.courseTip.findActor("tip_label");
        // Copies style, colour, size, font scale, y, scale and origin from the scene label, but
        // forces the width to 200 and turns on wrapping.
        this.tipLabel = new TypewriterLabel("", textLabel.getStyle());
        this.tipLabel.setColor(textLabel.getColor());
        this.tipLabel.setSize(textLabel.getWidth(), textLabel.getHeight());
        this.tipLabel.setWidth(200.0f);
        this.tipLabel.setAlignment(Align.center);
        this.tipLabel.setFontScale(textLabel.getFontScaleX(), textLabel.getFontScaleY());
        this.tipLabel.setTypingSpeed(9.5f);
        this.tipLabel.setY(textLabel.getY());
        // X is read and written with the same anchor, centre, so the narrower label keeps the
        // original's position on that anchor.
        float x = textLabel.getX(Align.center);
        this.tipLabel.setScale(textLabel.getScaleX(), textLabel.getScaleY());
        this.tipLabel.setOrigin(textLabel.getOriginX(), textLabel.getOriginY());
        this.tipLabel.setX(x, Align.center);
        this.tipLabel.setWrap(true);
        // The original label is removed only after all its properties have been read.
        textLabel.remove();
        this.courseTip.addActor(this.tipLabel);
    }

    private void resetControls() {
        // Returns the screen to its pre-controls state: hides the layer, clears both flags, resets
        // the board and lays it out again.
        this.controlsEnabled = false;
        get("control_layer").setVisible(false);
        this.boardView.reset();
        this.controlsShown = false;
        this.boardView.layoutBoard();
    }

    private void goBack() {
        switchTo(MenuScreen.class);
    }

    @Override
    public void show() {
        super.show();
        GameData.setLastScreen(1);
        // The root is added here because ChessGame.setScreen clears the multiplexer before show
        // runs.
        ChessGame.addInputProcessor(root);
    }

    @Override
    protected void showIntroDialog() {
        super.showIntroDialog();
        // The board starts, and the tutorial start is tracked, only once the intro dialog has been
        // shown.
        this.boardView.start();
        Tracker.onTutorialStart();
    }

    @Override
    protected void addBackground() {
        Image button = new Image(AppHolder.assets.uiAtlas.createSprite("btn_skip"));
        button.setOrigin(Align.center);
        button.setName("btn_back");
        root.addActor(button);
        button.addListener(new TapListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // With getPlayCount() 1 and getCourseState(1) 1, the tap enters GameScreen in mode
                // 1. With a play count of 2, or any other course state, it returns to the menu.
                if (GameData.getPlayCount() <= 1 && GameData.getCourseState(1) == 1) {
                    GameManager.getInstance().setMode(1);
                    switchTo(GameScreen.class);
                    return;
                }
                goBack();
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The back sound plays only when the parent listener accepted the touch.
                boolean handled = super.touchDown(event, x, y, pointer, button);
                if (handled) {
                    SoundPlayer.play("back");
                }
                return handled;
            }
        });
    }

    @Override
    public void resize() {
        super.resize();
        Actor button = get("btn_back");
        get("bg").setSize(ChessGame.getViewport().getWorldWidth(), ChessGame.getViewport().getWorldHeight());
        get("bg").setPosition(0.0f, 0.0f);
        // In landscape the button's top-left corner sits 15 units in from the left and top edges.
        if (GameConfig.orientation == 0) {
            button.setPosition(15.0f, GameConfig.worldHeight - 15.0f, Align.topLeft);
        } else {
            // In portrait the anchor is top, so half the button width is added to keep a 15-unit
            // inset from the left edge.
            button.setPosition((button.getWidth() / 2.0f) + 15.0f, ChessGame.getViewport().getWorldHeight() - 15.0f, Align.top);
        }
        this.boardView.layoutBoard();
        get("level_info").setPosition(0.0f, 0.0f, Align.bottomLeft);
        get("move_info").setPosition(GameConfig.worldWidth, 0.0f, Align.bottomRight);
        Actor controlLayer = get("control_layer");
        controlLayer.setSize(GameConfig.worldWidth, GameConfig.worldHeight);
        controlLayer.setPosition(0.0f, 0.0f);
        // Pending slide actions are dropped and the tip snaps to rest 60 below the top. Expanded,
        // its right edge meets the world's right edge; otherwise its left edge does, leaving it
        // just off-screen.
        this.courseTip.clearActions();
        if (this.tipExpanded) {
            this.courseTip.setPosition(GameConfig.worldWidth, GameConfig.worldHeight - 60.0f, Align.topRight);
        } else {
            this.courseTip.setPosition(GameConfig.worldWidth, GameConfig.worldHeight - 60.0f, Align.topLeft);
        }
    }

    @Override
    protected boolean handleBack() {
        // Goes back only when the parent handler returns true, and returns false in both cases.
        if (super.handleBack()) {
            goBack();
        }
        return false;
    }
}
