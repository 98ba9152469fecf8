/*
 * Stores a GameState in the shared preferences under one key as three entries: key.level, key.side
 * and key.moves. The public methods use the key "level" plus the level number, while
 * ProgressTracker reaches the package-level put, get and remove with its own key. Only the moves
 * entry decides whether get finds a game, so remove deletes just that entry and flushes.
 */
package com.jalnolia.chess.data;

import com.badlogic.gdx.Preferences;
import com.jalnolia.chess.core.GameState;

/**
 * Saved games, one per level.
 */
public class SaveStore {
    public static void save(GameState state) {
        // Level 3, for example, is kept as level3.level, level3.side and level3.moves.
        put("level" + state.getLevel(), state);
    }

    public static void remove(int level) {
        remove("level" + level);
    }

    public static GameState load(int level) {
        return get("level" + level);
    }

    static void put(String key, GameState state) {
        // Each put overwrites all three entries, and the flush writes them to storage before
        // returning.
        GameData.prefs().putInteger(key + ".level", state.getLevel()).putInteger(key + ".side", state.getSide())
                .putString(key + ".moves", state.getMoves()).flush();
    }

    static void remove(String key) {
        GameData.prefs().remove(key + ".moves");
        GameData.prefs().flush();
    }

    static GameState get(String key) {
        Preferences prefs = GameData.prefs();
        // Without a moves entry the key counts as empty, even if level and side entries remain
        // from an earlier put.
        if (!prefs.contains(key + ".moves")) {
            return null;
        }
        GameState state = new GameState();
        state.setLevel(prefs.getInteger(key + ".level"));
        state.setSide(prefs.getInteger(key + ".side"));
        state.setMoves(prefs.getString(key + ".moves"));
        return state;
    }
}
