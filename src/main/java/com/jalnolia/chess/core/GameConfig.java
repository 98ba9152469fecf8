package com.jalnolia.chess.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.jalnolia.chess.types.Mode;

/**
 * Settings and window figures shared by ChessGame and the screens. init() loads and save() stores
 * the player's settings.
 */
public class GameConfig {
    public static int orientation;
    public static int worldWidth = 1280;
    public static int worldHeight = 720;
    public static float screenWidth = 1280;
    public static float screenHeight = 720;
    public static float extraWidth;
    public static float extraHeight;
    public static boolean colorBufferOnly;
    public static Mode mode = Mode.WITH_COURSE;
    /** Board style: 0 3D, 1 2D; the player's board choice, but 2D in a portrait world (the 3D layouts are landscape). */
    public static int renderMode;
    public static int board;
    public static boolean sound = true;
    /** The side the player takes against the engine: 0 white, 1 black. */
    public static int side;
    /** Two players on one board. */
    public static boolean flipped;

    private static Preferences prefs() {
        return Gdx.app.getPreferences("chess.config");
    }

    public static void init() {
        Preferences prefs = prefs();
        renderMode = board = prefs.getInteger("renderMode", 0);
        sound = prefs.getBoolean("sound", true);
        side = prefs.getInteger("side", 0);
        flipped = prefs.getBoolean("flipped", false);
    }

    public static void save() {
        prefs().putInteger("renderMode", board).putBoolean("sound", sound).putInteger("side", side)
                .putBoolean("flipped", flipped).flush();
    }
}
