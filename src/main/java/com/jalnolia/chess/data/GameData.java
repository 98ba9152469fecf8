/*
 * Each getter reads one integer from the chess.data preferences with a default, and each setter
 * writes it and flushes at once, so every change is stored before the call returns. Level status
 * codes rise from locked to won, which lets setStatus compare them as numbers.
 */
package com.jalnolia.chess.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * The player's progress, kept in Preferences.
 */
public class GameData {
    public static final int LOCKED = 0;
    public static final int OPEN = 1;
    public static final int PLAYED = 2;
    public static final int DRAWN = 3;
    public static final int WON = 4;
    static final int VERSION = 1;

    /**
     * Package access lets Achievements keep its daily flags in the same store.
     */
    static Preferences prefs() {
        return Gdx.app.getPreferences("chess.data");
    }

    private static int get(String key, int defaultValue) {
        return prefs().getInteger(key, defaultValue);
    }

    private static void put(String key, int value) {
        prefs().putInteger(key, value).flush();
    }

    /**
     * 0 locked, 1 open, 2 played, 3 drawn, 4 won. Level 1 starts open.
     */
    public static int getStatus(int level) {
        return get("status" + level, level == 1 ? OPEN : LOCKED);
    }

    /**
     * A level's status only rises.
     */
    public static void setStatus(int level, int status) {
        // With WON stored, a later PLAYED is ignored; a level first marked DRAWN can still become
        // WON.
        if (status > getStatus(level)) {
            put("status" + level, status);
        }
    }

    /**
     * 1 when a game was active when the program last left it.
     */
    public static int getLaunchMode() {
        return get("active", 0);
    }

    public static void setActive(int active) {
        put("active", active);
    }

    public static int getCurrentLevel() {
        return get("level", 1);
    }

    public static void setCurrentLevel(int level) {
        put("level", level);
    }

    public static int getInstallVersion() {
        // The first call writes the current VERSION, so later calls report the version the data
        // was first made with.
        if (!prefs().contains("install")) {
            put("install", VERSION);
        }
        return get("install", VERSION);
    }

    public static int getCurrentVersion() {
        return VERSION;
    }

    public static boolean isTutorialPrompted() {
        return get("prompted", 0) == 1;
    }

    public static void setTutorialPrompted() {
        put("prompted", 1);
    }

    /**
     * Counts the course's plays; the first play sets course state 1 to 1.
     */
    public static void onTutorialOpened() {
        // The count rises on every opening; course1 goes from 0 to 1 only on the first, and a
        // value already set is kept.
        put("plays", getPlayCount() + 1);
        if (getCourseState(1) == 0) {
            put("course1", 1);
        }
    }

    public static int getPlayCount() {
        return get("plays", 0);
    }

    public static int getCourseState(int index) {
        return get("course" + index, 0);
    }

    public static void setLastScreen(int screen) {
        put("lastScreen", screen);
    }

    public static int getMode() {
        return get("mode", 0);
    }

    public static void setMode(int mode) {
        put("mode", mode);
    }

    public static int getMovesLeft() {
        return get("movesLeft", 0);
    }
}
