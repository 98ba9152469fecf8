package com.jalnolia.chess.data;

import com.badlogic.gdx.utils.Array;

/**
 * A course round or a daily puzzle: its position, the target squares, its text and its title.
 */
public class Game {
    private String fen;
    private Array<String> targets = new Array<>();
    private String event;
    private String site;

    public String getFen() {
        return fen;
    }

    public Array<String> getTargets() {
        return targets;
    }

    public String getEvent() {
        return event;
    }

    public String getSite() {
        return site;
    }
}
