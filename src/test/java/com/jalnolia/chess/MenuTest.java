/*
 * Checks on a headless run of the app that the menu screen opens with its title, settings, daily
 * and course widgets and twelve level buttons, and that the level grid's column count follows the
 * window size. It also checks that tapping a locked level shows an unlock message while level 1
 * opens a GameScreen. Each test runs between Headless.start() and Headless.stop().
 */
package com.jalnolia.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dorvolio.app.GameScreen;
import com.jalnolia.chess.core.GameManager;
import com.jalnolia.chess.menu.MenuScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MenuTest {
    @Before
    public void start() throws Exception {
        Headless.start();
    }

    @After
    public void stop() {
        Headless.stop();
    }

    /**
     * Counts the columns of the Table inside the ScrollPane named "pane"; the count is read
     * through Headless.call.
     */
    private int columns() {
        Table table = (Table) ((ScrollPane) Headless.find("pane")).getActor();
        return Headless.call(table::getColumns);
    }

    @Test
    public void launchShowsTheMenuWithTwelveLevelsInSixColumns() {
        assertTrue(Headless.screen() instanceof MenuScreen);
        for (String name : new String[]{"title", "btn_setting", "daily", "course"}) {
            assertNotNull(name, Headless.find(name));
        }
        for (int level = 1; level <= 12; level++) {
            assertNotNull(Headless.find("level_" + level));
        }
        assertEquals(6, columns());
        // The starting window gives six columns; after resizing to 1024x768 the same grid has
        // four.
        Headless.resize(1024, 768);
        assertEquals(4, columns());
    }

    @Test
    public void aLockedLevelAsksForThePreviousOneAndAnOpenOneStarts() {
        Headless.dismissPrompt();
        Headless.tap(Headless.find("level_5"));
        // Level 5 names only level 4 as its requirement.
        assertEquals("Win level 4 to unlock.", ((Label) Headless.find("message")).getText().toString());
        Headless.tap(Headless.find("level_1"));
        // The screen change is awaited with waitFor rather than asserted right after the tap.
        Headless.waitFor(() -> Headless.screen() instanceof GameScreen);
        assertEquals(1, GameManager.getInstance().getLevel());
    }
}
