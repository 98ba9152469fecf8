// Stand-in for the chess engine the game drives, under the names its callers use: captured pieces.
package org.chessengine.chess;

public class Captures {
    private final int[] pieces;

    Captures(int[] pieces) {
        this.pieces = pieces;
    }

    /** Captured piece codes, latest capture first. */
    public int[] getPieces() {
        return pieces;
    }
}
