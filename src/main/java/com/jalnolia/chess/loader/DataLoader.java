package com.jalnolia.chess.loader;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * Holds the atlas it is given for the asset loader that ChessGame builds.
 */
public class DataLoader {
    private final TextureAtlas atlas;

    public DataLoader(TextureAtlas atlas) {
        this.atlas = atlas;
    }
}
