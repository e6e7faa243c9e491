/*
 * Drives the running game through GameHarness. It taps the main menu's shop button, pages the item
 * grid and taps buy buttons, then reads gold, upgrade levels and preferences back from
 * ProgressStore. Prices are caught by swapping in a font that records text instead of drawing it.
 * One test buys with enough gold and restarts on the same preferences folder to see the progress
 * kept. The other buys short of gold and follows the buy-gold screen, whose pack taps reach a
 * platform that never pays.
 */
package com.bratetra.marble;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Rectangle;
import com.bratetra.marble.screen.MainMenuScreen;
import com.bratetra.marble.screen.ShopBuyScreen;
import com.bratetra.marble.screen.ShopItem;
import com.bratetra.marble.screen.ShopScreen;
import com.bratetra.marble.stub.DesktopPlatform;
import com.bratetra.marble.tool.BoardItem;
import com.bratetra.marble.tool.ItemGrid;
import com.bratetra.marble.tool.ProgressStore;
import com.bratetra.marble.tool.UiLayout;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static com.bratetra.marble.GameHarness.*;
import static org.junit.Assert.*;

/**
 * The shop and the buy-gold screen, opened from the main menu; gold and upgrade levels are kept
 * over a restart of the program.
 */
public class ShopTest {
	/** The prices the shop's items show while drawn. */
	static final Set<String> shown = ConcurrentHashMap.newKeySet();
	/**
	 * Item numbers handed to the platform's purchase, in tap order.
	 */
	static final List<Integer> purchases = new ArrayList<Integer>();

	@After
	public void close() throws Exception {
		stop();
	}

	static ShopScreen openShop() throws Exception {
		tap((UiLayout) field(screen(), "layout"), "shop");
		waitFor(() -> game.getScreen() instanceof ShopScreen, 10);
		ShopScreen shop = (ShopScreen) screen();
		gl(() -> {
			// ShopItem.priceFont is static, so every price drawn from here on lands in shown.
			ShopItem.priceFont = new BitmapFont() {
				@Override
				public GlyphLayout draw(Batch batch, CharSequence text, float x, float y) {
					shown.add(text.toString());
					return null;
				}
			};
		});
		return shop;
	}

	static int gold() throws Exception {
		return gl(() -> ProgressStore.getInstance().getGold());
	}

	static int[] levels() throws Exception {
		// Copied so a returned array does not change under later purchases.
		return gl(() -> ProgressStore.getInstance().getLevels("shop").clone());
	}

	/** Turns to the item's page with the page buttons and taps its buy button. */
	static void buy(ShopScreen shop, int id) throws Exception {
		ItemGrid grid = field(shop, "itemGrid");
		// Six items to a page: item 10 is on page 1 and item 18 on page 2.
		int page = (id - 1) / 6;
		while ((int) field(grid, "page") != page) {
			Rectangle turn = field(grid, (int) field(grid, "page") < page ? "rightBox" : "leftBox");
			tap(turn.x + turn.width / 2, turn.y + turn.height / 2);
		}
		// Pages lie 800 wide and the camera centres on 400 + 800 × page, so the tap below
		// subtracts 800 × page to turn an item's box into screen coordinates.
		waitFor(() -> grid.camera.position.x == 400 + 800 * page, 10);
		Rectangle box = grid.getItems().get(id - 1).getTouchBox();
		tap(box.x + box.width / 2 - 800 * page, box.y + box.height / 2);
		long frame = gl(() -> Gdx.graphics.getFrameId());
		// shown is cleared after the tap and the wait runs past two more frames, so it then holds
		// prices drawn after the purchase.
		shown.clear();
		waitFor(() -> Gdx.graphics.getFrameId() > frame + 2, 10);
	}

	@Test
	public void buysUpgradesAndKeepsItOverARestart() throws Exception {
		File prefs = java.nio.file.Files.createTempDirectory("marble").toFile();
		restart(prefs);
		ShopScreen shop = openShop();
		assertEquals(18, ((ItemGrid) field(shop, "itemGrid")).getItems().size());
		// 17300 gold: 300 for item 1, 16000 for the five levels of item 10 and 1000 for item 11,
		// ending at exactly 0.
		gl(() -> ProgressStore.getInstance().updateCoins(300 + 1000 + 3000 + 3000 + 4000 + 5000 + 1000));

		buy(shop, 1);
		assertEquals(17000, gold());
		// Item 1 costs 300 and shows as 3 under the prop_flash preference.
		assertEquals(3, (int) gl(() -> Gdx.app.getPreferences("marble").getInteger("prop_flash")));

		// Item 10 costs the price of its current level, and shows the next price.
		int[] paid = { 1000, 3000, 3000, 4000, 5000 };
		String[] next = { "3000", "3000", "4000", "5000", "FULL" };
		for (int i = 0; i < 5; i++) {
			int before = gold();
			buy(shop, 10);
			assertEquals(paid[i], before - gold());
			assertEquals(i + 1, levels()[0]);
			assertTrue(next[i], shown.contains(next[i]));
		}
		// At level 5 item 10 is full: another tap takes no gold and stays in the shop rather than
		// opening the buy-gold screen.
		buy(shop, 10);
		assertEquals(1000, gold());
		assertEquals(5, levels()[0]);
		assertTrue(screen() instanceof ShopScreen);
		buy(shop, 11);
		assertEquals(0, gold());

		ItemGrid grid = field(shop, "itemGrid");
		Rectangle back = field(grid, "backBox");
		tap(back.x + back.width / 2, back.y + back.height / 2);
		assertTrue(screen() instanceof MainMenuScreen);

		gl(() -> ProgressStore.getInstance().updateCoins(777));
		// The same folder must bring back the 777 gold and the levels, item 10 in slot 0 and item
		// 11 in slot 1.
		restart(prefs);
		assertEquals(777, gold());
		assertArrayEquals(new int[] { 5, 1, 0, 0, 0, 0, 0, 0, 0 }, levels());
		List<BoardItem> items = ((ItemGrid) field(openShop(), "itemGrid")).getItems();
		assertEquals(5, (int) field(items.get(9), "upgradeLevel"));
		assertEquals(1, (int) field(items.get(10), "upgradeLevel"));
	}

	/**
	 * Without the gold nothing is bought and the buy-gold screen opens; its packs go to the
	 * platform's purchase, which does not pay here.
	 */
	@Test
	public void withoutGoldOpensTheBuyGoldScreen() throws Exception {
		restart(null);
		ShopScreen shop = openShop();
		gl(() -> ProgressStore.getInstance().updateCoins(4999));
		MarbleGame.platform = new DesktopPlatform() {
			@Override
			public boolean purchase(int item) {
				purchases.add(item);
				return super.purchase(item);
			}
		};
		// Three ways into the buy-gold screen: item 18 with 4999 gold, the shop's get_gold button,
		// and item 1 with 299 gold, one short of its 300 price.
		for (int id : new int[] { 18, 0, 1 }) {
			if (id == 0) {
				tap((UiLayout) field(shop, "ui"), "get_gold");
			} else {
				// add brings the gold to exactly 299, here 299 − 4999 = −4700, and is 0 for item
				// 18.
				int add = id == 1 ? 299 - gold() : 0;
				gl(() -> ProgressStore.getInstance().updateCoins(add));
				int before = gold();
				buy(shop, id);
				assertEquals(before, gold());
			}
			assertTrue(screen() instanceof ShopBuyScreen);
			UiLayout buy = field(screen(), "ui");
			// Only the first visit taps the six packs, so purchases must read 1 to 6 exactly once.
			if (id == 18)
				for (int i = 1; i <= 6; i++)
					tap(buy, "us" + i);
			tap(buy, "back");
			assertSame(shop, screen());
		}
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), purchases);
		assertEquals(299, gold());
		// No purchase went through: gold stays 299, and all nine levels and prop_flash are 0.
		assertArrayEquals(new int[9], levels());
		assertEquals(0, (int) gl(() -> Gdx.app.getPreferences("marble").getInteger("prop_flash")));
	}
}
