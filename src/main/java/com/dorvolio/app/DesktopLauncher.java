/*
 * Starts the game in a desktop window and gives it a host with no platform extras. Reloading and
 * leaving a game are only logged, and saves go to GameConfig. The level is kept only so it can
 * appear in that log line.
 */
package com.dorvolio.app;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.jalnolia.chess.core.GameConfig;
import com.jalnolia.chess.util.Logger;

/**
 * The desktop start: ChessGame in a window (1280x720, or the width and height given).
 */
public class DesktopLauncher implements GameHost {
    private int currentLevel;
    private boolean musicEnabled;

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Chess");
        // Both sizes are read only when at least two arguments are given, so a single argument is
        // ignored and 1280x720 is used; a non-numeric argument makes parseInt throw before the
        // window opens.
        config.setWindowedMode(args.length > 1 ? Integer.parseInt(args[0]) : 1280, args.length > 1 ? Integer.parseInt(args[1]) : 720);
        new Lwjgl3Application(new ChessGame(new DesktopLauncher()), config);
    }

    @Override
    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    @Override
    public void setMusicEnabled(boolean musicEnabled) {
        this.musicEnabled = musicEnabled;
    }

    @Override
    public void reloadGame() {
        Logger.log("DesktopLauncher", "reload: restart the program to reload the game");
    }

    @Override
    public void saveGame() {
        GameConfig.save();
    }

    /**
     * ChessGame.resize corrects this by the window's aspect.
     */
    @Override
    public int getOrientation() {
        return 0;
    }

    @Override
    public void onGameLeft() {
        Logger.log("DesktopLauncher", "game left at level " + currentLevel + " (no ads on the desktop)");
    }
}
