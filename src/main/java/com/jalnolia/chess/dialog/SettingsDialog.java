/*
 * Four toggle buttons each flip one setting, either in GameConfig or through GameManager. changed
 * then saves the config, rewrites every label from the current values and has the screen lay
 * itself out again. Labels are read from GameConfig, so they show the stored values when the
 * dialog opens. OK only closes the dialog, because each tap has already taken effect.
 */
package com.jalnolia.chess.dialog;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.jalnolia.chess.core.GameConfig;
import com.jalnolia.chess.core.GameManager;

/**
 * Sound, 2D/3D board, the player's side and two players. Each change is stored and the screen
 * lays itself out again; the side is taken when a level starts, two players at the next game.
 */
public class SettingsDialog extends Dialog {
    private final TextButton sound;
    private final TextButton board;
    private final TextButton side;
    private final TextButton players;

    public SettingsDialog() {
        addText("SETTINGS", HEIGHT - 45, 2.2f);
        sound = addButton("", WIDTH / 2 - 150, HEIGHT - 140, new Runnable() {
            @Override
            public void run() {
                GameConfig.sound = !GameConfig.sound;
                GameManager.getInstance().setSound(GameConfig.sound);
                changed();
            }
        });
        board = addButton("", WIDTH / 2 + 150, HEIGHT - 140, new Runnable() {
            @Override
            public void run() {
                // board toggles between 0 (3D) and 1 (2D); 1 minus the value keeps it in that pair
                // only if it starts there.
                GameConfig.board = 1 - GameConfig.board;
                GameManager.getInstance().onResize();
                changed();
            }
        });
        side = addButton("", WIDTH / 2 - 150, HEIGHT - 240, new Runnable() {
            @Override
            public void run() {
                // side is only stored here; showValues reads 0 as white.
                GameConfig.side = 1 - GameConfig.side;
                changed();
            }
        });
        players = addButton("", WIDTH / 2 + 150, HEIGHT - 240, new Runnable() {
            @Override
            public void run() {
                // showValues reads the label back from GameConfig.flipped, so the label shows the
                // new value only if setFlipped stores it there.
                GameManager.getInstance().setFlipped(!GameConfig.flipped);
                changed();
            }
        });
        addButton("OK", WIDTH / 2, 60, new Runnable() {
            @Override
            public void run() {
                close();
            }
        });
        // Widens the four toggles from 170 to 270. Since setPosition placed them by centre, moving
        // x left by 50 keeps each one centred: 85 + 50 = 135, half of 270.
        for (TextButton button : new TextButton[]{sound, board, side, players}) {
            button.setWidth(270);
            button.setX(button.getX() - 50);
        }
        showValues();
    }

    private void showValues() {
        sound.setText(GameConfig.sound ? "SOUND: ON" : "SOUND: OFF");
        board.setText(GameConfig.board == 0 ? "BOARD: 3D" : "BOARD: 2D");
        side.setText(GameConfig.side == 0 ? "PLAY WHITE" : "PLAY BLACK");
        players.setText(GameConfig.flipped ? "2 PLAYERS: ON" : "2 PLAYERS: OFF");
    }

    private void changed() {
        GameConfig.save();
        showValues();
        // screen is set by open, so changed must not run before the dialog has been opened.
        screen.refresh();
    }
}
