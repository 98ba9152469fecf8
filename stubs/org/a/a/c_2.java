// Stand-in for the chess engine the game drives, under the names its callers use: the GUI interface.
package org.a.a;

import java.util.ArrayList;
import org.a.a.c.e;
import org.a.a.c.i;

public interface c_2 {
    /** Game status. */
    class a_2 {
        public org.a.a.c.b_2.b_3 a;
    }

    /** Thinking info: d depth, g nodes, b score (centipawns, side to move), c best move. */
    class b_2 {
        public int d, g, b;
        public String c;
    }

    void a(int selection);

    void a(int remaining, int thinkingTime, int advanceTime);

    void a(Runnable r);

    void a(String engineName);

    void a(a_2 status);

    void a(b_2 info);

    void a(e hint);

    void a(i pos, String variations, ArrayList<e> variationList);

    void a(i pos, e move, boolean forceAnimation);

    void a(org.a.a.e.a_2 materialDiff);

    void a(boolean black);

    void b(e invalidMove);

    void b(i sourcePos, e move, boolean forward);

    void h();

    void i();

    boolean j();

    boolean k();

    String l();

    boolean m();
}
