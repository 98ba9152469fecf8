package com.jalnolia.chess.dialog;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * Shows the name of the level it was opened for.
 */
public class InputDialog extends Dialog {
    private final Label name = addText("", HEIGHT / 2, 2f);

    public void setLevelName(String levelName) {
        name.setText(levelName);
    }
}
