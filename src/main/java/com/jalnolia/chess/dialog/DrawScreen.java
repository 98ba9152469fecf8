package com.jalnolia.chess.dialog;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.jalnolia.chess.core.GameManager;
import com.jalnolia.chess.data.GameData;

/**
 * A drawn game with the rule that drew it; the level is recorded as drawn.
 */
public class DrawScreen extends ResultScreen {
    private final Label rule;

    public DrawScreen() {
        super("DRAW");
        rule = addText("", HEIGHT / 2 - 10, 1.2f);
        GameData.setStatus(GameManager.getInstance().getLevel(), GameData.DRAWN);
        addMenuButton(WIDTH / 2 - 110);
        addRetryButton(WIDTH / 2 + 110);
    }

    public void setRuleText(String text) {
        rule.setText(text);
    }
}
