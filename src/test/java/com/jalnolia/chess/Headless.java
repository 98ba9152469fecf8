/*
 * Starts the game under libGDX's headless backend and lets test threads drive it. Work on the
 * scene is posted to the render thread through call and run, then awaited, while waitFor polls a
 * condition from the test thread. GL and graphics are mocks: shader and program checks pass, and
 * width and height come from two static fields that resize updates. The host only counts how often
 * a game was left. start must come before the other methods, and stop ends the app and waits for
 * its dispose.
 */
package com.jalnolia.chess;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.AdditionalAnswers.delegatesTo;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.dorvolio.app.ChessGame;
import com.dorvolio.app.GameHost;
import com.jalnolia.chess.dialog.Dialog;
import com.jalnolia.chess.menu.BaseScreen;

import java.nio.IntBuffer;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs ChessGame on libGDX's headless backend with a GL that answers like a working one, in a
 * fresh preferences folder, in a 1280x720 window.
 */
public class Headless {
    public static HeadlessApplication app;
    public static ChessGame game;
    /**
     * Count of onGameLeft calls since the last start.
     */
    public static int gameLeft;
    /**
     * Set by dispose on the app's thread, hence volatile; stop waits on it.
     */
    private static volatile boolean stopped;
    /**
     * Read by the graphics mock on each call, so resize changes what the game sees.
     */
    static int width = 1280;
    static int height = 720;

    public static void start() throws Exception {
        // Relative to the user's home: a folder of its own for each start.
        start(".prefs-test/" + UUID.randomUUID());
    }

    /**
     * Starts the game on the preferences of that folder, as a relaunch would.
     */
    public static void start(String preferences) throws Exception {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.preferencesDirectory = preferences;
        GL20 gl = mock(GL20.class);
        // Nonzero handles, so shader and program creation look successful.
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        // Reports 1 for compile and link status and 0 for any other query, here and for programs
        // below.
        doAnswer(call -> {
            int name = call.getArgument(1);
            ((IntBuffer) call.getArgument(2)).put(0, name == GL20.GL_COMPILE_STATUS || name == GL20.GL_LINK_STATUS ? 1 : 0);
            return null;
        }).when(gl).glGetShaderiv(anyInt(), anyInt(), any(IntBuffer.class));
        doAnswer(call -> {
            int name = call.getArgument(1);
            ((IntBuffer) call.getArgument(2)).put(0, name == GL20.GL_COMPILE_STATUS || name == GL20.GL_LINK_STATUS ? 1 : 0);
            return null;
        }).when(gl).glGetProgramiv(anyInt(), anyInt(), any(IntBuffer.class));
        // Reset so a relaunch counts afresh.
        gameLeft = 0;
        stopped = false;
        game = new ChessGame(new GameHost() {
            public void setCurrentLevel(int currentLevel) {
            }

            public void setMusicEnabled(boolean musicEnabled) {
            }

            public void reloadGame() {
            }

            public void saveGame() {
            }

            public int getOrientation() {
                return 0;
            }

            public void onGameLeft() {
                gameLeft++;
            }
        });
        app = new HeadlessApplication(new ApplicationAdapter() {
            @Override
            public void create() {
                // Set inside create, on the app's thread, before the game makes anything that uses
                // GL.
                Gdx.gl = gl;
                Gdx.gl20 = gl;
                // Delegates to the backend's graphics except for size and buffer format.
                Graphics graphics = mock(Graphics.class, delegatesTo(Gdx.graphics));
                doAnswer(call -> width).when(graphics).getWidth();
                doAnswer(call -> height).when(graphics).getHeight();
                // Eight bits per colour channel, 16 depth bits and 8 stencil bits, no
                // multisampling.
                doReturn(new Graphics.BufferFormat(8, 8, 8, 8, 16, 8, 0, false)).when(graphics).getBufferFormat();
                Gdx.graphics = graphics;
                game.create();
            }

            @Override
            public void render() {
                game.render();
            }

            @Override
            public void dispose() {
                stopped = true;
            }
        }, config);
        // The constructor can return before create has run; the game's first screen shows that it
        // has.
        waitFor(() -> game.getScreen() != null);
        resize(1280, 720);
    }

    /**
     * Waits for the first run's course prompt and answers it with LATER.
     */
    public static void dismissPrompt() {
        // Only a first run shows this prompt.
        tap(topDialog().findActor("LATER"));
    }

    /**
     * The top dialog, once it has opened and its buttons answer.
     */
    public static Dialog topDialog() {
        // Waits for Dialog.locked to clear so the dialog's buttons take the tap that follows.
        waitFor(() -> call(() -> screen().dialogs.size > 0 && !Dialog.locked));
        return call(() -> screen().dialogs.peek());
    }

    public static void resize(int newWidth, int newHeight) {
        // Fields change first so the graphics mock already reports the new size when the game
        // resizes.
        width = newWidth;
        height = newHeight;
        run(() -> game.resize(newWidth, newHeight));
    }

    public static void stop() {
        run(() -> game.getScreen().hide());
        app.exit();
        // Waiting for dispose lets the next start begin after this app has finished.
        waitFor(() -> stopped);
    }

    public static <T> T call(Callable<T> task) {
        FutureTask<T> future = new FutureTask<>(task);
        // Runs at the next frame on the render thread, where scene2d state is used.
        Gdx.app.postRunnable(future);
        try {
            return future.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            // A 10-second timeout or an exception from the task fails the test.
            throw new AssertionError(e);
        }
    }

    public static void run(Runnable task) {
        call(() -> {
            task.run();
            return null;
        });
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        // The condition runs on the test thread; conditions that touch the scene wrap themselves
        // in call.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // Polls every 20 ms, for at most 15 seconds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static BaseScreen screen() {
        return (BaseScreen) game.getScreen();
    }

    public static Actor find(String name) {
        return call(() -> screen().get(name));
    }

    /**
     * A finger down and up on the actor's centre, through the screen's stage.
     */
    public static void tap(Actor actor) {
        tap(actor, actor.getWidth() / 2, actor.getHeight() / 2);
    }

    public static void tap(Actor actor, float x, float y) {
        run(() -> {
            Stage stage = actor.getStage();
            // Local point to stage, then to screen pixels, which the stage's touch methods expect.
            Vector2 point = stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(x, y)));
            // Pointer 0, button 0, down then up at one point, which a click listener counts as a
            // click.
            stage.touchDown((int) point.x, (int) point.y, 0, 0);
            stage.touchUp((int) point.x, (int) point.y, 0, 0);
        });
    }
}
