package com.jalnolia.chess.util.listeners;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * A click listener whose clicks reach the overridable tapped.
 */
public class TapListener extends ClickListener {
    @Override
    public void clicked(InputEvent event, float x, float y) {
        tapped(event, x, y);
    }

    public void tapped(InputEvent event, float x, float y) {
    }
}
