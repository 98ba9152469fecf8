/*
 * Runs one chess game on screen: it builds the scene2d UI, loads or creates a GameState, and
 * starts a background thread that creates the GameController, replays any saved moves and waits
 * for the screen state to reach start before posting the first turn message. As the controller's
 * GuiInterface it receives positions, animated moves, hints, promotion requests and end states,
 * and many of these callbacks only log. A capturedPieces stack of piece types decides which slots
 * of a 2D or 3D board scene show pieces, and it is trimmed when the board's piece count changes.
 * setStatus ends the game, locks input, clears the save and shows a result dialog that can
 * restart, reopen the game, start anew or leave.
 */
package com.dorvolio.app;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntArray;
import com.jalnolia.chess.audio.SoundPlayer;
import com.jalnolia.chess.board.GameBoard;
import com.jalnolia.chess.board.HintButton;
import com.jalnolia.chess.board.IconButton;
import com.jalnolia.chess.board.LevelButton;
import com.jalnolia.chess.core.AppHolder;
import com.jalnolia.chess.core.GameConfig;
import com.jalnolia.chess.core.GameManager;
import com.jalnolia.chess.core.GameState;
import com.jalnolia.chess.data.Achievements;
import com.jalnolia.chess.data.GameData;
import com.jalnolia.chess.data.ProgressTracker;
import com.jalnolia.chess.data.SaveStore;
import com.jalnolia.chess.dialog.DefeatScreen;
import com.jalnolia.chess.dialog.Dialog;
import com.jalnolia.chess.dialog.DrawScreen;
import com.jalnolia.chess.dialog.EngineWinScreen;
import com.jalnolia.chess.dialog.MessageDialog;
import com.jalnolia.chess.dialog.PromotionDialog;
import com.jalnolia.chess.dialog.ResultListener;
import com.jalnolia.chess.dialog.ResultScreen;
import com.jalnolia.chess.dialog.SaveDialog;
import com.jalnolia.chess.dialog.TransitionListener;
import com.jalnolia.chess.dialog.WinScreen;
import com.jalnolia.chess.menu.BaseScreen;
import com.jalnolia.chess.menu.MenuScreen;
import com.jalnolia.chess.util.Logger;
import com.jalnolia.chess.util.Overlay;
import com.jalnolia.chess.util.Tracker;
import com.jalnolia.chess.util.listeners.TapListener;

import java.util.ArrayList;

import org.chessengine.GameMode;
import org.chessengine.GuiInterface;
import org.chessengine.chess.Game;
import org.chessengine.chess.GameController;
import org.chessengine.chess.Move;
import org.chessengine.chess.Piece;
import org.chessengine.chess.Position;
import org.chessengine.chess.TimeControl;
import org.chessengine.material.MaterialDiff;

/**
 * Fields are written from two threads: runGameLoop, on the thread from startEngineThread, sets
 * gameController, capturedPieces and searching, and posts its UI work to the render thread with
 * Gdx.app.postRunnable.
 */
public class GameScreen extends BaseScreen implements GuiInterface {

	/**
	 * Interactive board; it reports pieces, messages and position changes back through the
	 * listener set in buildUi.
	 */
	GameBoard boardView;
	GameController gameController;
	TimeControl timeControl;
	GameMode engineMode;

	/**
	 * Shared with settings through setState; clearGame detaches it from settings but this field
	 * keeps the reference, which undoMove hands back.
	 */
	GameState gameState;
	GameState.Listener engineListener = new GameState.Listener();

	Label moveInfoLabel;
	/**
	 * Board scene holding the piece slots, named "3D" or "2D" by loadBoardActor; layoutBoard
	 * compares that name with GameConfig.renderMode to decide whether to rebuild it.
	 */
	Group boardGroup;
	/**
	 * Copied from position.fullMoveCounter in setPosition; onBackPressed skips the save prompt
	 * while it is below 4.
	 */
	int moveNumber;
	GuiInterface.GameStatus gameResult;
	String resultMessage;
	/**
	 * Result dialog class picked by setStatus; null means there is no result to show, and
	 * showGameResult then returns at once.
	 */
	Class nextScreen;
	/**
	 * Only the draw cases set this, and only DrawScreen receives it.
	 */
	String ruleText = null;
	/**
	 * Set after a saved game is replayed so showTurnMessage shows nothing; restartGame clears it.
	 */
	private boolean searching;
	/**
	 * Becomes true on the render thread only after runGameLoop finishes; back, retry, undo and the
	 * hint's controller checks depend on it.
	 */
	boolean engineReady;
	private boolean gameEnded;

	/**
	 * Set when a game ends; the undo button clears it before undoing a move.
	 */
	private boolean interactionLocked = false;
	/**
	 * Piece types in the order they were added; updateCapturedPiece counts entries of one color to
	 * pick a slot, so the order decides placement.
	 */
	private IntArray capturedPieces = new IntArray();
	/**
	 * Once true it is never cleared, and every board method returns early from then on.
	 */
	private boolean boardDisposed = false;
	/**
	 * True from a successful requestHint until cancelHint runs on setHint or setAnimMove.
	 */
	private boolean hintPending;
	/**
	 * Stops a second result dialog while one is queued or shown; the dialog's TransitionListener
	 * clears it.
	 */
	private boolean resultShowing;

	/**
	 * Tap counters for the level and move labels; buildUi's listeners update them.
	 */
	int levelTapCount = 0;
	int moveTapCount = 0;
	GameManager settings = GameManager.getInstance();
	/**
	 * Stored by setRemainingTime; no shown code reads them.
	 */
	int thinkingTime;
	int remainingTime;

	/**
	 * Reset
	 */
	private void restartGame() {
		// Resets the UI and input state, wipes the saved game so loadSavedGame makes a fresh
		// GameState, then picks the engine mode, builds a new time control, starts a new game and
		// calls startGame through showTurnMessage.
		capturedPieces.clear();
		layoutBoard();
		// searching is cleared here so the turn message can appear for the new game.
		interactionLocked = searching = false;
		get("control_layer").setVisible(false);
		get("btn_undo").setTouchable(Touchable.enabled);
		get("btn_undo").getActions().clear();
		get("btn_undo").setScale(1);
		get("btn_hint").setTouchable(Touchable.enabled);
		boardView.reset();
		clearGame();
		gameEnded = false;
		moveNumber = 0;
		gameResult = null;
		// Passes the current level back through the setter unchanged.
		settings.setLevel(settings.getLevel());

		// clearGame has just set the state in settings to null, so this always creates a new
		// GameState and reports Tracker.newGame.
		loadSavedGame();

		chooseEngine();
		boardView.refresh();

		// resetTimeControl must come before applyEngineSettings, because newGame receives the
		// timeControl object that this call replaces.
		resetTimeControl();
		applyEngineSettings();

		showTurnMessage();
	}

	/**
	 * Show turn message
	 */
	private void showTurnMessage() {
		// startGame runs on every call; the message is shown only for level 13 when no replay has
		// set searching, with side 0 giving the White text.
		gameController.startGame();
		if (!searching) {
			if (settings.getLevel() == 13) {
				if (settings.getSide() == 0) {
					showMessage("White to move!");
				} else {
					showMessage("Black to move!");
				}
			}
		}
	}

	/**
	 * Apply engine mode and time control
	 */
	private void applyEngineSettings() {
		// newGame runs first; at level 13 the position is then replaced by the FEN from
		// settings.getBoard(), and any exception is swallowed, leaving the newGame position.
		gameController.newGame(engineMode, timeControl);
		if (settings.getLevel() == 13) {
			try {
				gameController.setFen(settings.getBoard().getFen());
				// The unlock and Tracker.sessionStart happen only the first time, while
				// Achievements.isUnlocked() is still false.
				if (!Achievements.isUnlocked()) {
					Achievements.setUnlocked(true);
					Tracker.sessionStart();
				}
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Time for engine to think
	 */
	private void resetTimeControl() {
		// A new object on each call; nothing reaches the controller until applyEngineSettings
		// passes it to newGame.
		timeControl = new TimeControl();
		timeControl.setTimeControl(AppHolder.assets.timeControls.get(settings.getLevel(), 30000), 60, 0);
		// The logged lookup omits the 30000 second argument used above.
		Logger.log("TimeControl", String.valueOf(AppHolder.assets.timeControls.get(settings.getLevel())));
	}

	/**
	 * Starts the engine, restores a saved game and waits until the screen has started
	 */
	private void runGameLoop() {
		// Runs on the engine thread, so gameController stays null on the render thread until this
		// line; switchTo, onPause, onResume and the hint touchDown all meet that case.
		gameController = new GameController(this);
		gameController.setEngineOrGame("", AppHolder.assets.levels.get(GameManager.getInstance().getLevel()));

		boardView.setController(gameController);
		resetTimeControl();

		// The new game is set up before the replay below, so saved moves are applied on top of it.
		applyEngineSettings();
		// A saved move list is replayed. capturedPieces is filled and reversed between the two
		// identical calls, and searching is set so showTurnMessage stays silent. refreshPieces is
		// posted because this runs off the render thread. Exceptions are only printed.
		if (gameState.getMoves() != null) {
			try {
				gameController.setEngineOrGame(gameState.getMoves(), 4);
				capturedPieces.addAll(gameController.getCaptures().getPieces());
				capturedPieces.reverse();
				gameController.setEngineOrGame(gameState.getMoves(), 4);
				searching = true;
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						refreshPieces();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Pushes the current position to the GuiInterface callbacks, such as setPosition.
		gameController.updateGui();
		// Polls every 100 ms until BaseScreen's state reaches State.start; interruptions are
		// printed and the loop keeps waiting.
		while (state != State.start) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Posted so showTurnMessage and engineReady run on the render thread, after the wait
		// above.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				showTurnMessage();
				engineReady = true;
			}
		});
	}

	/**
	 * Choose engine vs human mode
	 */
	private void chooseEngine() {
		// Flipped takes precedence over side; the three numbers are passed to GameMode as they
		// stand.
		if (settings.isFlipped()) {
			engineMode = new GameMode(3);
		} else if (settings.getSide() == 0) {
			engineMode = new GameMode(1);
		} else {
			engineMode = new GameMode(2);
		}
	}

	/**
	 * Resume play after a finished game
	 */
	private void undoMove() {
		// This reopens a finished game. It clears the end state and hands gameState back to
		// settings, since clearGame had set it to null. It then pulses the undo button until its
		// next touchDown clears the action and scale.
		gameEnded = false;
		boardView.clearSelection();
		nextScreen = null;
		resultMessage = null;
		ResultScreen.visible = false;
		get("btn_undo").setTouchable(Touchable.enabled);
		get("btn_hint").setTouchable(Touchable.enabled);
		settings.setState(gameState);

		get("control_layer").setVisible(false);
		get("btn_undo").addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.15f, 1.15f, .2f),
				Actions.scaleTo(1f, 1f, .2f))));
		// The reopened game is reported to Tracker as a level start.
		Tracker.levelStart(settings.getLevel());
	}

	/**
	 * Back
	 */
	private void onBackPressed() {
		// Leaves at once, discarding the save, when under 4 moves, after the end, before the
		// engine is ready or while input is locked. A busy board ignores back; otherwise a dialog
		// asks whether to save.
		if (moveNumber < 4 || gameEnded || !engineReady || interactionLocked) {
			clearGame();
			switchTo(MenuScreen.class);
		} else if (boardView.isBusy()) {
			return;
		} else {
			SaveDialog dialog = getDialog(SaveDialog.class);
			dialog.setMessage("Do you want to save the progress?");
			dialog.setConfirmText("SAVE");
			dialog.setIcon("icon_save");
			dialog.setCallback(new SaveDialog.Callback() {
				@Override
				public void onYes() {
					// Both answers notify the host and go to the menu; only the save path keeps
					// the game.
					saveGame();
					ChessGame.host.onGameLeft();
					switchTo(MenuScreen.class);
				}

				@Override
				public void onNo() {
					clearGame();
					ChessGame.host.onGameLeft();
					switchTo(MenuScreen.class);
				}
			});
		}
	}

	/**
	 * Save game progress
	 */
	private void saveGame() {
		// Stamps lastSaved, copies the controller's move string into gameState and writes it;
		// restarting from that string is what runGameLoop's replay does.
		engineListener.lastSaved = System.currentTimeMillis();
		gameState.setMoves(gameController.getGameString());
		SaveStore.save(gameState);
	}

	/**
	 * Clear saved game
	 */
	private void clearGame() {
		// Removes the stored game for the current level and the ProgressTracker record, and
		// detaches the state from settings.
		SaveStore.remove(GameManager.getInstance().getLevel());
		ProgressTracker.save(null);
		settings.setState(null);
	}

	/**
	 * Retry game
	 */
	private void onRetry() {
		// Ignored while the board is busy or before the engine is ready; Yes restarts on this
		// screen and No does nothing.
		if (boardView.isBusy() || !engineReady) {
			return;
		}

		getDialog(SaveDialog.class).setCallback(new SaveDialog.Callback() {
			@Override
			public void onYes() {
				ChessGame.host.onGameLeft();
				restartGame();
			}

			@Override
			public void onNo() {

			}
		});
	}

	/**
	 * Refresh board
	 */
	private void layoutBoard() {
		if (boardDisposed) {
			return;
		}
		// Rebuilds when there is no group yet, when it is "3D" and renderMode is 1, or when it is
		// "2D" and renderMode is 0.
		if (boardGroup == null || (boardGroup.getName().equals("3D") && GameConfig.renderMode == 1)
				|| (boardGroup.getName().equals("2D") && GameConfig.renderMode == 0)) {
			// A rebuilt group takes the old group's z index; the first one gets Integer.MAX_VALUE,
			// which scene2d clamps so the group ends up last among root's children.
			int zIndex = Integer.MAX_VALUE;
			if (boardGroup != null) {
				zIndex = boardGroup.getZIndex();
				boardGroup.remove();
			}
			loadBoardActor();
			boardGroup.setZIndex(zIndex);
			// Every slot starts hidden; refreshPieces shows the ones in use.
			for (int i = 0; i < boardGroup.getChildren().size; i++) {
				boardGroup.getChildren().get(i).setVisible(false);
			}
		}

		// Only the 2D scene in renderMode 0 while flipped is turned 90 degrees about its center;
		// all other cases reset rotation to 0.
		if (GameConfig.renderMode == 0 && settings.isFlipped()) {
			boardGroup.setOrigin(Align.center);
			boardGroup.setRotation(90);
		} else {
			boardGroup.setRotation(0);
		}
		boardGroup.setPosition(GameConfig.screenWidth / 2f, GameConfig.screenHeight / 2f, Align.center);

		// Redraws the stack onto the slots, which were hidden or freshly built above.
		refreshPieces();
	}

	/**
	 * Redraw all pieces
	 */
	synchronized private void refreshPieces() {
		// Declared synchronized; it is reached from layoutBoard and from the runnable posted by
		// runGameLoop.
		if (boardDisposed) {
			return;
		}
		for (int i = 0; i < boardGroup.getChildren().size; i++) {
			boardGroup.getChildren().get(i).setVisible(false);
		}
		// The copy is re-added one entry at a time because updateCapturedPiece counts the current
		// stack to pick each slot and returns early on an empty stack.
		IntArray pieces = new IntArray(capturedPieces);
		capturedPieces.clear();
		for (int i = 0; i < pieces.size; i++) {
			capturedPieces.add(pieces.get(i));
			updateCapturedPiece(pieces.get(i));
		}
	}

	/**
	 * 3D or 2D board
	 */
	private void loadBoardActor() {
		if (boardDisposed) {
			return;
		}

		// The 3D scene is used only in renderMode 0 without flip; every other case gets the 2D
		// scene.
		if (GameConfig.renderMode == 0 && !settings.isFlipped()) {
			boardGroup = ChessGame.loadScene("ui/objects/board_3d.json");
			boardGroup.setName("3D");
		} else {
			boardGroup = ChessGame.loadScene("ui/objects/board_2d.json");
			boardGroup.setName("2D");
		}
		root.addActor(boardGroup);
		// The scene is added with input off, so it takes no touches.
		boardGroup.setTouchable(Touchable.disabled);
	}

	/**
	 * Cancel Hint
	 */
	private void cancelHint() {
		// Clears the pending flag and the button's hint display only when a hint was actually
		// pending.
		if (hintPending) {
			hintPending = false;
			((HintButton) get("btn_hint")).clearHint();
		}
	}

	/**
	 * Game End
	 */
	private void showGameResult(float delay) {
		// Needs a nextScreen from setStatus and no other result already queued or shown.
		if (nextScreen == null) {
			return;
		}
		if (resultShowing) {
			return;
		}

		resultShowing = true;
		for (Dialog dialog : dialogs) {
			if (dialog instanceof ResultScreen) {
				return;
			}
		}

		get("control_layer").setVisible(false);
		// Flipped games turn win and defeat into a MessageDialog showing resultMessage. Example: a
		// flipped level 13 defeat becomes MessageDialog here, so the EngineWinScreen swap below no
		// longer matches.
		if (settings.isFlipped()) {
			if (nextScreen == WinScreen.class || nextScreen == DefeatScreen.class) {
				nextScreen = MessageDialog.class;
			}
		}
		if (settings.getLevel() == 13 && nextScreen == DefeatScreen.class) {
			nextScreen = EngineWinScreen.class;
		}
		// The dialog opens after the delay: 1.5 seconds from setStatus and 0 when the control
		// layer is tapped.
		root.addAction(Actions.sequence(Actions.delay(delay), Actions.run(new Runnable() {
			@Override
			public void run() {
				ResultScreen dialog = (ResultScreen) showDialog(nextScreen, new TransitionListener() {
					@Override
					public void onFinished() {
						super.onFinished();
						// Once the dialog closes on an ended game, the control layer is shown
						// again, so tapping it reopens the result through its touchUp listener.
						resultShowing = false;
						if (gameEnded) {
							get("control_layer").setVisible(true);
						}
					}
				});
				if (dialog instanceof MessageDialog) {
					dialog.setText(resultMessage);
				}
				dialog.setListener(new ResultListener() {
					@Override
					public void onRestart() {
						restartGame();
					}

					@Override
					public void onUndo(boolean gotoMenu) {
						// gotoMenu is not read; undo always reopens the game through undoMove.
						undoMove();
					}

					@Override
					public void onNewGame() {
						// The manager is reset and a new GameScreen is opened.
						GameManager.getInstance().reset();
						switchTo(GameScreen.class);
					}

					@Override
					public void onMenu() {
						switchTo(MenuScreen.class);
					}
				});
				if (dialog instanceof DrawScreen) {
					dialog.setText(resultMessage);
					((DrawScreen) dialog).setRuleText(ruleText);
				}
				// setStatus sets this static flag to true and it goes back to false once the
				// dialog is opened.
				ResultScreen.visible = false;
			}
		})));
	}

	/**
	 * Refresh one piece
	 */
	private void updateCapturedPiece(int pieceType) {
		// Callers add pieceType to the stack first, so an empty stack means nothing to draw.
		if (boardDisposed || boardGroup == null || capturedPieces.size == 0) {
			return;
		}
		String pieceName;
		boolean white;
		if (Piece.isWhite(pieceType)) {
			pieceName = "white";
			white = true;
		} else {
			pieceName = "black";
			white = false;
		}

		// index starts at -1 and counts stack entries that give the same Piece.isWhite result as
		// pieceType, including pieceType itself, which the callers add first. Example: four matching
		// entries give index 3, so the slot is "apiece_3" or "piece_3".
		int index = -1;
		for (int i = 0; i < capturedPieces.size; i++) {
			if (Piece.isWhite(capturedPieces.get(i)) && white) {
				index++;
			}
			if (!Piece.isWhite(capturedPieces.get(i)) && !white) {
				index++;
			}
		}
		// The "apiece_" slot is used for white with side 0 and for black with any other side; the
		// "piece_" slot for the other two cases.
		Image piece = null;
		if (white) {
			if (settings.getSide() == 0) {
				piece = boardGroup.findActor("apiece_" + index);
			} else {
				piece = boardGroup.findActor("piece_" + index);
			}
		} else {
			if (settings.getSide() == 0) {
				piece = boardGroup.findActor("piece_" + index);
			} else {
				piece = boardGroup.findActor("apiece_" + index);
			}
		}

		// When the scene has no actor by that name, the board scene is removed and boardDisposed
		// stays true.
		if (piece == null) {
			removeBoard();
			return;
		}

		// The center is read before setSize so the resized image can be placed back on the same
		// center.
		float centerX = piece.getX(Align.center);
		float centerY = piece.getY(Align.center);
		// Sprite names join the upper-cased letter, the color and a suffix, so a letter X on black
		// in 2D gives "X_black_2d".
		char pieceChar = Character.toUpperCase(Piece.LETTERS[pieceType]);
		TextureRegion region;
		// 3D sprites need renderMode other than 1 and no flip.
		if (GameConfig.renderMode != 1 && !settings.isFlipped()) {
			region = AppHolder.assets.pieceAtlas.createSprite(pieceChar + "_" + pieceName + "_3d");
		} else {
			region = AppHolder.assets.pieceAtlas.createSprite(pieceChar + "_" + pieceName + "_2d");
		}
		piece.setDrawable(new TextureRegionDrawable(region));
		piece.setSize(region.getRegionWidth(), region.getRegionHeight());
		piece.setVisible(true);
		piece.setX(centerX, Align.center);
		// Only flipped boards recenter Y and rotate; each color gets -90 or 90 degrees depending
		// on side, the opposite sign for the other color.
		if (settings.isFlipped()) {
			piece.setOrigin(Align.center);
			piece.setY(centerY, Align.center);
			if (white) {
				if (settings.getSide() == 0) {
					piece.setRotation(-90);
				} else {
					piece.setRotation(90);
				}
			} else {
				if (settings.getSide() == 0) {
					piece.setRotation(90);
				} else {
					piece.setRotation(-90);
				}
			}
		}
	}

	private void loadSavedGame() {
		// Reuses the state held by settings; only a missing one creates a new GameState and
		// reports Tracker.newGame, plus Tracker.boardReset when flipped.
		gameState = settings.getState();
		if (gameState == null) {
			gameState = new GameState();
			Tracker.newGame(settings.getLevel());
			if (settings.isFlipped()) {
				Tracker.boardReset();
			}
		}
		// Level and side are rewritten from GameManager every time, even on a reused state.
		gameState.setLevel(GameManager.getInstance().getLevel());
		gameState.setSide(GameManager.getInstance().getSide());
		settings.setState(gameState);
		gameState.setListener(engineListener);
	}

	private void startEngineThread() {
		// chooseEngine runs on the calling thread before the thread starts, since runGameLoop
		// passes engineMode to newGame.
		chooseEngine();
		new Thread(new Runnable() {
			@Override
			public void run() {
				runGameLoop();
			}
		}).start();
	}

	private void buildUi() {
		NinePatch bgPatch = new NinePatch(AppHolder.assets.uiAtlas.findRegion("white"), 2, 2, 2, 2);
		Image bgImage = new Image(bgPatch);
		bgImage.setColor(0.1176470588f, 0.1176470588f, 0.1176470588f, 1);
		bgImage.setName("bg");
		bgImage.setFillParent(true);
		root.addActor(bgImage);

		// Added after the background, so the board draws above it.
		boardView = new GameBoard();
		root.addActor(boardView);

		// Tapping the level info 13 times and then the move info 14 times ends the game as a black mate
		Group level = ChessGame.loadScene("ui/objects/text_label.json");
		level.setName("level_info");
		level.setTouchable(Touchable.enabled);
		level.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// A level-label tap restarts the move-label count.
				if (moveTapCount != 0) {
					moveTapCount = 0;
				}
				levelTapCount++;
				return super.touchDown(event, x, y, pointer, button);
			}
		});
		Label levelLabel = level.findActor("text");
		root.addActor(level);
		levelLabel.setText(LevelButton.titles[GameManager.getInstance().getLevel()]);

		Group moveInfo = ChessGame.loadScene("ui/objects/text_label.json");
		moveInfo.setName("move_info");
		moveInfo.setTouchable(Touchable.enabled);
		moveInfo.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Move taps count only while levelTapCount is exactly 13; any other value resets
				// levelTapCount to 0.
				if (levelTapCount == 13) {
					moveTapCount++;
					if (moveTapCount == 14) {
						Actor actor = get("move_info");
						if (actor != null) {
							actor.getActions().clear();
							// The end is scheduled 3 seconds after the 14th tap and runs only if
							// the count is still 14; a 15th tap in that time makes it 15 and
							// nothing happens.
							actor.addAction(Actions.sequence(Actions.delay(3), Actions.run(new Runnable() {
								@Override
								public void run() {
									if (moveTapCount == 14) {
										endWithBlackMate();
									}
								}
							})));
						}
					}
				} else {
					levelTapCount = 0;
				}
				return super.touchDown(event, x, y, pointer, button);
			}
		});
		moveInfoLabel = moveInfo.findActor("text");
		root.addActor(moveInfo);

		// Hidden until a game ends; a tap on it then reopens the result at once.
		Actor controlLayer = Overlay.create(0);
		controlLayer.setName("control_layer");
		root.addActor(controlLayer);
		controlLayer.setVisible(false);

		controlLayer.addListener(new ClickListener() {
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);
				if (gameEnded) {
					showGameResult(0);
				}
			}
		});

		createButtons();

		boardView.setListener(new GameBoard.Listener() {

			@Override
			public void onPieceAdded(final int pieceType, final int pieceCount) {
				if (boardDisposed) {
					return;
				}

				// The stack plus pieceCount must total 32. Example: 3 entries plus 29 passes,
				// while 4 plus 29 removes the board, after which updateCapturedPiece returns
				// early.
				capturedPieces.add(pieceType);
				if (capturedPieces.size + pieceCount != 32) {
					removeBoard();
				}

				updateCapturedPiece(pieceType);
			}

			@Override
			public void onMessage(String message) {
				showMessage(message);
			}

			@Override
			public void onPositionChanged(Position position) {
				// The move number comes from the last setPosition call.
				moveInfoLabel.setText(moveNumber + "." + (position.whiteMove ? "White's Move" : "Black's Move"));
				int pieceCount = position.nPieces();
				boolean change = false;
				// Pops the newest entries until stack plus board pieces is at most 32. Example: 5
				// entries and 28 pieces give 33, so one entry is popped and the board is laid out
				// again.
				while (capturedPieces.size + pieceCount > 32) {
					capturedPieces.pop();
					change = true;
				}

				if (change) {
					layoutBoard();
				}
			}

			@Override
			public void onPiecesRemoved(int whiteRemoved, int blackRemoved) {
				if (boardDisposed) {
					return;
				}

				// Only blackRemoved is used. Example: 30 entries leave 2; with blackRemoved 4, two
				// entries are popped, leaving 28.
				int countToRemove = blackRemoved;
				int myNumPieces = 32 - capturedPieces.size;
				while (myNumPieces < countToRemove) {
					capturedPieces.pop();
					myNumPieces++;
				}
				layoutBoard();
			}
		});

		layoutBoard();
	}

	/**
	 * Removes the piece board for good
	 */
	private void removeBoard() {
		// Permanent: every board method checks boardDisposed and no code sets it back.
		boardDisposed = true;
		boardGroup.remove();
	}

	private void endWithBlackMate() {
		// Only state is filled in; the result then takes the same path as one reported by the
		// controller.
		GuiInterface.GameStatus result = new GuiInterface.GameStatus();
		result.state = Game.GameState.BLACK_MATE;
		setStatus(result);
	}

	@Override
	public void onShow() {
		super.onShow();
		// Input goes to this screen's root once it is shown.
		GameData.setActive(1);
		ChessGame.addInputProcessor(root);
		// The status moves from OPEN to PLAYED once, and levelWon is tracked only on that change.
		if (GameData.getStatus(settings.getLevel()) == GameData.OPEN) {
			GameData.setStatus(settings.getLevel(), GameData.PLAYED);
			Tracker.levelWon(settings.getLevel());
		}
	}

	public GameScreen(ChessGame game) {
		// The UI and gameState must exist before the engine thread starts, since runGameLoop uses
		// boardView and gameState.
		super(game);
		buildUi();
		loadSavedGame();
		startEngineThread();
	}

	@Override
	public void setSelection(int i) {
		Logger.log("ChessHandler", "GUIInterface: setSelection() " + i);
	}

	@Override
	public void setRemainingTime(int remaining, int thinkingTime, int advanceTime) {
		Logger.log("ChessHandler", "GUIInterface: setRemainingTime() " + remaining + "  " + thinkingTime);
		// Only stored; nothing else here reads them.
		this.thinkingTime = thinkingTime;
		this.remainingTime = remaining;
	}

	@Override
	public void switchTo(Class screen) {
		super.switchTo(screen);
		// The engine thread may not have made the controller yet.
		if (gameController != null) {
			gameController.shutdownEngine();
		}
	}

	@Override
	public void runOnUIThread(Runnable runnable) {
		// Controller callbacks passed here run later on the render thread.
		Logger.log("ChessHandler", "GUIInterface: runOnUIThread()");

		Gdx.app.postRunnable(runnable);
	}

	@Override
	public void reportEngineName(String engineName) {
		Logger.log("ChessHandler", "GUIInterface: reportEngineName() " + engineName);
	}

	@Override
	public void setStatus(GuiInterface.GameStatus result) {
		// gameResult is stored even when ignored; a null result or an already ended game stops
		// here, and states with no case leave gameEnded false.
		gameResult = result;
		if (gameResult == null || gameEnded) {
			return;
		}
		switch (gameResult.state) {
			case DRAW_50:
				gameEnded = true;
				nextScreen = DrawScreen.class;
				resultMessage = "Draw by 50 move rule.";
				ruleText = "Chess rule: If in the previous 50 moves by each side, no pawn has moved and no capture has been made, either player can claim a draw.";
				break;
			case DRAW_REP:
				gameEnded = true;
				nextScreen = DrawScreen.class;
				resultMessage = "Draw by 3-fold repetition.";
				ruleText = "Chess rule: If the same position occurs three times, this is threefold repetition and either player can claim a draw.";
				break;
			case DRAW_AGREE:
				gameEnded = true;
				nextScreen = DrawScreen.class;
				resultMessage = "Draw by agreement.";
				ruleText = "Chess rule: Draw by agreement.";
				break;
			case DRAW_NO_MATE:
				gameEnded = true;
				nextScreen = DrawScreen.class;
				resultMessage = "Draw by impossibility of checkmate.";
				ruleText = "Chess rule: If a position arises in which neither player could possibly give checkmate by a series of legal moves, the game is a draw.";
				break;
			case BLACK_STALEMATE:
				gameEnded = true;
				nextScreen = DrawScreen.class;
				resultMessage = "Black is stalemated.";
				ruleText = "Chess rule: If the player on turn has no legal move but is not in check, this is stalemate and the game is a draw.";
				break;
			case WHITE_STALEMATE:
				gameEnded = true;
				nextScreen = DrawScreen.class;
				resultMessage = "White is stalemated.";
				ruleText = "Chess rule: If the player on turn has no legal move but is not in check, this is stalemate and the game is a draw.";
				break;
			case WHITE_MATE:
				gameEnded = true;
				// A white mate is a win only for side 1, and a black mate only for side 0; any
				// other side gets DefeatScreen.
				nextScreen = GameManager.getInstance().getSide() == 1 ? WinScreen.class : DefeatScreen.class;
				resultMessage = "BLACK WIN !";
				break;
			case BLACK_MATE:
				gameEnded = true;
				nextScreen = GameManager.getInstance().getSide() == 0 ? WinScreen.class : DefeatScreen.class;
				resultMessage = "WHITE WIN !";
				break;
		}

		if (gameEnded) {
			// On any end, input locks, the result opens after 1.5 seconds, both buttons are
			// disabled and the saved game is cleared.
			interactionLocked = true;
			boardView.lockInput();
			ResultScreen.visible = true;
			showGameResult(1.5f);
			// A defeat stamps lastSaved and records gameState's score as the level status.
			if (nextScreen == DefeatScreen.class) {
				engineListener.lastSaved = System.currentTimeMillis();
				GameData.setStatus(GameManager.getInstance().getLevel(), gameState.getScore());
			}
			get("btn_undo").setTouchable(Touchable.disabled);
			get("btn_hint").setTouchable(Touchable.disabled);
			clearGame();
		}
	}

	@Override
	public void setThinkingInfo(GuiInterface.ThinkingInfo ti) {
		Logger.log("ChessHandler", "GUIInterface: setThinkingInfo() " + ti.depth + " " + ti.nodes + " " + ti.score + " " + ti.bestMove);
	}

	@Override
	public void setHint(Move move) {
		// A null move only clears a pending hint; a real move is shown on the board and reported
		// to Tracker.
		cancelHint();
		if (move != null) {
			boardView.showMove(move);
			Tracker.moveMade(settings.getLevel());
		}
	}

	@Override
	public void setPosition(Position position, String variations, ArrayList<Move> variationList) {
		Logger.log("ChessHandler", "GUIInterface: setPosition() \n" + position);
		// fullMoveCounter feeds moveNumber, which the label and onBackPressed use.
		moveNumber = position.fullMoveCounter;
		boardView.setPosition(position, false);

	}

	@Override
	public void movePlayed(Position pos, Move m, boolean forceAnimation) {
		Logger.log("ChessHandler", "GUIInterface: movePlayed()\n" + pos + "   " + m);
	}

	@Override
	public void updateMaterialDifferenceTitle(MaterialDiff materialDiff) {
		Logger.log("ChessHandler", "GUIInterface: updateMaterialDifferenceTitle()");
	}

	@Override
	public void requestPromotePiece(boolean black) {
		Logger.log("ChessHandler", "GUIInterface: requestPromotePiece()");
		// The chosen value goes straight back to the controller.
		PromotionDialog dialog = getDialog(PromotionDialog.class);
		dialog.show(new PromotionDialog.Listener() {
			@Override
			public void onPieceChosen(int chosen) {
				gameController.reportPromotePiece(chosen);
			}
		}, black);
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// An ended game only marks GameData inactive; otherwise the moves are copied into
			// gameState, progress is saved and the controller paused. Exceptions, such as
			// gameController still being null, are printed.
			if (gameEnded) {
				GameData.setActive(0);
			} else {
				engineListener.lastSaved = System.currentTimeMillis();
				gameState.setMoves(gameController.getGameString());
				ProgressTracker.save(GameManager.getInstance());
				gameController.setPaused(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void reportInvalidMove(Move m) {
		Logger.log("ChessHandler", "GUIInterface: reportInvalilMove() " + m);
	}

	@Override
	public void setAnimMove(Position pos, Move m, boolean forceAnimation) {
		// A new animated move also drops any pending hint.
		boardView.animateMove(pos, m, forceAnimation);
		cancelHint();
		Logger.log("ChessHandler", "GUIInterface: setAniMove() " + m);
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// An exception, such as from a controller not yet created, is printed and resume goes
			// on.
			gameController.setPaused(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void createButtons() {
		IconButton settings = new IconButton("btn_setting");
		root.addActor(settings);
		settings.addListener(new TapListener() {
			@Override
			public void tapped(InputEvent event, float x, float y) {
				super.tapped(event, x, y);
				openSettings();
			}
		});

		final IconButton back = new IconButton("btn_back");
		root.addActor(back);
		back.addListener(new TapListener() {
			@Override
			public void tapped(InputEvent event, float x, float y) {
				super.tapped(event, x, y);
				onBackPressed();
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// The back sound plays only when the touch is accepted.
				boolean result = super.touchDown(event, x, y, pointer, button);
				if (result) {
					SoundPlayer.play("back");
				}
				return result;
			}
		});

		IconButton retry = new IconButton("btn_retry");
		retry.addListener(new TapListener() {
			@Override
			public void tapped(InputEvent event, float x, float y) {
				super.tapped(event, x, y);
				onRetry();
			}
		});
		root.addActor(retry);

		final IconButton undo = new IconButton("btn_undo");
		undo.addListener(new TapListener() {
			@Override
			public void tapped(InputEvent event, float x, float y) {
				super.tapped(event, x, y);
				// Undo does nothing after the end, while the board is busy or before the engine is
				// ready; otherwise it clears interactionLocked before undoing.
				if (gameEnded || boardView.isBusy() || !engineReady) {
					return;
				}
				interactionLocked = false;
				gameController.undoMove();
			}

			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Any touch stops the pulse started by undoMove and resets the scale.
				undo.getActions().clear();
				undo.setScale(1);
				return super.touchDown(event, x, y, pointer, button);
			}
		});
		root.addActor(undo);

		final HintButton hint = new HintButton("btn_hint");
		hint.addListener(new TapListener() {
			@Override
			public void tapped(InputEvent event, float x, float y) {
				// When requestHint returns false nothing is pending and the button shows no hint.
				if (!hintPending && gameController.requestHint()) {
					hintPending = true;
					hint.showHint();
				}
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Refusing touchDown keeps tapped from running. No hint starts while one is
				// pending, input is locked, the board is busy or gameController.humansTurn() returns false.
				// Nor does one start before the engine thread has made the controller.
				if (gameController == null) {
					return false;
				}
				if (hintPending || interactionLocked || boardView.isBusy() || !gameController.humansTurn()) {
					return false;
				}
				return super.touchDown(event, x, y, pointer, button);
			}
		});
		root.addActor(hint);
	}

	@Override
	public void resize() {
		super.resize();

		Actor settings = get("btn_setting");
		Actor back = get("btn_back");
		Actor retry = get("btn_retry");
		Actor undo = get("btn_undo");
		Actor hint = get("btn_hint");

		get("bg").setSize(ChessGame.getViewport().getWorldWidth(), ChessGame.getViewport().getWorldHeight());
		get("bg").setPosition(0, 0);

		// renderMode 0 stacks the buttons down the left edge 130 units apart; otherwise they form
		// a row along the top.
		if (GameConfig.renderMode == 0) {
			back.setPosition(30, GameConfig.screenHeight - 30f, Align.topLeft);
			retry.setPosition(30, GameConfig.screenHeight - 160f, Align.topLeft);
			undo.setPosition(30, GameConfig.screenHeight - 290f, Align.topLeft);
			hint.setPosition(30, GameConfig.screenHeight - 420f, Align.topLeft);
			settings.setPosition(30, GameConfig.screenHeight - 550f, Align.topLeft);
		} else {
			back.setPosition(back.getWidth() / 2 + 30, ChessGame.getViewport().getWorldHeight() - 30, Align.top);
			undo.setPosition(GameConfig.screenWidth / 2f, ChessGame.getViewport().getWorldHeight() - 30, Align.top);
			// Retry sits midway between back and undo, and hint midway between settings and undo,
			// so those three must be placed first.
			retry.setPosition((back.getX(Align.center) + undo.getX(Align.center)) / 2, ChessGame.getViewport().getWorldHeight() - 30, Align.top);

			settings.setPosition(GameConfig.screenWidth - 30f, ChessGame.getViewport().getWorldHeight() - 30, Align.topRight);
			hint.setPosition((settings.getX(Align.center) + undo.getX(Align.center)) / 2, ChessGame.getViewport().getWorldHeight() - 30, Align.top);
		}

		boardView.refresh();

		get("level_info").setPosition(0, 0, Align.bottomLeft);
		get("move_info").setPosition(GameConfig.screenWidth, 0, Align.bottomRight);

		Actor controlLayer = get("control_layer");
		controlLayer.setSize(GameConfig.screenWidth, GameConfig.screenHeight);
		controlLayer.setPosition(0, 0);
		// Re-centers the board scene to the new screen size.
		layoutBoard();
	}

	@Override
	public void moveListUpdated() {
		Logger.log("ChessHandler", "GUIInterface: moveListUpdated()");
	}

	@Override
	public void updateTimeControlTitle() {
		Logger.log("ChessHandler", "GUIInterface: updateTimeControllTitle()");
	}

	@Override
	public boolean whiteBasedScores() {
		Logger.log("ChessHandler", "GUIInterface: whiteBasedScores()");
		// Fixed answers to the controller; each call is logged.
		return false;
	}

	@Override
	public boolean ponderMode() {
		Logger.log("ChessHandler", "GUIInterface: ponderMode()");
		return false;
	}

	@Override
	public String playerName() {
		Logger.log("ChessHandler", "GUIInterface: playerName()");
		return "Player";
	}

	@Override
	public boolean discardVariations() {
		Logger.log("ChessHandler", "GUIInterface: discardVariations()");
		return false;
	}

	@Override
	protected boolean handleBack() {
		// onBackPressed runs only when BaseScreen's handling returns true, and false is always
		// returned.
		if (super.handleBack()) {
			onBackPressed();
		}
		return false;
	}
}
