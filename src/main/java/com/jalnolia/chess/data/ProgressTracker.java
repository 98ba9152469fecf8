package com.jalnolia.chess.data;

import com.jalnolia.chess.core.GameManager;
import com.jalnolia.chess.core.GameState;

/**
 * The game in progress, kept for the next launch.
 */
public class ProgressTracker {
    private static final String KEY = "progress";

    /**
     * Keeps the manager's game; null (or a manager without a game) clears it.
     */
    public static void save(GameManager manager) {
        GameState state = manager == null ? null : manager.getState();
        if (state == null || state.getMoves() == null) {
            SaveStore.remove(KEY);
        } else {
            SaveStore.put(KEY, state);
        }
    }

    /**
     * Loads the kept game into the manager, if there is one.
     */
    public static boolean hasSavedGame(GameManager manager) {
        GameState state = SaveStore.get(KEY);
        if (state == null) {
            return false;
        }
        manager.startLevel(state.getLevel());
        manager.setState(state);
        return true;
    }
}
