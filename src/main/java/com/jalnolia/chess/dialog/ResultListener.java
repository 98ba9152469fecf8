/*
 * Answers result-screen buttons for retry, undo, new game and menu; ResultScreen's UNDO passes
 * false.
 */
package com.jalnolia.chess.dialog;

public interface ResultListener {
    void onRestart();

    void onUndo(boolean gotoMenu);

    void onNewGame();

    void onMenu();
}
