/*
 * Offers the course with a COURSE and a LATER button; each one closes the dialog and then calls
 * the listener given to show.
 */
package com.jalnolia.chess.dialog;

/**
 * The first-run prompt that offers the course.
 */
public class DialogPopup extends ConfirmDialog {
    /**
     * This is a separate type from the package's DialogListener and shadows that name inside this
     * class.
     */
    public interface DialogListener {
        void onConfirm();

        void onDismiss();
    }

    private DialogListener popupListener;

    public DialogPopup() {
        setMessage("New to chess? Take the course first.");
        addButton("COURSE", WIDTH / 2 - 110, 70, new Runnable() {
            @Override
            public void run() {
                close();
                // show must have been called before a tap reaches this call.
                popupListener.onConfirm();
            }
        });
        addButton("LATER", WIDTH / 2 + 110, 70, new Runnable() {
            @Override
            public void run() {
                close();
                popupListener.onDismiss();
            }
        });
    }

    public void show(DialogListener listener) {
        popupListener = listener;
    }
}
