// Small stand-in for the CocoStudio UI library (org.freyja cocostudio): reads this project's own layout JSON (see README).
package org.freyja.libgdx.cocostudio.ui.parser.group;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import org.freyja.libgdx.cocostudio.ui.CocoStudioUIEditor;

/** Builds a scene2d Group from a layout file: {"width","height","children":[image|label|group ...]}. */
public class CCScene {
    public static Group parse(CocoStudioUIEditor editor, String path) {
        return (Group) build(editor, new JsonReader().parse(editor.file(path)), "group");
    }

    private static Actor build(CocoStudioUIEditor editor, JsonValue v, String type) {
        Actor actor;
        switch (type) {
            case "image":
                TextureRegion region = editor.findRegion(v.getString("atlas", null), v.getString("region", null));
                actor = region == null ? new Image() : new Image(region);
                break;
            case "label":
                Label label = new Label(v.getString("text", ""), new Label.LabelStyle(editor.getFont(v.getString("font", "font/default")), Color.WHITE));
                label.setFontScale(v.getFloat("scale", 1));
                label.setAlignment(v.getInt("align", 1));
                label.setWrap(v.getBoolean("wrap", false));
                label.pack();
                actor = label;
                break;
            case "group":
                Group group = new Group();
                JsonValue children = v.get("children");
                if (children != null) {
                    for (JsonValue c = children.child; c != null; c = c.next) {
                        group.addActor(build(editor, c, c.getString("type")));
                    }
                }
                actor = group;
                break;
            default:
                throw new IllegalArgumentException("Unknown actor type " + type);
        }
        actor.setName(v.getString("name", null));
        actor.setBounds(v.getFloat("x", 0), v.getFloat("y", 0), v.getFloat("width", actor.getWidth()), v.getFloat("height", actor.getHeight()));
        actor.setVisible(v.getBoolean("visible", true));
        if (v.has("color")) actor.setColor(Color.valueOf(v.getString("color")));
        return actor;
    }
}
