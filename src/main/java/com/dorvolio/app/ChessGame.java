package com.dorvolio.app;

import com.a.a.p;
import com.a.a.q;
import com.badlogic.gdx.f.a.e;
import com.badlogic.gdx.g;
import com.badlogic.gdx.graphics.g2d.d;
import com.badlogic.gdx.k;
import com.badlogic.gdx.l;
import com.badlogic.gdx.utils.c.c;
import com.badlogic.gdx.utils.n;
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
 * Entry class for the game. Shared stage, viewport, batch, loaders and UI editor are static, so
 * every screen sees the same ones and the last constructed instance's host wins.
 */
public class ChessGame extends com.badlogic.gdx.f_2 {
    public static GameHost host;
    private static c viewport;
    private static k stage;
    private static com.badlogic.gdx.graphics.glutils.c frameBuffer;
    private static com.badlogic.gdx.graphics.g2d.a_2 batch;
    private static CocoStudioUIEditor uiEditor;
    private static n settings;
    private static q analytics;
    private static p pendingLoader;
    private static p assetLoader;
    private Class lastScreenClass;
    private boolean wasPaused = false;

    public ChessGame(GameHost host) {
        ChessGame.host = host;
    }

    /**
     * getUiEditor is called first because the uiEditor field is read directly on the next line and
     * may still be null.
     */
    public static e loadScene(String str) {
        getUiEditor();
        return CCScene.parse(uiEditor, str);
    }

    public static void addInputProcessor(l inputProcessor) {
        stage.a(inputProcessor);
    }

    public static c getViewport() {
        return viewport;
    }

    public static void clearInputProcessor() {
        g.d.a(null);
    }

    public static void disposeStage() {
        // The stage call is handed to g.a as a Runnable rather than run on the caller's stack.
        g.a.a(new Runnable() {
            @Override
            public void run() {
                ChessGame.stage.a();
            }
        });
    }

    public static void restoreInputProcessor() {
        g.d.a(stage);
    }

    public static com.badlogic.gdx.graphics.g2d.a_2 getBatch() {
        if (batch == null) {
            batch = new d();
        }
        return batch;
    }

    public static q getAnalytics() {
        if (analytics == null) {
            analytics = new q();
        }
        return analytics;
    }

    /**
     * The loader captures uiAtlas when first called, so the first call must come after the atlases
     * are loaded in a().
     */
    public static p getAssetLoader() {
        if (assetLoader == null) {
            assetLoader = new p(new DataLoader(AppHolder.assets.uiAtlas));
        }
        return assetLoader;
    }

    public static n getSettings() {
        if (settings == null) {
            settings = new n();
        }
        return settings;
    }

    /**
     * Built once from the atlases and fonts loaded at that moment; later reloads are not picked
     * up. Atlases are keyed "ui" and "ui_new", and fonts as "font/" plus the name. fontNames must
     * be at least as long as fonts, or indexing throws.
     */
    public static CocoStudioUIEditor getUiEditor() {
        if (uiEditor == null) {
            HashMap<String, com.badlogic.gdx.graphics.g2d.n> hashMap = new HashMap<>();
            hashMap.put("ui", AppHolder.assets.uiAtlas);
            hashMap.put("ui_new", AppHolder.assets.uiNewAtlas);
            HashMap hashMap2 = new HashMap<>();
            for (int i = 0; i < AppHolder.assets.fonts.length; i++) {
                hashMap2.put("font/" + AppHolder.fontNames[i], AppHolder.assets.fonts[i]);
            }
            uiEditor = new CocoStudioUIEditor(null, hashMap2, null, hashMap);
            uiEditor.setDirName("ui/");
        }
        return uiEditor;
    }

    @Override
    public void a() {
        // The crash handler is installed first so that failures in the rest of start-up go through
        // it. AppHolder.init must run before assets are touched.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        GameConfig.init();
        restoreProgress();
        SoundPlayer.init();
        AppHolder.init();
        AppHolder.assets.loadAtlases();
        AppHolder.assets.loadFonts();
        stage = new k();
        // The base world is 1280x720 for orientation 0 and 720x1280 for any other value.
        viewport = new com.badlogic.gdx.utils.c.a_2(1280.0f, 720.0f);
        if (GameConfig.orientation == 0) {
            viewport.a(1280.0f, 720.0f);
        } else {
            viewport.a(720.0f, 1280.0f);
        }
        GameConfig.worldWidth = (int) viewport.b();
        GameConfig.worldHeight = (int) viewport.c();
        g.d.a(true);
        g.d.a(stage);
        // Launch mode 1 resumes a saved game when one exists. Any exception while checking falls
        // back to the menu.
        if (GameData.getLaunchMode() == 1) {
            try {
                if (ProgressTracker.hasSavedGame(GameManager.getInstance())) {
                    a(new GameScreen(this));
                } else {
                    a(new MenuScreen(this));
                }
            } catch (Exception ex) {
                a(new MenuScreen(this));
            }
        } else {
            a(new MenuScreen(this));
        }
    }

    @Override
    public void a(int width, int height) {
        // The host's orientation is corrected by the real aspect. For example, a 1080x1920 surface
        // reported as 0 becomes 1 and gets a 720x1280 world.
        GameConfig.orientation = host.getOrientation();
        if (GameConfig.orientation == 0 && height > width) {
            GameConfig.orientation = 1;
        }
        if (GameConfig.orientation == 1 && width > height) {
            GameConfig.orientation = 0;
        }
        if (GameConfig.orientation == 0) {
            ((com.badlogic.gdx.utils.c.a_2) viewport).a(1280.0f);
            ((com.badlogic.gdx.utils.c.a_2) viewport).b(720.0f);
            viewport.a(1280.0f, 720.0f);
            Tracker.onLandscape();
        } else {
            ((com.badlogic.gdx.utils.c.a_2) viewport).a(720.0f);
            ((com.badlogic.gdx.utils.c.a_2) viewport).b(1280.0f);
            viewport.a(720.0f, 1280.0f);
            Tracker.onPortrait();
        }
        viewport.a(width, height, true);
        GameConfig.worldWidth = (int) viewport.b();
        GameConfig.worldHeight = (int) viewport.c();
        // onResize sees the new world size, but still sees the previous screen size and extra
        // values.
        GameManager.getInstance().onResize();
        GameConfig.screenWidth = width;
        GameConfig.screenHeight = height;
        // Extra is how far the world exceeds the base. For example, a landscape world 1422 wide
        // gives extraWidth 142.
        if (GameConfig.orientation == 0) {
            GameConfig.extraWidth = GameConfig.worldWidth - 1280.0f;
            GameConfig.extraHeight = GameConfig.worldHeight - 720.0f;
        } else {
            GameConfig.extraWidth = GameConfig.worldWidth - 720.0f;
            GameConfig.extraHeight = GameConfig.worldHeight - 1280.0f;
        }
        // Called last so the screen's resize reads the fully updated GameConfig.
        super.a(width, height);
    }

    @Override
    public void a(com.badlogic.gdx.p screen) {
        stage.a();
        if (f() != null) {
            // Records the outgoing screen's class before the parent replaces it.
            this.lastScreenClass = f().getClass();
        }
        super.a(screen);
        GameConfig.save();
        // Every screen passed here must be a BaseScreen, or the cast in refreshScreen throws.
        refreshScreen();
    }

    @Override
    public void b() {
        g.g.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        if (GameConfig.colorBufferOnly) {
            g.g.glClear(16384);
        } else {
            g.g.glClear((g.b.h().h ? 32768 : 0) | 16640);
        }
        super.b();
        SoundPlayer.update();
    }

    @Override
    public void c() {
        Logger.log("ChessGame", "pause()");
        super.c();
        if (frameBuffer != null) {
            frameBuffer.d();
            frameBuffer = null;
        }
        GameConfig.save();
        // wasPaused records whether an input processor was removed. Resume then puts the stage
        // back only in that case.
        if (g.d.d() != null) {
            clearInputProcessor();
            this.wasPaused = true;
        } else {
            this.wasPaused = false;
        }
    }

    @Override
    public void d() {
        Logger.log("ChessGame", "resume()");
        super.d();
        if (this.wasPaused) {
            restoreInputProcessor();
        }
    }

    @Override
    public void e() {
        Logger.log("ChessGame", "dispose()");
        if (batch != null) {
            batch.d();
            batch = null;
        }
        if (frameBuffer != null) {
            frameBuffer.d();
            frameBuffer = null;
        }
        // Only batch and frameBuffer are released and nulled here, so getBatch would build a new
        // batch. The stage and uiEditor are left as they are.
        pendingLoader = null;
        if (this.a != null) {
            this.a.e();
        }
    }

    public void restoreProgress() {
        host.setCurrentLevel(GameData.getCurrentLevel());
    }

    public void refreshScreen() {
        com.badlogic.gdx.p screen = f();
        // There is no current screen before the first switch, so null is skipped.
        if (screen != null) {
            ((BaseScreen) screen).refresh();
        }
    }
}
