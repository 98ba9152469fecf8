// Stand-in for the chess engine the game drives, under the names its callers use: piece letters.
package org.chessengine.chess;

public class Piece {
    public static final char[] LETTERS = {' ', 'K', 'Q', 'R', 'B', 'N', 'P', 'k', 'q', 'r', 'b', 'n', 'p'};

    /** True for a white piece (1..6). */
    public static boolean isWhite(int type) {
        return type >= 1 && type <= 6;
    }
}
