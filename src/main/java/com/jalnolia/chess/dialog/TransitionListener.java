package com.jalnolia.chess.dialog;

/**
 * Hears that a dialog has closed.
 */
public class TransitionListener {
    public void onFinished() {
    }
}
