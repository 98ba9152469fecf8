/*
 * Runs a scene2d chess board for a sequence of rounds in which the player taps pieces onto listed
 * target squares. start loads the games, installs a touch listener and loads the first round from
 * its FEN. A tap on the current target calls movePiece, which updates this view's own Position and
 * starts PieceActor animations tagged with moveId. The piece listener then advances stepIndex in
 * onMoveStarted, and onMoveEnd replays queued moves, resyncs actors and moves on to the next
 * target or round. layoutBoard must run before draw, because draw uses boardSprite without a null
 * check.
 */
package com.jalnolia.chess.board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;

import java.util.ArrayList;
import java.util.Comparator;

import org.chessengine.chess.Move;
import org.chessengine.chess.MoveGen;
import org.chessengine.chess.Piece;
import org.chessengine.chess.Position;
import org.chessengine.chess.TextIO;
import org.chessengine.chess.UndoInfo;

import com.jalnolia.chess.core.AppHolder;
import com.jalnolia.chess.core.GameConfig;
import com.jalnolia.chess.core.GameManager;
import com.jalnolia.chess.audio.SoundPlayer;
import com.jalnolia.chess.data.Game;
import com.jalnolia.chess.data.GameData;
import com.jalnolia.chess.data.SaveStore;
import com.jalnolia.chess.layout.Square;
import com.jalnolia.chess.layout.SquareMap;

public class BoardView extends Group {
    /**
     * Rewritten by each unqueued movePiece from the rounded move time; for example, a move time of
     * 0.354 s stores 354.
     */
    public static int moveDuration = 0; // 走一步棋需要的动画时间(ms)
    /**
     * The view's own copy of the position: setBoard and movePiece copy an incoming Position before
     * mutating it, and syncPieces reads piece types from it.
     */
    Position board;
    Array<Game> games;
    private boolean moving;
    private Sprite boardSprite;
    private Sprite boardBackground;
    private boolean active;
    /**
     * Incremented for each unqueued move and passed to every animation it starts; onMoveStarted
     * and onMoveEnd ignore callbacks carrying any other id.
     */
    private int moveId;
    private BoardListener listener;
    /**
     * Index into the current game's targets list; games.get(roundIndex) selects that game.
     */
    private int stepIndex;
    private int roundIndex;
    /**
     * Set false by startMoveAnimation and back to true by onMoveStarted or onMoveEnd; highlights
     * are drawn only while it is true.
     */
    private boolean idle = true;
    /**
     * Moves starting at the last square passed to legalMovesFrom; draw turns each one's
     * destination into a hint dot.
     */
    private Array<Move> legalMoves = new Array<Move>();
    private Sprite targetSprite;
    private int counter = 0;
    Move lastMove = new Move(0, 0, 0);
    private final int noSquare = -1;
    private int selectedSquare = noSquare;
    private int targetSquare = noSquare;
    private int fromHighlight = noSquare;
    private int toHighlight = noSquare;
    /**
     * Arrows drawn manually in draw rather than as children; cleared when an unqueued move starts
     * or a round loads.
     */
    private Array<Arrow> animations = new Array<Arrow>();
    /**
     * Set by the hint branches of legalMovesFrom; draw gives this square region 6 instead of the
     * plain hint region.
     */
    private int checkSquare = noSquare;

    /**
     * Fixes the GameManager mode, level, state (from SaveStore.load(0)) and sound before creating
     * the shared square map and renderer. board stays null until setBoard or loadCurrentRound, so
     * syncPieces and taps do nothing before then.
     */
    public BoardView() {
        GameManager.getInstance().setMode(1);
        GameManager.getInstance().setLevel(0);
        GameManager.getInstance().setState(SaveStore.load(0));
        GameManager.getInstance().setSound(false);
        squares = new SquareMap();
        highlighter = new HighlightRenderer();
    }

    /**
     * Uses the square centres of the current layout, so the arrow's coordinates are fixed when it
     * is created; draw offsets them by the group position every frame.
     */
    private void addArrow(int from, int to) {
        Square fromSquare = squares.getSquare(from);
        Square toSquare = squares.getSquare(to);
        Arrow arrow = new Arrow(fromSquare.getCenterX(), fromSquare.getCenterY(), toSquare.getCenterX(), toSquare.getCenterY());
        animations.add(arrow);
    }

    /**
     * 绘制走法提示
     */
    private void drawHighlights(Batch batch) {
        // Region indices map to HighlightRenderer's atlas regions: 5 for the selected square, 4
        // for the target, and 0 and 1 for the from/to squares. A null square lookup returns at
        // once and skips every later highlight.
        if (idle) {
            if (selectedSquare != noSquare) {
                Square square = squares.getSquare(selectedSquare);
                if (square == null)
                    return;
                highlighter.draw(batch, square.getCorners(), 5);
            }
            if (targetSquare != noSquare && targetSquare != selectedSquare) {
                Square square = squares.getSquare(targetSquare);
                if (square == null)
                    return;
                highlighter.draw(batch, square.getCorners(), 4);
            }
            if (fromHighlight != noSquare) {
                Square square = squares.getSquare(fromHighlight);
                if (square == null)
                    return;
                highlighter.draw(batch, square.getCorners(), 0);
            }
            if (toHighlight != noSquare) {
                Square square = squares.getSquare(toHighlight);
                if (square == null)
                    return;
                highlighter.draw(batch, square.getCorners(), 1);
            }
        }
    }

    /**
     * 播放被吃棋子的动画
     *
     * @param piece 棋子
     */
    private void animatePiece(PieceActor piece, float duration) {
        // Tolerates a missing actor; duration is the delay computed in movePiece, after which the
        // actor starts dying.
        if (piece != null) {
            piece.dieAfter(duration);
        }
    }

    /**
     * Captures a move requested while an animation is running. onMoveEnd replays the oldest one
     * through movePiece with the same board, move and animate flag.
     */
    public class PendingMove {
        Position board;
        Move move;
        boolean animate;

        public PendingMove(Position board, Move move, boolean animation) {
            this.board = board;
            this.move = move;
            this.animate = animation;
        }

    }

    Array<PendingMove> pendingMoves = new Array<PendingMove>();

    /**
     * 将当前布局同步到棋盘
     */
    private synchronized void syncPieces(boolean force) {
        // Does nothing until a position is set. With force, every square and child actor is
        // cleared first, so each nonempty square gets a fresh PieceActor.
        if (board == null)
            return;
        if (force) {
            clearPieces();
        }
        for (int i = 0; i < 64; i++) {
            int type = board.getPiece(i);
            Square square = squares.getSquare(i);
            // Any square whose actor is missing (getPiece() returns null and getType() throws),
            // differs in type, or is being forced lands in the catch branch. That branch rebuilds
            // or empties the square; squares with a matching actor keep it.
            try {
                if (square.getPiece().getType() == type && !force) {
                    continue;
                }
                throw new Exception();
            } catch (Exception e) {
                if (type != 0) {
                    square.setPiece(createPiece(type));
                } else {
                    square.setPiece(null);
                }
            }
        }
        // New actors need a z-order, so the next draw re-sorts.
        markPiecesDirty();
    }

    /**
     * 记录square内棋子的走法提示，返回当前局面的全部走法
     */
    private ArrayList<Move> legalMovesFrom(int square) {
        ArrayList<Move> moves;
        if (square == noSquare) {
            legalMoves.clear();
            moves = new ArrayList<Move>();
        } else {
            legalMoves.clear();
            moves = MoveGen.instance.legalMoves(board);
            for (Move move : moves) {
                if (move.from == square) {
                    legalMoves.add(move);
                }
            }
// hints
            int piece = board.getPiece(square);
            // For types 12 and 6 with at least four moves from the square, checkSquare becomes the
            // destination of a step of exactly 8 indices; if several match, the last one in the
            // list wins.
            if (piece == 12 || piece == 6) {
                if (legalMoves.size >= 4) {
                    for (Move move : legalMoves) {
                        if (Math.abs(move.from - move.to) == 8) {
                            checkSquare = move.to;
                        }
                    }
                }
            } else if (piece == 1 || piece == 7) {
                // 王车易位
                for (Move move : legalMoves) {
                    // For types 1 and 7, checkSquare becomes the destination of a step of 2 or 3
                    // indices.
                    if (Math.abs(move.from - move.to) == 2 || Math.abs(move.from - move.to) == 3) {
                        checkSquare = move.to;
                    }
                }
            }
            // In GameData mode 1 the hints are dropped again, so draw shows no dots, although
            // checkSquare keeps its new value.
            if (GameData.getMode() == 1) {
                legalMoves.clear();
            }
        }
        return moves;
    }

    /**
     * Returns the animation time in seconds, or 0 when from equals to or the move is queued. A
     * queued move is also applied to this.board at once. On replay, the stored pre-move board
     * differs from this.board, so it is copied back and the move is applied again.
     */
    public float movePiece(Position board, Move move, boolean animate) {
        float time = 0;
        if (move.from != move.to) {
            if (moving) {
                pendingMoves.add(new PendingMove(board, move, animate));
                this.board.makeMove(move, new UndoInfo());
            } else {
                animations.clear();// 清空箭头
                float moveTime = 0;
                // The destination becomes the held square, so a later tap can continue with the
                // same piece.
                clearSelection();
                targetSquare = move.to;
                moveId++;
                int x1 = Position.getX(move.to);
                int y1 = Position.getY(move.to);
                int x2 = Position.getX(move.from);
                int y2 = Position.getY(move.from);
                // Example: a step of 0 files and 2 ranks gives d = 2 and moveTime = round(sqrt(2)
                // × 250) / 1000 = 0.354 s. delay = (2 − 0.8) / 2 × 0.354 ≈ 0.212 s, which is when
                // a piece moving at constant speed is 0.8 units from its destination.
                double d = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
                moveTime = Math.round(Math.sqrt(d) * 250d) / 1000f;
                moveDuration = (int) (moveTime * 1000);
                float delay = (float) ((d - 0.8f) / d * moveTime);
                time = moveTime;
                // With animate false, only the selection, moveId and timing values change; neither
                // this.board nor any actor is updated.
                if (animate) {
                    // Both types are read from the caller's board before any move is made on it.
                    int piece = board.getPiece(move.from);
                    int capture = board.getPiece(move.to);
                    // Copying first means makeMove below mutates only this view's Position, never
                    // the caller's.
                    if (!this.board.equals(board)) {
                        this.board = new Position(board);
                    }
                    this.board.makeMove(move, new UndoInfo());
                    // This sets moving, so every movePiece call until onMoveEnd is queued.
                    startMoveAnimation(move.from, move.to, move.promoteTo, moveTime, moveId);
                    if (capture != 0) {
                        PieceActor t = pieceAt(move.to);
                        if (t != null) {
                            animatePiece(t, delay);
                        }
                    } else {
                        // For type 6, a step of 8 or 16 needs no extra capture. Any other
                        // non-capturing step is the en passant case, and the taken piece sits at
                        // move.to - 8.
                        if (piece == 6) {
                            if (move.to - move.from == 8 || move.to - move.from == 16) {
                            } else {
                                PieceActor t = pieceAt(move.to - 8);
                                if (t != null) {
                                    animatePiece(t, delay);
                                    listener.showMessage("En passant.");
                                }
                            }
                        } else if (piece == 12) {
                            // Mirror of the branch above for type 12. Steps of -8 or -16 are
                            // plain; otherwise the taken piece sits at move.to + 8.
                            if (move.to - move.from == -8 || move.to - move.from == -16) {
                            } else {
                                PieceActor t = pieceAt(move.to + 8);
                                if (t != null) {
                                    animatePiece(t, delay);
                                    listener.showMessage("En passant.");
                                }
                            }
                        }
                    }
                    // Castling also animates a second piece with the same time and id. With from=4
                    // and to=6, the piece on 7 goes to 5; with from=4 and to=2, the piece on 0
                    // goes to 3.
                    if (piece == 1 || piece == 7) {
                        if (move.to == move.from + 2) {
                            // 车从h线移至f线
                            startMoveAnimation(move.to + 1, move.to - 1, move.promoteTo, moveTime, moveId);
                        } else if (move.to == move.from - 2) {
                            startMoveAnimation(move.to - 2, move.to + 1, move.promoteTo, moveTime, moveId);
                        }
                    }
                }
            }
        }
        return time;
    }

    /**
     * 取消选择
     */
    private void clearSelection() {
        selectedSquare = noSquare;
        targetSquare = noSquare;
    }

    /**
     * 清空棋盘
     */
    private void clearPieces() {
        // clearChildren removes every actor in the group, not only pieces; arrows survive because
        // they are not children.
        squares.clear();
        clearChildren();
    }

    /**
     * 标记需要重新排序
     */
    public void markPiecesDirty() {
        // Only sets a flag; the sort runs lazily at the start of the next draw.
        piecesDirty = true;
    }

    SquareMap squares;
    HighlightRenderer highlighter;

    /**
     * onBoardChanged fires after setBoard and after each finished move, onFinished after the last
     * round, onRoundStart for each loaded round, and showMessage for the en passant case.
     * onFinished, onRoundStart and showMessage are called without a null check, so setListener
     * must run before start.
     */
    public interface BoardListener {

        void onFinished();

        void onBoardChanged(Position board);

        void showMessage(String message);

        void onRoundStart(String event, String site);
    }

    /**
     * 绘制
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Background and board sprite are drawn before the group transform is applied, so they use
        // world coordinates. Highlights, hints, arrows, pieces and targets are drawn under the
        // transform.
        if (boardBackground != null) {
            boardBackground.draw(batch);
        }
        sortPieces();
        boardSprite.draw(batch);
        if (isTransform()) {
            applyTransform(batch, computeTransform());
        }
        drawHighlights(batch);// 高亮提示
        if (legalMoves.size != 0) {// 提示点
            for (int j = 0; j < legalMoves.size; j++) {
                Square square = squares.getSquare(legalMoves.get(j).to);
                // A hint square occupied by an actor other than the selected square uses region 3.
                // An empty one uses region 6 if it is checkSquare and region 2 otherwise.
                if (pieceAt(square.getIndex()) != null && square.getIndex() != selectedSquare) {
// 被子棋覆盖的点
                    highlighter.draw(batch, square.getCorners(), 3);
                } else {
// 正常提示点
                    if(square.getIndex() == checkSquare) {
                        highlighter.draw(batch, square.getCorners(), 6);
                    } else {
                        highlighter.draw(batch, square.getCorners(), 2);
                    }
                }
            }
        }
        for (int i = 0; i < animations.size; i++) {
            Arrow arrow = animations.get(i);
            arrow.setPosition(getX() + arrow.getStartX(), getY() + arrow.getStartY(), Align.bottom);
            // Arrows advance by the frame delta here, so they animate only while the board is
            // drawn.
            arrow.act(Gdx.graphics.getDeltaTime());
            arrow.draw(batch, parentAlpha);
        }
        drawChildren(batch, parentAlpha);
        if (active && roundIndex < games.size) {// 目标点
            // Starting at stepIndex shows only the targets not yet reached; each marker is centred
            // and scaled to its square.
            for (int i = stepIndex; i < games.get(roundIndex).getTargets().size; i++) {
                int index = TextIO.getSquare(games.get(roundIndex).getTargets().get(i));
                Square square = squares.getSquare(index);
                targetSprite.setCenter(square.getCenterX(), square.getCenterY());
                targetSprite.setScale(square.getScale());
                targetSprite.draw(batch);
            }
        }
        // Undoes the transform applied above so later drawing in the batch is unaffected.
        if (isTransform()) {
            resetTransform(batch);
        }
    }

    public PieceActor pieceAt(int square) {
        return squares.getSquare(square).getPiece();
    }

    /**
     * 根据棋子的类型返回对应的棋子actor
     */
    private PieceActor createPiece(int type) {
        // Adding the actor to the group makes drawChildren draw it and sortPieces order it.
        PieceActor pieceActor = new PieceActor(type, pieceListener);
        addActor(pieceActor);
        return pieceActor;
    }

    private Array<PieceActor> pieces = new Array<PieceActor>();
    Comparator<PieceActor> pieceOrder = new Comparator<PieceActor>() {
        @Override
        public int compare(PieceActor p1, PieceActor p2) {
            // Sorts by getFrame in descending order: a higher frame comes first and gets a lower
            // z-index, so it is drawn beneath pieces with lower frames; equal frames compare as 0.
            return p1.getFrame() <= p2.getFrame() ? p1.getFrame() < p2.getFrame() ? 1 : 0 : -1;
        }
    };
    private boolean piecesDirty = false;

    /**
     * setZIndex reorders the group's children, so the pieces are first copied into a separate
     * array and then given z-indices 0 to n−1 in comparator order.
     */
    private void sortPieces() {
        if (piecesDirty) {
            piecesDirty = false;
            pieces.clear();
            SnapshotArray<Actor> children = getChildren();
            for (int i = 0; i < children.size; i++) {
                Actor actor = children.get(i);
                if (actor instanceof PieceActor) {
                    pieces.add((PieceActor) actor);
                }
            }
            pieces.sort(pieceOrder);
            for (int i = 0; i < pieces.size; i++) {
                PieceActor piece = pieces.get(i);
                piece.setZIndex(i);
            }
        }
    }

    /**
     * 开始下棋
     */
    public void start() {
        // games must be loaded before loadCurrentRound and the touch handler index into it.
        active = true;
        games = AppHolder.assets.loadGames();
        addTouchListener();
        loadCurrentRound();
    }

    private void addTouchListener() {
        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float screenX, float screenY, int pointer, int button) {
                // Taps are ignored while inactive, while animating, or before a position exists;
                // returning false leaves the event unhandled.
                if (!active || moving || board == null)
                    return false;
                Square square = squares.squareAt(screenX, screenY);
                if (square == null)
                    return false;
                int selectSquare = square.getIndex();
                // Hints are refreshed for every tap on a square, even an empty one.
                legalMovesFrom(selectSquare);
                // A move is made only when a piece is held, the tap hits the current target, and
                // the held piece's type passes Piece.isWhite.
                if (targetSquare != noSquare && selectSquare == TextIO.getSquare(games.get(roundIndex).getTargets().get(stepIndex))
                        && Piece.isWhite(board.getPiece(targetSquare))) {
// 点中当前目标格时走棋
                    movePiece(new Position(board), new Move(targetSquare, selectSquare, 0), true);
                } else {
                    // Otherwise the tapped square becomes held if it holds a type passing
                    // Piece.isWhite. Any other tap drops the hold.
                    int target = board.getPiece(selectSquare);
                    if (target != 0 && Piece.isWhite(target)) {
                        targetSquare = selectSquare;
                    } else {
                        targetSquare = noSquare;
                    }
                }

                // Every tap that hits a square is consumed.
                return true;
            }
        });
    }

    public void layoutBoard() {
        counter = 0;
        boardSprite = AppHolder.assets.boardAtlas.createSprite("chessboard_3d");
        targetSprite = AppHolder.assets.gameAtlas.createSprite("target");
        targetSprite.setOriginCenter();
        if (boardSprite == null) {
            boardSprite = AppHolder.assets.boardAtlas.createSprite("chessboard_3d");
        }
        // Centres the board sprite on the world using its origin, then shifts it 17.5 units down.
        boardSprite.setPosition(GameConfig.worldWidth / 2f - boardSprite.getOriginX(), GameConfig.worldHeight / 2f - boardSprite.getOriginY() - 17.5f);

        // The background sprite is optional; draw skips it when the lookup returns null.
        boardBackground = AppHolder.assets.boardAtlas.createSprite("chessboard_bg_3d");
        if (boardBackground != null) {
            boardBackground.setPosition(0, 0);
            boardBackground.setSize(GameConfig.worldWidth, GameConfig.worldHeight);
        }
        // Square geometry must be recomputed before the size below and the actor rebuild read it.
        squares.layout();
        // A layout during an animation finishes that move at once and advances the step as
        // onMoveStarted would, because syncPieces(true) below rebuilds every actor.
        // A piece that has already landed had its step advanced by onMoveStarted.
        if (moving) {
            if (!idle)
                stepIndex++;
            onMoveEnd(moveId);
        }
        // The size comes from the first cell. Origin and position use Align.center, so the board
        // is centred on screen with its rotation cleared.
        setSize(squares.cells.get(0).width(), squares.cells.get(0).height());
        setOrigin(Align.center);
        setX(GameConfig.worldWidth / 2f, Align.center);
        setY(GameConfig.worldHeight / 2f, Align.center);
        setRotation(0);
        // The forced sync creates fresh actors on the new layout; before any round is loaded,
        // board is null and this does nothing.
        syncPieces(true);
    }

    private PieceActor.PieceListener pieceListener = new PieceActor.PieceListener() {
        @Override
        public void onFrameChanged() {
            markPiecesDirty();
        }

        @Override
        public void onMoveFinished(int id) {
            onMoveEnd(id);
        }

        @Override
        public void onMoveStarted(int id) {
            // Acts only for the current moveId. It sets idle so highlights return, advances to the
            // next target, and chooses the sound by board.whiteMove after the move has been
            // applied.
            if(moveId == id) {
                idle = true;
                stepIndex++;
                if(board.whiteMove) {
                    SoundPlayer.play("move");
                } else {
                    SoundPlayer.play("move2");
                }
                if(selectedSquare != noSquare) {
                    if(GameData.getMovesLeft() == 0) {
                        Gdx.input.vibrate(50);
                        SoundPlayer.play("checkmate");
                    }
                }
            }
        }

        @Override
        public void onPieceRemoved(int type) {

        }
    };

    private void onMoveEnd(int id) {
        // Clearing moving first means a second callback with the same id, such as the second actor
        // of a castling move, does nothing.
        if (moving && id == moveId) {
            moving = false;
            idle = true;
            // Replaying a queued move sets moving again; with no queued move, a non-forced sync
            // corrects any actor whose type differs from the position.
            if (pendingMoves.size > 0) {
                PendingMove move = pendingMoves.first();
                pendingMoves.removeValue(move, false);
                movePiece(move.board, move.move, move.animate);
            } else {
                syncPieces(false);
            }
            if (listener != null) {
                listener.onBoardChanged(board);
            }
            // Example: with 3 targets, the third move's start raises stepIndex to 3, so the round
            // ends and the next one loads with stepIndex 0.
            if (stepIndex == games.get(roundIndex).getTargets().size) {// 结束一个round
                targetSquare = noSquare;
                roundIndex++;
                stepIndex = 0;
                if (roundIndex == games.size) {// 全部结束
                    setTouchable(Touchable.disabled);
                    listener.onFinished();
                } else {// 载入下一个round
                    loadCurrentRound();
                }
            } else {
                // makeMove switched the side to move, so it is set back with setWhiteMove(true)
                // before hints are generated for the held square.
                board.setWhiteMove(true);
                System.out.println(board);
                legalMovesFrom(targetSquare);// 获取并显示提示
                // The next arrow runs from the held piece to the next target.
                addArrow(targetSquare, TextIO.getSquare(games.get(roundIndex).getTargets().get(stepIndex)));
            }
        }
    }

    /**
     * The flags are set even when no actor stands on from. If moveTo throws, the view falls back
     * to a fresh Position and clears both flags so input is accepted again.
     */
    public void startMoveAnimation(int from, int to, int promotion, float time, int id) {
        moving = true;
        idle = false;
        PieceActor piece = pieceAt(from);
        if (piece != null) {
            Square fromN = squares.getSquare(from);
            Square toN = squares.getSquare(to);
            try {
                piece.moveTo(fromN, toN, promotion, time, id);
            } catch (Exception e) {
                e.printStackTrace();
                board = new Position();
                moving = false;
                idle = true;
            }
        }
    }

    public void setListener(BoardListener listener) {
        this.listener = listener;
    }

    public void setBoard(Position board, boolean force) {
        // Ignores null, and ignores a position equal to the current one unless force is set; only
        // a copy is stored.
        if (board != null && (!board.equals(this.board) || force)) {
            this.board = new Position(board);
            syncPieces(force);
            if (listener != null) {
                listener.onBoardChanged(this.board);
            }
        }
    }

    public void loadCurrentRound() {
        int source = 0;
        animations.clear();
        try {
            // A FEN or index failure is printed and the round is still announced below.
            Position board = TextIO.readFEN(games.get(roundIndex).getFen());
            setBoard(board, true);
            // The arrow starts at the first square, in index order, holding a type that passes
            // Piece.isWhite. It starts at 0 when no square does.
            for (int i = 0; i < 64; i++) {
                int type = board.getPiece(i);
                if ((type != 0 && Piece.isWhite(type))) {
                    source = i;
                    break;
                }
            }
            // The arrow points at targets[stepIndex], which is the first target after a round
            // advance.
            addArrow(source, TextIO.getSquare(games.get(roundIndex).getTargets().get(stepIndex)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener.onRoundStart(games.get(roundIndex).getEvent(), games.get(roundIndex).getSite());
    }

    public void reset() {
        // Leaves roundIndex, stepIndex, board and the moving flag unchanged.
        fromHighlight = noSquare;
        toHighlight = noSquare;
        selectedSquare = noSquare;
        idle = true;
        targetSquare = noSquare;
        pendingMoves.clear();
        active = true;
        moveId = 0;
    }
}
