// Stand-in for the chess engine the game drives, under the names its callers use: the game controller.
package org.a.a.c;

import io.github.wolfraam.chessgame.ChessGame;
import io.github.wolfraam.chessgame.result.*;
import java.util.*;
import org.a.a.c_2;

/**
 * Keeps the game (chessgame judges legality and the end of the game), runs the engine's and the hint's
 * search on a background thread, and talks to the GUI only through gui.a(Runnable).
 */
public class d {
    private final c_2 gui;
    private String fen = ChessGame.STANDARD_INITIAL_FEN;
    private ChessGame game;
    private i pos;
    private final ArrayList<e> moves = new ArrayList<>();
    private final ArrayList<Integer> caps = new ArrayList<>();
    private final ArrayList<i> hist = new ArrayList<>();
    private int mode = 1, strength = 1000;
    private m tc = new m();
    private e promo;
    private j search;
    private boolean hint, paused, dead;

    public d(c_2 gui) {
        this.gui = gui;
        load(fen, new ArrayList<>());
    }

    /**
     * GameScreen calls a(String, int) for two things: a saved game from c() (it holds a FEN, so a '/') is
     * replayed (n unused; throws and keeps the old game when it does not read); anything else is an engine name
     * with strength n 0..1000: search depth 1 + n / 300, random pick within (1000 - n) / 4 centipawns of the best.
     */
    public synchronized void a(String s, int n) {
        if (s.contains("/")) {
            stop();
            String[] p = s.split(";", 2);
            ArrayList<e> ms = new ArrayList<>();
            if (p.length > 1) for (String t : p[1].trim().split("\\s+")) if (!t.isEmpty()) ms.add(k.b(t));
            load(p[0], ms);
        } else {
            strength = Math.max(0, Math.min(1000, n));
            gui.a(() -> gui.a(s));
        }
    }

    /** New game from the start position. */
    public synchronized void a(org.a.a.d gameMode, m timeControl) {
        stop();
        mode = gameMode.a;
        tc = timeControl != null ? timeControl : new m();
        load(ChessGame.STANDARD_INITIAL_FEN, new ArrayList<>());
    }

    /** Starts the game from this FEN; throws IllegalArgumentException on a bad one. */
    public synchronized void a(String startFen) {
        stop();
        load(startFen, new ArrayList<>());
    }

    /** The game as "FEN;move move ...", moves in UCI. */
    public synchronized String c() {
        StringBuilder b = new StringBuilder(fen).append(';');
        for (e x : moves) b.append(x).append(' ');
        return b.toString().trim();
    }

    /** Captured pieces, latest capture first. */
    public synchronized g j() {
        int[] r = new int[caps.size()];
        for (int x = 0; x < r.length; x++) r[x] = caps.get(r.length - 1 - x);
        return new g(r);
    }

    /** Shows the current position and status. */
    public synchronized void a() {
        post(null, null);
    }

    /** Shows the position and lets the engine move if it is its turn. */
    public synchronized void b() {
        a();
        startEngine();
    }

    /** A move from the board: played if legal and the human's turn; a bare pawn move to the last rank asks for the piece. */
    public synchronized void makeHumanMove(e x) {
        if (dead || promo != null || engine(pos.a) || search != null && !hint || !alive()) {
            gui.a(() -> gui.b(x));
            return;
        }
        int pc = pos.c(x.a);
        ArrayList<e> legal = f.a.a(pos);
        if (x.c == 0 && (pc == 6 || pc == 12) && legal.contains(new e(x.a, x.b, pc == 6 ? 2 : 8))) {
            stop();
            promo = x;
            boolean black = !pos.a;
            gui.a(() -> gui.a(black));
        } else if (!legal.contains(x)) {
            gui.a(() -> gui.b(x));
        } else {
            stop();
            i before = new i(pos);
            play(x);
            post(before, x);
            startEngine();
        }
    }

    /** Promotion choice: 0 queen, 1 rook, 2 bishop, 3 knight. */
    public synchronized void a(int choice) {
        if (promo == null) return;
        e x = new e(promo.a, promo.b, (pos.a ? 2 : 8) + Math.max(0, Math.min(3, choice)));
        promo = null;
        makeHumanMove(x);
    }

    /** May a human move now? */
    public synchronized boolean d() {
        return !dead && promo == null && search == null && !engine(pos.a) && alive();
    }

    /** Starts a hint search; the move arrives as gui.a(move). */
    public synchronized boolean l() {
        if (!d()) return false;
        think(true);
        return true;
    }

    /** Takes back the last move (against the engine: back to the player's turn, if there is one before). */
    public synchronized void f() {
        stop();
        boolean w0 = k.a(fen).a;
        int s = moves.size();
        do s--; while (mode != 3 && s > 0 && engine(w0 ^ (s & 1) == 1));
        if (s >= 0 && (mode == 3 || !engine(w0 ^ (s & 1) == 1))) {
            load(fen, new ArrayList<>(moves.subList(0, s)));
            post(null, null);
        }
        startEngine();
    }

    /** Stops for good. */
    public synchronized void i() {
        dead = true;
        stop();
    }

    /** Paused stops the search; unpaused lets the engine think again. */
    public synchronized void a(boolean paused) {
        this.paused = paused;
        if (paused) stop();
        else startEngine();
    }

    private boolean engine(boolean whiteToMove) {
        return mode == 1 ? !whiteToMove : mode == 2 && whiteToMove;
    }

    private boolean alive() {
        return status() == b_2.b_3.ALIVE;
    }

    private b_2.b_3 status() {
        ChessGameResult r = game.getGameResult();
        if (r == null) return b_2.b_3.ALIVE;
        if (r.chessGameResultType != ChessGameResultType.DRAW)
            return r.chessGameResultType == ChessGameResultType.WHITE_WINS ? b_2.b_3.BLACK_MATE : b_2.b_3.WHITE_MATE;
        switch (r.drawType) {
            case STALE_MATE: return pos.a ? b_2.b_3.WHITE_STALEMATE : b_2.b_3.BLACK_STALEMATE;
            case THREEFOLD_REPETITION: return b_2.b_3.DRAW_REP;
            case FIFTY_MOVE_RULE: return b_2.b_3.DRAW_50;
            default: return b_2.b_3.DRAW_NO_MATE;
        }
    }

    /** Sets the game to fen plus moves, or throws and leaves the game as it was. */
    private void load(String f0, List<e> ms) {
        String oldFen = fen;
        ArrayList<e> old = new ArrayList<>(moves);
        boolean had = game != null;
        try {
            pos = k.a(f0);
            int kings = 0;
            for (int q = 0; q < 64; q++) kings += pos.c(q) == 1 ? 1 : pos.c(q) == 7 ? 16 : 0;
            if (kings != 17) throw new IllegalArgumentException("Bad FEN (kings): " + f0);
            fen = k.a(pos);
            game = new ChessGame(fen);
            moves.clear();
            caps.clear();
            hist.clear();
            promo = null;
            for (e x : ms) {
                if (x.c > 0 && x.c < 7 && !pos.a) x = new e(x.a, x.b, x.c + 6);
                if (!f.a.a(pos).contains(x)) throw new IllegalArgumentException("Illegal move " + x + " in " + pos);
                play(x);
            }
        } catch (RuntimeException ex) {
            if (had) load(oldFen, old);
            throw ex;
        }
    }

    private void play(e x) {
        hist.add(new i(pos));
        n u = new n();
        pos.a(x, u);
        if (u.a != 0) caps.add(u.a);
        game.playMove(f.m(x));
        moves.add(x);
    }

    /** Posts the animation (if a move), the position, the material and the status (if asked or the game is over). */
    private void post(i before, e move) {
        i p = new i(pos);
        c_2.a_2 st = new c_2.a_2();
        st.a = status();
        gui.a(() -> {
            if (move != null) gui.b(before, move, true);
            gui.a(p, "", new ArrayList<>());
            gui.a(new org.a.a.e.a_2(p));
            if (move == null || st.a != b_2.b_3.ALIVE) gui.a(st);
        });
    }

    private void startEngine() {
        if (!dead && !paused && search == null && promo == null && engine(pos.a) && alive()) think(false);
    }

    private void think(boolean forHint) {
        j s = search = new j();
        hint = forHint;
        i p = new i(pos);
        s.seen.addAll(hist);
        s.seen.add(p);
        ArrayList<e> legal = f.a.a(p);
        int st = forHint ? 1000 : strength;
        long ms = tc.ms();
        Thread t = new Thread(() -> done(s, s.a(p, legal, 1 + st / 300, (1000 - st) / 4, ms)), "search");
        t.setDaemon(true);
        t.start();
    }

    private synchronized void done(j s, e best) {
        if (s != search) return;
        search = null;
        c_2.b_2 ti = new c_2.b_2();
        ti.d = s.depth;
        ti.g = s.nodes;
        ti.b = s.score;
        ti.c = String.valueOf(best);
        gui.a(() -> gui.a(ti));
        if (hint) {
            gui.a(() -> gui.a(best));
        } else if (best != null) {
            i before = new i(pos);
            play(best);
            post(before, best);
        }
    }

    /** Cancels a running search (a cancelled hint is posted as null). */
    private void stop() {
        if (search != null) {
            search.stop = true;
            search = null;
            if (hint) gui.a(() -> gui.a((e) null));
        }
    }
}
