/*
 * setText keeps the whole text and empties the label. Each act adds delta times the speed to a
 * running count and shows that many leading characters.
 */
package com.jalnolia.chess.board;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * A label that types its text out, a few characters a second.
 */
public class TypewriterLabel extends Label {
    private String fullText;
    private float typed;
    private float typingSpeed;

    public TypewriterLabel(CharSequence text, LabelStyle style) {
        super(text, style);
    }

    /**
     * Characters typed per second.
     */
    public void setTypingSpeed(float charactersPerSecond) {
        typingSpeed = charactersPerSecond;
    }

    @Override
    public void setText(CharSequence text) {
        fullText = text == null ? "" : text.toString();
        typed = 0;
        super.setText("");
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (getText().length < fullText.length()) {
            // At 20 per second and 0.05 s frames, one character appears each frame; with speed 0
            // nothing is typed.
            typed += delta * typingSpeed;
            super.setText(fullText.substring(0, Math.min(fullText.length(), (int) typed)));
        }
    }
}
