/*
 * Turns game events into log lines under the tag Tracker. Each public method passes a fixed event
 * name, and a value or null, to one private formatter, so every event takes the same path to the
 * log.
 */
package com.jalnolia.chess.util;

/**
 * Game events. The analytics service is a host this code doesn't carry, so the events go to the log.
 */
public class Tracker {
    private static void event(String name, Object value) {
        // A null value logs the name alone; otherwise name, a space and the value, so levelWon(3)
        // logs "level_won 3".
        Logger.log("Tracker", value == null ? name : name + " " + value);
    }

    public static void onLandscape() {
        event("orientation", "landscape");
    }

    public static void onPortrait() {
        event("orientation", "portrait");
    }

    public static void sessionStart() {
        event("session_start", null);
    }

    public static void newGame(int level) {
        event("new_game", level);
    }

    public static void boardReset() {
        event("board_reset", null);
    }

    public static void levelStart(int level) {
        event("level_start", level);
    }

    public static void levelWon(int level) {
        event("level_won", level);
    }

    public static void moveMade(int level) {
        event("move_made", level);
    }

    public static void onTutorialStart() {
        event("tutorial_start", null);
    }

    public static void onTutorialEnd() {
        event("tutorial_end", null);
    }
}
