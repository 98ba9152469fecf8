/*
 * Loads the four sounds once, lets any thread queue a sound by name under a lock, and plays and
 * empties that queue in update() under the same lock.
 */
package com.jalnolia.chess.audio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.jalnolia.chess.core.GameConfig;

/**
 * Plays the short game sounds. Requests may come from any thread; update() plays them on the
 * render thread.
 */
public class SoundPlayer {
    private static final String[] NAMES = {"move", "move2", "checkmate", "back"};
    private static final ObjectMap<String, Sound> sounds = new ObjectMap<>();
    private static final Array<String> queue = new Array<>();

    public static void init() {
        for (String name : NAMES) {
            if (!sounds.containsKey(name)) {
                sounds.put(name, Gdx.audio.newSound(Gdx.files.internal("sounds/" + name + ".wav")));
            }
        }
    }

    public static void play(String name) {
        // The sound setting is checked when a sound is asked for, so a sound queued before the
        // setting is turned off still plays.
        if (GameConfig.sound) {
            synchronized (queue) {
                queue.add(name);
            }
        }
    }

    public static void update() {
        synchronized (queue) {
            for (String name : queue) {
                Sound sound = sounds.get(name);
                // A name that was never loaded is dropped quietly.
                if (sound != null) {
                    sound.play();
                }
            }
            queue.clear();
        }
    }
}
