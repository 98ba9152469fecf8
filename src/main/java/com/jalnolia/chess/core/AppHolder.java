/*
 * Keeps its one instance in the static assets field. init() creates it and fills the per-level
 * strength and time maps from data/levels.json, and loadAtlases() and loadFonts() fill the rest
 * later, so init() has to run before either of them and before anything reads assets. Game lists
 * are read from JSON on each call, not cached here.
 */
package com.jalnolia.chess.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.jalnolia.chess.data.Game;

/**
 * Holds the one assets object: atlases, fonts and the level data.
 */
public class AppHolder {
    public static final String[] fontNames = {"default"};
    public static AppHolder assets;

    public TextureAtlas uiAtlas;
    public TextureAtlas uiNewAtlas;
    public TextureAtlas boardAtlas;
    public TextureAtlas gameAtlas;
    public TextureAtlas pieceAtlas;
    public TextureAtlas arrowAtlas;
    public BitmapFont[] fonts;
    /** Engine strength per level. */
    public final IntMap<Integer> levels = new IntMap<>();
    /** Time control (ms) per level. */
    public final IntMap<Integer> timeControls = new IntMap<>();

    public static void init() {
        assets = new AppHolder();
        for (JsonValue level : new JsonReader().parse(Gdx.files.internal("data/levels.json"))) {
            // Each entry needs level, strength and time; a level given twice keeps its last entry.
            assets.levels.put(level.getInt("level"), level.getInt("strength"));
            assets.timeControls.put(level.getInt("level"), level.getInt("time"));
        }
    }

    private static TextureAtlas atlas(String name) {
        return new TextureAtlas(Gdx.files.internal("atlas/" + name + ".atlas"));
    }

    public void loadAtlases() {
        uiAtlas = atlas("ui");
        uiNewAtlas = atlas("ui_new");
        boardAtlas = atlas("board");
        gameAtlas = atlas("game");
        pieceAtlas = atlas("pieces");
        arrowAtlas = atlas("arrow");
    }

    /**
     * Every name in fontNames is libGDX's own bitmap font.
     */
    public void loadFonts() {
        fonts = new BitmapFont[fontNames.length];
        // fontNames has one name, so one font is made; linear filtering keeps it smooth when
        // scaled.
        for (int i = 0; i < fonts.length; i++) {
            fonts[i] = new BitmapFont();
            fonts[i].getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
    }

    /**
     * The course rounds.
     */
    public Array<Game> loadGames() {
        return readGames("data/course.json");
    }

    @SuppressWarnings("unchecked")
    static Array<Game> readGames(String path) {
        // Each call parses the file anew into Game objects; package access lets GameManager read
        // the daily list.
        return new Json().fromJson(Array.class, Game.class, Gdx.files.internal(path));
    }
}
