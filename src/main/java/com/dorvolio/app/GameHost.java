package com.dorvolio.app;

public interface GameHost {
    void setCurrentLevel(int currentLevel);
    void setMusicEnabled(boolean musicEnabled);
    void reloadGame();
    void saveGame();
    /**
     * 0 gives ChessGame a 1280x720 world; any other value gives 720x1280.
     */
    int getOrientation();
    /**
     * The player left a game (back to the menu or a restart).
     */
    void onGameLeft();
}
