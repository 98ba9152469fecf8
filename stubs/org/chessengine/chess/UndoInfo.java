// Stand-in for the chess engine the game drives, under the names its callers use: undo info.
package org.chessengine.chess;

public class UndoInfo {
    /** The captured piece (0 none). */
    public int capturedPiece;
}
