/*
 * A checked exception that carries only a message; callers must declare it or catch it.
 */
package com.jalnolia.chess.exceptions;

public class ChessException extends Exception {
    public ChessException(String message) {
        super(message);
    }
}
