// Stand-in for the chess engine the game drives, under the names its callers use: FEN and square names.
package org.chessengine.chess;

public class TextIO {
    private static final String P = new String(Piece.LETTERS);

    /** Reads a FEN (kings not required); throws IllegalArgumentException when it does not read. */
    public static Position readFEN(String fen) {
        String[] f = fen.trim().split("\\s+");
        Position p = new Position();
        int r = 7, x = 0;
        for (char ch : f[0].toCharArray()) {
            if (ch == '/') {
                bad(x != 8 || --r < 0, fen);
                x = 0;
            } else if (ch >= '1' && ch <= '8') {
                x += ch - '0';
            } else {
                int t = P.indexOf(ch);
                bad(t < 1 || x > 7, fen);
                p.sq[r * 8 + x++] = t;
            }
            bad(x > 8, fen);
        }
        bad(r != 0 || x != 8 || f.length < 2 || !f[1].matches("[wb]"), fen);
        p.whiteMove = f[1].equals("w");
        if (f.length > 2 && !f[2].equals("-"))
            for (char ch : f[2].toCharArray()) {
                bad("KQkq".indexOf(ch) < 0, fen);
                p.castle |= 1 << "KQkq".indexOf(ch);
            }
        try {
            if (f.length > 3 && !f[3].equals("-")) p.ep = getSquare(f[3]);
            if (f.length > 4) p.half = Integer.parseInt(f[4]);
            if (f.length > 5) p.fullMoveCounter = Integer.parseInt(f[5]);
        } catch (RuntimeException e) {
            bad(true, fen);
        }
        return p;
    }

    private static void bad(boolean b, String fen) {
        if (b) throw new IllegalArgumentException("Bad FEN: " + fen);
    }

    /** Writes the FEN of a position. */
    public static String toFEN(Position p) {
        StringBuilder b = new StringBuilder();
        for (int r = 7; r >= 0; r--) {
            int e = 0;
            for (int x = 0; x < 8; x++) {
                int t = p.sq[r * 8 + x];
                if (t == 0) e++;
                else {
                    if (e > 0) b.append(e);
                    e = 0;
                    b.append(Piece.LETTERS[t]);
                }
            }
            if (e > 0) b.append(e);
            if (r > 0) b.append('/');
        }
        String c = "";
        for (int j = 0; j < 4; j++) if ((p.castle & 1 << j) != 0) c += "KQkq".charAt(j);
        return b + (p.whiteMove ? " w " : " b ") + (c.isEmpty() ? "-" : c) + " " + (p.ep < 0 ? "-" : squareToString(p.ep)) + " " + p.half + " " + p.fullMoveCounter;
    }

    /** "e4" -> 28. */
    public static int getSquare(String name) {
        int f = name.charAt(0) - 'a', r = name.charAt(1) - '1';
        if (name.length() != 2 || f < 0 || f > 7 || r < 0 || r > 7) throw new IllegalArgumentException("Bad square: " + name);
        return r * 8 + f;
    }

    static String squareToString(int s) {
        return "" + (char) ('a' + (s & 7)) + (char) ('1' + (s >> 3));
    }

    /** "e7e8q" -> move; the promotion piece is white here (the controller colours it). */
    static Move uciToMove(String uci) {
        return new Move(getSquare(uci.substring(0, 2)), getSquare(uci.substring(2, 4)), uci.length() > 4 ? "qrbn".indexOf(uci.charAt(4)) + 2 : 0);
    }
}
