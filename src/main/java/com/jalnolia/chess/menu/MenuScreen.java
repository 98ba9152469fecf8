/*
 * Builds and lays out the main menu: a scroll pane of twelve level buttons, a daily-puzzle button,
 * a course button in course mode, a title bar and a settings button. show() clears the game mode
 * and saved progress, builds every actor onto root, then registers root for input. resize() looks
 * those actors up by the names set while building, sizes and places them, and refills the level
 * grid for the current render mode and aspect ratio. Tapping a level or the unlocked daily puzzle
 * starts it through GameManager and switches to GameScreen. Back exits the app when the base
 * handler accepts it.
 */
package com.jalnolia.chess.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dorvolio.app.ChessGame;
import com.dorvolio.app.GameScreen;
import com.dorvolio.app.TutorialScreen;
import com.jalnolia.chess.board.IconButton;
import com.jalnolia.chess.board.LevelButton;
import com.jalnolia.chess.core.AppHolder;
import com.jalnolia.chess.core.GameConfig;
import com.jalnolia.chess.core.GameManager;
import com.jalnolia.chess.data.Achievements;
import com.jalnolia.chess.data.GameData;
import com.jalnolia.chess.data.ProgressTracker;
import com.jalnolia.chess.dialog.DialogPopup;
import com.jalnolia.chess.types.Mode;
import com.jalnolia.chess.util.Logger;
import com.jalnolia.chess.util.listeners.TapListener;

public class MenuScreen extends BaseScreen{
    /**
     * Filled once in addLevelButtons in level order 1 to 12; resize reads this list to rebuild the
     * grid, so the order here is the order on screen.
     */
    private Array<LevelButton> levelButtons = new Array<>();
    /**
     * Content of the scroll pane; resize empties and refills it on every call.
     */
    private Table levelTable = new Table();

    public MenuScreen(ChessGame game) {
        super(game);
        screenName = "menu";
    }

    /**
     * Background actors, title, settings, daily and course buttons go in first and the pane last,
     * so the pane is drawn above them.
     */
    private void buildUi(){
        addBackground();
        addLevelButtons();
    }

    private void addDailyButton(){
        Group button;
        // Course mode uses a different daily layout and adds a course button that opens
        // TutorialScreen.
        if(GameConfig.mode == Mode.WITH_COURSE){
            button = ChessGame.loadScene("ui/objects/daily_button_new.json");
            Group tutorialButton = ChessGame.loadScene("ui/objects/course_button.json");
            tutorialButton.setName("course");
            tutorialButton.setTouchable(Touchable.enabled);
            tutorialButton.setOrigin(Align.center);
            tutorialButton.addListener(new TapListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    switchTo(TutorialScreen.class);
                }
            });
            root.addActor(tutorialButton);
        }else {
            button = ChessGame.loadScene("ui/objects/daily_button.json");
        }
        button.setName("daily");
        button.setTouchable(Touchable.enabled);
        button.setOrigin(Align.center);
        // The daily puzzle unlocks once level 3 has been won
        final boolean unlocked = GameData.getStatus(3) == GameData.WON
                || GameData.getStatus(3) == GameData.DRAWN;
        // Only one of the "gray" and "normal" children is visible, matching the unlock state.
        if(unlocked) {
            button.findActor("gray").setVisible(false);
            button.findActor("normal").setVisible(true);
        }else {
            button.findActor("gray").setVisible(true);
            button.findActor("normal").setVisible(false);
        }
        // While achievements are not unlocked, a "new" badge shows and the icon shakes: each shake
        // turns +15, -30, +15 degrees over 0.05 + 0.1 + 0.05 = 0.2 s and ends back at 0, three
        // shakes take 0.6 s, then a 0.2 s pause, so one cycle is 0.8 s, repeated forever.
        if(!Achievements.isUnlocked()) {
            button.findActor("new").setVisible(true);
            // Starting from no actions and zero rotation keeps the shake centred on the resting
            // angle.
            button.findActor("icon").clearActions();
            button.findActor("icon").setRotation(0);
            button.findActor("icon").addAction(Actions.forever(Actions.sequence(Actions.repeat(3, Actions.sequence(
                    Actions.rotateBy(15,0.05f), Actions.rotateBy(-30, 0.1f), Actions.rotateBy(15, 0.05f)
            )), Actions.delay(0.2f))));
        } else{
            button.findActor("new").setVisible(false);
        }
        if(Achievements.hasNewAchievement()){
            button.findActor("achieve").setVisible(true);
        }else{
            button.findActor("achieve").setVisible(false);
        }

        // unlocked is read once while building, so the tap result only changes when the menu is
        // rebuilt.
        button.addListener(new TapListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if(unlocked){
                    // The daily puzzle is started as level 13, one past the twelve level buttons.
                    GameManager.getInstance().startLevel(13);
                    switchTo(GameScreen.class);
                } else {
                    showMessage("Win level 3 to unlock daily puzzle.");
                }
            }
        });
        root.addActor(button);
    }

    private void addLevelButtons(){
        // An empty style, so the pane draws no background of its own.
        ScrollPane.ScrollPaneStyle ps = new ScrollPane.ScrollPaneStyle();
        ScrollPane pane = new ScrollPane(levelTable, ps);
        pane.setName("pane");
        // Provisional size; resize sets the final size and position.
        pane.setSize(ChessGame.getViewport().getWorldWidth(), ChessGame.getViewport().getWorldHeight() - 150);
        for(int i = 1; i <= 12; i++){
            LevelButton lb = new LevelButton(i, new LevelButton.LevelButtonListener() {
                @Override
                public Group loadButton(String path) {
                    return ChessGame.loadScene(path);
                }

                @Override
                public boolean onSelect(int level) {
                    boolean started;
                    // A level starts only when pane.isPanning() is false. Otherwise nothing starts and
                    // false is returned.
                    if (!pane.isPanning()){
                        GameManager.getInstance().startLevel(level);
                        switchTo(GameScreen.class);
                        started = true;
                    }else {
                        started = false;
                    }
                    return started;
                }

                @Override
                public void onLocked(int level) {
                    // The message names the previous level, so a locked level 5 shows "Win level 4
                    // to unlock."
                    MenuScreen.this.showMessage("Win level "+(level - 1)+" to unlock.");
                }
            });
            levelButtons.add(lb);
        }
        root.addActor(pane);
    }

    @Override
    public void show(){
        super.show();
        // Mode and saved progress are reset before the UI is built.
        GameData.setMode(0);
        ProgressTracker.save(null);
        buildUi();
        // root takes input only after its actors exist.
        ChessGame.addInputProcessor(root);
    }

    @Override
    protected void showIntroDialog() {
        super.showIntroDialog();
        // The tutorial is offered only in course mode, when the current and install versions are
        // equal, the prompt has not been given and level 1 is still OPEN.
        if(GameConfig.mode == Mode.WITH_COURSE && GameData.getCurrentVersion() == GameData.getInstallVersion()
                && !GameData.isTutorialPrompted() && GameData.getStatus(1) == GameData.OPEN){
            // The flag is set before the popup opens, so later calls skip the prompt even when it
            // is dismissed.
            GameData.setTutorialPrompted();
            final DialogPopup popup = getDialog(DialogPopup.class);
            popup.show(new DialogPopup.DialogListener() {
                @Override
                public void onConfirm() {
                    switchTo(TutorialScreen.class);
                }

                @Override
                public void onDismiss() {

                }
            });
        }
    }

    @Override
	protected void addBackground(){
        super.addBackground();
        Image bg = new Image();
        bg.setName("bg");
        // One nine-patch with 2-pixel borders on each side serves both panels; setColor tints it
        // to 80% black for the title bar and 18% black for the item backdrop.
        NinePatch patch = new NinePatch(AppHolder.assets.uiAtlas.findRegion("white"), 2,2,2,2);
        Image titleBgImage = new Image(patch);
        Image itemBgImage = new Image(patch);
        itemBgImage.setColor(0,0,0,0.18f);
        titleBgImage.setColor(0,0,0,0.8f);
        titleBgImage.setName("titleBg");
        itemBgImage.setName("itemBg");
        // Add order sets draw order: background, both panels, title, settings button, then the
        // daily and course buttons on top.
        root.addActor(bg);
        root.addActor(titleBgImage);
        root.addActor(itemBgImage);

        Image title = new Image(AppHolder.assets.uiAtlas.findRegion("lobo"));
        title.setName("title");
        root.addActor(title);
        IconButton button = new IconButton("btn_setting");
        root.addActor(button);
        button.addListener(new TapListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                openSettings();
            }
        });
        addDailyButton();
    }

    @Override
    public void resize() {
        super.resize();
        IconButton button = (IconButton) get("btn_setting");
        // Settings sits at the top-right corner, 11 units below the top edge.
        button.setPosition(ChessGame.getViewport().getWorldWidth(), ChessGame.getViewport().getWorldHeight() - 11, Align.topRight);
        get("title").setPosition(ChessGame.getViewport().getWorldWidth()/2f, ChessGame.getViewport().getWorldHeight() - 48, Align.center);

        ScrollPane pane = (ScrollPane) get("pane");
        // Cleared first because resize can run many times; without this, cells from earlier calls
        // would pile up.
        levelTable.clearChildren();
        // 220 by 244 is the first-row cell size; later rows use a height of 240.
        int width = 220;
        int height = 244;
        int cols ;
        TextureRegionDrawable drawable = new TextureRegionDrawable();
        // The pane fills the screen below the 98-unit title bar that titleBg covers.
        pane.setSize(GameConfig.screenWidth, GameConfig.screenHeight - 98);
        if(GameConfig.renderMode == 0){
            drawable.setRegion(AppHolder.assets.boardAtlas.createSprite("chessboard_bg_3d"));
            // 16:9 or wider
            if(GameConfig.screenWidth/GameConfig.screenHeight >= 1.7777778f){
                // Six columns give two rows of the twelve buttons; below a ratio of 2 the cells
                // narrow to 208.
                cols = 6;
                pane.setPosition(GameConfig.screenWidth/2f + 10, 0, Align.bottom);
                if(GameConfig.screenWidth/GameConfig.screenHeight < 2){
                    width = 208;
                }
            }else{
                // Narrower screens get four columns, three rows.
                cols = 4;
                pane.setPosition(GameConfig.screenWidth/2f + 20, 0, Align.bottom);
            }
        }else{
            // Any other render mode uses the 2D background and three columns of width 210, four
            // rows.
            cols = 3;
            width = 210;
            drawable.setRegion(AppHolder.assets.boardAtlas.createSprite("chessboard_bg_2d"));
            pane.setPosition(GameConfig.screenWidth/2f + 10, 0, Align.bottom);
        }
        for(int i = 0; i < levelButtons.size; i++){
            LevelButton lb = levelButtons.get(i);
            levelTable.add(lb.getView()).width(width).height(height);
            // A row closes after every cols buttons; with 4 columns that happens after buttons 4,
            // 8 and 12, and buttons 5 to 12 get height 240.
            if((i+1)%cols == 0){
                levelTable.row();
                height = 240;
            }
        }
        // In course mode daily sits at the top-left with course beside it: 160 wide with labels
        // shown in render mode 0, otherwise 80 wide with labels hidden.
        if(GameConfig.mode == Mode.WITH_COURSE){
            Group daily = (Group) get("daily");
            Group course = (Group) get("course");
            daily.setPosition(0, ChessGame.getViewport().getWorldHeight(), Align.topLeft);
            if(GameConfig.renderMode == 0) {
                daily.findActor("content").setVisible(true);
                course.findActor("content").setVisible(true);
                daily.setWidth(160);
                course.setWidth(160);
                course.setPosition(160, GameConfig.screenHeight, Align.topLeft);
            }else{
                daily.findActor("content").setVisible(false);
                course.findActor("content").setVisible(false);
                daily.setWidth(80);
                course.setWidth(80);
                course.setPosition(80, GameConfig.screenHeight, Align.topLeft);
            }
        }
        // An empty 40-high cell after the last full row gives space at the bottom of the scroll.
        levelTable.add(new Actor()).width(width).height(40);
        // Lays out the pane now so it reflects the refilled table.
        pane.validate();
        Actor titleBg = get("titleBg");
        titleBg.setSize(GameConfig.screenWidth, 98);
        titleBg.setPosition(0, GameConfig.screenHeight, Align.topLeft);

        levelTable.row();


        Image bg = (Image) get("bg");
        bg.setDrawable(drawable);
        bg.setSize(GameConfig.screenWidth, GameConfig.screenHeight);
        bg.setPosition(0,0);
        // Places daily at the top-left in both modes; in course mode this repeats the earlier
        // placement.
        Actor daily = get("daily");
        if(daily != null){
            daily.setPosition(0, ChessGame.getViewport().getWorldHeight(), Align.topLeft);
        }
        get("itemBg").setSize(GameConfig.screenWidth, GameConfig.screenHeight);
        get("itemBg").setPosition(0,0);
    }

    @Override
    protected boolean handleBack(){
        // Exits only when the base handler returns true; either way false is returned.
        if(super.handleBack()){
            Logger.log("MenuScreen", "exit");
            Gdx.app.exit();
        }
        return false;
    }
}
