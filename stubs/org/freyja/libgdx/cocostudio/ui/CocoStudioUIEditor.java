// Small stand-in for the CocoStudio UI library (org.freyja cocostudio): reads this project's own layout JSON (see README).
package org.freyja.libgdx.cocostudio.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.Map;

/** Holds the fonts and atlases that layouts name; the two FileHandle arguments are unused (pass null). */
public class CocoStudioUIEditor {
    private final Map<String, BitmapFont> fonts;
    private final Map<String, TextureAtlas> atlases;
    private String dirName = "";

    public CocoStudioUIEditor(FileHandle jsonFile, Map<String, BitmapFont> fonts, FileHandle unused, Map<String, TextureAtlas> atlases) {
        this.fonts = fonts;
        this.atlases = atlases;
    }

    /** Folder the layout paths live in; a path not starting with it is read inside it. */
    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public FileHandle file(String path) {
        return Gdx.files.internal(path.startsWith(dirName) ? path : dirName + path);
    }

    public BitmapFont getFont(String name) {
        BitmapFont font = fonts.get(name);
        if (font == null) throw new IllegalArgumentException("No font " + name);
        return font;
    }

    /** The named region, or null when the atlas or region is missing. */
    public TextureRegion findRegion(String atlas, String region) {
        TextureAtlas named = atlas == null ? null : atlases.get(atlas);
        return named == null || region == null ? null : named.findRegion(region);
    }
}
