// Stand-in for the chess engine the game drives, under the names its callers use: captured pieces.
package org.a.a.c;

public class g {
    private final int[] a;

    g(int[] pieces) {
        a = pieces;
    }

    /** Captured piece codes, latest capture first. */
    public int[] d() {
        return a;
    }
}
