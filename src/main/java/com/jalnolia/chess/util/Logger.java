/*
 * Sends a tagged message to libGDX's log, or to standard output when no app exists yet.
 */
package com.jalnolia.chess.util;

import com.badlogic.gdx.Gdx;

public class Logger {
    public static void log(String tag, String message) {
        if (Gdx.app != null) {
            Gdx.app.log(tag, message);
        } else {
            System.out.println(tag + ": " + message);
        }
    }
}
