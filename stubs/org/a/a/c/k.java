// Stand-in for the chess engine the game drives, under the names its callers use: FEN and square names.
package org.a.a.c;

public class k {
    private static final String P = new String(h.a);

    /** Reads a FEN (kings not required); throws IllegalArgumentException when it does not read. */
    public static i a(String fen) {
        String[] f = fen.trim().split("\\s+");
        i p = new i();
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
        p.a = f[1].equals("w");
        if (f.length > 2 && !f[2].equals("-"))
            for (char ch : f[2].toCharArray()) {
                bad("KQkq".indexOf(ch) < 0, fen);
                p.castle |= 1 << "KQkq".indexOf(ch);
            }
        try {
            if (f.length > 3 && !f[3].equals("-")) p.ep = d(f[3]);
            if (f.length > 4) p.half = Integer.parseInt(f[4]);
            if (f.length > 5) p.c = Integer.parseInt(f[5]);
        } catch (RuntimeException e) {
            bad(true, fen);
        }
        return p;
    }

    private static void bad(boolean b, String fen) {
        if (b) throw new IllegalArgumentException("Bad FEN: " + fen);
    }

    /** Writes the FEN of a position. */
    public static String a(i p) {
        StringBuilder b = new StringBuilder();
        for (int r = 7; r >= 0; r--) {
            int e = 0;
            for (int x = 0; x < 8; x++) {
                int t = p.sq[r * 8 + x];
                if (t == 0) e++;
                else {
                    if (e > 0) b.append(e);
                    e = 0;
                    b.append(h.a[t]);
                }
            }
            if (e > 0) b.append(e);
            if (r > 0) b.append('/');
        }
        String c = "";
        for (int j = 0; j < 4; j++) if ((p.castle & 1 << j) != 0) c += "KQkq".charAt(j);
        return b + (p.a ? " w " : " b ") + (c.isEmpty() ? "-" : c) + " " + (p.ep < 0 ? "-" : n(p.ep)) + " " + p.half + " " + p.c;
    }

    /** "e4" -> 28. */
    public static int d(String name) {
        int f = name.charAt(0) - 'a', r = name.charAt(1) - '1';
        if (name.length() != 2 || f < 0 || f > 7 || r < 0 || r > 7) throw new IllegalArgumentException("Bad square: " + name);
        return r * 8 + f;
    }

    static String n(int s) {
        return "" + (char) ('a' + (s & 7)) + (char) ('1' + (s >> 3));
    }

    /** "e7e8q" -> move; the promotion piece is white here (the controller colours it). */
    static e b(String uci) {
        return new e(d(uci.substring(0, 2)), d(uci.substring(2, 4)), uci.length() > 4 ? "qrbn".indexOf(uci.charAt(4)) + 2 : 0);
    }
}
