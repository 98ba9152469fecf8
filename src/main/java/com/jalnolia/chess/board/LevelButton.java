/*
 * Builds the grid cell of one level on the first request and keeps it. The title comes from titles
 * by level index, and the locked and won marks come from the status GameData holds at that moment.
 * Taps ask GameData again, so a level unlocked after the view was built still opens.
 */
package com.jalnolia.chess.board;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.jalnolia.chess.data.GameData;
import com.jalnolia.chess.util.listeners.TapListener;

/**
 * A level of the menu's grid: locked, open or won, as GameData has it.
 */
public class LevelButton {
    public static final String[] titles = {"Course", "Level 1", "Level 2", "Level 3", "Level 4", "Level 5", "Level 6",
            "Level 7", "Level 8", "Level 9", "Level 10", "Level 11", "Level 12", "Daily Puzzle"};

    public interface LevelButtonListener {
        Group loadButton(String path);

        boolean onSelect(int level);

        void onLocked(int level);
    }

    private final int level;
    private final LevelButtonListener listener;
    private Group view;

    public LevelButton(int level, LevelButtonListener listener) {
        this.level = level;
        this.listener = listener;
    }

    public Group getView() {
        if (view == null) {
            view = listener.loadButton("ui/objects/level_button.json");
            view.setName("level_" + level);
            ((Label) view.findActor("title")).setText(titles[level]);
            int status = GameData.getStatus(level);
            // Open, played and drawn levels show neither mark; level 1 with no stored status is
            // open.
            view.findActor("locked").setVisible(status == GameData.LOCKED);
            view.findActor("won").setVisible(status == GameData.WON);
            view.addListener(new TapListener() {
                @Override
                public void tapped(InputEvent event, float x, float y) {
                    if (GameData.getStatus(level) == GameData.LOCKED) {
                        listener.onLocked(level);
                    } else {
                        listener.onSelect(level);
                    }
                }
            });
        }
        return view;
    }
}
