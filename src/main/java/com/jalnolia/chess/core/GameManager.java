package com.jalnolia.chess.core;

import com.badlogic.gdx.utils.Array;
import com.jalnolia.chess.data.Game;
import com.jalnolia.chess.data.GameData;
import com.jalnolia.chess.data.SaveStore;

import java.time.LocalDate;

/**
 * The game being played: level (0 course, 1-12, 13 daily puzzle), side, two-player board and the
 * current GameState.
 */
public class GameManager {
    private static GameManager instance;
    private int level;
    private int side;
    private boolean sound = true;
    private GameState state;
    private Array<Game> puzzles;

    public static GameManager getInstance() {
        if (instance == null) {
            instance = new GameManager();
            instance.level = GameData.getCurrentLevel();
            instance.side = GameConfig.side;
        }
        return instance;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
        GameData.setCurrentLevel(level);
        side = level == 13 ? (getBoard().getFen().split(" ")[1].equals("b") ? 1 : 0) : GameConfig.side;
    }

    public int getSide() {
        return side;
    }

    public boolean isFlipped() {
        return GameConfig.flipped;
    }

    public void setFlipped(boolean flipped) {
        GameConfig.flipped = flipped;
    }

    /**
     * Pieces of the side away from the player are drawn upside down on the two-player board.
     */
    public boolean isFlipEnabled() {
        return GameConfig.flipped;
    }

    public int getStyleMode() {
        return GameConfig.renderMode;
    }

    public void setMode(int mode) {
        GameData.setMode(mode);
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public GameState getState() {
        return state;
    }

    public void setState(GameState state) {
        this.state = state;
    }

    /**
     * Today's daily puzzle.
     */
    public Game getBoard() {
        if (puzzles == null) {
            puzzles = AppHolder.readGames("data/daily.json");
        }
        return puzzles.get((int) (LocalDate.now().toEpochDay() % puzzles.size));
    }

    /**
     * Sets the level and takes up its saved game, if any. The daily puzzle is played from the side
     * to move in today's position.
     */
    public void startLevel(int level) {
        setLevel(level);
        state = SaveStore.load(level);
    }

    /**
     * A fresh game at the same level.
     */
    public void reset() {
        state = null;
    }

    public void onResize() {
        GameConfig.renderMode = GameConfig.orientation == 1 ? 1 : GameConfig.board;
    }
}
