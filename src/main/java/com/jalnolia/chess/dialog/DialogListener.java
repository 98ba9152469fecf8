/*
 * Answers a dialog's buttons; ScreenTransition closes itself and then calls onNext, onMenu or
 * onRetry.
 */
package com.jalnolia.chess.dialog;

public interface DialogListener {
    void onResult(boolean success);

    void onNext();

    void onMenu();

    void onRetry();
}
