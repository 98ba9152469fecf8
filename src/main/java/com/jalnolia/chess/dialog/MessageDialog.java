/*
 * Ends a two-player game with MENU, UNDO and NEW buttons set 200 apart; NEW closes the dialog and
 * asks the result listener for a new game.
 */
package com.jalnolia.chess.dialog;

/**
 * The result of a two-player game.
 */
public class MessageDialog extends ResultScreen {
    public MessageDialog() {
        super("GAME OVER");
        addMenuButton(WIDTH / 2 - 200);
        addUndoButton(WIDTH / 2);
        addButton("NEW", WIDTH / 2 + 200, 70, new Runnable() {
            @Override
            public void run() {
                close();
                resultListener.onNewGame();
            }
        });
    }
}
