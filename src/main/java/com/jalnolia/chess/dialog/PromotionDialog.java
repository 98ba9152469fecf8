/*
 * show lays out four piece images from the piece atlas in the chosen colour. Once the opening has
 * finished, a tap passes the piece's index to choose, which closes the dialog and reports the
 * index. Any other close goes through the same path with index 0.
 */
package com.jalnolia.chess.dialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.jalnolia.chess.core.AppHolder;
import com.jalnolia.chess.util.listeners.TapListener;

/**
 * Asks which piece a pawn becomes: 0 queen, 1 rook, 2 bishop, 3 knight. Closing it otherwise
 * takes the queen.
 */
public class PromotionDialog extends Dialog {
    public interface Listener {
        void onPieceChosen(int chosen);
    }

    private Listener pieceListener;

    public PromotionDialog() {
        addText("PROMOTE TO", HEIGHT - 70, 2.2f);
    }

    public void show(Listener listener, boolean black) {
        pieceListener = listener;
        // The array order is the index the listener receives; "Q" with black, for example, loads
        // the region Q_black_2d.
        String[] codes = {"Q", "R", "B", "N"};
        for (int i = 0; i < codes.length; i++) {
            final int chosen = i;
            Image piece = new Image(AppHolder.assets.pieceAtlas.findRegion(codes[i] + (black ? "_black" : "_white") + "_2d"));
            piece.setName(codes[i]);
            piece.setScale(1.6f);
            piece.setOrigin(Align.center);
            // The pieces are centred 130 apart about the middle: offsets -195, -65, 65 and 195 for
            // i from 0 to 3.
            piece.setPosition(WIDTH / 2 + (i - 1.5f) * 130, HEIGHT / 2 - 30, Align.center);
            piece.addListener(new TapListener() {
                @Override
                public void tapped(InputEvent event, float x, float y) {
                    if (!locked) {
                        choose(chosen);
                    }
                }
            });
            panel.addActor(piece);
        }
    }

    private void choose(int chosen) {
        // The listener is cleared before it is called, so any further choose reports nothing.
        Listener listener = pieceListener;
        pieceListener = null;
        // super.close skips the override below, which would call choose again.
        super.close();
        if (listener != null) {
            listener.onPieceChosen(chosen);
        }
    }

    @Override
    public void close() {
        // The back key or any other close picks the queen, index 0.
        choose(0);
    }
}
