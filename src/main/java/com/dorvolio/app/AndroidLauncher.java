/*
 * Starts the game on Android and answers its host calls. The level and music setting are kept in
 * fields, and saves go to GameConfig. Calls that must touch the activity or show ads are posted to
 * the UI thread. Reminder alarms are cancelled while the activity is in front and scheduled again
 * when it pauses, so they fire only while the player is away.
 */
package com.dorvolio.app;

import android.content.res.Configuration;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.doodlemobile.helper.DoodleAds;
import com.jalnolia.chess.core.GameConfig;

/** The Android start: runs ChessGame in libGDX's Android backend and hosts it. */
public class AndroidLauncher extends AdsActivity implements GameHost {
    int currentLevel;
    boolean musicEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize(new ChessGame(this), new AndroidApplicationConfiguration());
    }

    @Override
    public void onResume() {
        super.onResume();
        ReminderScheduler.cancelAlarms(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ReminderScheduler.scheduleAlarms(this);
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
        runOnUiThread(this::recreate);
    }

    @Override
    public void saveGame() {
        GameConfig.save();
    }

    @Override
    public int getOrientation() {
        // Only landscape gives 0; portrait and any other value give 1.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : 1;
    }

    @Override
    public void onGameLeft() {
        runOnUiThread(DoodleAds::showInterstitial);
    }
}
