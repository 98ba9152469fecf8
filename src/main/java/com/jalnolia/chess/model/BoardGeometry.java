package com.jalnolia.chess.model;

/**
 * The flat board's measures, in the board's own coordinates.
 */
public class BoardGeometry {
    public static final float SQUARE_SIZE = 65f;

    /**
     * The x-ordinates between the board's columns, from its left edge to its right edge.
     */
    public static float[] boundaries() {
        float[] ordinates = new float[9];
        for (int i = 0; i < ordinates.length; i++) {
            ordinates[i] = i * SQUARE_SIZE;
        }
        return ordinates;
    }
}
