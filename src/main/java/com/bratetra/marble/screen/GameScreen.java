/*
 * Runs one level. loadLevel builds the frog, one RollEngine per track and the board renderer from
 * LevelData. render advances them each frame, sums engine progress into the progress bar, and
 * draws the tracks in layered batches and then the HUD. GAME_STATE decides whether the world
 * updates. When the shared EngineManager reports game over or pass and TextEffects have finished,
 * the matching overlay is shown and drawn on top each frame. The overlays call back through
 * EngineCallback to resume, restart, leave or load the next level.
 */
package com.bratetra.marble.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;
import com.bratetra.marble.GameConfig;
import com.bratetra.marble.MarbleGame;
import com.bratetra.marble.ball.Ball;
import com.bratetra.marble.engine.EngineCallback;
import com.bratetra.marble.engine.EngineManager;
import com.bratetra.marble.engine.RollEngine;
import com.bratetra.marble.engine.Track;
import com.bratetra.marble.event.FrogEventListener;
import com.bratetra.marble.frog.Frog;
import com.bratetra.marble.level.LevelData;
import com.bratetra.marble.render.BoardRenderer;
import com.bratetra.marble.resource.EngineResources;
import com.bratetra.marble.score.ScoreStats;
import com.bratetra.marble.score.TextEffects;
import com.bratetra.marble.tool.AssetLoader;
import com.bratetra.marble.tool.CameraManager;
import com.bratetra.marble.tool.Geometry;
import com.bratetra.marble.tool.ProgressBar;
import com.bratetra.marble.tool.SpriteFont;
import com.bratetra.marble.tool.SpriteLayer;
import com.bratetra.marble.tool.UiWidget;

import java.util.ArrayList;

/**
 * 游戏主界面，包括游戏的主场景。以及游戏暂停、游戏结束的弹层
 */
public class GameScreen implements Screen, EngineCallback {

	/**
	 * Only gaming lets render update the frog, engines and effects. The other three states freeze
	 * the board and draw their overlay over it.
	 */
	private enum GAME_STATE {
		gameover, pause, gaming, pass
	};

	/* 当前游戏状态 */
	private GAME_STATE state = GAME_STATE.gaming;
	/* 按层渲染轨道和青蛙的批处理 */
	private SpriteBatch[] batches = new SpriteBatch[6];
	/* 小球游戏的核心类*/
	private EngineManager engineManager = new EngineManager();

	/**
	 * The level number picks the ball colour count: levels up to 6 get 4 colours, 7 to 15 get 5,
	 * and higher levels get 6. For example, level 10 gets 5. The method replaces the frog, the
	 * engines and the renderer, so it can be called again to switch levels.
	 */
	public void loadLevel(int levelIndex) {
		if (levelIndex <= 6) {
			Ball.colorCount = 4;
		} else if (levelIndex <= 15) {
			Ball.colorCount = 5;
		} else {
			Ball.colorCount = 6;
		}

		level = new LevelData(levelIndex);

		leftScoreFont.setValueAndFlag(level.getLevel(), false);

		// Frees the previous level's frog when loading over an existing level.
		if (frog != null) {
			frog.dispose();
		}
		frog = level.getFrog();
		frog.setCamera(camera);
		frog.loadAssets(resources);
		frog.setEngineManager(engineManager);
		frog.setListener(soundListener);

		// Engines from the previous level are dropped before the new tracks add theirs.
		engineManager.clear();
		ArrayList<Track> list = level.getTracks(levelIndex);
		ballTotal = 0;

		// sceneRenderer is rebuilt here, so its input processor only exists after loadLevel has
		// run.
		sceneRenderer = new BoardRenderer(this, camera, spriteLoader, level.getSceneData());

		// Each track gets its own engine, configured from the level, the track count and the
		// number of ball spacings that fit along the track.
		for (Track track : list) {
			// 创建游戏轨道和对应的引擎类;
			RollEngine engine = new RollEngine(track, frog, soundListener,
					engineResources, engineManager,
					level.getEngineConfig(levelIndex, list.size(), track.getLength() / Ball.SPACING),
					spriteLoader.getSprite("stage", "star2"));
			engine.setCallback(this);

			engineManager.add(engine);
			// The engine totals add up to the progress bar's maximum, and render later sums the
			// current values against it.
			ballTotal += engine.getProgress().getTotal();
			// 将track添加到render中
			sceneRenderer.addTrack(track);
		}

		progressBar.setTotal(ballTotal);

		soundListener.reset();
		ScoreStats.startLevel();
		soundListener.start();

		// Clears sprite layers left over from a previous level.
		SpriteLayer.clearAll();

		frog.animateAim();
	}

	// 游戏通关的弹窗，控制游戏关卡前进等
	private PassScreen passScreen;

	private GameOverScreen gameOverScreen;

	private AssetLoader resources;

	public static BitmapFont finishFont;

	private PauseScreen pauseScreen;

	private Camera camera;

	private int ballTotal = 0;

	private InputMultiplexer inputMultiplexer;

	private AssetLoader spriteLoader;

	private ProgressBar progressBar;

	SpriteFont leftScoreFont, rightScoreFont;

	private SpriteBatch hudBatch;

	private LevelData level;

	private UiWidget pauseButton;

	private int levelDifficulty = 0;
	
	private StarDisplay starDisplay;
	private String levelKey;

	private FrogEventListener soundListener;

	private Frog frog;

	private EngineResources engineResources;

	/**
	 * Order matters here. loadLevel needs the fonts, loaders, progress bar, sound listener and
	 * engine resources created above it. The multiplexer can only take the scene's processor after
	 * loadLevel. setScreens must follow construction, because render and pause use the overlays
	 * and starDisplay.
	 */
	public GameScreen(ScreenListener navigator, AssetLoader spriteLoader,
	        AssetLoader resources, int levelIndex) {
		this.navigator = navigator;//场景控制类，负责场景之间的切换
		this.resources = resources;
		this.camera = CameraManager.getInstance().getPortraitCamera();
		this.levelDifficulty = LevelData.getDifficulty(levelIndex);//难度设置

		for (int i = 0; i < 6; ++i) {
			batches[i] = new SpriteBatch(100);
			batches[i].setProjectionMatrix(camera.combined);
		}

		inputMultiplexer = new InputMultiplexer();

		this.spriteLoader = spriteLoader;
		engineManager.setTargetSprite(spriteLoader.getSprite("stage", "star2"));
		
		leftScoreFont = this.resources.getSpriteFont("LevelScore");
		rightScoreFont = this.resources.getSpriteFont("LevelScore");

		hudBatch = new SpriteBatch(100);

		progressBar = new ProgressBar(spriteLoader.getSprite("stage", "progress2"),
		        spriteLoader.getSprite("stage", "progress1"));

		pauseButton = new UiWidget(spriteLoader.getSprite("stage", "pause1"));
		UiWidget pressedButton = new UiWidget(spriteLoader.getSprite("stage", "pause2"));
		pauseButton.setPressedWidget(pressedButton);

		pauseButton.setPosition(753, 435);
		pressedButton.setPosition(753, 435);

		progressBar.setPosition(323, 444);

		finishFont = spriteLoader.getFont("FinishFont");

		soundListener = new MenuSoundListener();

		engineResources = new EngineResources(resources);

		this.levelNumber = levelIndex;
		
		loadLevel(levelIndex);

		// Ball events go to this level's sound listener through a static field shared by every
		// ball.
		Ball.eventListener = soundListener;

		inputMultiplexer.addProcessor(inputListener);
		inputMultiplexer.addProcessor(sceneRenderer.getInputProcessor());
		
		TextEffects.getInstance().setFont(finishFont);

		rightScoreFont.setPosition(640, 446);
		leftScoreFont.setPosition(75, 446);

		Sprite star2 = spriteLoader.getSprite("stage", "star2");
		Sprite star1 = spriteLoader.getSprite("stage", "star1");
		
		star2Sprite = new Sprite(star2);
		star2Sprite.setRegion(star2);
		
		star1Sprite = new Sprite(star1);
		star1Sprite.setRegion(star1);
	}

	/**
	 * Builds starDisplay from the level that is loaded now, so it must follow loadLevel and run
	 * again after a level change.
	 */
	public void setScreens(final GameOverScreen over, PauseScreen pause, PassScreen pass,
	        String key) {
		gameOverScreen = over;
		pauseScreen = pause;
		this.passScreen = pass;
		levelKey = key;

		starDisplay = new StarDisplay(star2Sprite, star1Sprite, level.getLevel(),
		        levelKey);
		starDisplay.setPosition(126, 449);
	}

	/**
	 * Sum of the current progress of every engine in the last gaming frame.
	 */
	private int rollSum = 0;
	
	private int levelNumber;

	private Sprite star2Sprite;
	private Sprite star1Sprite;
	
	@Override
	public void render(float delta) {

		ArrayList<RollEngine> engines = EngineManager.getEngines();
		// Update shoot frogs and moving engine tracks
		if (state == GAME_STATE.gaming) {
			progressBar.update(delta);

			frog.update(delta);
			engineManager.update(delta);

			rollSum = 0;

			for (int i = 0; i < engines.size(); ++i) {
				engines.get(i).update(delta);
				rollSum += engines.get(i).getProgress().getCurrent();
			}

			progressBar.setValue(rollSum);

			SpriteLayer.updateAll(delta);
			
			TextEffects.getInstance().update(delta);
			rightScoreFont.setValue(ScoreStats.getScore());

			// The overlay waits for the text effects to end. The state check makes show run once,
			// because the engine stays in GameOverState frame after frame.
			if (engineManager.getState() == RollEngine.EngineState.GameOverState
					&& TextEffects.getInstance().isFinished()
					&& state != GAME_STATE.gameover) {
				state = GAME_STATE.gameover;
				
				if(MarbleGame.platform != null) {
					MarbleGame.platform.prepare();
					MarbleGame.platform.logEvent("fail game");
				}
				
				gameOverScreen.show();
			}

			if (engineManager.getState() == RollEngine.EngineState.GamePassState
					&& TextEffects.getInstance().isFinished()
					&& state != GAME_STATE.pass) {
				state = GAME_STATE.pass;
				
				if(MarbleGame.platform != null) {
					MarbleGame.platform.prepare();
					MarbleGame.platform.logEvent("passs game");
				}
				
				// The pass screen needs the level number before show, because show reads and
				// writes that level's stored best.
				passScreen.setLevelIndex(levelNumber);
				passScreen.show();
			}

		}

		// Drawing runs in every state, so the frozen board stays visible behind an overlay.
		camera.update();

		hudBatch.setProjectionMatrix(camera.combined);

		sceneRenderer.update(delta);

		// Tracks are drawn in two passes, i = 1 and then 2, each through all six batches. The
		// renderer's middle layer goes between the passes and its top layer after both, under the
		// frog and the HUD.
		for (int i = 1; i <= 2; ++i) {
			for (int k = 0; k < 6; ++k) {

				batches[k].begin();

				for (int j = 0; j < engines.size(); ++j) {
					engines.get(j).draw(batches[k], i, k, delta);
				}

				batches[k].end();
			}
			if (i == 1) {
				sceneRenderer.drawMiddleLayer(delta);
			}
		}

		sceneRenderer.drawTopLayer();

		frog.render(batches, delta);

		hudBatch.begin();
		hudBatch.enableBlending();

		progressBar.draw(hudBatch);
		pauseButton.draw(hudBatch);

		SpriteLayer.drawAll(hudBatch);

		leftScoreFont.draw(hudBatch);
		rightScoreFont.draw(hudBatch);
		
		TextEffects.getInstance().draw(hudBatch);
		
		starDisplay.draw(hudBatch);

		hudBatch.end();

		if (state == GAME_STATE.pause) {
			pauseScreen.render(delta);
		} else if (state == GAME_STATE.gameover) {
			gameOverScreen.render(delta);
		} else if (state == GAME_STATE.pass) {
			passScreen.render(delta);
		}
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		// Takes the input back from whichever overlay last set its own processor.
		Gdx.input.setInputProcessor(inputMultiplexer);
		
		if(MarbleGame.platform != null) {
			MarbleGame.platform.prepare();
		}
		
		MarbleGame.audio.playMusic(0);
	}

	@Override
	public void hide() {
	}

	/**
	 * Only a running game is paused, so a call during an overlay changes nothing. Every
	 * pauseInterval-th pause, counted together with the pause button, calls platform prepare and
	 * logs an event. For example, with an interval of 3 the third and sixth pauses log.
	 */
	@Override
	public void pause() {
		if (state == GAME_STATE.gaming) {
			pauseCounter++;
			
			if (pauseCounter >= GameConfig.pauseInterval) {
				if(MarbleGame.platform != null) {
					MarbleGame.platform.prepare();
					MarbleGame.platform.logEvent("pause game");
				} 
				
				pauseCounter = 0;
			} 
			
			state = GAME_STATE.pause;

			pauseScreen.show();
		} 
	}
	
	/**
	 * Counts pauses from both pause() and the pause button, and restarts at 0 each time it reaches
	 * GameConfig.pauseInterval.
	 */
	int pauseCounter = 0;

	/**
	 * Does the same as pause() without the gaming check. The pause button calls it.
	 */
	private void pauseGame() {
		pauseCounter++;
		
		if (pauseCounter >= GameConfig.pauseInterval) {
			if(MarbleGame.platform != null) {
				MarbleGame.platform.prepare();
				MarbleGame.platform.logEvent("pause game");
			}
			
			pauseCounter = 0;
		} 
		
		state = GAME_STATE.pause;
		
		pauseScreen.show();
	}

	@Override
	public void resume() {
		MarbleGame.audio.playMusic(0);
	}

	@Override
	public void dispose() {
	}

	private ScreenListener navigator;

	/**
	 * Frees the batches, the frog and the engine resources, so the screen can't render afterwards.
	 */
	public void release() {
		ArrayList<RollEngine> engines = EngineManager.getEngines();
		
		for (RollEngine engine : engines) {
			engine.reset();
		}
		
		hudBatch.dispose();
		for (SpriteBatch batch : batches) {
			batch.dispose();
		}
		frog.dispose();

		gameOverScreen.clearState();
		
		engineResources.release();
	}

	/**
	 * True when the current touch started on the frog, which makes touchUp swap balls instead of
	 * shooting.
	 */
	boolean dragging = false;

	private final InputProcessor inputListener = new InputAdapter() {

		@Override
		public boolean touchDown(int x, int y, int pointer, int button) {
			// Screen coordinates are unprojected into camera space before any hit test.
			Vector3 aimLocation = new Vector3();
			aimLocation.set(x, y, 0);
			camera.unproject(aimLocation);

			if (frog.containsPoint(aimLocation.x, aimLocation.y)) {
				dragging = true;
			} else {
				dragging = false;
				frog.aimAt(aimLocation);

				if (Geometry.contains(aimLocation, pauseButton.getBounds())) {
					pauseButton.press();
				}
			}

			// InputAdapter returns false, so the scene renderer's processor in the multiplexer
			// also receives the touch.
			return super.touchDown(x, y, pointer, button);
		}

		@Override
		public boolean touchDragged(int x, int y, int pointer) {
			Vector3 aimLocation = new Vector3();
			aimLocation.set(x, y, 0);
			camera.unproject(aimLocation);

			frog.aimAt(aimLocation);
			return super.touchDragged(x, y, pointer);
		}

		@Override
		public boolean touchUp(int x, int y, int pointer, int button) {
			Vector3 aimLocation = new Vector3();
			aimLocation.set(x, y, 0);
			camera.unproject(aimLocation);

			pauseButton.release();

			// A lift on the frog after a touch that began there swaps balls. A lift on the pause
			// button pauses and returns true, so the scene processor doesn't get it. Any other
			// lift shoots.
			if (dragging && frog.containsPoint(aimLocation.x, aimLocation.y)) {
				frog.swapBalls();
			} else {

				if (Geometry.contains(aimLocation, pauseButton.getBounds())) {
					pauseGame();
					
					MarbleGame.audio.playSound(18);
					return true;
				} 

				frog.shoot();
			}

			return super.touchUp(x, y, pointer, button);
		}

	};

	private BoardRenderer sceneRenderer;

	@Override
	public void showGameOver() {
		// render shows gameOverScreen over the scene once the text effects finish. RollEngine calls
		// this every frame in GameOverState, so it must not switch screens.
	}

	public void setLevelKey(String levelKey) {
		this.levelKey = levelKey;
	}

	@Override
	public void resumeGame() {
		state = GAME_STATE.gaming;
		show();
	}

	/**
	 * Each engine restarts in place instead of LevelData being reloaded, so the frog and tracks
	 * are reused. The calling overlay resets the score and stats after this returns.
	 */
	@Override
	public void restartGame() {
		state = GAME_STATE.gaming;

		show();

		ArrayList<RollEngine> engines = EngineManager.getEngines();

		for (RollEngine engine : engines) {
			engine.restartLevel();
		}

		progressBar.setTotal(ballTotal);

		frog.enableFire();

		SpriteLayer.clearAll();

		soundListener.reset();

		frog.animateAim();

		engineManager.setState(RollEngine.EngineState.TitleState);
	}

	@Override
	public void backToMenu() {
		MarbleGame.audio.stopMusic(0);

		navigator.onEvent("re_menu");
	}

	/**
	 * Levels stop at 99: from 99 the number goes to 100 and back to 99, and nothing else happens.
	 * A level with a different difficulty is handed to the navigator. Otherwise the level is
	 * reloaded in this screen.
	 */
	@Override
	public void nextLevel() {
		levelNumber++;
		
		if(levelNumber > 99) {
			levelNumber--;
		} else {

			if(levelDifficulty != LevelData.getDifficulty(levelNumber)) {
				navigator.onValueChanged(levelKey, levelNumber);
			} else {
				loadLevel(levelNumber);
				// The new level's scene takes the place of the old one's in the multiplexer.
				inputMultiplexer.setProcessors(inputListener, sceneRenderer.getInputProcessor());
				// The star display shows the loaded level's stars.
				setScreens(gameOverScreen, pauseScreen, passScreen, levelKey);
				
				soundListener.reset();
				frog.animateAim();
				state = GAME_STATE.gaming;
				show();
			}
		}
	}
}
