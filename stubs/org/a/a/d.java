// Stand-in for the chess engine the game drives, under the names its callers use: the game mode.
package org.a.a;

/** 1 player white (engine black), 2 player black (engine white), 3 two players. */
public class d {
    public final int a;

    public d(int mode) {
        a = mode;
    }
}
