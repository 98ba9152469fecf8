// Stand-in for the chess engine the game drives, under the names its callers use: the game controller.
package org.chessengine.chess;

import io.github.wolfraam.chessgame.ChessGame;
import io.github.wolfraam.chessgame.result.*;
import java.util.*;
import org.chessengine.GameMode;
import org.chessengine.GuiInterface;
import org.chessengine.material.MaterialDiff;

/**
 * Keeps the game (chessgame judges legality and the end of the game), runs the engine's and the hint's
 * search on a background thread, and talks to the GUI only through gui.runOnUIThread(Runnable).
 */
public class GameController {
    private final GuiInterface gui;
    private String fen = ChessGame.STANDARD_INITIAL_FEN;
    private ChessGame game;
    private Position pos;
    private final ArrayList<Move> moves = new ArrayList<>();
    private final ArrayList<Integer> caps = new ArrayList<>();
    private final ArrayList<Position> hist = new ArrayList<>();
    private int mode = 1, strength = 1000;
    private TimeControl tc = new TimeControl();
    private Move promo;
    private Search search;
    private boolean hint, paused, dead;

    public GameController(GuiInterface gui) {
        this.gui = gui;
        load(fen, new ArrayList<>());
    }

    /**
     * GameScreen calls this for two things: a saved game from getGameString() (it holds a FEN, so a
     * '/') is replayed (strength unused; throws and keeps the old game when it does not read); anything
     * else is an engine name with strength 0..1000: search depth 1 + strength / 300, random pick
     * within (1000 - strength) / 4 centipawns of the best.
     */
    public synchronized void setEngineOrGame(String engineOrGame, int strength) {
        if (engineOrGame.contains("/")) {
            stop();
            String[] p = engineOrGame.split(";", 2);
            ArrayList<Move> ms = new ArrayList<>();
            if (p.length > 1) for (String t : p[1].trim().split("\\s+")) if (!t.isEmpty()) ms.add(TextIO.uciToMove(t));
            load(p[0], ms);
        } else {
            this.strength = Math.max(0, Math.min(1000, strength));
            gui.runOnUIThread(() -> gui.reportEngineName(engineOrGame));
        }
    }

    /** New game from the start position. */
    public synchronized void newGame(GameMode gameMode, TimeControl timeControl) {
        stop();
        mode = gameMode.mode;
        tc = timeControl != null ? timeControl : new TimeControl();
        load(ChessGame.STANDARD_INITIAL_FEN, new ArrayList<>());
    }

    /** Starts the game from this FEN; throws IllegalArgumentException on a bad one. */
    public synchronized void setFen(String startFen) {
        stop();
        load(startFen, new ArrayList<>());
    }

    /** The game as "FEN;move move ...", moves in UCI. */
    public synchronized String getGameString() {
        StringBuilder b = new StringBuilder(fen).append(';');
        for (Move x : moves) b.append(x).append(' ');
        return b.toString().trim();
    }

    /** Captured pieces, latest capture first. */
    public synchronized Captures getCaptures() {
        int[] r = new int[caps.size()];
        for (int x = 0; x < r.length; x++) r[x] = caps.get(r.length - 1 - x);
        return new Captures(r);
    }

    /** Shows the current position and status. */
    public synchronized void updateGui() {
        post(null, null);
    }

    /** Shows the position and lets the engine move if it is its turn. */
    public synchronized void startGame() {
        updateGui();
        startEngine();
    }

    /** A move from the board: played if legal and the human's turn; a bare pawn move to the last rank asks for the piece. */
    public synchronized void makeHumanMove(Move x) {
        if (dead || promo != null || engine(pos.whiteMove) || search != null && !hint || !alive()) {
            gui.runOnUIThread(() -> gui.reportInvalidMove(x));
            return;
        }
        int pc = pos.getPiece(x.from);
        ArrayList<Move> legal = MoveGen.instance.legalMoves(pos);
        if (x.promoteTo == 0 && (pc == 6 || pc == 12) && legal.contains(new Move(x.from, x.to, pc == 6 ? 2 : 8))) {
            stop();
            promo = x;
            boolean black = !pos.whiteMove;
            gui.runOnUIThread(() -> gui.requestPromotePiece(black));
        } else if (!legal.contains(x)) {
            gui.runOnUIThread(() -> gui.reportInvalidMove(x));
        } else {
            stop();
            Position before = new Position(pos);
            play(x);
            post(before, x);
            startEngine();
        }
    }

    /** Promotion choice: 0 queen, 1 rook, 2 bishop, 3 knight. */
    public synchronized void reportPromotePiece(int choice) {
        if (promo == null) return;
        Move x = new Move(promo.from, promo.to, (pos.whiteMove ? 2 : 8) + Math.max(0, Math.min(3, choice)));
        promo = null;
        makeHumanMove(x);
    }

    /** May a human move now? */
    public synchronized boolean humansTurn() {
        return !dead && promo == null && search == null && !engine(pos.whiteMove) && alive();
    }

    /** Starts a hint search; the move arrives as gui.setHint(move). */
    public synchronized boolean requestHint() {
        if (!humansTurn()) return false;
        think(true);
        return true;
    }

    /** Takes back the last move (against the engine: back to the player's turn, if there is one before). */
    public synchronized void undoMove() {
        stop();
        boolean w0 = TextIO.readFEN(fen).whiteMove;
        int s = moves.size();
        do s--; while (mode != 3 && s > 0 && engine(w0 ^ (s & 1) == 1));
        if (s >= 0 && (mode == 3 || !engine(w0 ^ (s & 1) == 1))) {
            load(fen, new ArrayList<>(moves.subList(0, s)));
            post(null, null);
        }
        startEngine();
    }

    /** Stops for good. */
    public synchronized void shutdownEngine() {
        dead = true;
        stop();
    }

    /** Paused stops the search; unpaused lets the engine think again. */
    public synchronized void setPaused(boolean paused) {
        this.paused = paused;
        if (paused) stop();
        else startEngine();
    }

    private boolean engine(boolean whiteToMove) {
        return mode == 1 ? !whiteToMove : mode == 2 && whiteToMove;
    }

    private boolean alive() {
        return status() == Game.GameState.ALIVE;
    }

    private Game.GameState status() {
        ChessGameResult r = game.getGameResult();
        if (r == null) return Game.GameState.ALIVE;
        if (r.chessGameResultType != ChessGameResultType.DRAW)
            return r.chessGameResultType == ChessGameResultType.WHITE_WINS ? Game.GameState.BLACK_MATE : Game.GameState.WHITE_MATE;
        switch (r.drawType) {
            case STALE_MATE: return pos.whiteMove ? Game.GameState.WHITE_STALEMATE : Game.GameState.BLACK_STALEMATE;
            case THREEFOLD_REPETITION: return Game.GameState.DRAW_REP;
            case FIFTY_MOVE_RULE: return Game.GameState.DRAW_50;
            default: return Game.GameState.DRAW_NO_MATE;
        }
    }

    /** Sets the game to fen plus moves, or throws and leaves the game as it was. */
    private void load(String f0, List<Move> ms) {
        String oldFen = fen;
        ArrayList<Move> old = new ArrayList<>(moves);
        boolean had = game != null;
        try {
            pos = TextIO.readFEN(f0);
            int kings = 0;
            for (int q = 0; q < 64; q++) kings += pos.getPiece(q) == 1 ? 1 : pos.getPiece(q) == 7 ? 16 : 0;
            if (kings != 17) throw new IllegalArgumentException("Bad FEN (kings): " + f0);
            fen = TextIO.toFEN(pos);
            game = new ChessGame(fen);
            moves.clear();
            caps.clear();
            hist.clear();
            promo = null;
            for (Move x : ms) {
                if (x.promoteTo > 0 && x.promoteTo < 7 && !pos.whiteMove) x = new Move(x.from, x.to, x.promoteTo + 6);
                if (!MoveGen.instance.legalMoves(pos).contains(x)) throw new IllegalArgumentException("Illegal move " + x + " in " + pos);
                play(x);
            }
        } catch (RuntimeException ex) {
            if (had) load(oldFen, old);
            throw ex;
        }
    }

    private void play(Move x) {
        hist.add(new Position(pos));
        UndoInfo u = new UndoInfo();
        pos.makeMove(x, u);
        if (u.capturedPiece != 0) caps.add(u.capturedPiece);
        game.playMove(MoveGen.toChessgameMove(x));
        moves.add(x);
    }

    /** Posts the animation (if a move), the position, the material and the status (if asked or the game is over). */
    private void post(Position before, Move move) {
        Position p = new Position(pos);
        GuiInterface.GameStatus st = new GuiInterface.GameStatus();
        st.state = status();
        gui.runOnUIThread(() -> {
            if (move != null) gui.setAnimMove(before, move, true);
            gui.setPosition(p, "", new ArrayList<>());
            gui.updateMaterialDifferenceTitle(new MaterialDiff(p));
            if (move == null || st.state != Game.GameState.ALIVE) gui.setStatus(st);
        });
    }

    private void startEngine() {
        if (!dead && !paused && search == null && promo == null && engine(pos.whiteMove) && alive()) think(false);
    }

    private void think(boolean forHint) {
        Search s = search = new Search();
        hint = forHint;
        Position p = new Position(pos);
        s.seen.addAll(hist);
        s.seen.add(p);
        ArrayList<Move> legal = MoveGen.instance.legalMoves(p);
        int st = forHint ? 1000 : strength;
        long ms = tc.ms();
        Thread t = new Thread(() -> done(s, s.bestMove(p, legal, 1 + st / 300, (1000 - st) / 4, ms)), "search");
        t.setDaemon(true);
        t.start();
    }

    private synchronized void done(Search s, Move best) {
        if (s != search) return;
        search = null;
        GuiInterface.ThinkingInfo ti = new GuiInterface.ThinkingInfo();
        ti.depth = s.depth;
        ti.nodes = s.nodes;
        ti.score = s.score;
        ti.bestMove = String.valueOf(best);
        gui.runOnUIThread(() -> gui.setThinkingInfo(ti));
        if (hint) {
            gui.runOnUIThread(() -> gui.setHint(best));
        } else if (best != null) {
            Position before = new Position(pos);
            play(best);
            post(before, best);
        }
    }

    /** Cancels a running search (a cancelled hint is posted as null). */
    private void stop() {
        if (search != null) {
            search.stop = true;
            search = null;
            if (hint) gui.runOnUIThread(() -> gui.setHint(null));
        }
    }
}
