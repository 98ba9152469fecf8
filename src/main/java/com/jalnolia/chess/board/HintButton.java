/*
 * Fades the button between full and 0.35 alpha, 0.3 s each way, until clearHint removes every
 * action and restores full alpha.
 */
package com.jalnolia.chess.board;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * The hint button pulses while a hint is pending.
 */
public class HintButton extends IconButton {
    public HintButton(String regionName) {
        super(regionName);
    }

    public void showHint() {
        addAction(Actions.forever(Actions.sequence(Actions.alpha(0.35f, 0.3f), Actions.alpha(1f, 0.3f))));
    }

    public void clearHint() {
        clearActions();
        getColor().a = 1f;
    }
}
