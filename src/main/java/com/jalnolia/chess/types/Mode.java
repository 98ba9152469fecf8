package com.jalnolia.chess.types;

/**
 * What the menu offers beside the levels: WITH_COURSE adds the course button next to the daily one.
 */
public enum Mode {
    WITH_COURSE
}
