// Stand-in for the chess engine the game drives, under the names its callers use: a move.
package org.a.a.c;

public class e {
    /** from, to, promotion piece code (with colour, 0 none) */
    public int a, b, c;

    public e(int from, int to, int promo) {
        a = from;
        b = to;
        c = promo;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof e && ((e) o).a == a && ((e) o).b == b && ((e) o).c == c;
    }

    @Override
    public int hashCode() {
        return (a << 12) | (b << 6) | c;
    }

    @Override
    public String toString() {
        return k.n(a) + k.n(b) + (c == 0 ? "" : "" + Character.toLowerCase(h.a[c]));
    }
}
