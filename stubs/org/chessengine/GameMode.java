// Stand-in for the chess engine the game drives, under the names its callers use: the game mode.
package org.chessengine;

/** 1 player white (engine black), 2 player black (engine white), 3 two players. */
public class GameMode {
    public final int mode;

    public GameMode(int mode) {
        this.mode = mode;
    }
}
