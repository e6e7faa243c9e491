/*
 * Runs the shop: a paged ItemGrid of 18 ShopItem tiles, nine prop packs and nine upgrades, drawn
 * below a layout header that shows a gold counter. buildGrid must be called after construction and
 * before render or show, because both use itemGrid. Tapping a tile spends gold through
 * ProgressStore. A pack adds three props, while an upgrade raises a stored level up to 5 and
 * applies it to BallPhysics at once. When gold runs short, the listener gets show_shop_buy.
 * refreshItems copies stored upgrade levels into the tiles; it runs on build, on show and after
 * each upgrade.
 */
package com.bratetra.marble.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;
import com.bratetra.marble.MarbleGame;
import com.bratetra.marble.prop.BallPhysics;
import com.bratetra.marble.tool.AssetLoader;
import com.bratetra.marble.tool.BoardItem;
import com.bratetra.marble.tool.BoardListener;
import com.bratetra.marble.tool.ButtonListener;
import com.bratetra.marble.tool.CameraManager;
import com.bratetra.marble.tool.ItemGrid;
import com.bratetra.marble.tool.ProgressStore;
import com.bratetra.marble.tool.SpriteFont;
import com.bratetra.marble.tool.SpriteTweenAccessor;
import com.bratetra.marble.tool.UiLayout;
import com.bratetra.marble.tool.UiLoadListener;
import com.bratetra.marble.tool.UiWidget;

import aurelienribon.tweenengine.Tween;

import java.util.ArrayList;

public class ShopScreen implements InputProcessor, Screen, ButtonListener
{
	
	// 商品价格：[商品号 - 1][级别]
	static int[][] levelPrices = new int[][] {
		
		{300,300,300,300,300},
		{300,300,300,300,300},
		{300,300,300,300,300},
		{300,300,300,300,300},
		{300,300,300,300,300},
		{300,300,300,300,300},
		{300,300,300,300,300},
		{300,300,300,300,300},
		{300,300,300,300,300},
		
		{1000,3000,3000,4000,5000},
		{1000,3000,3000,4000,5000},
		{1000,3000,3000,4000,5000},
		{1000,3000,3000,4000,5000},
		{1000,3000,3000,4000,5000},
		
		{1000,3000,3000,4000,5000},
		{1000,3000,3000,4000,5000},
		{1000,3000,3000,4000,5000},
		
		{5000,10000,15000,20000,50000},
	};
	
	/**
	 * Stays null until buildGrid runs.
	 */
	private ItemGrid itemGrid;
	
	/**
	 * Spacing passed to addItem for every tile.
	 */
	private int gapX = 16;
	private int gapY = 5;
	private ScreenListener listener;
	private SpriteBatch batch;
	private InputMultiplexer inputMux;
	private AssetLoader assets;
	/**
	 * refreshItems reads levels under this key, while the click handler reads and writes "shop".
	 * The two only agree when saveKey is "shop".
	 */
	private String saveKey;
	
	/**
	 * These values are written into the gold and jewel labels by the load callback.
	 */
	private int gold = 1;
	private int jewels = 2;
	private SpriteFont coinsFont;
	private Camera camera;
	
	private UiLayout ui;
	
	public ShopScreen(ScreenListener listener, AssetLoader loader, AssetLoader fontLoader, String saveKey) 
	{	
		this.listener = listener;
		batch = new SpriteBatch();
		inputMux = new InputMultiplexer();
		assets = loader;
		this.saveKey = saveKey;
		
		camera = CameraManager.getInstance().getPortraitCamera();
		ui = new UiLayout("data/screen/lt/shop_screen.lt", camera, assets);
		// Set before ui.load() so the callback is already in place whenever loading completes.
		// findWidget can return null, which is why each label is checked before use.
		ui.setLoadListener(new UiLoadListener(){

			@Override
			public void onLoaded() 
			{
				UiWidget goldLabel = ui.findWidget("gold_lable");
				if (goldLabel != null)
					goldLabel.setText(""+gold);
				
				UiWidget jewelLabel = ui.findWidget("jewel_lable");
				if (jewelLabel != null)
					jewelLabel.setText(""+jewels);
				
			}
			
		});
		ui.load();
		ui.setButtonListener(this);
		
		this.listener = listener;
		
		// Only the layout is added here. buildGrid adds itemGrid after it, so the layout sees each
		// event first.
		inputMux.addProcessor(ui);
		
		// Lets the tween engine animate SpriteFont. Registering again, on each construction,
		// replaces the earlier accessor.
		Tween.registerAccessor(SpriteFont.class, new SpriteTweenAccessor());
		coinsFont = fontLoader.getSpriteFont("CoinsFont");
		coinsFont.setPosition(180, 15.0f);
		coinsFont.setIcon(assets.getSprite("ShopScreen2", "gold"), SpriteFont.FontShowType.LEFT);
		
	}
	public void buildGrid()
	{
		// The 3, 3, 2 here match the i, j and k loops below, giving 3 x 3 x 2 = 18 slots.
		itemGrid = new ItemGrid(3,3,2, new BoardListener(){

			@Override
			public void onItemClick(BoardItem item)
			{
				ShopItem shopItem = (ShopItem)item;
				int id = shopItem.getId();
				
				// Ids 10 to 18 are upgrades, stored at index id - 10 under "shop". Ids 1 to 9 are
				// prop packs.
				if (id > 9)
				{
					// 升级
					int[] levels = ProgressStore.getInstance().getLevels("shop");
					int iLevel = levels[id-10];
					// A stored -1 counts as level 0.
					if (iLevel < 0)
						iLevel = 0;
					
					if (iLevel < 5) // 不能超过 5级
					{
						// The price row is id - 1 and the column is the current level. For
						// example, id 18 at level 1 costs 10000 and moves to level 2.
						int price = levelPrices[id-1][iLevel];
						
						// The level is raised before spendGold but only saved if spending
						// succeeds, so a failed purchase leaves the stored level as it was.
						iLevel++;
						
						boolean canAfford = ProgressStore.getInstance().spendGold(price);
						if (canAfford)
						{
							MarbleGame.audio.playSound(20);
							
							ProgressStore.getInstance().setLevel("shop", id - 10, iLevel);
							

							MarbleGame.audio.playSound(18);
							// Reloads levels into every upgrade tile so its bars and price redraw
							// from the stored state.
							refreshItems();
							
							coinsFont.setValueAndFlag(ProgressStore.getInstance().getGold(), false);
							
							// 立刻生效
							BallPhysics.applyLevels(ProgressStore.getInstance().getLevels("shop"));
							
							if (id < 5 && iLevel < 5)
							{
								shopItem.price = levelPrices[id-1][iLevel-1];
							}
							
						}
						else
						{
							listener.onEvent("show_shop_buy");
							
							MarbleGame.audio.playSound(18);
							
						}
					}

				}
				else
				{
					
					// 购买
					{
						
						// Every pack costs levelPrices[0][0] whatever its id, which is the same
						// figure ShopItem shows on pack tiles.
						boolean afford = ProgressStore.getInstance().spendGold(levelPrices[0][0]);
						
						if (afford)
						{
							listener.onEvent("show_shop_buy_props_ok");
							
							MarbleGame.audio.playSound(20);
							
							// propNames[id - 1] gives the store name for pack ids 1 to 9; each
							// purchase adds 3 of that prop.
							ProgressStore.getInstance().addProp(propNames[id - 1], 3);
							

							MarbleGame.audio.playSound(18);
							
							// 立刻生效
							coinsFont.setValueAndFlag(ProgressStore.getInstance().getGold(), false);
							
							BallPhysics.applyLevels(ProgressStore.getInstance().getLevels("shop"));
							
						}
						else
						{
							listener.onEvent("show_shop_buy");
							
							MarbleGame.audio.playSound(18);
							
						}
					}

				}
				
			}


			@Override
			public void onBack() 
			{
				// The grid's back action leaves the shop by sending over_menu.
				listener.onEvent("over_menu");
				
				MarbleGame.audio.playSound(18);
				
			}
			
			
			
		});
		
		inputMux.addProcessor(itemGrid);
		itemGrid.setBackPanels(assets.getSprite("ShopScreen", "back1"), assets.getSprite("ShopScreen", "back2"));
		itemGrid.setPageButtons(assets.getSprite("LevelScreen","page2"), assets.getSprite("LevelScreen", "page1"));
		
		itemGrid.setNumberFont(assets.getSpriteFont("ShopNumberFont"));
		
		// All three static ShopItem fonts are set here, before refreshItems runs and before any
		// tile draws.
		ShopItem.titleFont = assets.getFont("Arial32Font");
		ShopItem.descFont = assets.getFont("Arial32Font");
		ShopItem.priceFont = assets.getFont("Arial32Font");
		
		

		// Rows follow id order, so row index - 1 gives tile index its title and description. The
		// first nine rows are packs and the last nine are upgrades.
		String[][] itemInfo = new String[][]{
				{"Refresh","Get three refresh props."},
				{"Aim","Get three aim props."},
				{"Arrow","Get three arrow props."},
				{"Universal", "Get three universal props."},
				{"Bomb", "Get three bomb props."},
				{"Lightning", "Get three lightning props."},
				{"Pause", "Get three pause props."},
				{"Back", "Get three back props."},
				{"Slow", "Get three slow props."},
				
				{"Slow", "Slow props random enhance 10%."},
				{"Pause", "Pause props random enhance 10%."},
				{"Back", "Back props random enhance 10%."},
				{"Arrow", "Arrow props random enhance 10%."},
				{"Lightning", "Lightning props random enhance 10%."},
				{"Bomb", "Bomb props random enhance 10%."},
				{"Universal", "Universal props random enhance 10%."},
				{"Aim", "Aim props random enhance 10%."},
				{"Gold", "Gold coin random enhance 10%."},
				
		};
		
		
		// index runs from 1 to 18 across the nested loops and becomes the tile id. The order of i,
		// j and k decides which grid slot each id lands in.
		int index = 1;
		for (int i=0;i<3;i++)
		{
			for (int j=0;j<3;j++)
			{
				for (int k=0;k<2;k++)
				{
					ShopItem item = new ShopItem(index);
					
					item.background = assets.getSprite("ShopScreen", "item");
					item.button = assets.getSprite("ShopScreen", "button");
					item.progressLit = assets.getSprite("ShopScreen", "progress_light");
					item.progressGrey = assets.getSprite("ShopScreen", "progress_grey");
					
					item.icon = assets.getSprite("ShopScreen", "shop"+index);
					
					itemGrid.addItem(item, i, j,k,gapX, gapY, -5, -5);
					
					item.enabled = true;
					item.setId(index);
					
					item.title = itemInfo[index-1][0];
					item.description = itemInfo[index-1][1];
					
					index++;
				}
				
			}
			
		}
		
		itemGrid.interactive = false;
		refreshItems();
		
	}
	
	

	public void refreshItems() 
	{
		// The array must hold at least nine entries, indexed by id - 10.
		int[] shopLevels = ProgressStore.getInstance().getLevels(saveKey);
		
		ArrayList<BoardItem> items = itemGrid.getItems();
		
		int index = 1;
		for (int i=0;i<3;i++)
		{
			for (int j=0;j<3;j++)
			{
				for (int k=0;k<2;k++)
				{
					// Only upgrade tiles take a level. items.get(index - 1) relies on getItems
					// returning tiles in the order buildGrid added them.
					if (index > 9)
					{
						int level = shopLevels[index-10];
						items.get(index-1).setUpgradeLevel(level);
					}
					
					index ++;
					
				}
			}
		}
		
	}



	/**
	 * The header and counter are drawn first, then the grid with its own camera's projection, so
	 * the tiles appear on top of the header.
	 */
	@Override
	public void render(float delta) 
	{

		itemGrid.update(delta);
		ui.update(delta);

		ui.begin();
		coinsFont.setSpacing(ui.getSpacing());
		// Unlike ShopBuyScreen, this counter's value is not refreshed every frame. It only changes
		// on show and after a purchase.
		coinsFont.draw(ui.getBatch());
		ui.end();
		
		batch.setProjectionMatrix(itemGrid.camera.combined);
		batch.begin();
		itemGrid.draw(batch);
		batch.end();
		
	}
	
	
	
	/**
	 * Store names for the packs, indexed by pack id - 1.
	 */
	String[] propNames = new String[]{"flash", "aim", 
			"arrow", "universal", "bomb", "lighting", 
			"pause", "back", "slow"};



	@Override
	public void resize(int width, int height) 
	{
		
		
	}
	
	@Override
	public void show() 
	{
		// Same static goBack call as ShopBuyScreen, made each time this screen is shown.
		if (MarbleGame.screenListener != null)
			MarbleGame.screenListener.goBack();
		
		Gdx.input.setInputProcessor(inputMux);
		
		// Picks up any levels that changed while the screen was hidden.
		refreshItems();
		
		coinsFont.setValueAndFlag(ProgressStore.getInstance().getGold(), false);
		
	}



	@Override
	public void hide() 
	{
		
		
	}



	@Override
	public void pause() 
	{
		
		
	}



	@Override
	public void resume() 
	{
		
		
	}



	@Override
	public void dispose() 
	{
		
		
	}


	@Override
	public boolean keyDown(int keycode) 
	{
		return false;
	}


	@Override
	public boolean keyUp(int keycode) 
	{

		return false;
	}


	@Override
	public boolean keyTyped(char character) 
	{
		
		return false;
	}

	float elapsedTime = 0;
	float dimAlpha = 0.8f;
	
	
	
	boolean refreshPending = false;
	

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) 
	{
		// Forwards the press to itemGrid and returns false so later processors still receive it.
		// touchUp returns true instead, which stops the event there.
		itemGrid.touchDown(screenX, screenY, pointer, button);
		
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button)
	{
		itemGrid.touchUp(screenX, screenY, pointer, button);
		
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) 
	{
		itemGrid.touchDragged(screenX, screenY, pointer);
		
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) 
	{
		
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) 
	{
		
		return false;
	}

	Vector3 touchPoint = new Vector3();

	@Override
	public void onClick(UiWidget widget) {
		// Only get_gold is handled; any other widget name does nothing.
		if (widget.getName().equals("get_gold"))
		{
			listener.onEvent("show_shop_buy");
			MarbleGame.audio.playSound(18);
		}
	}

}
