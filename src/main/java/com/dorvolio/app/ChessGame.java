/*
 * Runs the game's top level. create() installs crash handling, loads config, progress, sound and
 * atlases, builds one InputMultiplexer and an ExtendViewport, then picks the first screen.
 * resize() derives orientation and the extended world size into GameConfig fields before the
 * current screen is told. setScreen clears the multiplexer before swapping, so each incoming
 * screen registers its own processors. The static getters build the batch, analytics, settings,
 * asset loader and CocoStudio UI editor on first use, and the editor and loader read AppHolder's
 * atlases and fonts.
 */
package com.dorvolio.app;

import com.gamehelper.Analytics;
import com.gamehelper.AssetLoader;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.jalnolia.chess.audio.SoundPlayer;
import com.jalnolia.chess.core.AppHolder;
import com.jalnolia.chess.core.GameConfig;
import com.jalnolia.chess.core.GameManager;
import com.jalnolia.chess.data.GameData;
import com.jalnolia.chess.data.ProgressTracker;
import com.jalnolia.chess.loader.DataLoader;
import com.jalnolia.chess.menu.BaseScreen;
import com.jalnolia.chess.menu.MenuScreen;
import com.jalnolia.chess.util.CrashHandler;
import com.jalnolia.chess.util.Logger;
import com.jalnolia.chess.util.Tracker;

import java.util.HashMap;

import org.freyja.libgdx.cocostudio.ui.CocoStudioUIEditor;
import org.freyja.libgdx.cocostudio.ui.parser.group.CCScene;

/**
 * Entry class for the game. Shared multiplexer, viewport, batch, loaders and UI editor are static, so
 * every screen sees the same ones and the last constructed instance's host wins.
 */
public class ChessGame extends Game {
    public static GameHost host;
    private static Viewport viewport;
    private static InputMultiplexer multiplexer;
    private static FrameBuffer frameBuffer;
    private static Batch batch;
    private static CocoStudioUIEditor uiEditor;
    private static ObjectMap settings;
    private static Analytics analytics;
    private static AssetLoader pendingLoader;
    private static AssetLoader assetLoader;
    /**
     * Set in setScreen to the class of the screen being replaced.
     */
    private Class lastScreenClass;
    private boolean wasPaused = false;

    public ChessGame(GameHost host) {
        ChessGame.host = host;
    }

    public static Group loadScene(String path) {
        // Called for its side effect of building uiEditor on first use, since the parser reads the
        // field directly.
        getUiEditor();
        return CCScene.parse(uiEditor, path);
    }

    public static void addInputProcessor(InputProcessor inputProcessor) {
        // multiplexer is only created in create(), so calls made before that hit a null
        // multiplexer.
        multiplexer.addProcessor(inputProcessor);
    }

    public static Viewport getViewport() {
        return viewport;
    }

    public static void clearInputProcessor() {
        // Detaches the multiplexer as a whole while its processors stay registered in it;
        // restoreInputProcessor reattaches it.
        Gdx.input.setInputProcessor(null);
    }

    public static void removeInputProcessors() {
        // The multiplexer call is handed to Gdx.app as a Runnable rather than run on the caller's stack.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                ChessGame.multiplexer.clear();
            }
        });
    }

    public static void restoreInputProcessor() {
        Gdx.input.setInputProcessor(multiplexer);
    }

    public static Batch getBatch() {
        if (batch == null) {
            batch = new SpriteBatch();
        }
        return batch;
    }

    public static Analytics getAnalytics() {
        if (analytics == null) {
            analytics = new Analytics();
        }
        return analytics;
    }

    /**
     * The loader captures uiAtlas when first called, so the first call must come after the atlases
     * are loaded in create().
     */
    public static AssetLoader getAssetLoader() {
        if (assetLoader == null) {
            assetLoader = new AssetLoader(new DataLoader(AppHolder.assets.uiAtlas));
        }
        return assetLoader;
    }

    public static ObjectMap getSettings() {
        if (settings == null) {
            settings = new ObjectMap();
        }
        return settings;
    }

    public static CocoStudioUIEditor getUiEditor() {
        if (uiEditor == null) {
            // The editor resolves regions from two atlases keyed "ui" and "ui_new". Fonts are
            // keyed "font/" plus the name at the same index, so fonts[0] becomes "font/" +
            // fontNames[0], and fontNames needs at least as many entries as fonts.
            HashMap<String, TextureAtlas> atlases = new HashMap<>();
            atlases.put("ui", AppHolder.assets.uiAtlas);
            atlases.put("ui_new", AppHolder.assets.uiNewAtlas);
            HashMap fonts = new HashMap<>();
            for (int i = 0; i < AppHolder.assets.fonts.length; i++) {
                fonts.put("font/" + AppHolder.fontNames[i], AppHolder.assets.fonts[i]);
            }
            uiEditor = new CocoStudioUIEditor(null, fonts, null, atlases);
            uiEditor.setDirName("ui/");
        }
        return uiEditor;
    }

    @Override
    public void create() {
        // Installed first so uncaught exceptions from the rest of startup reach it.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        GameConfig.init();
        // Relies on host, which the constructor set.
        restoreProgress();
        SoundPlayer.init();
        AppHolder.init();
        // Atlases and fonts must be loaded before any screen is built, because getUiEditor and
        // getAssetLoader read them on first use.
        AppHolder.assets.loadAtlases();
        AppHolder.assets.loadFonts();
        multiplexer = new InputMultiplexer();
        // The base layout is 1280x720, and it is swapped to 720x1280 when orientation is non-zero,
        // the taller-than-wide case.
        viewport = new ExtendViewport(1280.0f, 720.0f);
        if (GameConfig.orientation == 0) {
            viewport.setWorldSize(1280.0f, 720.0f);
        } else {
            viewport.setWorldSize(720.0f, 1280.0f);
        }
        GameConfig.worldWidth = (int) viewport.getWorldWidth();
        GameConfig.worldHeight = (int) viewport.getWorldHeight();
        // The Back key is caught so it reaches the game's handlers instead of the system.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        Gdx.input.setInputProcessor(multiplexer);
        // Launch mode 1 goes straight to GameScreen when ProgressTracker reports a saved game. An
        // exception during that check, or any other launch mode, falls back to MenuScreen.
        if (GameData.getLaunchMode() == 1) {
            try {
                if (ProgressTracker.hasSavedGame(GameManager.getInstance())) {
                    setScreen(new GameScreen(this));
                } else {
                    setScreen(new MenuScreen(this));
                }
            } catch (Exception ex) {
                setScreen(new MenuScreen(this));
            }
        } else {
            setScreen(new MenuScreen(this));
        }
    }

    @Override
    public void resize(int width, int height) {
        // The host's value is corrected by the surface shape. A host reporting 0 on a 720x1280
        // surface becomes 1, and a host reporting 1 on 1280x720 becomes 0.
        GameConfig.orientation = host.getOrientation();
        if (GameConfig.orientation == 0 && height > width) {
            GameConfig.orientation = 1;
        }
        if (GameConfig.orientation == 1 && width > height) {
            GameConfig.orientation = 0;
        }
        // ExtendViewport keeps at least the min world size and extends one side to fill the
        // screen, so the world size read after update can exceed the base size.
        if (GameConfig.orientation == 0) {
            ((ExtendViewport) viewport).setMinWorldWidth(1280.0f);
            ((ExtendViewport) viewport).setMinWorldHeight(720.0f);
            viewport.setWorldSize(1280.0f, 720.0f);
            Tracker.onLandscape();
        } else {
            ((ExtendViewport) viewport).setMinWorldWidth(720.0f);
            ((ExtendViewport) viewport).setMinWorldHeight(1280.0f);
            viewport.setWorldSize(720.0f, 1280.0f);
            Tracker.onPortrait();
        }
        viewport.update(width, height, true);
        GameConfig.worldWidth = (int) viewport.getWorldWidth();
        GameConfig.worldHeight = (int) viewport.getWorldHeight();
        // Called after worldWidth and worldHeight are refreshed but before screenWidth,
        // screenHeight and the extra sizes, so it sees the new world size and the previous values
        // of those fields.
        GameManager.getInstance().onResize();
        GameConfig.screenWidth = GameConfig.worldWidth;
        GameConfig.screenHeight = GameConfig.worldHeight;
        if (GameConfig.orientation == 0) {
            // Stores how far the extended world exceeds the base layout. A 2340x1080 landscape
            // screen scales by min(1.83, 1.5) = 1.5, giving a 1560x720 world, so extraWidth is 280
            // and extraHeight is 0.
            GameConfig.extraWidth = GameConfig.worldWidth - 1280.0f;
            GameConfig.extraHeight = GameConfig.worldHeight - 720.0f;
        } else {
            GameConfig.extraWidth = GameConfig.worldWidth - 720.0f;
            GameConfig.extraHeight = GameConfig.worldHeight - 1280.0f;
        }
        // Forwarded to the screen last, once every GameConfig size is set.
        super.resize(width, height);
    }

    @Override
    public void setScreen(Screen screen) {
        // Cleared before super.setScreen, which calls show() on the new screen. Processors that
        // the new screen adds in show therefore survive, while the old screen's processors are
        // dropped.
        multiplexer.clear();
        if (getScreen() != null) {
            this.lastScreenClass = getScreen().getClass();
        }
        super.setScreen(screen);
        GameConfig.save();
        // refreshScreen casts to BaseScreen, so every screen passed here must extend it or a
        // ClassCastException follows.
        refreshScreen();
    }

    @Override
    public void render() {
        Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        // The colorBufferOnly path clears only color. Otherwise depth is cleared too, plus the NV
        // coverage bit when the buffer format uses coverage sampling.
        if (GameConfig.colorBufferOnly) {
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        } else {
            Gdx.gl.glClear((Gdx.graphics.getBufferFormat().coverageSampling ? GL20.GL_COVERAGE_BUFFER_BIT_NV : 0) | GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        }
        super.render();
        // Sound is updated once per frame after the screen has rendered.
        SoundPlayer.update();
    }

    @Override
    public void pause() {
        Logger.log("ChessGame", "pause()");
        super.pause();
        if (frameBuffer != null) {
            frameBuffer.dispose();
            frameBuffer = null;
        }
        // Config is saved on every pause so settings survive the app being killed while in the
        // background.
        GameConfig.save();
        // wasPaused records whether an input processor was removed. Resume then puts the multiplexer
        // back only in that case.
        if (Gdx.input.getInputProcessor() != null) {
            clearInputProcessor();
            this.wasPaused = true;
        } else {
            this.wasPaused = false;
        }
    }

    @Override
    public void resume() {
        Logger.log("ChessGame", "resume()");
        super.resume();
        if (this.wasPaused) {
            restoreInputProcessor();
        }
    }

    @Override
    public void dispose() {
        Logger.log("ChessGame", "dispose()");
        if (batch != null) {
            batch.dispose();
            batch = null;
        }
        if (frameBuffer != null) {
            frameBuffer.dispose();
            frameBuffer = null;
        }
        // Only batch and frameBuffer are released and nulled here, so getBatch would build a new
        // batch. The multiplexer and uiEditor are left as they are.
        pendingLoader = null;
        if (this.screen != null) {
            this.screen.hide();
        }
    }

    public void restoreProgress() {
        // Copies the stored current level to the host.
        host.setCurrentLevel(GameData.getCurrentLevel());
    }

    public void refreshScreen() {
        Screen screen = getScreen();
        if (screen != null) {
            ((BaseScreen) screen).refresh();
        }
    }
}
