// Small stand-in for the CocoStudio UI library (org.freyja cocostudio): reads this project's own layout JSON (see README).
package org.freyja.libgdx.cocostudio.ui.parser.group;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import org.freyja.libgdx.cocostudio.ui.CocoStudioUIEditor;

/** Builds a scene2d Group from a layout file: {"width","height","children":[image|label|group ...]}. */
public class CCScene {
    public static Group parse(CocoStudioUIEditor editor, String path) {
        return (Group) build(editor, new JsonReader().parse(editor.file(path)), "group");
    }

    private static Actor build(CocoStudioUIEditor editor, JsonValue node, String type) {
        Actor actor;
        switch (type) {
            case "image":
                TextureRegion region = editor.findRegion(node.getString("atlas", null), node.getString("region", null));
                actor = region == null ? new Image() : new Image(region);
                break;
            case "label":
                Label label = new Label(node.getString("text", ""), new Label.LabelStyle(editor.getFont(node.getString("font", "font/default")), Color.WHITE));
                label.setFontScale(node.getFloat("scale", 1));
                label.setAlignment(node.getInt("align", Align.center));
                label.setWrap(node.getBoolean("wrap", false));
                label.pack();
                actor = label;
                break;
            case "group":
                Group group = new Group();
                JsonValue children = node.get("children");
                if (children != null) {
                    for (JsonValue child = children.child; child != null; child = child.next) {
                        group.addActor(build(editor, child, child.getString("type")));
                    }
                }
                actor = group;
                break;
            default:
                throw new IllegalArgumentException("Unknown actor type " + type);
        }
        actor.setName(node.getString("name", null));
        actor.setBounds(node.getFloat("x", 0), node.getFloat("y", 0), node.getFloat("width", actor.getWidth()), node.getFloat("height", actor.getHeight()));
        actor.setVisible(node.getBoolean("visible", true));
        if (node.has("color")) actor.setColor(Color.valueOf(node.getString("color")));
        return actor;
    }
}
