package com.jalnolia.chess.board;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.jalnolia.chess.core.AppHolder;

/**
 * A button drawn from the ui atlas region of its name; it darkens while pressed.
 */
public class IconButton extends Image {
    private final ClickListener press = new ClickListener();

    public IconButton(String regionName) {
        super(AppHolder.assets.uiAtlas.findRegion(regionName));
        setName(regionName);
        setOrigin(Align.center);
        addListener(press);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        float shade = press.isPressed() ? 0.6f : 1f;
        setColor(shade, shade, shade, getColor().a);
    }
}
