/*
 * Runs the main menu: a widget layout loaded from a file, an animated ball and an 800 by 480
 * camera that zooms during transitions. The constructor registers tween accessors for the camera
 * and Ball classes and sets Ball's static sprites before creating the ball, so the tweens and the
 * ball both work. show() syncs the music and sound toggles with ProgressStore and plays animateIn,
 * which hands input to the layout only when its tweens finish. Taps arrive in onClick. The start,
 * shop and help buttons clear input and play an exit timeline whose completion callback sends an
 * event to the navigator; the other buttons act at once.
 */
package com.bratetra.marble.screen;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Quad;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.bratetra.marble.MarbleGame;
import com.bratetra.marble.ball.Ball;
import com.bratetra.marble.ball.BallAccessor;
import com.bratetra.marble.tool.AssetLoader;
import com.bratetra.marble.tool.ButtonListener;
import com.bratetra.marble.tool.CameraTweenAccessor;
import com.bratetra.marble.tool.ProgressStore;
import com.bratetra.marble.tool.UiLayout;
import com.bratetra.marble.tool.UiWidget;

import java.util.ArrayList;

public class MainMenuScreen implements Screen, ButtonListener {
	/**
	 * Group 3 widgets and camera zoom take the full 0.6 s; group 2 widgets and the ball take 0.4
	 * s.
	 */
	float transitionDelay = 0.6f;
	/**
	 * Sent with "main_hide" when the start timeline completes; onClick sets it right after
	 * starting that timeline, before the callback reads it.
	 */
	int pendingAction = 0;
	public ScreenListener navigator;

	private SpriteBatch batch;
	private OrthographicCamera camera;
	private UiLayout layout;
	private Ball ball;

	public MainMenuScreen(ScreenListener navigator, AssetLoader assets, AssetLoader ballAssets) {
		this.navigator = navigator;
		this.batch = new SpriteBatch();
		this.camera = new OrthographicCamera(800.0f, 480.0f);
		this.camera.position.set(400.0f, 240.0f, 0);
		this.camera.update();
		this.layout = new UiLayout("data/screen/lt/main_screen.lt", camera, assets);
		this.layout.load();
		this.layout.setButtonListener(this);
		// Input goes to the layout here as well as at the end of each animateIn.
		Gdx.input.setInputProcessor(layout);

		Tween.registerAccessor(OrthographicCamera.class, new CameraTweenAccessor());
		Tween.registerAccessor(Ball.class, new BallAccessor());

		int balls = 6;
		// Each row is replaced by the array from getSpriteArray, so the 128-slot arrays are not
		// used after the loop.
		Sprite[][] ballSprites = new Sprite[balls][128];
		
		// Loads the sets named Ball1 to Ball6 into rows 0 to 5.
		for(int a=1; a<=balls; a++) ballSprites[a - 1] = ballAssets.getSpriteArray("Ball" + a);
		
		// Init static sprites for balls
		Ball.setSprites(ballSprites);
		Ball.setAssets(ballAssets);
		// Init ball
		this.ball = new Ball(0, 10);
		// y = 733 is above the 480-high view at zoom 1, so the ball starts off screen until
		// animateIn drops it.
		this.ball.setPosition(new float[] { 400.0f, 733.0f, 90 });
		this.ball.init();

		
		// Dynamically centre title
		UiWidget title = layout.findWidget("title");
		// x = (800 - getWidth())/2, so a getWidth() of 300 gives 250.
		title.setX((800.0f - title.getWidth()) / 2);
	}

	@Override public void resize(int width, int height) {
	}

	@Override public void show() {
		UiWidget widget;
		widget = layout.findWidget("music");
		widget.setToggle(true);
		if (ProgressStore.getInstance().isMusicOn() && widget != null) {
			widget.setOn();
		}
		else if (widget != null) {
			widget.setOff();
		}
		
		widget = layout.findWidget("sound");
		widget.setToggle(true);
		if (ProgressStore.getInstance().isSoundOn() && widget != null) {
			widget.setOn();
		}
		else if (widget != null) {
			widget.setOff();
		}
		
		animateIn();
		
		MarbleGame.audio.playMusic(1);
	}

	@Override public void render(float delta) {
		
		// Capping the step at 0.05 s keeps tweens and the ball from jumping after a stall.
		if (delta > 0.05f) delta = 0.05f;
		layout.update(delta);
		layout.getBatch().begin();
		if (this.ball.update(delta)) this.ball.setState(1);
		// The ball is drawn with the layout's batch, between the begin and end calls above.
		this.ball.render(layout.getBatch(), delta);
		layout.getBatch().end();
	}

	@Override public void pause() {

	}

	@Override public void resume() {

	}

	@Override public void hide() {

	}

	@Override public void dispose() {
	}

	/**
	 * A parallel block slides both widget groups back to their start Y and lifts the ball to y =
	 * 733; only then does the camera zoom to 0.3. The navigator hears "main_hide" with
	 * pendingAction after the zoom ends.
	 */
	public void playStartAnimation() {
		Gdx.input.setInputProcessor(null);
		Timeline tl = Timeline.createSequence();
		tl.beginParallel();
		for (UiWidget button : this.layout.getWidgets(2)) {
			tl.push(Tween.to(button.getTweenTarget(), UiWidget.POSITION_XY, this.transitionDelay - 0.2f)
			.target(button.getShownX(), button.getStartY()).ease(Quad.IN));
		}
		for (UiWidget button : this.layout.getWidgets(3)) {
			tl.push(Tween.to(button.getTweenTarget(), UiWidget.POSITION_XY, this.transitionDelay)
			.target(button.getShownX(), button.getStartY()).ease(Quad.IN));
		}
		{
			// 33 is the same tween type animateIn uses to move the ball.
			tl.push(Tween.to(this.ball, 33, this.transitionDelay - 0.2f)
			.target(400.0f, 733.0f, 90).ease(Quad.IN));
		}
		tl.end();
		tl.push(Tween.to(this.camera, CameraTweenAccessor.ZOOM, this.transitionDelay).target(0.3f).ease(Quad.IN));

		Gdx.input.setInputProcessor(null);
		tl.start(this.layout.getTweenManager()).setCallback(new TweenCallback() {
			@Override public void onEvent(int type, BaseTween<?> source) {
				if (type == TweenCallback.COMPLETE) navigator.onEventWithValue("main_hide", pendingAction);
			}
		});
	}

	/**
	 * Same exit as playStartAnimation without the camera zoom. where is compared by reference,
	 * which matches the literals onClick passes; any other value completes with no event.
	 */
	public void animateOutTo(String where) {
		Gdx.input.setInputProcessor(null);
		Timeline tl = Timeline.createSequence();
		tl.beginParallel();
		for (UiWidget button : this.layout.getWidgets(2)) {
			tl.push(Tween.to(button.getTweenTarget(), UiWidget.POSITION_XY, this.transitionDelay - 0.2f)
			.target(button.getShownX(), button.getStartY()).ease(Quad.IN));
		}
		for (UiWidget button : this.layout.getWidgets(3)) {
			tl.push(Tween.to(button.getTweenTarget(), UiWidget.POSITION_XY, this.transitionDelay)
			.target(button.getShownX(), button.getStartY()).ease(Quad.IN));
		}
		{
			tl.push(Tween.to(this.ball, 33, this.transitionDelay - 0.2f)
			.target(400.0f, 733.0f, 90).ease(Quad.IN));
		}
		tl.end();

		Gdx.input.setInputProcessor(null);
		tl.start(this.layout.getTweenManager()).setCallback(new TweenCallback() {
			@Override public void onEvent(int type, BaseTween<?> source) {
				if (type == TweenCallback.COMPLETE) {
					if (where == "shop")
						navigator.onEvent("show_shop");
					else if (where == "help")
						navigator.onEvent("show_help");
				}
			}
		});
	}
	
	/**
	 * Widgets and ball are snapped to their start positions right after their tweens are pushed;
	 * the tween engine reads start values when a tween begins, so each animates from there.
	 * Zooming back to 1.0 undoes the 0.3 zoom of playStartAnimation.
	 */
	public void animateIn() {
		ArrayList<UiWidget> buttons = this.layout.getWidgets(2);
		Timeline tl = Timeline.createParallel();
		for (UiWidget button : buttons) {
			tl.push(Tween.to(button, UiWidget.POSITION_XY, this.transitionDelay - 0.2f)
			.target(button.getShownX(), button.getShownY()).ease(Quad.IN));
			button.setY(button.getStartY());
		}
		for (UiWidget button : this.layout.getWidgets(3)) {
			tl.push(Tween.to(button, UiWidget.POSITION_XY, this.transitionDelay)
			.target(button.getShownX(), button.getShownY()).ease(Quad.IN));
			button.setY(button.getStartY());
		}
	
		tl.push(Tween.to(this.ball, 33, this.transitionDelay - 0.2f)
		.target(400.0f, 333.0f, 90).ease(Quad.IN));
		this.ball.setPosition(new float[] { 400.0f, 733.0f, 90 });
		
		tl.push(Tween.to(this.camera, CameraTweenAccessor.ZOOM, this.transitionDelay).target(1.0f).ease(Quad.IN));
		
		tl.start(this.layout.getTweenManager()).setCallback(new TweenCallback() {
			@Override public void onEvent(int type, BaseTween<?> source) {
				// Input returns only after every tween in the timeline has finished, so taps
				// during the entrance are ignored.
				if (type == TweenCallback.COMPLETE) Gdx.input.setInputProcessor(layout);
			}
		});
	}
	
	
	/**
	 * Music and sound store the toggle widget's current value; start, shop and help begin an exit
	 * animation; share, leaderboard and more1 send their events at once.
	 */
	@Override public void onClick(UiWidget button) {
		if (button.getName().equals("start1")) {
			playStartAnimation();
			this.pendingAction = 0;
			MarbleGame.audio.playSound(18);
		} else if (button.getName().equals("shop")) {
			animateOutTo("shop");
			MarbleGame.audio.playSound(18);
		} else if (button.getName().equals("music")) {
			UiWidget widget = layout.findWidget("music");
			ProgressStore.getInstance().setMusicOn(widget.getValue());
			MarbleGame.audio.playSound(18);
		} else if (button.getName().equals("sound")) {
			UiWidget widget = layout.findWidget("sound");
			ProgressStore.getInstance().setSoundOn(widget.getValue());
			MarbleGame.audio.playSound(18);
		}  else if (button.getName().equals("help")) {
			animateOutTo("help");
			MarbleGame.audio.playSound(18);
		} else if (button.getName().equals("share")) {
			navigator.onEvent("show_share");
			MarbleGame.audio.playSound(18);
		} else if (button.getName().equals("leaderboard")) {
			navigator.onEvent("show_leaderboard");
			MarbleGame.audio.playSound(18);
		} else if (button.getName().equals("more1")) {
			navigator.onEvent("show_more");
			MarbleGame.audio.playSound(18);
		} 
	}

	
}
