// Stand-in for the chess engine the game drives, under the names its callers use: material difference.
package org.a.a.e;

import org.a.a.c.i;

public class a_2 {
    /** White's and black's material in pawns (Q 9, R 5, B 3, N 3, P 1). */
    public int a, b;
    private static final int[] V = {0, 9, 5, 3, 3, 1};

    public a_2(i pos) {
        for (int s = 0; s < 64; s++) {
            int p = pos.c(s), v = p == 0 ? 0 : V[(p - 1) % 6];
            if (p > 6) b += v; else a += v;
        }
    }
}
