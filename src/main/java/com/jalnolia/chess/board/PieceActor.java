/*
 * Draws a chess piece through its own Sprite, animates it between squares and reports progress to
 * a PieceListener. The transform overrides copy position, rotation, scale and origin onto the
 * sprite, so scene2d actions on the actor move the drawn image. moveTo releases the source square
 * and queues the movement, then occupies the target and notifies the listener. Meanwhile act
 * recomputes the frame as the piece crosses columns. state gates drawing, action clearing and
 * delayed creation.
 */
package com.jalnolia.chess.board;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.jalnolia.chess.core.AppHolder;
import com.jalnolia.chess.core.GameManager;
import com.jalnolia.chess.exceptions.ChessException;
import com.jalnolia.chess.model.BoardGeometry;
import com.jalnolia.chess.layout.Square;

import org.chessengine.chess.Piece;

public class PieceActor extends Actor {
    public PieceListener listener;
    private Sprite sprite;
    private Square square;
    /**
     * Set to the rank in setSquare, from the column crossed in act, or to 0 or 64 in moveTo.
     */
    private int frame;
    private boolean disposed;
    private int pieceType;
    private int startRank;//start position of move
    private int endRank;//end position of move
    private int startFile;
    private int endFile;
    private int moveIndex;//move number
    private int lastSegment;//last column where the piece is, see this.toIndex()
    /**
     * Rank change per column crossed, from integer division; 8 when the move stays in one file.
     */
    private int slope = 8;//slope of a line describing the way the piece travelling

    /*
     * visual mode to use: 0 for 3D sprites, 1 for 2D sprites
     */
    private int styleMode = 0;

    PieceState state = PieceState.NONE;


    public enum PieceState {
        NONE, DYING, MOVING, DELAY_CREATE
    }

    public interface PieceListener {
        void onMoveFinished(int moveNumber);

        void onMoveStarted(int moveNumber);

        void onFrameChanged();

        void onPieceRemoved(int type);
    }

    public PieceActor(int type, PieceListener listener) {
        this.listener = listener;
        this.pieceType = type;
        setName("piece");
        setTouchable(Touchable.disabled);
        loadSprite();
    }

    private void setType(int type) {
        if (type != 0) {
            pieceType = type;
            loadSprite();
        }
    }

    /**
     * Finds the boundary interval holding x, mirrored to 7 - i when the side is not 0; x outside
     * every interval yields 0.
     */
    private int toIndex(float x) {
        float ordinates[] = BoardGeometry.boundaries();
        for (int i = 0; i < ordinates.length - 1; i++) {
            if ((x >= ordinates[i]) && (x < ordinates[i + 1])) {
                if (GameManager.getInstance().getSide() != 0)
                    return 7 - i;
                return i;
            }
        }
        return 0;
    }

    /**
     * State goes to NONE first because the clearActions override ignores clears while MOVING.
     */
    private void finishMove() {
        state = PieceState.NONE;
        clearActions();
        listener.onMoveFinished(moveIndex);
    }

    /**
     * Throws once disposed, else returns duration unchanged; a type of 0 keeps the current type.
     */
    public float moveTo(Square from, Square to, int type, float duration, int moveNumber) throws ChessException {
        if (disposed) throw new ChessException("this piece has been disposed");
        moveIndex = moveNumber;
        setType(type);
        from.release(this);
        square = to;
        state = PieceState.MOVING;
        startFile = from.getFile();
        endFile = to.getFile();
        startRank = from.getRank();
        endRank = to.getRank();
        if (hasAlternateModel() || styleMode == 1) {
            if (GameManager.getInstance().getSide() == 1)
                frame = 64;
            else
                frame = 0;
            listener.onFrameChanged();
        }
        lastSegment = -1;
        // From file 1 rank 2 to file 3 rank 6, slope is (2 - 6) / (1 - 3) = 2; uneven ratios lose
        // their fraction.
        if (startFile == endFile) slope = 8;
        else slope = (startRank - endRank) / (startFile - endFile);
        // The target is occupied and onMoveStarted fires only after the movement ends, with
        // finishMove 0.5s later; scale and rotation run alongside.
        addAction(Actions.sequence(Actions.sequence(Actions.moveToAligned(to.getCenterX(), to.getCenterY(), Align.center, duration))
                , Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        square.occupy(PieceActor.this);
                        listener.onMoveStarted(moveNumber);
                    }
                })
                , Actions.delay(0.5F)
                , Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        finishMove();
                    }
                })
        ));
        addAction(Actions.scaleTo(to.getScale(), to.getScale(), duration));
        addAction(Actions.rotateTo(to.getAngle(), duration));
        addAction(Actions.scaleTo(to.getScale(), to.getScale(), duration));
        return duration;
    }

    public int getFrame() {
        return frame;
    }

    /**
     * DYING keeps the queued removal safe from clearActions; under 0.02s the piece is disposed at
     * once without onPieceRemoved.
     */
    public void dieAfter(float sec) {
        state = PieceState.DYING;
        if (sec >= 0.02f) {
            addAction(Actions.sequence(Actions.delay(sec), Actions.run(new Runnable() {
                @Override
                public void run() {
                    dispose();
                    listener.onPieceRemoved(pieceType);
                }
            })));
        } else dispose();
    }

    /**
     * onFrameChanged fires only when the square's rank differs from the current frame.
     */
    public void setSquare(Square square) {
        this.square = square;
        int currentRank = square.getRank();
        if (frame != currentRank) {
            frame = currentRank;
            listener.onFrameChanged();
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // update the frame whenever the moving piece enters another column
        if ((startFile != endFile) && (lastSegment != endFile) && !hasAlternateModel() && styleMode != 1) {
            int segment = toIndex(sprite.getX() + sprite.getOriginX());
            if (lastSegment != segment) {
                lastSegment = segment;
                // With startFile 1, startRank 2 and slope 2, entering column 2 gives frame 2 + (2
                // - 1) * 2 = 4.
                frame = startRank + (lastSegment - startFile) * slope;
                listener.onFrameChanged();
            }
        }
    }

    public PieceState getState() {
        return state;
    }

    /**
     * Only starts from NONE; the sprite is hidden until sec passes, and the state returns to NONE
     * only if still DELAY_CREATE.
     */
    public void delayCreation(float sec) {
        if (state == PieceState.NONE) {
            state = PieceState.DELAY_CREATE;
            addAction(Actions.sequence(Actions.delay(sec), Actions.run(new Runnable() {
                @Override
                public void run() {
                    if (state == PieceState.DELAY_CREATE)
                        state = PieceState.NONE;
                }
            })));
        }
    }

    public boolean hasAlternateModel() {
        return (pieceType == 5) || (pieceType == 11);
    }

    /**
     * Running moves and scheduled removals survive external clears while MOVING or DYING.
     */
    @Override
    public void clearActions() {
        if ((state != PieceState.DYING)
                && (state != PieceState.MOVING))
            super.clearActions();
    }

    public int getType() {
        return pieceType;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if ((state != PieceState.DELAY_CREATE) && (sprite != null))
            sprite.draw(batch);
    }

    /**
     * Builds the atlas region name from the upper-cased piece letter, colour and a "_3d" or "_2d"
     * suffix.
     */
    public void loadSprite() {
        GameManager mgr = GameManager.getInstance();
        styleMode = mgr.getStyleMode();
        String team = "black";
        if (Piece.isWhite(pieceType)) {
            team = "white";
        }
        char code = Character.toUpperCase(Piece.LETTERS[pieceType]);
        Sprite oldSprite = sprite;
        if (styleMode == 0) {
            sprite = AppHolder.assets.pieceAtlas.createSprite(code + "_" + team + "_3d");
            // alternate 3D sprite, with "_3d_2" as fallback
            if (((pieceType == 11) && (mgr.getSide() == 0)) ||
                    ((pieceType == 5) && (mgr.getSide() == 1))) {
                Sprite tempSprite = AppHolder.assets.pieceAtlas.createSprite(code + "_" + team + "_3d_b");
                if (tempSprite == null) {
                    tempSprite = AppHolder.assets.pieceAtlas.createSprite(code + "_" + team + "_3d_2");
                }
                if (tempSprite != null) {
                    sprite = tempSprite;
                }
            }
        } else {
            sprite = AppHolder.assets.pieceAtlas.createSprite(code + "_" + team + "_2d");
        }

        // Carrying placement over lets a type change mid-move keep the image where the actor is.
        if (oldSprite != null) {
            sprite.setPosition(oldSprite.getX(), oldSprite.getY());
            sprite.setRotation(oldSprite.getRotation());
            sprite.setScale(oldSprite.getScaleX(), oldSprite.getScaleY());
        }
        setWidth(sprite.getWidth());
        setHeight(sprite.getHeight());
        setOrigin(sprite.getWidth() / 2, 32.5f);
        // With flipping on, pieces whose colour differs from the side are flipped on both axes;
        // with it off, sprites are unflipped.
        if (mgr.isFlipEnabled()) {
            if ((mgr.getSide() == 0) && (!Piece.isWhite(pieceType)))
                sprite.setFlip(true, true);
            else if ((mgr.getSide() == 1) && Piece.isWhite(pieceType))
                sprite.setFlip(true, true);
        } else {
            sprite.setFlip(false, false);
        }
    }

    /**
     * Runs once: releases the square, clears the actor, removes it from its parent and leaves
     * state NONE.
     */
    public void dispose() {
        if (!disposed) {
            if (square != null)
                square.release(this);
            disposed = true;
            clear();
            remove();
            state = PieceState.NONE;
        }
    }

    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void setOrigin(float originX, float originY) {
        super.setOrigin(originX, originY);
        sprite.setOrigin(originX, originY);
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        // Puts the sprite's origin on the actor's center; moveToAligned calls this overload, which
        // is how movement reaches the sprite.
        sprite.setPosition(getX(Align.center) - sprite.getOriginX(), getY(Align.center) - sprite.getOriginY());
    }

    @Override
    public void setPosition(float x, float y, int align) {
        super.setPosition(x, y, align);
        sprite.setPosition(getX(Align.center) - sprite.getOriginX(), getY(Align.center) - sprite.getOriginY());
    }

    @Override
    public void setRotation(float rotation) {
        super.setRotation(rotation);
        // In 2D style the sprite stays upright while the actor rotates.
        if (styleMode == 1)
            sprite.setRotation(0);
        else
            sprite.setRotation(rotation);
    }

    @Override
    public void setScale(float scaleXY) {
        super.setScale(scaleXY);
        sprite.setScale(scaleXY);
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
        super.setScale(scaleX, scaleY);
        sprite.setScale(scaleX, scaleY);
    }
}
