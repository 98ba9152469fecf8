package com.jalnolia.chess.dialog;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * A dialog that asks a question and offers its answers as buttons.
 */
public class ConfirmDialog extends Dialog {
    protected final Label message = addText("", HEIGHT - 130, 1.8f);

    public void setMessage(String text) {
        message.setText(text);
    }
}
