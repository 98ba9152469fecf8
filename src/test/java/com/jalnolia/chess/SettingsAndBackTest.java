/*
 * Drives the headless app through its settings dialog, the escape key, window resizes, pause and
 * resume, the crash handler and a two-player game. Before each test, Gdx.input becomes a Mockito
 * mock whose setInputProcessor stores its argument in host[0], so keys are sent to whatever
 * processor the app last installed. The app logger is also swapped for a mock, and later tests
 * verify it. A test that makes the app exit sets exited so that stop() does not stop it a second
 * time.
 */
package com.jalnolia.chess;

import static com.jalnolia.chess.Headless.*;
import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import com.badlogic.gdx.*;
import com.badlogic.gdx.scenes.scene2d.*;
import com.badlogic.gdx.scenes.scene2d.ui.*;
import com.dorvolio.app.ChessGame;
import com.dorvolio.app.GameScreen;
import com.jalnolia.chess.board.GameBoard;
import com.jalnolia.chess.core.GameConfig;
import com.jalnolia.chess.util.CrashHandler;

import org.chessengine.GameMode;
import org.chessengine.chess.TextIO;
import org.junit.*;

public class SettingsAndBackTest {
    private final ApplicationLogger log = mock(ApplicationLogger.class);
    /**
     * Holds the processor last passed to setInputProcessor, or null when it was cleared; it is a
     * one-element array so the mock's lambdas can write to it.
     */
    private final InputProcessor[] host = {null};
    private boolean exited;

    @Before
    public void start() throws Exception {
        Headless.start();
        // The host's input: keys reach the screens through ChessGame's input processor.
        Input input = mock(Input.class);
        // Together with the next line, this makes the mock read back whatever was set last, as a
        // real Input would.
        doAnswer(c -> host[0] = c.getArgument(0)).when(input).setInputProcessor(any());
        when(input.getInputProcessor()).thenAnswer(c -> host[0]);
        // Gdx.input is replaced before restoreInputProcessor runs, so any processor it sets on
        // Gdx.input lands in host[0].
        run(() -> {
            Gdx.input = input;
            ChessGame.restoreInputProcessor();
            Gdx.app.setApplicationLogger(log);
        });
    }

    @After
    public void stop() {
        if (!exited) Headless.stop();
    }

    private void escape() {
        // Sends ESCAPE to the stored processor; while host[0] is null, as it is during a pause,
        // this throws a NullPointerException.
        run(() -> host[0].keyDown(Input.Keys.ESCAPE));
    }

    private int dialogs() {
        return call(() -> screen().dialogs.size);
    }

    private int columns() {
        return call(((Table) ((ScrollPane) find("pane")).getActor())::getColumns);
    }

    /** Taps the settings button, then the settings' button whose word starts so. */
    private void press(String word) {
        // The settings button is tapped only when no dialog is open, so a second press reuses the
        // panel that is already showing. The panel is taken to be the last child of the top
        // dialog.
        if (dialogs() == 0) tap(find("btn_setting"));
        Group panel = (Group) topDialog().getChildren().peek();
        // The children are searched inside call, and the first TextButton whose text starts with
        // word is tapped. For example, "BOARD" matches a button labelled "BOARD ...".
        tap(call(() -> {
            for (Actor a : panel.getChildren())
                if (a instanceof TextButton && ((TextButton) a).getText().toString().startsWith(word)) return a;
            return null;
        }));
    }

    /**
     * Reads a private GameScreen field by reflection from the current screen; a renamed field
     * throws NoSuchFieldException.
     */
    private static Object field(String name) throws Exception {
        java.lang.reflect.Field f = GameScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(screen());
    }

    private String moveInfo() {
        return call(() -> ((Label) ((Group) screen().get("move_info")).findActor("text")).getText().toString());
    }

    /** Closes the settings and starts level 1; returns the engine's game mode. */
    private int level1() throws Exception {
        escape();
        tap(find("level_1"));
        // Waits for the move line to show "Move", not just for the screen to switch, before the
        // engine mode is read.
        waitFor(() -> screen() instanceof GameScreen && moveInfo().contains("Move"));
        // By GameMode's own comment, mode 1 means the player is white, 2 means the player is black
        // and 3 means two players.
        return ((GameMode) field("engineMode")).mode;
    }

    @Test
    public void settingsSwitchTo2DAndBlackLetsTheEngineOpen() throws Exception {
        dismissPrompt();
        press("BOARD");
        // Pressing BOARD once sets renderMode 1, stores it in the "chess.config" preferences, and
        // lays the menu out in three columns.
        assertEquals(1, GameConfig.renderMode);
        assertEquals(1, (int) call(() -> Gdx.app.getPreferences("chess.config").getInteger("renderMode")));
        assertEquals(3, columns());
        press("PLAY");
        // After PLAY the player is black, so the mode is 2, and the engine's opening move as white
        // moves the line on to "1.Black's Move".
        assertEquals(2, level1());
        waitFor(() -> moveInfo().equals("1.Black's Move"));
        assertNotNull(find("2D"));
        press("BOARD");
        assertNotNull(find("3D"));
        assertEquals(30, find("btn_back").getX(), 0);
    }

    @Test
    public void escapeClosesTheDialogOnlyThenExitsTheMenu() {
        // topDialog is fetched first so that a dialog is open; the first ESCAPE only closes it,
        // and the second exits.
        topDialog();
        escape();
        assertEquals(0, dialogs());
        escape();
        exited = true;
        // The exit is confirmed by waiting until no thread named HeadlessApplication is left.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("HeadlessApplication")));
        verify(log).log("MenuScreen", "exit");
    }

    @Test
    public void anyWindowLaysOutAndPauseResumeKeepsInput() {
        dismissPrompt();
        // A portrait window of 720x1280 gives orientation 1, a 720x1280 world, three columns and
        // the settings button flush with the right edge.
        resize(720, 1280);
        assertEquals(1, GameConfig.orientation);
        assertEquals("720x1280", GameConfig.worldWidth + "x" + GameConfig.worldHeight);
        assertEquals(3, columns());
        assertEquals(720, find("btn_setting").getRight(), 0);
        resize(1600, 900);
        // At 1600x900 the screen width is asserted as 1280 and the pane height as 720 - 98.
        assertEquals(1280, GameConfig.screenWidth, 0);
        assertEquals(6, columns());
        assertEquals(720 - 98, find("pane").getHeight(), 0);
        run(game::pause);
        // A pause clears the input processor; resume must restore it, otherwise the press and
        // escape that follow would fail.
        assertNull(host[0]);
        run(game::resume);
        press("SOUND");
        assertFalse(GameConfig.sound);
        escape();
        assertEquals(0, dialogs());
        verify(log).log("ChessGame", "pause()");
        verify(log).log("ChessGame", "resume()");
        verify(log, atLeastOnce()).log("Tracker", "orientation portrait");
    }

    @Test
    public void crashHandlerLogsAndHandsOn() {
        var installed = Thread.getDefaultUncaughtExceptionHandler();
        var previous = mock(Thread.UncaughtExceptionHandler.class);
        assertTrue(installed instanceof CrashHandler);
        // The mock becomes the default handler before the new CrashHandler is built and called,
        // and the test expects the exception to be passed on to it. The installed handler is put
        // back in finally so later tests keep it.
        Thread.setDefaultUncaughtExceptionHandler(previous);
        Exception boom = new RuntimeException("boom");
        try {
            new CrashHandler().uncaughtException(Thread.currentThread(), boom);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(installed);
        }
        verify(previous).uncaughtException(Thread.currentThread(), boom);
        verify(log).log(eq("CrashHandler"), contains("boom"));
    }

    @Test
    public void twoPlayersRunModeThreeAndBothColoursMove() throws Exception {
        dismissPrompt();
        press("2 PLAYERS");
        // Choosing two players sets flipped, and the game then runs in mode 3.
        assertTrue(GameConfig.flipped);
        assertEquals(3, level1());
        GameBoard board = (GameBoard) field("boardView");
        for (String move : new String[]{"e2e4", "e7e5"}) {
            // Before each move the test waits until the board is no longer busy, then taps the
            // from square and the to square.
            waitFor(() -> !call(board::isBusy));
            // Square i is tapped at the centre of a 65-pixel cell, at file i % 8 and rank i / 8;
            // for example, index 12 is tapped at (292, 97).
            for (int i : new int[]{TextIO.getSquare(move.substring(0, 2)), TextIO.getSquare(move.substring(2))})
                tap(board, (i % 8) * 65 + 32, (i / 8) * 65 + 32);
        }
        waitFor(() -> moveInfo().equals("2.White's Move"));
    }
}
