package com.jalnolia.chess.layout;

import com.badlogic.gdx.utils.Align;
import com.jalnolia.chess.board.PieceActor;

/**
 * One of the 64 squares: where it lies on the board, and the piece standing on it.
 */
public class Square {
    private final int index;
    private float x;
    private float y;
    private float size;
    private int row;
    private float scale = 1f;
    private PieceActor piece;

    public Square(int index) {
        this.index = index;
    }

    /**
     * x and y are the bottom-left corner; row counts from the player's edge; scale is the
     * perspective scale of a piece standing here.
     */
    void place(float x, float y, float size, int row, float scale) {
        this.x = x;
        this.y = y;
        this.size = size;
        this.row = row;
        this.scale = scale;
    }

    public int getIndex() {
        return index;
    }

    public int getFile() {
        return index & 7;
    }

    /**
     * The row on screen, counted from the player's edge, so a higher rank is further away.
     */
    public int getRank() {
        return row;
    }

    public float getCenterX() {
        return x + size / 2;
    }

    public float getCenterY() {
        return y + size / 2;
    }

    public float getScale() {
        return scale;
    }

    public float getAngle() {
        return 0;
    }

    boolean contains(float px, float py) {
        return px >= x && px < x + size && py >= y && py < y + size;
    }

    /**
     * Top-left, bottom-left, bottom-right, top-right.
     */
    public float[] getCorners() {
        return new float[]{x, y + size, x, y, x + size, y, x + size, y + size};
    }

    public PieceActor getPiece() {
        return piece;
    }

    /**
     * Puts the piece here at once; the piece that stood here is disposed.
     */
    public void setPiece(PieceActor newPiece) {
        if (piece != null && piece != newPiece) {
            piece.dispose();
        }
        piece = newPiece;
        if (newPiece != null) {
            newPiece.setPosition(getCenterX(), getCenterY(), Align.center);
            newPiece.setScale(scale);
            newPiece.setRotation(getAngle());
            newPiece.setSquare(this);
        }
    }

    /**
     * A moving piece has arrived here.
     */
    public void occupy(PieceActor arriving) {
        piece = arriving;
        arriving.setSquare(this);
    }

    public void release(PieceActor leaving) {
        if (piece == leaving) {
            piece = null;
        }
    }
}
