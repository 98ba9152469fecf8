// Stand-in for the chess engine the game drives, under the names its callers use: game states.
package org.chessengine.chess;

public class Game {
    /** X_MATE: X is checkmated; X_STALEMATE: X (to move) is stalemated. */
    public enum GameState { ALIVE, WHITE_MATE, BLACK_MATE, WHITE_STALEMATE, BLACK_STALEMATE, DRAW_REP, DRAW_50, DRAW_NO_MATE, DRAW_AGREE }
}
