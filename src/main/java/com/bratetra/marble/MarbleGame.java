/*
 * Drives the game's screens from the events they raise. create sets up the camera, sound and
 * stored shop levels, then hands two asset loaders to the splash. From then on onEvent,
 * onEventWithValue and onValueChanged build each screen the first time it is needed and switch to
 * it. open pushes the screen being left onto history, so goBack can pop it; showMenu clears
 * history instead. Every level start goes through loadLevel, which reuses one LoadScreen with a
 * fresh loader, and its load_finish event opens the screen that LoadScreen holds.
 */
package com.bratetra.marble;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.utils.Array;
import com.bratetra.marble.prop.BallPhysics;
import com.bratetra.marble.screen.HelpScreen;
import com.bratetra.marble.screen.LoadScreen;
import com.bratetra.marble.screen.MainMenuScreen;
import com.bratetra.marble.screen.ModeSelectScreen;
import com.bratetra.marble.screen.ScreenListener;
import com.bratetra.marble.screen.ShopBuyScreen;
import com.bratetra.marble.screen.ShopScreen;
import com.bratetra.marble.screen.SplashScreen;
import com.bratetra.marble.tool.AssetLoader;
import com.bratetra.marble.tool.CameraManager;
import com.bratetra.marble.tool.ProgressStore;
import com.bratetra.marble.tool.SoundManager;

/**
 * The game and the screens' navigator: starts on the splash, builds each screen on its first
 * event and switches screens on the screens' events. goBack returns to the screen shown before
 * the current one; going to the main menu forgets that history.
 */
public class MarbleGame extends Game implements ScreenListener {
	/**
	 * Set by the constructor, so it is null until a MarbleGame has been built; the event handlers
	 * below reach the phone services through it.
	 */
	public static Platform platform;
	public static SoundManager audio;
	/** Not the navigator: ShopScreen and ShopBuyScreen would call its goBack on show. Left unset. */
	public static ScreenListener screenListener;

	/** Every screen's assets but a level's own; the splash's own loader dies with it. */
	private AssetLoader assets;

	private MainMenuScreen mainMenu;
	private ModeSelectScreen modeSelect;
	private LoadScreen loadScreen;
	private ShopScreen shop;
	private ShopBuyScreen shopBuy;
	private HelpScreen help;

	/**
	 * Screens left through open, the most recent last. The same screen can sit here more than
	 * once: going shop, help, shop pushes the shop twice.
	 */
	private Array<Screen> history = new Array<Screen>();

	public MarbleGame(Platform platform) {
		MarbleGame.platform = platform;
	}

	@Override
	public void create() {
		// The first getter fixes the shared camera: the world is 800 x 480.
		CameraManager.getInstance().getLandscapeCamera();
		audio = new SoundManager();
		// The levels stored under "shop" reach BallPhysics before any screen is built, so they
		// hold from the first level on.
		BallPhysics.applyLevels(ProgressStore.getInstance().getLevels("shop"));

		AssetLoader splashAssets = new AssetLoader();
		splashAssets.loadAll();
		assets = new AssetLoader();
		assets.loadAll();

		// The splash loads its own loader first (it draws with it), then the others; it disposes
		// its own loader when done.
		SplashScreen splash = new SplashScreen(this);
		splash.setLoader(splashAssets);
		splash.addTask(splashAssets);
		splash.addTask(assets);
		// setScreen rather than open, so the splash is never pushed and history starts empty.
		setScreen(splash);
	}

	/** The screens draw over what the last frame left, so each frame starts clear. */
	@Override
	public void render() {
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		super.render();
	}

	@Override
	public void onEvent(String event) {
		// All three events lead to showMenu, which also empties history.
		if (event.equals("splash_finish") || event.equals("re_menu") || event.equals("over_menu")) {
			showMenu();
		} else if (event.equals("show_shop")) {
			// The shop is built and its grid filled only once; later visits reuse the same object.
			if (shop == null) {
				shop = new ShopScreen(this, assets, assets, "shop");
				shop.buildGrid();
			}
			open(shop);
		} else if (event.equals("show_shop_buy")) {
			if (shopBuy == null)
				shopBuy = new ShopBuyScreen(this, assets, assets);
			open(shopBuy);
		} else if (event.equals("show_help")) {
			if (help == null)
				help = new HelpScreen(this, assets);
			open(help);
		} else if (event.equals("load_finish")) {
			// open pushes the load screen itself onto history before showing the screen it built.
			open(loadScreen.getScreen());
		} else if (event.equals("show_share")) {
			platform.share();
		} else if (event.equals("show_leaderboard")) {
			platform.showLeaderboard();
		} else if (event.equals("show_more")) {
			platform.showMore();
		} else if (event.startsWith("shop_buy")) {
			// The gold of a paid pack comes with the billing service; the stand-in never pays.
			platform.purchase(Integer.parseInt(event.substring("shop_buy".length())));
		}
		// "show_shop_buy_props_ok" confirms a prop purchase the shop has already made: no switch.
	}

	@Override
	public void onEventWithValue(String event, int value) {
		// Every valued event but "main_hide" is taken as a mode name with its level number: ("x",
		// 3) loads level 3 of mode "x".
		if (event.equals("main_hide")) {
			if (modeSelect == null)
				modeSelect = new ModeSelectScreen(this, assets);
			open(modeSelect);
		} else {
			loadLevel(event, value);
		}
	}

	/** The next level has another difficulty: it is loaded anew. */
	@Override
	public void onValueChanged(String mode, int level) {
		loadLevel(mode, level);
	}

	@Override
	public void goBack() {
		// On empty history, as right after the menu, nothing happens.
		if (history.size > 0)
			setScreen(history.pop());
	}

	@Override
	public void switchTo(Screen screen) {
		open(screen);
	}

	/**
	 * Loads the level's assets with a new loader (LoadScreen disposes the previous one).
	 */
	private void loadLevel(String mode, int level) {
		// One LoadScreen serves every level; only its loader, mode and level number change per
		// call.
		if (loadScreen == null)
			loadScreen = new LoadScreen(this, assets, assets);
		AssetLoader levelAssets = new AssetLoader();
		levelAssets.loadAll();
		loadScreen.setAssets(levelAssets, mode);
		loadScreen.setLevelNumber(level);
		open(loadScreen);
	}

	private void showMenu() {
		if (mainMenu == null)
			mainMenu = new MainMenuScreen(this, assets, assets);
		// Clearing before the switch keeps the menu at the bottom, so back from the menu goes
		// nowhere.
		history.clear();
		setScreen(mainMenu);
	}

	private void open(Screen next) {
		// Before the first setScreen there is no current screen and nothing is pushed.
		if (getScreen() != null)
			history.add(getScreen());
		setScreen(next);
	}
}
