// Stand-in for the chess engine the game drives, under the names its callers use: a position.
package org.chessengine.chess;

import java.util.Arrays;

public class Position {
    /** Pieces on squares a1=0 .. h8=63. */
    int[] sq = new int[64];
    /** White to move. */
    public boolean whiteMove = true;
    /** Full-move number. */
    public int fullMoveCounter = 1;
    /** Castling rights: 1 K, 2 Q, 4 k, 8 q; en-passant target square or -1; half-move clock. */
    int castle, ep = -1, half;

    public Position() {
    }

    public Position(Position o) {
        sq = o.sq.clone();
        whiteMove = o.whiteMove;
        fullMoveCounter = o.fullMoveCounter;
        castle = o.castle;
        ep = o.ep;
        half = o.half;
    }

    public int getPiece(int s) {
        return sq[s];
    }

    /** Number of pieces on the board. */
    public int nPieces() {
        int n = 0;
        for (int p : sq) if (p != 0) n++;
        return n;
    }

    public static int getX(int s) {
        return s & 7;
    }

    public static int getY(int s) {
        return s >> 3;
    }

    public void setWhiteMove(boolean whiteMove) {
        this.whiteMove = whiteMove;
    }

    /** Makes the move (castling, en passant, promotion, counters); records the captured piece. */
    public void makeMove(Move m, UndoInfo undo) {
        undo.capturedPiece = make(m.from, m.to, m.promoteTo);
    }

    int make(int f, int t, int promo) {
        int p = sq[f], cap = sq[t], d = t - f;
        boolean pawn = p == 6 || p == 12;
        sq[t] = promo != 0 ? promo : p;
        sq[f] = 0;
        if (pawn && t == ep && cap == 0 && (d & 7) != 0) {
            int s = t + (p == 6 ? -8 : 8);
            cap = sq[s];
            sq[s] = 0;
        }
        if ((p == 1 || p == 7) && (d == 2 || d == -2)) {
            int rf = d > 0 ? t + 1 : t - 2;
            sq[f + d / 2] = sq[rf];
            sq[rf] = 0;
        }
        for (int s : new int[]{f, t})
            castle &= s == 4 ? ~3 : s == 0 ? ~2 : s == 7 ? ~1 : s == 60 ? ~12 : s == 56 ? ~8 : s == 63 ? ~4 : 15;
        ep = pawn && (d == 16 || d == -16) ? f + d / 2 : -1;
        half = pawn || cap != 0 ? 0 : half + 1;
        if (!whiteMove) fullMoveCounter++;
        whiteMove = !whiteMove;
        return cap;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Position && Arrays.equals(sq, ((Position) o).sq) && whiteMove == ((Position) o).whiteMove && castle == ((Position) o).castle && ep == ((Position) o).ep;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(sq) * 31 + (whiteMove ? 1 : 0) + castle * 2 + ep * 32;
    }

    /** FEN, then the board as text (white capitals, rank 8 first). */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(TextIO.toFEN(this));
        for (int s = 56; s >= 0; s++) {
            b.append(s % 8 == 0 ? "\n" : " ").append(sq[s] == 0 ? '.' : Piece.LETTERS[sq[s]]);
            if (s % 8 == 7) s -= 16;
        }
        return b.toString();
    }
}
