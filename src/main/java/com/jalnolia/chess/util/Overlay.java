package com.jalnolia.chess.util;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.jalnolia.chess.core.AppHolder;
import com.jalnolia.chess.core.GameConfig;

public class Overlay {
    /**
     * A touchable black layer over the whole world, with the given opacity.
     */
    public static Actor create(float alpha) {
        Image layer = new Image(AppHolder.assets.uiAtlas.findRegion("white"));
        layer.setColor(0, 0, 0, alpha);
        layer.setSize(GameConfig.worldWidth, GameConfig.worldHeight);
        return layer;
    }
}
