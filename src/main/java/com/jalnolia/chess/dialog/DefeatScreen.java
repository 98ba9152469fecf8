package com.jalnolia.chess.dialog;

/**
 * A lost game: undo the last moves, retry or leave.
 */
public class DefeatScreen extends ResultScreen {
    public DefeatScreen() {
        this("YOU LOSE");
    }

    protected DefeatScreen(String title) {
        super(title);
        addMenuButton(WIDTH / 2 - 200);
        addUndoButton(WIDTH / 2);
        addRetryButton(WIDTH / 2 + 200);
    }
}
