/*
 * Lets the player pick story or challenge mode and then shows that mode's level grid. The
 * constructor builds and initialises both LevelSelectScreens up front, so their assets load once.
 * A tap sets selectedScreen and starts an exit timeline whose completion calls
 * selectedScreen.show(), which takes input. From then on, render() draws the chosen grid each
 * frame before updating the layout. animateIn kills running tweens, restores the widgets and gives
 * input back to the layout when its own timeline ends.
 */
package com.bratetra.marble.screen;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Quad;
import aurelienribon.tweenengine.equations.Elastic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.bratetra.marble.MarbleGame;
import com.bratetra.marble.tool.AssetLoader;
import com.bratetra.marble.tool.ButtonListener;
import com.bratetra.marble.tool.CameraManager;
import com.bratetra.marble.tool.UiLayout;
import com.bratetra.marble.tool.UiWidget;

public class ModeSelectScreen implements Screen, ButtonListener {

	private SpriteBatch batch;
	private Camera camera;
	private UiLayout layout;
	private LevelSelectScreen storyScreen;
	private LevelSelectScreen challengeScreen;
	private ScreenListener navigator;
	/**
	 * Null until the first tap, so render() draws only the layout before that.
	 */
	private LevelSelectScreen selectedScreen;

	public ModeSelectScreen(ScreenListener navigator, AssetLoader assets) {
		this.navigator = navigator;
		this.batch = new SpriteBatch();
		this.camera = CameraManager.getInstance().getPortraitCamera();
        this.layout = new UiLayout("data/screen/lt/mode_screen.lt", this.camera, assets);
        this.layout.load();
        this.layout.setButtonListener(this);
        
		this.storyScreen = new LevelSelectScreen(this.navigator, assets, "story");
		this.storyScreen.init();
		this.challengeScreen = new LevelSelectScreen(this.navigator, assets, "challenge");
		this.challengeScreen.init();
	
	}
	
	@Override public void render(float delta) {
		// While Escape is held, goBack runs every frame and nothing is drawn.
		if(Gdx.input.isKeyPressed(Input.Keys.ESCAPE)) {
			navigator.goBack();
		} else {
			// The chosen level grid is rendered before layout.update each frame.
			if(selectedScreen != null) selectedScreen.render(delta);
			layout.update(delta);
		}
		
	}

	@Override public void resize(int width, int height) {
		
	}

	@Override public void show() {
		
		MarbleGame.audio.playMusic(1);
		animateIn();
	}
	
	/**
	 * Needs selectedScreen set beforehand, because the completion callback calls
	 * selectedScreen.show(); onClick sets it first.
	 */
	public void animateOut() {
		// Input stays off for the whole exit; selectedScreen.show() restores it on completion.
		Gdx.input.setInputProcessor(null);
		Timeline tl = Timeline.createSequence();
		layout.getWidgets(0).get(0).setOff();
		// Group 3 slides to its start Y in 0.5 s, then group 1 moves to its end position in 0.7 s,
		// so the level grid appears about 1.2 s after the tap.
		tl.beginParallel();
		for(UiWidget button : layout.getWidgets(3)) {
			tl.push(Tween.to(button, UiWidget.POSITION_XY, 0.5f).target(button.getShownX(), button.getStartY()).ease(Quad.IN)); 
			button.setX(button.getStartX());
		}
		tl.end();
		tl.beginParallel();
		for(UiWidget button : layout.getWidgets(1)) {
			tl.push(Tween.to(button, UiWidget.POSITION_XY, 0.7f).target(button.getEndX(), button.getEndY()).ease(Quad.IN));
			button.setX(button.getStartX());

		}
		tl.end();
		tl.start(layout.getTweenManager()).setCallback(new TweenCallback() {
			@Override public void onEvent(int type, BaseTween<?> source) {
				if(type == TweenCallback.COMPLETE) {
				
					selectedScreen.show();
				}			
			}
		});
		
	}

	public void animateIn() {
	    // Stops any unfinished exit timeline before the new tweens start.
	    layout.getTweenManager().killAll();
		Timeline tl = Timeline.createParallel();
		for(UiWidget button : layout.getWidgets(1)) {
			// Group 1 is snapped back to its start X with no animation.
			button.setX(button.getStartX());
		}
		for(UiWidget button : layout.getWidgets(3)) {
			tl.push(Tween.to(button, UiWidget.POSITION_XY, 0.3f).target(button.getShownX(), button.getShownY()).ease(Elastic.OUT)); 
			button.setY(button.getStartY());

		}
		tl.start(layout.getTweenManager()).setCallback(new TweenCallback() {
			@Override public void onEvent(int type, BaseTween<?> source) {
				if(type == TweenCallback.COMPLETE) Gdx.input.setInputProcessor(layout);
			}
		});
		
		
	}

	@Override public void hide() {
		// Puts group 0 back at start Y whenever hide() runs.
		for(UiWidget button : layout.getWidgets(0)) button.setY(button.getStartY());
	}

	@Override public void pause() {
		
	}

	@Override public void resume() {
		
	}

	@Override public void dispose() {
		
	}

	@Override public void onClick(UiWidget button) {
		// selectedScreen must be set before animateOut, whose completion callback shows it.
		if(button.getName().equals("story")) { selectedScreen = storyScreen; animateOut(); MarbleGame.audio.playSound(18); }
		
		else if(button.getName().equals("challenge")) { selectedScreen = challengeScreen; animateOut(); MarbleGame.audio.playSound(18);}
		
	}

}
