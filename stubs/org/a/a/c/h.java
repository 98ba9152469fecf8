// Stand-in for the chess engine the game drives, under the names its callers use: piece letters.
package org.a.a.c;

public class h {
    public static final char[] a = {' ', 'K', 'Q', 'R', 'B', 'N', 'P', 'k', 'q', 'r', 'b', 'n', 'p'};

    /** True for a white piece (1..6). */
    public static boolean a(int type) {
        return type >= 1 && type <= 6;
    }
}
