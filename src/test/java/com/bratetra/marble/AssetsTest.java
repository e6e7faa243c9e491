/*
 * Starts the game once for the class, then checks the game's assets on the render thread. It loads
 * every asset, looks up each name listed here, builds each screen layout, checks the widgets those
 * screens use, and checks that every widget lies inside the 800 by 480 view. It also checks that
 * the sound and music files exist. A second test opens the shop and checks that its first six item
 * boxes are in view and apart.
 */
package com.bratetra.marble;

import static com.bratetra.marble.GameHarness.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.bratetra.marble.screen.ShopScreen;
import com.bratetra.marble.tool.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;

/** Every layout, atlas region, font, animation and sound the code asks for is there. */
public class AssetsTest {
	/**
	 * The box must lie wholly inside 0 to 800 by 0 to 480; touching an edge still counts as
	 * inside.
	 */
	static boolean inView(Rectangle box) {
		return box.x >= 0 && box.y >= 0 && box.x + box.width <= 800 && box.y + box.height <= 480;
	}

	@BeforeClass
	public static void open() throws Exception {
		start(null);
	}

	@AfterClass
	public static void close() throws Exception {
		stop();
	}

	@Test
	public void loadsEveryLayoutAndAssetNameTheCodeUses() throws Exception {
		// Each string holds an atlas name followed by region names that must exist in it.
		String[] regions = { "effort weaponbg frog_aim weapon1 weapon2",
				"stage star1 star2 back1 back2 progress1 progress2 pause1 pause2",
				"LevelScreen level1 level2 background story challenge page1 page2",
				"ShopScreen back1 back2 item button progress_light progress_grey",
				"ShopScreen2 gold", "PauseScreen best combo chain gap score coin bonus" };
		// Each layout, then the widgets its screen looks up or handles, "group:count" for a group.
		String[] layouts = { "splash title", "load 2:8", "help back", "over back restart1 next1",
				"pause resume restart menu music sound",
				"main title music sound start1 shop help share leaderboard more1 2:6 3:3",
				"mode story challenge 0:1 1:1 3:2", "shop2 back us1 us2 us3 us4 us5 us6",
				"shop gold_lable jewel_lable get_gold", "pass text back restart1 next1" };
		// Loading textures needs the GL context, so all of this runs on the render thread through
		// gl.
		gl(() -> {
			AssetLoader assets = new AssetLoader();
			assets.loadAll();
			// Blocks until every queued asset is loaded, so the lookups below find them.
			assets.finishLoading();
			for (String line : regions) {
				String[] names = line.split(" ");
				for (int i = 1; i < names.length; i++)
					assertNotNull(line + ": " + names[i], assets.getSprite(names[0], names[i]));
			}
			// One map region for each of the 99 levels, map1 to map99.
			for (int i = 1; i <= 99; i++)
				assertNotNull("map" + i, assets.getSprite("SmallmapScreen", "map" + i));
			for (int i = 1; i <= 18; i++)
				assertNotNull("shop" + i, assets.getSprite("ShopScreen", "shop" + i));
			for (int i = 1; i <= 6; i++)
				assertTrue("Ball" + i, assets.getSpriteArray("Ball" + i).length > 0);
			assertTrue(assets.getAnimation("LightingAnimation").getKeyFrames().length > 0);
			for (String font : new String[] { "FinishFont", "Arial32Font" })
				assertNotNull(font, assets.getFont(font));
			// Two calls for the same font must return two separate objects, not one shared
			// instance.
			for (String font : new String[] { "CoinsFont", "ShopNumberFont", "OverGold", "LevelScore", "LevelsNumberFont" })
				assertNotSame(font, assets.getSpriteFont(font), assets.getSpriteFont(font));

			for (String line : layouts) {
				String[] names = line.split(" ");
				// shop2 maps to shop_screen2.lt and every other name to name_screen.lt; for
				// example, pause becomes data/screen/lt/pause_screen.lt.
				UiLayout layout = new UiLayout("data/screen/lt/" + (names[0].equals("shop2") ? "shop_screen2"
						: names[0] + "_screen") + ".lt", CameraManager.getInstance().getLandscapeCamera(), assets);
				layout.load();
				for (int i = 1; i < names.length; i++) {
					String[] group = names[i].split(":");
					// "load 2:8", for example, expects exactly eight widgets in group 2.
					if (group.length == 2)
						assertEquals(line, Integer.parseInt(group[1]), layout.getWidgets(Integer.parseInt(group[0])).size());
					else
						assertNotNull(line + ": " + names[i], layout.findWidget(names[i]));
				}
				// Shown, each widget is in view.
				for (UiWidget widget : layout.getAllWidgets())
					assertTrue(line + ": " + widget.getName(), inView(widget.getBounds()));
				// Frees only the layout's own batch; the shared assets are disposed once, after
				// the loop.
				layout.dispose();
			}
			assets.dispose();
			return null;
		});
		// These checks only test that the files exist and need no GL, so they run off the render
		// thread.
		for (int i : new int[] { 0, 1, 2, 3, 5, 6, 7, 8, 10, 12, 13, 14, 15, 18, 19, 20 })
			assertTrue("sound " + i, Gdx.files.internal("data/sound/" + i + ".wav").exists());
		for (int i = 0; i <= 1; i++)
			assertTrue("music " + i, Gdx.files.internal("data/music/" + i + ".wav").exists());
	}

	/** The shop places one image per item: its first page shows six items side by side. */
	@Test
	public void shopItemsLieApartInView() throws Exception {
		// The switch takes effect within this call, so screen() right after returns the shop.
		gl(() -> game.onEvent("show_shop"));
		ItemGrid grid = field(screen(), "itemGrid");
		ArrayList<Rectangle> boxes = new ArrayList<Rectangle>();
		// subList throws if the grid has fewer than six items.
		for (BoardItem item : grid.getItems().subList(0, 6)) {
			// Copied, so the list holds its own rectangles.
			Rectangle box = new Rectangle(item.getHitBox());
			assertTrue(box.toString(), inView(box));
			// Rectangle.overlaps uses strict comparisons, so boxes that only share an edge pass.
			for (Rectangle other : boxes)
				assertFalse(box + " " + other, box.overlaps(other));
			boxes.add(box);
		}
		assertTrue(screen() instanceof ShopScreen);
	}
}
