/*
 * Records the level as won as soon as the screen is built. For levels 1 to 11 it also opens the
 * next level and adds NEXT, which sets the manager's level and asks the listener for a new game.
 */
package com.jalnolia.chess.dialog;

import com.jalnolia.chess.core.GameManager;
import com.jalnolia.chess.data.GameData;

/**
 * A won game: the level is recorded as won and the next one opens.
 */
public class WinScreen extends ResultScreen {
    public WinScreen() {
        super("YOU WIN!");
        final GameManager manager = GameManager.getInstance();
        final int level = manager.getLevel();
        GameData.setStatus(level, GameData.WON);
        addMenuButton(WIDTH / 2 - 200);
        addRetryButton(WIDTH / 2);
        // Levels 12 and up, and levels below 1, get no NEXT button; level 11, for example, opens
        // 12.
        if (level >= 1 && level < 12) {
            GameData.setStatus(level + 1, GameData.OPEN);
            addButton("NEXT", WIDTH / 2 + 200, 70, new Runnable() {
                @Override
                public void run() {
                    close();
                    manager.setLevel(level + 1);
                    resultListener.onNewGame();
                }
            });
        }
    }
}
