// Stand-in for the chess engine the game drives, under the names its callers use: the move search.
package org.chessengine.chess;

import java.util.*;

/** Iterative-deepening alpha-beta with quiescence, material and simple positional eval. */
class Search {
    static final int INF = 1000000, MATE = 100000;
    static final int[] VAL = {0, 0, 900, 500, 330, 320, 100};
    static final int[] DX = {1, -1, 0, 0, 1, 1, -1, -1}, DY = {0, 0, 1, -1, 1, -1, 1, -1};
    static final int[] NX = {1, 2, 2, 1, -1, -2, -2, -1}, NY = {2, 1, -1, -2, -2, -1, 1, 2};
    volatile boolean stop;
    long end;
    int nodes, depth, score;
    /** Positions of the game so far: reaching one again counts as a draw. */
    HashSet<Position> seen = new HashSet<>();

    static int at(int x, int y) {
        return x >= 0 && x < 8 && y >= 0 && y < 8 ? y * 8 + x : -1;
    }

    /** Is square s attacked by white (bw) or black? */
    static boolean att(int[] s, int sq, boolean bw) {
        int x = sq & 7, y = sq >> 3, o = bw ? 0 : 6;
        for (int d = -1; d <= 1; d += 2) {
            int c = at(x + d, y + (bw ? -1 : 1));
            if (c >= 0 && s[c] == 6 + o) return true;
        }
        for (int k = 0; k < 8; k++) {
            int c = at(x + NX[k], y + NY[k]);
            if (c >= 0 && s[c] == 5 + o) return true;
            c = at(x + DX[k], y + DY[k]);
            if (c >= 0 && s[c] == 1 + o) return true;
            for (int x1 = x + DX[k], y1 = y + DY[k]; (c = at(x1, y1)) >= 0; x1 += DX[k], y1 += DY[k])
                if (s[c] != 0) {
                    if (s[c] == 2 + o || s[c] == (k < 4 ? 3 : 4) + o) return true;
                    break;
                }
        }
        return false;
    }

    /** Is the side (white?) in check? */
    static boolean check(Position p, boolean white) {
        for (int s = 0; s < 64; s++) if (p.sq[s] == (white ? 1 : 7)) return att(p.sq, s, !white);
        return true;
    }

    /** Pseudo-legal moves (only captures and promotions if q), as from | to << 6 | promo << 12. */
    static int gen(Position p, int[] o, boolean q) {
        int n = 0;
        int[] s = p.sq;
        boolean w = p.whiteMove;
        for (int f = 0; f < 64; f++) {
            int pc = s[f], x = f & 7, y = f >> 3;
            if (pc == 0 || (pc < 7) != w) continue;
            int t = w ? pc : pc - 6;
            if (t == 6) {
                int dy = w ? 1 : -1, to = f + 8 * dy, pr = (y + dy == 0 || y + dy == 7) ? (w ? 2 : 8) : 0;
                if (to < 0 || to > 63) continue;
                if (s[to] == 0 && (!q || pr != 0)) {
                    o[n++] = f | to << 6 | pr << 12;
                    if (pr != 0 && !q) o[n++] = f | to << 6 | (pr + 3) << 12;
                    if (y == (w ? 1 : 6) && s[to + 8 * dy] == 0 && !q) o[n++] = f | (to + 8 * dy) << 6;
                }
                for (int d = -1; d <= 1; d += 2) {
                    int c = at(x + d, y + dy);
                    if (c >= 0 && (c == p.ep || s[c] != 0 && (s[c] < 7) != w)) o[n++] = f | c << 6 | pr << 12;
                }
            } else if (t == 1 || t == 5) {
                for (int k = 0; k < 8; k++) {
                    int c = t == 1 ? at(x + DX[k], y + DY[k]) : at(x + NX[k], y + NY[k]);
                    if (c >= 0 && (s[c] == 0 ? !q : (s[c] < 7) != w)) o[n++] = f | c << 6;
                }
                int r = w ? 3 : 9, b = w ? 1 : 4;
                if (t == 1 && !q && f == (w ? 4 : 60) && !att(s, f, !w)) {
                    if ((p.castle & b) != 0 && s[f + 1] == 0 && s[f + 2] == 0 && s[f + 3] == r && !att(s, f + 1, !w))
                        o[n++] = f | (f + 2) << 6;
                    if ((p.castle & 2 * b) != 0 && s[f - 1] == 0 && s[f - 2] == 0 && s[f - 3] == 0 && s[f - 4] == r && !att(s, f - 1, !w))
                        o[n++] = f | (f - 2) << 6;
                }
            } else {
                for (int k = t == 4 ? 4 : 0; k < (t == 3 ? 4 : 8); k++)
                    for (int x1 = x + DX[k], y1 = y + DY[k], c; (c = at(x1, y1)) >= 0; x1 += DX[k], y1 += DY[k]) {
                        if (s[c] == 0) {
                            if (!q) o[n++] = f | c << 6;
                        } else {
                            if ((s[c] < 7) != w) o[n++] = f | c << 6;
                            break;
                        }
                    }
            }
        }
        return n;
    }

    /** Captures and promotions first (most valuable victim, least valuable attacker), preferred move at the top. */
    static void order(Position p, int[] o, int n, int first) {
        int[] key = new int[n];
        for (int k = 0; k < n; k++) {
            int v = p.sq[o[k] >> 6 & 63];
            key[k] = o[k] == first ? INF : (v == 0 ? 0 : VAL[v > 6 ? v - 6 : v] * 10 - VAL[(p.sq[o[k] & 63] - 1) % 6 + 1] / 10) + (o[k] >> 12) * 100;
        }
        for (int a = 1; a < n; a++)
            for (int b = a; b > 0 && key[b] > key[b - 1]; b--) {
                int t = key[b]; key[b] = key[b - 1]; key[b - 1] = t;
                t = o[b]; o[b] = o[b - 1]; o[b - 1] = t;
            }
    }

    /** Score for the side to move, centipawns. */
    static int eval(Position p) {
        int sc = 0, mat = 0, wk = 0, bk = 0;
        for (int s = 0; s < 64; s++) {
            int pc = p.sq[s];
            if (pc == 0) continue;
            boolean w = pc < 7;
            int t = w ? pc : pc - 6, x = s & 7, y = w ? s >> 3 : 7 - (s >> 3), cen = Math.min(x, 7 - x) + Math.min(y, 7 - y), v = VAL[t];
            if (t > 1 && t < 6) mat += v;
            if (t == 6) v += y * y * 3 + (x > 1 && x < 6 ? y * 4 : 0);
            else if (t == 5 || t == 4) v += cen * 6 - (y == 0 ? 12 : 0);
            else if (t == 2) v += cen * 2;
            else if (t == 3) v += y == 6 ? 20 : 0;
            else if (w) wk = s; else bk = s;
            sc += w ? v : -v;
        }
        int[] k = {wk, bk};
        for (int c = 0; c < 2; c++) {
            int x = k[c] & 7, y = c == 0 ? k[c] >> 3 : 7 - (k[c] >> 3), cen = Math.min(x, 7 - x) + Math.min(y, 7 - y);
            int v = mat < 2600 ? cen * 10 : (y == 0 && (x < 3 || x > 5) ? 20 : -y * 15);
            sc += c == 0 ? v : -v;
        }
        if (mat < 2600 && Math.abs(sc) > 300) {
            int d = Math.abs((wk & 7) - (bk & 7)) + Math.abs((wk >> 3) - (bk >> 3));
            sc += sc > 0 ? -d * 8 : d * 8;
        }
        return p.whiteMove ? sc : -sc;
    }

    private boolean tick() {
        if ((++nodes & 1023) == 0 && System.currentTimeMillis() > end) stop = true;
        return stop;
    }

    private int ab(Position p, int d, int al, int be, int ply) {
        if (tick()) return 0;
        if (d <= 0) return qs(p, al, be);
        if (p.half >= 100 || seen.contains(p)) return 0;
        int[] o = new int[256];
        int n = gen(p, o, false), legal = 0;
        order(p, o, n, 0);
        for (int k = 0; k < n; k++) {
            Position c = new Position(p);
            c.make(o[k] & 63, o[k] >> 6 & 63, o[k] >> 12);
            if (check(c, p.whiteMove)) continue;
            legal++;
            int v = -ab(c, d - 1, -be, -al, ply + 1);
            if (stop) return 0;
            if (v > al && (al = v) >= be) return v;
        }
        return legal > 0 ? al : check(p, p.whiteMove) ? -MATE + ply : 0;
    }

    private int qs(Position p, int al, int be) {
        int st = eval(p);
        if (st >= be) return st;
        if (st > al) al = st;
        int[] o = new int[128];
        int n = gen(p, o, true);
        order(p, o, n, 0);
        for (int k = 0; k < n && !tick(); k++) {
            Position c = new Position(p);
            c.make(o[k] & 63, o[k] >> 6 & 63, o[k] >> 12);
            int v = p.sq[o[k] >> 6 & 63];
            if (st + VAL[v > 6 ? v - 6 : v] + 200 < al && o[k] >> 12 == 0 || check(c, p.whiteMove)) continue;
            v = -qs(c, -be, -al);
            if (v > al && (al = v) >= be) return v;
        }
        return al;
    }

    /**
     * Best of the legal moves: depth up to maxDepth, about ms milliseconds; with noise > 0 a random move
     * among those scoring within noise of the best. Returns null when there is no legal move.
     */
    Move bestMove(Position p, ArrayList<Move> legal, int maxDepth, int noise, long ms) {
        long t0 = System.currentTimeMillis();
        end = t0 + ms;
        int n = legal.size(), best = 0;
        int[] mv = new int[n], sc = new int[n];
        for (int k = 0; k < n; k++) mv[k] = legal.get(k).from | legal.get(k).to << 6 | legal.get(k).promoteTo << 12;
        if (n > 0) best = mv[0];
        for (int d = 1; d <= maxDepth && n > 0; d++) {
            order(p, mv, n, best);
            int al = -INF, bm = mv[0];
            int[] cur = new int[n];
            Arrays.fill(cur, -INF);
            for (int k = 0; k < n && !stop; k++) {
                Position c = new Position(p);
                c.make(mv[k] & 63, mv[k] >> 6 & 63, mv[k] >> 12);
                int v = -ab(c, d - 1, -INF, noise > 0 ? noise + 1 - al : -al, 1);
                if (stop) break;
                cur[k] = v;
                if (v > al) {
                    al = v;
                    bm = mv[k];
                }
            }
            if (stop && d > 1) break;
            best = bm;
            sc = cur;
            depth = d;
            score = al;
            if (stop || System.currentTimeMillis() - t0 > ms / 2 || Math.abs(al) > MATE / 2) break;
        }
        if (n == 0) return null;
        if (noise > 0) {
            ArrayList<Integer> ok = new ArrayList<>();
            for (int k = 0; k < n; k++) if (sc[k] >= score - noise) ok.add(mv[k]);
            best = ok.get(new Random().nextInt(ok.size()));
        }
        return new Move(best & 63, best >> 6 & 63, best >> 12);
    }
}
