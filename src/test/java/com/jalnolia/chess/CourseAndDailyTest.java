/*
 * Plays the menu's course and daily puzzle on the headless game through taps. The daily button
 * stays locked until level 3 reaches a high enough status, then opens a level-13 puzzle for the
 * side to move. The course's rounds, loaded from the game assets, are solved by tapping a piece
 * and then each target, and end in a transition dialog whose retry starts over. Two more tests
 * cover a resize during a round's last slide and a tap off the target.
 */
package com.jalnolia.chess;

import static org.junit.Assert.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.dorvolio.app.GameScreen;
import com.dorvolio.app.TutorialScreen;
import com.jalnolia.chess.board.BoardView;
import com.jalnolia.chess.board.PieceActor;
import com.jalnolia.chess.board.TypewriterLabel;
import com.jalnolia.chess.core.AppHolder;
import com.jalnolia.chess.core.GameManager;
import com.jalnolia.chess.data.Game;
import com.jalnolia.chess.data.GameData;
import com.jalnolia.chess.dialog.ScreenTransition;
import com.jalnolia.chess.menu.BaseScreen;
import com.jalnolia.chess.menu.MenuScreen;
import com.jalnolia.chess.model.BoardGeometry;

import org.chessengine.chess.TextIO;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CourseAndDailyTest {
    @Before
    public void start() throws Exception {
        // A fresh preferences folder, so each test starts as a first run with the prompt showing.
        Headless.start();
    }

    @After
    public void stop() {
        Headless.stop();
    }

    private static String text(String name) {
        Actor label = Headless.find(name);
        // An absent actor reads as empty text, so waits can poll before a label exists.
        return label == null ? "" : ((Label) label).getText().toString();
    }

    private static void newMenu() {
        Headless.run(() -> Headless.screen().switchTo(MenuScreen.class));
    }

    /** Opens the course with that button and waits for its first round. */
    private static BoardView openCourse(Actor button) {
        Headless.tap(button);
        // The course screen is ready once its title label has text; the board is then the one
        // BoardView among the root's actors.
        Headless.waitFor(() -> Headless.screen() instanceof TutorialScreen && !text("tip_title").isEmpty());
        for (Actor actor : Headless.screen().root.getActors()) {
            if (actor instanceof BoardView) {
                return (BoardView) actor;
            }
        }
        throw new AssertionError("no board");
    }

    private static void tap(BoardView board, int square) {
        float s = BoardGeometry.SQUARE_SIZE;
        // Taps a square's centre: square 9 has column 1 and row 1, so the tap lands at 1.5 by 1.5
        // square sizes.
        Headless.tap(board, (square % 8 + 0.5f) * s, (square / 8 + 0.5f) * s);
    }

    private static PieceActor piece(BoardView board, int square) {
        return Headless.call(() -> board.pieceAt(square));
    }

    /** The piece stands on the square and has finished its move. */
    private static boolean landed(BoardView board, int square) {
        PieceActor p = piece(board, square);
        // NONE means the piece has finished sliding.
        return p != null && p.getState() == PieceActor.PieceState.NONE;
    }

    /** The tip panel's typewriter has typed the start of the text. */
    private static boolean typed(String text) {
        // The typewriter is taken to be the last child beside the title label.
        CharSequence shown = Headless.call(() -> ((TypewriterLabel) Headless.screen().get("tip_title").getParent().getChildren().peek()).getText().toString());
        // More than three characters typed, all of them a prefix of the text.
        return shown.length() > 3 && text.startsWith(shown.toString());
    }

    @Test
    public void dailyIsLockedUntilLevel3IsWonThenOpensTodaysPuzzle() {
        Headless.dismissPrompt();
        Headless.tap(Headless.find("daily"));
        assertEquals("Win level 3 to unlock daily puzzle.", text("message"));
        GameData.setStatus(3, GameData.WON);
        // The menu is rebuilt so the button reads the new status.
        newMenu();
        Headless.tap(Headless.find("daily"));
        Headless.waitFor(() -> Headless.screen() instanceof GameScreen);
        assertEquals(13, GameManager.getInstance().getLevel());
        // The FEN's second field is the side to move, and the player must get that side.
        boolean black = GameManager.getInstance().getBoard().getFen().split(" ")[1].equals("b");
        assertEquals(black ? 1 : 0, GameManager.getInstance().getSide());
        String expected = black ? "Black to move!" : "White to move!";
        Headless.waitFor(() -> expected.equals(text("message")));
    }

    @Test
    public void theCoursePlaysEveryRoundByTapsAndEndsInTheTransitionDialog() {
        // The first run's prompt opens the course.
        BoardView board = openCourse(Headless.topDialog().findActor("COURSE"));
        Array<Game> games = AppHolder.assets.loadGames();
        for (int r = 0; r < games.size; r++) {
            Game game = games.get(r);
            // A round is ready when the title shows its site and the typewriter has begun its
            // event text.
            Headless.waitFor(() -> game.getSite().equals(text("tip_title")) && typed(game.getEvent()));
            int held = 0;
            // The held piece is on the first square from 0 with a piece of type 6 or less.
            while (piece(board, held) == null || piece(board, held).getType() > 6) {
                held++;
            }
            tap(board, held);
            for (int t = 0; t < game.getTargets().size; t++) {
                int to = TextIO.getSquare(game.getTargets().get(t));
                tap(board, to);
                // Between targets the piece must land before the next tap; after the last, the
                // next round's title is what the loop waits for.
                if (t < game.getTargets().size - 1) {
                    Headless.waitFor(() -> landed(board, to));
                }
            }
        }
        Group dialog = Headless.topDialog();
        assertTrue(dialog instanceof ScreenTransition);
        BaseScreen course = Headless.screen();
        // Retry opens a new course screen, which starts again at the first round.
        Headless.tap(dialog.findActor("RETRY"));
        Headless.waitFor(() -> Headless.screen() instanceof TutorialScreen && Headless.screen() != course);
        Headless.waitFor(() -> games.first().getSite().equals(text("tip_title")));
    }

    @Test
    public void aResizeRightAfterTheLastTargetIsReachedGoesOnToTheNextRound() {
        Headless.dismissPrompt();
        BoardView board = openCourse(Headless.find("course"));
        Array<Game> games = AppHolder.assets.loadGames();
        Array<String> targets = games.first().getTargets();
        // The first round's piece stands on a1.
        tap(board, TextIO.getSquare("a1"));
        for (int t = 0; t < targets.size - 1; t++) {
            int to = TextIO.getSquare(targets.get(t));
            tap(board, to);
            Headless.waitFor(() -> landed(board, to));
        }
        int last = TextIO.getSquare(targets.peek());
        tap(board, last);
        // The piece stands on its target, and has not yet finished its move.
        Headless.waitFor(() -> piece(board, last) != null && piece(board, last).getState() == PieceActor.PieceState.MOVING);
        // Portrait size while the last slide is still under way; the round must still advance.
        Headless.resize(720, 1280);
        Headless.waitFor(() -> games.get(1).getSite().equals(text("tip_title")));
    }

    @Test
    public void level3DrawnOrWonUnlocksTheDailyPuzzlePlayedDoesNot() {
        Headless.dismissPrompt();
        // Status 2 leaves the button grey; 3 and 4 show it in colour.
        for (int status = 2; status <= 4; status++) {
            GameData.setStatus(3, status);
            newMenu();
            Group daily = (Group) Headless.find("daily");
            assertEquals(status >= 3, daily.findActor("normal").isVisible());
            assertEquals(status < 3, daily.findActor("gray").isVisible());
        }
    }

    @Test
    public void aTapOffTheTargetDoesNotMoveTheHeldPiece() throws Exception {
        Headless.dismissPrompt();
        BoardView board = openCourse(Headless.find("course"));
        int rook = TextIO.getSquare("a1");
        tap(board, rook);
        tap(board, TextIO.getSquare("a2"));
        // Gives a wrong move time to show before checking that none happened.
        Thread.sleep(800);
        assertNull(piece(board, TextIO.getSquare("a2")));
        assertTrue(landed(board, rook));
        tap(board, rook);
        // Selected again, the rook moves to a6, which is accepted as a target.
        tap(board, TextIO.getSquare("a6"));
        Headless.waitFor(() -> landed(board, TextIO.getSquare("a6")));
    }
}
