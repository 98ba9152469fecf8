package com.jalnolia.chess.board;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.jalnolia.chess.audio.SoundPlayer;
import com.jalnolia.chess.core.AppHolder;
import com.jalnolia.chess.core.GameConfig;
import com.jalnolia.chess.exceptions.ChessException;
import com.jalnolia.chess.layout.Square;
import com.jalnolia.chess.layout.SquareMap;

import org.a.a.c.e;
import org.a.a.c.h;
import org.a.a.c.i;
import org.a.a.c.n;

import java.util.ArrayList;

/**
 * GameScreen's board: shows the controller's position, lets the side to move pick a piece and one
 * of its legal moves, animates the moves the controller plays and highlights a hint.
 */
public class GameBoard extends Group {
    public interface Listener {
        /** A captured piece has left the board; piecesOnBoard counts the pieces still on it. */
        void onPieceAdded(int type, int piecesOnBoard);

        void onMessage(String message);

        void onPositionChanged(i position);

        void onPiecesRemoved(int whiteRemoved, int blackRemoved);
    }

    private final int noSquare = -1;
    private final SquareMap squares = new SquareMap();
    private final HighlightRenderer highlighter = new HighlightRenderer();
    private final Array<e> targets = new Array<>();
    private final Array<PieceActor> pieces = new Array<>();
    /** Moves that arrived while another was animating, each with the position before it. */
    private final Array<e> queuedMoves = new Array<>();
    private final Array<i> queuedPositions = new Array<>();
    private org.a.a.c.d controller;
    private Listener listener;
    private Sprite boardSprite;
    private i board;
    /** The position to show once the running animation has landed. */
    private i pending;
    private int selected = noSquare;
    private int hintFrom = noSquare;
    private int hintTo = noSquare;
    private int moveId;
    private int moving;
    private boolean locked;
    private boolean piecesDirty;

    private final PieceActor.PieceListener pieceListener = new PieceActor.PieceListener() {
        @Override
        public void onMoveFinished(int id) {
        }

        @Override
        public void onMoveStarted(int id) {
            if (id == moveId && --moving == 0) {
                SoundPlayer.play(board.a ? "move" : "move2");
                if (queuedMoves.size > 0) {
                    animateMove(queuedPositions.removeIndex(0), queuedMoves.removeIndex(0), true);
                } else if (pending != null) {
                    i next = pending;
                    pending = null;
                    setPosition(next, false);
                }
            }
        }

        @Override
        public void onFrameChanged() {
            piecesDirty = true;
        }

        @Override
        public void onPieceRemoved(int type) {
            listener.onPieceAdded(type, board.h());
        }
    };

    public GameBoard() {
        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Square square = squares.squareAt(x, y);
                if (locked || moving > 0 || board == null || square == null || !controller.d()) {
                    return false;
                }
                tap(square.getIndex());
                return true;
            }
        });
    }

    /**
     * A tap on one of the held piece's targets plays that move; a tap on a piece of the side to
     * move holds it; any other tap drops the hold.
     */
    private void tap(int index) {
        int from = selected;
        clearSelection();
        ArrayList<e> moves = org.a.a.c.f.a.a(board);
        for (e move : moves) {
            if (move.a == from && move.b == index) {
                controller.makeHumanMove(new e(from, index, 0));
                return;
            }
        }
        int piece = board.c(index);
        if (piece != 0 && h.a(piece) == board.a) {
            selected = index;
            for (e move : moves) {
                // A promotion is shown once; the controller asks for the piece.
                if (move.a == index && (move.c == 0 || move.c == 2 || move.c == 8)) {
                    targets.add(move);
                }
            }
        }
    }

    public void setController(org.a.a.c.d controller) {
        this.controller = controller;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isBusy() {
        return moving > 0;
    }

    public void lockInput() {
        locked = true;
        clearSelection();
    }

    public void clearSelection() {
        selected = noSquare;
        targets.clear();
    }

    public void reset() {
        clearSelection();
        hintFrom = hintTo = noSquare;
        locked = false;
        pending = null;
        queuedMoves.clear();
        queuedPositions.clear();
    }

    /**
     * Highlights a move, such as a hint.
     */
    public void showMove(e move) {
        hintFrom = move.a;
        hintTo = move.b;
    }

    /**
     * Lays the board out for the current world and style, and puts the pieces up again.
     */
    public void refresh() {
        squares.layout();
        boardSprite = AppHolder.assets.boardAtlas.createSprite(GameConfig.renderMode == 0 ? "chessboard_3d" : "chessboard_2d");
        setSize(squares.cells.get(0).width(), squares.cells.get(0).height());
        setPosition(GameConfig.worldWidth / 2f, GameConfig.worldHeight / 2f, Align.center);
        boardSprite.setPosition(getX(), getY() + getHeight() - boardSprite.getHeight());
        moving = 0;
        queuedMoves.clear();
        queuedPositions.clear();
        if (pending != null) {
            board = pending;
            pending = null;
        }
        syncPieces(true);
        if (board != null) {
            // The pieces were built anew: tell how many of each side are off the board.
            int white = 0;
            for (int square = 0; square < 64; square++) {
                white += h.a(board.c(square)) ? 1 : 0;
            }
            listener.onPiecesRemoved(16 - white, 16 - (board.h() - white));
        }
    }

    public void setPosition(i position, boolean force) {
        hintFrom = hintTo = noSquare;
        if (moving > 0) {
            pending = new i(position);
            return;
        }
        locked = false;
        board = new i(position);
        syncPieces(force);
        listener.onPositionChanged(board);
    }

    /**
     * Animates a move from the position before it; a move taken back is shown by the position
     * that follows.
     */
    public void animateMove(i position, e move, boolean forward) {
        hintFrom = hintTo = noSquare;
        if (!forward) {
            return;
        }
        if (moving > 0) {
            queuedPositions.add(new i(position));
            queuedMoves.add(move);
            return;
        }
        clearSelection();
        board = new i(position);
        syncPieces(false);
        int piece = board.c(move.a);
        int captured = move.b;
        if (board.c(move.b) == 0 && (piece == 6 || piece == 12) && i.a(move.a) != i.a(move.b)) {
            captured = move.b + (piece == 6 ? -8 : 8);
            listener.onMessage("En passant.");
        }
        int dx = i.a(move.b) - i.a(move.a);
        int dy = i.b(move.b) - i.b(move.a);
        double distance = Math.sqrt(dx * dx + dy * dy);
        float time = Math.round(Math.sqrt(distance) * 250d) / 1000f;
        moveId++;
        PieceActor victim = squares.getSquare(captured).getPiece();
        if (board.c(captured) != 0 && victim != null) {
            victim.dieAfter((float) ((distance - 0.8f) / distance * time));
        }
        start(move.a, move.b, move.c, time);
        if ((piece == 1 || piece == 7) && Math.abs(dx) == 2) {
            start(dx > 0 ? move.b + 1 : move.b - 2, dx > 0 ? move.b - 1 : move.b + 1, 0, time);
        }
        board.a(move, new n());
    }

    private void start(int from, int to, int promotion, float time) {
        PieceActor piece = squares.getSquare(from).getPiece();
        if (piece == null) {
            return;
        }
        try {
            piece.moveTo(squares.getSquare(from), squares.getSquare(to), promotion, time, moveId);
            moving++;
        } catch (ChessException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Brings the piece actors in line with the board; force builds every one anew.
     */
    private void syncPieces(boolean force) {
        if (board == null) {
            return;
        }
        if (force) {
            squares.clear();
            // A piece on its way has left its square: it goes too, and never lands.
            clearChildren();
        }
        for (int index = 0; index < 64; index++) {
            int type = board.c(index);
            Square square = squares.getSquare(index);
            PieceActor piece = square.getPiece();
            if (type == 0) {
                square.setPiece(null);
            } else if (piece == null || piece.getType() != type) {
                piece = new PieceActor(type, pieceListener);
                addActor(piece);
                square.setPiece(piece);
            }
        }
        piecesDirty = true;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (boardSprite == null) {
            return;
        }
        boardSprite.draw(batch);
        if (piecesDirty) {
            // Pieces further away are drawn first, so nearer ones stand in front of them.
            piecesDirty = false;
            pieces.clear();
            for (Actor child : getChildren()) {
                pieces.add((PieceActor) child);
            }
            pieces.sort((p, q) -> q.getFrame() - p.getFrame());
            for (int index = 0; index < pieces.size; index++) {
                pieces.get(index).setZIndex(index);
            }
        }
        applyTransform(batch, computeTransform());
        highlight(batch, hintFrom, 0);
        highlight(batch, hintTo, 1);
        highlight(batch, selected, 4);
        for (e move : targets) {
            highlight(batch, move.b, board.c(move.b) != 0 ? 3 : 2);
        }
        drawChildren(batch, parentAlpha);
        resetTransform(batch);
    }

    private void highlight(Batch batch, int index, int region) {
        if (index != noSquare) {
            highlighter.draw(batch, squares.getSquare(index).getCorners(), region);
        }
    }
}
