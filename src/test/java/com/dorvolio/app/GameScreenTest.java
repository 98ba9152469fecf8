/*
 * Drives GameScreen end to end on the headless game. Each test opens a level through the game
 * manager, over a saved game written first when one is given. It waits for the engine, then plays
 * by tapping squares and buttons and reads results back on the render thread. The tests cover
 * replies and captures, a relayout mid-slide, promotion, undo with hint and saving on leaving,
 * taps before the engine is ready, the game after the course, end-of-game dialogs, level status,
 * and restoring a game at relaunch.
 */
package com.dorvolio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.jalnolia.chess.Headless;
import com.jalnolia.chess.board.GameBoard;
import com.jalnolia.chess.board.PieceActor;
import com.jalnolia.chess.core.GameConfig;
import com.jalnolia.chess.core.GameManager;
import com.jalnolia.chess.core.GameState;
import com.jalnolia.chess.data.GameData;
import com.jalnolia.chess.data.SaveStore;
import com.jalnolia.chess.dialog.DefeatScreen;
import com.jalnolia.chess.dialog.Dialog;
import com.jalnolia.chess.dialog.DrawScreen;
import com.jalnolia.chess.dialog.EngineWinScreen;
import com.jalnolia.chess.dialog.MessageDialog;
import com.jalnolia.chess.dialog.PromotionDialog;
import com.jalnolia.chess.dialog.SaveDialog;
import com.jalnolia.chess.dialog.WinScreen;
import com.jalnolia.chess.menu.MenuScreen;

import org.chessengine.GuiInterface;
import org.chessengine.chess.Game;
import org.chessengine.chess.TextIO;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.UUID;

public class GameScreenTest {
    /**
     * One folder per test instance; the relaunch test starts again on it to find its save.
     */
    private final String preferences = ".prefs-test/" + UUID.randomUUID();
    private GameScreen screen;

    @Before
    public void start() throws Exception {
        Headless.start(preferences);
        // A fresh folder is a first run, whose course prompt would otherwise cover the menu.
        Headless.dismissPrompt();
    }

    @After
    public void stop() {
        Headless.stop();
    }

    /** Opens a level from the menu, its saved game being this FEN and these moves. */
    private void open(int level, String saved) {
        // Saving, starting the level and switching screens run as one render-thread task, so the
        // screen opens on the game just saved. The saved string is a position and a move list
        // joined by a semicolon.
        Headless.run(() -> {
            if (saved != null) {
                GameState state = new GameState();
                state.setLevel(level);
                state.setMoves(saved);
                SaveStore.save(state);
            }
            GameManager.getInstance().startLevel(level);
            Headless.screen().switchTo(GameScreen.class);
        });
        // The controller is made on an engine thread; engineReady marks when moves and hints can
        // be used.
        Headless.waitFor(() -> Headless.screen() instanceof GameScreen && ((GameScreen) Headless.screen()).engineReady);
        screen = (GameScreen) Headless.screen();
    }

    private void move(String from, String to) {
        for (String square : new String[]{from, to}) {
            int index = TextIO.getSquare(square);
            // Each square is tapped at column*65+32 and row*65+32 in the board view's coordinates,
            // its index taken from the engine's square parser.
            Headless.tap(screen.boardView, (index % 8) * 65 + 32, (index / 8) * 65 + 32);
        }
    }

    private String moves() {
        // The part after the semicolon is the move list.
        return Headless.call(() -> screen.gameController.getGameString().split(";")[1].trim());
    }

    /** The board's hint square (its own field: nothing outside the board reads it). */
    private int hintSquare(String name) {
        return Headless.call(() -> {
            // The field is private, hence reflection; -1 means no hint is shown.
            Field field = GameBoard.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.getInt(screen.boardView);
        });
    }

    private void waitForIdle(String label) {
        // Waits until the move label reads the given text and the board is not busy.
        Headless.waitFor(() -> Headless.call(() -> screen.moveInfoLabel.getText().toString().equals(label) && !screen.boardView.isBusy()));
    }

    @Test
    public void aMoveByTwoTapsIsAnsweredAndACaptureFillsTheTray() {
        open(1, "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1;e2e4 d7d5");
        // Takes the black pawn; the engine then replies.
        move("e4", "d5");
        waitForIdle("3.White's Move");
        // The trailing space shows that a reply follows the capture.
        assertTrue(moves().startsWith("e2e4 d7d5 e4d5 "));
        Actor slot = Headless.call(() -> screen.boardGroup.findActor("piece_0"));
        // The tray's first slot shows once a piece is taken.
        assertTrue(slot.isVisible());
    }

    @Test
    public void aLayoutWhileAPieceSlidesLeavesOnePieceASquare() {
        open(1, null);
        move("e2", "e4");
        // The screen lays itself out again, as a settings switch does, while the pawn is on its way.
        Headless.waitFor(() -> Headless.call(() -> {
            for (Actor actor : screen.boardView.getChildren()) {
                // Every child of the board view is taken to be a PieceActor; the refresh runs in
                // the frame where one is first seen sliding.
                if (((PieceActor) actor).getState() == PieceActor.PieceState.MOVING) {
                    screen.refresh();
                    return true;
                }
            }
            return false;
        }));
        waitForIdle("2.White's Move");
        // 32 pieces at the start and no capture is possible in e2e4 or the reply, so a higher
        // count would be a duplicate left by the relayout.
        assertEquals(32, (int) Headless.call(() -> screen.boardView.getChildren().size));
    }

    @Test
    public void promotionAsksForThePieceAndPlaysIt() {
        open(1, "7k/4P3/8/8/8/8/8/K7 w - - 0 1;");
        // A pawn reaching the last rank opens the promotion dialog instead of moving at once.
        move("e7", "e8");
        PromotionDialog dialog = (PromotionDialog) Headless.topDialog();
        Headless.tap(dialog.findActor("R"));
        // Choosing the rook plays the move with the r suffix.
        Headless.waitFor(() -> moves().startsWith("e7e8r"));
    }

    @Test
    public void undoTakesBackTheMoveAndTheReplyAndHintAndBackAskToSave() {
        String opening = "e2e4 e7e5 g1f3 b8c6 f1c4 g8f6";
        open(1, "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1;" + opening);
        move("d2", "d3");
        // Six half-moves, then d2d3 and the reply, bring the game to move 5.
        waitForIdle("5.White's Move");
        Actor hint = Headless.find("btn_hint");
        Headless.tap(hint);
        // Right after the tap the hint button carries one action; the wait below is for it to
        // finish.
        assertEquals(1, hint.getActions().size);
        Headless.waitFor(() -> Headless.call(() -> hint.getActions().size == 0));
        assertTrue("the board shows the suggested move", hintSquare("hintFrom") >= 0 && hintSquare("hintTo") >= 0);
        Headless.tap(Headless.find("btn_undo"));
        // Undo takes back both d2d3 and the engine's reply, back to move 4.
        waitForIdle("4.White's Move");
        assertEquals(opening, moves());
        assertEquals("no hint is left after undo", -1, hintSquare("hintFrom"));
        assertEquals(-1, hintSquare("hintTo"));
        Headless.tap(Headless.find("btn_back"));
        SaveDialog dialog = (SaveDialog) Headless.topDialog();
        Headless.tap(dialog.findActor("YES"));
        Headless.waitFor(() -> Headless.screen() instanceof MenuScreen);
        // The host is told once that the game was left.
        assertEquals(1, Headless.gameLeft);
        // The stored move list ends with the opening, the undone moves gone.
        assertTrue(Headless.call(() -> SaveStore.load(1).getMoves()).endsWith(opening));
    }

    @Test
    public void hintAndBackBeforeTheEngineThreadHasMadeTheControllerDoNotCrash() {
        open(1, null);
        // The screen as it is right after it opens, before the engine thread has made the controller.
        Headless.run(() -> {
            // Puts the screen back in its state before the engine thread finishes, so both buttons
            // must cope with a null controller.
            screen.gameController = null;
            screen.engineReady = false;
        });
        Headless.tap(Headless.find("btn_hint"));
        Headless.tap(Headless.find("btn_back"));
        Headless.waitFor(() -> Headless.screen() instanceof MenuScreen);
    }

    @Test
    public void theGameAfterTheCourseIsNotALevelsSavedGame() {
        open(1, "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1;e2e4 e7e5 g1f3 b8c6 f1c4 g8f6");
        // Level 1's game is saved first, so a wrongly loaded save would show below.
        Headless.tap(Headless.find("btn_back"));
        Headless.tap(((SaveDialog) Headless.topDialog()).findActor("YES"));
        Headless.waitFor(() -> Headless.screen() instanceof MenuScreen);
        Headless.tap(Headless.find("course"));
        Headless.waitFor(() -> Headless.screen() instanceof TutorialScreen);
        // The first course's skip goes on to a game.
        Headless.tap(Headless.find("btn_back"));
        Headless.waitFor(() -> Headless.screen() instanceof GameScreen && ((GameScreen) Headless.screen()).engineReady);
        screen = (GameScreen) Headless.screen();
        assertEquals(0, GameManager.getInstance().getLevel());
        // Nothing after the semicolon means no moves, not level 1's saved opening.
        assertTrue("a fresh game", Headless.call(() -> screen.gameController.getGameString()).endsWith(";"));
    }

    @Test
    public void aMateOpensTheWinAndTheNextLevel() {
        // The black king is boxed in behind its pawns, so the rook's a1a8 is mate.
        open(1, "6k1/5ppp/8/8/8/8/8/R5K1 w - - 0 1;");
        move("a1", "a8");
        assertTrue(Headless.topDialog() instanceof WinScreen);
        // Winning level 1 marks it WON and opens level 2.
        assertEquals(GameData.WON, (int) Headless.call(() -> GameData.getStatus(1)));
        assertEquals(GameData.OPEN, (int) Headless.call(() -> GameData.getStatus(2)));
        Headless.run(() -> GameData.setStatus(1, GameData.PLAYED));
        // Setting a lower status after WON leaves WON in place.
        assertEquals("a status only rises", GameData.WON, (int) Headless.call(() -> GameData.getStatus(1)));
    }

    @Test
    public void theHiddenTapCodeEndsTheGameAsAWin() {
        open(1, null);
        // The level label is tapped 13 times and then the move label 14 times, which ends the game
        // at once as a win.
        for (int i = 0; i < 13; i++) {
            Headless.tap(Headless.find("level_info"));
        }
        for (int i = 0; i < 14; i++) {
            Headless.tap(Headless.find("move_info"));
        }
        assertTrue(Headless.topDialog() instanceof WinScreen);
    }

    private Dialog end(int level, boolean twoPlayers, Game.GameState state) {
        // Set before the screen opens; the calling test resets it at its end.
        GameConfig.flipped = twoPlayers;
        open(level, null);
        Headless.run(() -> {
            GuiInterface.GameStatus result = new GuiInterface.GameStatus();
            // With no state given, side 0 gets WHITE_MATE and any other side BLACK_MATE; the
            // status goes straight to the screen as the engine's result.
            result.state = state != null ? state : GameManager.getInstance().getSide() == 0 ? Game.GameState.WHITE_MATE : Game.GameState.BLACK_MATE;
            screen.setStatus(result);
        });
        return Headless.topDialog();
    }

    @Test
    public void eachEndOfTheGameOpensItsResult() {
        assertTrue(end(1, false, Game.GameState.WHITE_MATE) instanceof DefeatScreen);
        // Level 13 has its own win screen, checked by exact class.
        assertEquals(EngineWinScreen.class, end(13, false, null).getClass());
        DrawScreen draw = (DrawScreen) end(1, false, Game.GameState.DRAW_REP);
        // A threefold repetition draw shows the draw screen with that rule's text.
        assertTrue(draw.isVisible() && screen.ruleText.contains("threefold"));
        assertTrue(end(1, true, Game.GameState.BLACK_MATE) instanceof MessageDialog);
        // In two-player games a mate opens a message naming the winner.
        assertEquals("WHITE WIN !", screen.resultMessage);
        GameConfig.flipped = false;
    }

    @Test
    public void aGameInProgressComesBackAtTheNextLaunch() throws Exception {
        open(2, "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1;e2e4 e7e5");
        // Pausing stores the game; the stop and start then act as a relaunch on the same folder.
        Headless.run(() -> Headless.game.pause());
        Headless.stop();
        Headless.start(preferences);
        // The relaunch goes straight to the game screen; once the engine is ready the saved moves
        // are back.
        Headless.waitFor(() -> Headless.screen() instanceof GameScreen);
        screen = (GameScreen) Headless.screen();
        assertEquals(2, GameManager.getInstance().getLevel());
        Headless.waitFor(() -> screen.engineReady);
        assertEquals("e2e4 e7e5", moves());
    }
}
