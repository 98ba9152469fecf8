package com.jalnolia.chess.dialog;

/**
 * The daily puzzle was lost to the engine.
 */
public class EngineWinScreen extends DefeatScreen {
    public EngineWinScreen() {
        super("PUZZLE FAILED");
    }
}
