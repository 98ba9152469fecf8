/*
 * Shares one Random, made once when the class loads, among all callers.
 */
package com.jalnolia.chess.util;

import java.util.Random;

public class RandomUtil {
    private static final Random random = new Random();

    public static Random getRandom() {
        return random;
    }
}
