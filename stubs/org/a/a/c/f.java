// Stand-in for the chess engine the game drives, under the names its callers use: legal moves (via chessgame).
package org.a.a.c;

import io.github.wolfraam.chessgame.ChessGame;
import io.github.wolfraam.chessgame.board.PieceType;
import io.github.wolfraam.chessgame.board.Square;
import io.github.wolfraam.chessgame.move.Move;
import java.util.ArrayList;
import java.util.Comparator;

public class f {
    public static final f a = new f();

    /** Legal moves of the position (four moves per promotion), in a fixed order; empty if chessgame rejects it. */
    public ArrayList<e> a(i p) {
        ArrayList<e> r = new ArrayList<>();
        try {
            for (Move m : new ChessGame(k.a(p)).getLegalMoves())
                r.add(new e(m.from.y * 8 + m.from.x, m.to.y * 8 + m.to.x,
                        m.promotion == null ? 0 : 6 - m.promotion.ordinal() + (p.a ? 0 : 6)));
        } catch (RuntimeException ex) {
            r.clear();
        }
        r.sort(Comparator.comparingInt(e::hashCode));
        return r;
    }

    static Move m(e x) {
        Square f = Square.fromCoordinates(x.a & 7, x.a >> 3), t = Square.fromCoordinates(x.b & 7, x.b >> 3);
        return x.c == 0 ? new Move(f, t) : new Move(f, t, PieceType.values()[6 - (x.c > 6 ? x.c - 6 : x.c)]);
    }
}
