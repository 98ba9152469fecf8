// Stand-in for the chess engine the game drives, under the names its callers use: the GUI interface.
package org.chessengine;

import java.util.ArrayList;
import org.chessengine.chess.Move;
import org.chessengine.chess.Position;

public interface GuiInterface {
    /** Game status. */
    class GameStatus {
        public org.chessengine.chess.Game.GameState state;
    }

    /** Thinking info: search depth, nodes, score (centipawns, side to move), best move. */
    class ThinkingInfo {
        public int depth, nodes, score;
        public String bestMove;
    }

    void setSelection(int selection);

    void setRemainingTime(int remaining, int thinkingTime, int advanceTime);

    void runOnUIThread(Runnable r);

    void reportEngineName(String engineName);

    void setStatus(GameStatus status);

    void setThinkingInfo(ThinkingInfo info);

    void setHint(Move hint);

    void setPosition(Position pos, String variations, ArrayList<Move> variationList);

    void movePlayed(Position pos, Move move, boolean forceAnimation);

    void updateMaterialDifferenceTitle(org.chessengine.material.MaterialDiff materialDiff);

    void requestPromotePiece(boolean black);

    void reportInvalidMove(Move invalidMove);

    void setAnimMove(Position sourcePos, Move move, boolean forward);

    void moveListUpdated();

    void updateTimeControlTitle();

    boolean whiteBasedScores();

    boolean ponderMode();

    String playerName();

    boolean discardVariations();
}
