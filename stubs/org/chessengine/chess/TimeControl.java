// Stand-in for the chess engine the game drives, under the names its callers use: the time control.
package org.chessengine.chess;

public class TimeControl {
    int time = 30000, moves = 60, inc;

    public void setTimeControl(int timeMs, int movesPerControl, int incrementMs) {
        time = timeMs;
        moves = movesPerControl;
        inc = incrementMs;
    }

    /** Thinking time for one move, ms. */
    long ms() {
        return Math.max(50, time / Math.max(1, moves) + inc);
    }
}
