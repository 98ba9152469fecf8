package org.a.a;

import static org.junit.Assert.*;

import java.util.ArrayList;
import org.a.a.c.b_2.b_3;
import org.a.a.c.e;
import org.a.a.c.i;
import org.a.a.c.k;
import org.junit.Test;

/** The rules the game rests on, through the controller with a GUI that runs posts at once. */
public class EngineRulesTest {
    static final String START = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";

    static class Gui implements c_2 {
        i pos, animFrom;
        e invalid, anim;
        b_3 status;
        Boolean promoBlack;
        public void a(Runnable r) { r.run(); }
        public void a(i p, String v, ArrayList<e> l) { pos = p; }
        public void a(a_2 s) { status = s.a; }
        public void a(boolean black) { promoBlack = black; }
        public void b(e m) { invalid = m; }
        public void b(i from, e m, boolean f) { animFrom = from; anim = m; }
        public void a(int s) { }
        public void a(int r, int t, int a) { }
        public void a(String n) { }
        public void a(b_2 t) { }
        public void a(e hint) { }
        public void a(i p, e m, boolean f) { }
        public void a(org.a.a.e.a_2 m) { }
        public void h() { }
        public void i() { }
        public boolean j() { return false; }
        public boolean k() { return false; }
        public String l() { return "Player"; }
        public boolean m() { return false; }
    }

    final Gui gui = new Gui();

    org.a.a.c.d game(int mode, String fen, String... moves) {
        org.a.a.c.d c = new org.a.a.c.d(gui);
        org.a.a.c.m tc = new org.a.a.c.m();
        tc.a(30000, 60, 0);
        c.a(new d(mode), tc);
        if (fen != null) c.a(fen);
        c.a();
        for (String m : moves) c.makeHumanMove(mv(m));
        return c;
    }

    static e mv(String uci) {
        return new e(k.d(uci.substring(0, 2)), k.d(uci.substring(2, 4)), 0);
    }

    static void waitForHuman(org.a.a.c.d c) throws InterruptedException {
        for (int t = 0; t < 500 && !c.d(); t++) Thread.sleep(10);
        assertTrue("engine replied", c.d());
    }

    @Test
    public void illegalMoveIsRefusedAndKeepsThePosition() {
        org.a.a.c.d c = game(3, null, "e2e4");
        i before = gui.pos;
        c.makeHumanMove(mv("e7e4"));
        assertEquals(mv("e7e4"), gui.invalid);
        assertEquals(before, gui.pos);
        assertTrue(c.c().endsWith("e2e4"));
    }

    @Test
    public void promotionAsksThenPlaysTheChosenPiece() {
        org.a.a.c.d c = game(3, "7k/P7/8/8/8/8/8/K7 w - - 0 1", "a7a8");
        assertEquals(Boolean.FALSE, gui.promoBlack);
        assertEquals(6, gui.pos.c(48));
        c.a(1);
        assertEquals(3, gui.pos.c(56));
        assertEquals(new e(48, 56, 3), gui.anim);
    }

    @Test
    public void engineAnswersWithALegalMoveAndUndoRestores() throws InterruptedException {
        org.a.a.c.d c = game(1, null, "e2e4");
        waitForHuman(c);
        assertTrue(gui.pos.a);
        assertFalse(gui.animFrom.a);
        assertTrue(org.a.a.c.f.a.a(gui.animFrom).contains(gui.anim));
        c.f();
        assertEquals(k.a(START), gui.pos);
        assertTrue(c.d());
    }

    b_3 end(String fen, String... moves) {
        game(3, fen, moves);
        return gui.status;
    }

    @Test
    public void endStatesMapRight() {
        assertEquals(b_3.WHITE_MATE, end(null, "f2f3", "e7e5", "g2g4", "d8h4"));
        assertEquals(b_3.BLACK_MATE, end("k7/8/1K6/8/8/8/8/7R w - - 0 1", "h1h8"));
        assertEquals(b_3.BLACK_STALEMATE, end("k7/8/8/1Q6/8/8/8/7K w - - 0 1", "b5b6"));
        assertEquals(b_3.DRAW_REP, end(null, "g1f3", "g8f6", "f3g1", "f6g8", "g1f3", "g8f6", "f3g1", "f6g8"));
        assertEquals(b_3.DRAW_50, end("k7/8/8/8/8/8/r7/7K w - - 99 80", "h1g1"));
        assertEquals(b_3.DRAW_NO_MATE, end("k7/8/8/8/8/8/1r6/K7 w - - 0 1", "a1b2"));
    }

    @Test
    public void saveAndReplayGiveTheSameGame() {
        org.a.a.c.d c = game(3, null, "e2e4", "d7d5", "e4d5", "d8d5");
        String saved = c.c();
        i pos = gui.pos;
        org.a.a.c.d r = game(3, null);
        r.a(saved, 4);
        r.a(saved, 4);
        r.a();
        assertEquals(pos, gui.pos);
        assertArrayEquals(new int[]{6, 12}, r.j().d());
        assertArrayEquals(c.j().d(), r.j().d());
        assertEquals(saved, r.c());
    }
}
