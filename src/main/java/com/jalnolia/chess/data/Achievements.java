package com.jalnolia.chess.data;

import java.time.LocalDate;

/**
 * Stored flags of the daily puzzle: unlocked marks today's puzzle as opened, which ends the menu's
 * "new" marker until the next day.
 */
public class Achievements {
    public static boolean isUnlocked() {
        return GameData.prefs().getLong("dailyOpened", -1) == LocalDate.now().toEpochDay();
    }

    public static void setUnlocked(boolean unlocked) {
        GameData.prefs().putLong("dailyOpened", unlocked ? LocalDate.now().toEpochDay() : -1).flush();
    }

    public static boolean hasNewAchievement() {
        return GameData.prefs().getBoolean("newAchievement", false);
    }
}
