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

import org.chessengine.chess.GameController;
import org.chessengine.chess.Move;
import org.chessengine.chess.MoveGen;
import org.chessengine.chess.Piece;
import org.chessengine.chess.Position;
import org.chessengine.chess.UndoInfo;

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

        void onPositionChanged(Position position);

        void onPiecesRemoved(int whiteRemoved, int blackRemoved);
    }

    private final int noSquare = -1;
    private final SquareMap squares = new SquareMap();
    private final HighlightRenderer highlighter = new HighlightRenderer();
    private final Array<Move> targets = new Array<>();
    private final Array<PieceActor> pieces = new Array<>();
    /** Moves that arrived while another was animating, each with the position before it. */
    private final Array<Move> queuedMoves = new Array<>();
    private final Array<Position> queuedPositions = new Array<>();
    private GameController controller;
    private Listener listener;
    private Sprite boardSprite;
    private Position board;
    /** The position to show once the running animation has landed. */
    private Position pending;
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
                SoundPlayer.play(board.whiteMove ? "move" : "move2");
                if (queuedMoves.size > 0) {
                    animateMove(queuedPositions.removeIndex(0), queuedMoves.removeIndex(0), true);
                } else if (pending != null) {
                    Position next = pending;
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
            listener.onPieceAdded(type, board.nPieces());
        }
    };

    public GameBoard() {
        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Square square = squares.squareAt(x, y);
                if (locked || moving > 0 || board == null || square == null || !controller.humansTurn()) {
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
        ArrayList<Move> moves = MoveGen.instance.legalMoves(board);
        for (Move move : moves) {
            if (move.from == from && move.to == index) {
                controller.makeHumanMove(new Move(from, index, 0));
                return;
            }
        }
        int piece = board.getPiece(index);
        if (piece != 0 && Piece.isWhite(piece) == board.whiteMove) {
            selected = index;
            for (Move move : moves) {
                // A promotion is shown once; the controller asks for the piece.
                if (move.from == index && (move.promoteTo == 0 || move.promoteTo == 2 || move.promoteTo == 8)) {
                    targets.add(move);
                }
            }
        }
    }

    public void setController(GameController controller) {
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
    public void showMove(Move move) {
        hintFrom = move.from;
        hintTo = move.to;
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
                white += Piece.isWhite(board.getPiece(square)) ? 1 : 0;
            }
            listener.onPiecesRemoved(16 - white, 16 - (board.nPieces() - white));
        }
    }

    public void setPosition(Position position, boolean force) {
        hintFrom = hintTo = noSquare;
        if (moving > 0) {
            pending = new Position(position);
            return;
        }
        locked = false;
        board = new Position(position);
        syncPieces(force);
        listener.onPositionChanged(board);
    }

    /**
     * Animates a move from the position before it; a move taken back is shown by the position
     * that follows.
     */
    public void animateMove(Position position, Move move, boolean forward) {
        hintFrom = hintTo = noSquare;
        if (!forward) {
            return;
        }
        if (moving > 0) {
            queuedPositions.add(new Position(position));
            queuedMoves.add(move);
            return;
        }
        clearSelection();
        board = new Position(position);
        syncPieces(false);
        int piece = board.getPiece(move.from);
        int captured = move.to;
        if (board.getPiece(move.to) == 0 && (piece == 6 || piece == 12) && Position.getX(move.from) != Position.getX(move.to)) {
            captured = move.to + (piece == 6 ? -8 : 8);
            listener.onMessage("En passant.");
        }
        int dx = Position.getX(move.to) - Position.getX(move.from);
        int dy = Position.getY(move.to) - Position.getY(move.from);
        double distance = Math.sqrt(dx * dx + dy * dy);
        float time = Math.round(Math.sqrt(distance) * 250d) / 1000f;
        moveId++;
        PieceActor victim = squares.getSquare(captured).getPiece();
        if (board.getPiece(captured) != 0 && victim != null) {
            victim.dieAfter((float) ((distance - 0.8f) / distance * time));
        }
        start(move.from, move.to, move.promoteTo, time);
        if ((piece == 1 || piece == 7) && Math.abs(dx) == 2) {
            start(dx > 0 ? move.to + 1 : move.to - 2, dx > 0 ? move.to - 1 : move.to + 1, 0, time);
        }
        board.makeMove(move, new UndoInfo());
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
            int type = board.getPiece(index);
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
        for (Move move : targets) {
            highlight(batch, move.to, board.getPiece(move.to) != 0 ? 3 : 2);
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
