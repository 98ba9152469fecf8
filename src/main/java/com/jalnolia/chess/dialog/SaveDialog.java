/*
 * Asks a yes-or-no question with YES and NO buttons. Each button closes the dialog and then calls
 * the Callback, which must be set through setCallback before any tap. The message, the YES word
 * and an optional icon can be changed after construction.
 */
package com.jalnolia.chess.dialog;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.jalnolia.chess.core.AppHolder;

/**
 * Asks before the game is left or restarted: confirm or no.
 */
public class SaveDialog extends ConfirmDialog {
    public interface Callback {
        void onYes();

        void onNo();
    }

    private Callback callback;
    /**
     * Kept so that setConfirmText can relabel YES after construction.
     */
    private final TextButton confirm;
    private Image icon;

    public SaveDialog() {
        setMessage("Do you want to restart the game?");
        confirm = addButton("YES", WIDTH / 2 - 110, 70, new Runnable() {
            @Override
            public void run() {
                close();
                callback.onYes();
            }
        });
        addButton("NO", WIDTH / 2 + 110, 70, new Runnable() {
            @Override
            public void run() {
                close();
                callback.onNo();
            }
        });
    }

    public void setConfirmText(String text) {
        confirm.setText(text);
    }

    public void setIcon(String region) {
        // Removes any earlier icon, so a second call replaces the icon instead of stacking
        // another.
        if (icon != null) {
            icon.remove();
        }
        icon = new Image(AppHolder.assets.uiAtlas.findRegion(region));
        // The icon is centred at x 310, 60 below the top of the 400-high panel.
        icon.setPosition(WIDTH / 2, HEIGHT - 60, Align.center);
        panel.addActor(icon);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
