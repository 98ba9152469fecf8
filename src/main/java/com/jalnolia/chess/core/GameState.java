package com.jalnolia.chess.core;

import com.jalnolia.chess.data.GameData;

/**
 * One game: its level, the player's side and the controller's saved move list.
 */
public class GameState {
    public static class Listener {
        public long lastSaved;
    }

    private int level;
    private int side;
    private String moves;
    private Listener listener;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSide() {
        return side;
    }

    public void setSide(int side) {
        this.side = side;
    }

    public String getMoves() {
        return moves;
    }

    public void setMoves(String moves) {
        this.moves = moves;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The level status a game earns by being played.
     */
    public int getScore() {
        return GameData.PLAYED;
    }
}
