package com.jalnolia.chess.layout;

import com.badlogic.gdx.utils.Array;
import com.jalnolia.chess.core.GameManager;
import com.jalnolia.chess.model.BoardGeometry;

/**
 * The 64 squares laid out flat, white at the bottom unless the player has black. In the 3D style
 * pieces further away are drawn a little smaller.
 */
public class SquareMap {
    public static class Cell {
        private final float width;
        private final float height;

        Cell(float width, float height) {
            this.width = width;
            this.height = height;
        }

        public float width() {
            return width;
        }

        public float height() {
            return height;
        }
    }

    /** The first cell spans the whole board. */
    public final Array<Cell> cells = new Array<>();
    private final Square[] squares = new Square[64];

    public SquareMap() {
        for (int i = 0; i < squares.length; i++) {
            squares[i] = new Square(i);
        }
        layout();
    }

    public Square getSquare(int index) {
        return index >= 0 && index < squares.length ? squares[index] : null;
    }

    /**
     * The square at a point in the board's own coordinates, or null.
     */
    public Square squareAt(float x, float y) {
        for (Square square : squares) {
            if (square.contains(x, y)) {
                return square;
            }
        }
        return null;
    }

    public void clear() {
        for (Square square : squares) {
            square.setPiece(null);
        }
    }

    public void layout() {
        GameManager manager = GameManager.getInstance();
        boolean mirrored = manager.getSide() != 0;
        float size = BoardGeometry.SQUARE_SIZE;
        for (Square square : squares) {
            int column = mirrored ? 7 - square.getFile() : square.getFile();
            int row = mirrored ? 7 - square.getIndex() / 8 : square.getIndex() / 8;
            float scale = manager.getStyleMode() == 0 ? 1 - 0.02f * row : 1;
            square.place(column * size, row * size, size, row, scale);
        }
        cells.clear();
        cells.add(new Cell(8 * size, 8 * size));
    }
}
