// Stand-in for the chess engine the game drives, under the names its callers use: a move.
package org.chessengine.chess;

public class Move {
    /** from, to, promotion piece code (with colour, 0 none) */
    public int from, to, promoteTo;

    public Move(int from, int to, int promoteTo) {
        this.from = from;
        this.to = to;
        this.promoteTo = promoteTo;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Move && ((Move) o).from == from && ((Move) o).to == to && ((Move) o).promoteTo == promoteTo;
    }

    @Override
    public int hashCode() {
        return (from << 12) | (to << 6) | promoteTo;
    }

    @Override
    public String toString() {
        return TextIO.squareToString(from) + TextIO.squareToString(to) + (promoteTo == 0 ? "" : "" + Character.toLowerCase(Piece.LETTERS[promoteTo]));
    }
}
