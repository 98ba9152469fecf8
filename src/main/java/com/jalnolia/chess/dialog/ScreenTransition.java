package com.jalnolia.chess.dialog;

/**
 * The end of the course: on to a game, back to the menu, or the course again.
 */
public class ScreenTransition extends ConfirmDialog {
    public ScreenTransition() {
        setMessage("Course complete! Ready for a real game?");
        addButton("NEXT", WIDTH / 2 - 200, 70, new Runnable() {
            @Override
            public void run() {
                close();
                listener.onNext();
            }
        });
        addButton("MENU", WIDTH / 2, 70, new Runnable() {
            @Override
            public void run() {
                close();
                listener.onMenu();
            }
        });
        addButton("RETRY", WIDTH / 2 + 200, 70, new Runnable() {
            @Override
            public void run() {
                close();
                listener.onRetry();
            }
        });
    }
}
