package com.jalnolia.chess.dialog;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * The end of a game: a title, the result text and the buttons of each kind of result.
 */
public class ResultScreen extends Dialog {
    /** Set while a result is on its way to the screen. */
    public static boolean visible;
    protected ResultListener resultListener;
    private final Label text;

    protected ResultScreen(String title) {
        addText(title, HEIGHT - 70, 2.6f);
        text = addText("", HEIGHT - 150, 1.6f);
    }

    public void setText(String message) {
        text.setText(message);
    }

    public void setListener(ResultListener listener) {
        resultListener = listener;
    }

    protected void addMenuButton(float x) {
        addButton("MENU", x, 70, new Runnable() {
            @Override
            public void run() {
                close();
                resultListener.onMenu();
            }
        });
    }

    protected void addRetryButton(float x) {
        addButton("RETRY", x, 70, new Runnable() {
            @Override
            public void run() {
                close();
                resultListener.onRestart();
            }
        });
    }

    protected void addUndoButton(float x) {
        addButton("UNDO", x, 70, new Runnable() {
            @Override
            public void run() {
                close();
                resultListener.onUndo(false);
            }
        });
    }
}
