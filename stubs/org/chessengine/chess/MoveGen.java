// Stand-in for the chess engine the game drives, under the names its callers use: legal moves (via chessgame).
package org.chessengine.chess;

import io.github.wolfraam.chessgame.ChessGame;
import io.github.wolfraam.chessgame.board.PieceType;
import io.github.wolfraam.chessgame.board.Square;
import java.util.ArrayList;
import java.util.Comparator;

public class MoveGen {
    public static final MoveGen instance = new MoveGen();

    /** Legal moves of the position (four moves per promotion), in a fixed order; empty if chessgame rejects it. */
    public ArrayList<Move> legalMoves(Position p) {
        ArrayList<Move> r = new ArrayList<>();
        try {
            for (io.github.wolfraam.chessgame.move.Move m : new ChessGame(TextIO.toFEN(p)).getLegalMoves())
                r.add(new Move(m.from.y * 8 + m.from.x, m.to.y * 8 + m.to.x,
                        m.promotion == null ? 0 : 6 - m.promotion.ordinal() + (p.whiteMove ? 0 : 6)));
        } catch (RuntimeException ex) {
            r.clear();
        }
        r.sort(Comparator.comparingInt(Move::hashCode));
        return r;
    }

    /** The move in chessgame's terms. */
    static io.github.wolfraam.chessgame.move.Move toChessgameMove(Move x) {
        Square f = Square.fromCoordinates(x.from & 7, x.from >> 3), t = Square.fromCoordinates(x.to & 7, x.to >> 3);
        return x.promoteTo == 0 ? new io.github.wolfraam.chessgame.move.Move(f, t)
                : new io.github.wolfraam.chessgame.move.Move(f, t, PieceType.values()[6 - (x.promoteTo > 6 ? x.promoteTo - 6 : x.promoteTo)]);
    }
}
