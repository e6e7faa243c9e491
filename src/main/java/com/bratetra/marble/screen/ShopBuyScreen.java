/*
 * Shows a purchase screen built from a layout file, with six buy buttons, a back button and a gold
 * counter drawn over it. Clicks come from the UiLayout through onClick, which turns each button
 * name into either a goBack call or a named shop_buy event for the ScreenListener, and plays a
 * click sound. Input runs through a multiplexer that offers each touch first to touchForwarder and
 * then to the layout. Touches only reach this screen after show has installed that multiplexer.
 */
package com.bratetra.marble.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;
import com.bratetra.marble.MarbleGame;
import com.bratetra.marble.tool.AssetLoader;
import com.bratetra.marble.tool.ButtonListener;
import com.bratetra.marble.tool.CameraManager;
import com.bratetra.marble.tool.ProgressStore;
import com.bratetra.marble.tool.SpriteFont;
import com.bratetra.marble.tool.SpriteLayer;
import com.bratetra.marble.tool.UiLayout;
import com.bratetra.marble.tool.UiWidget;

public class ShopBuyScreen implements Screen, ButtonListener
{
	private Camera camera;
	private UiLayout ui;
	ScreenListener listener;
	private SpriteBatch batch;
	private InputMultiplexer inputMux;
	private SpriteFont coinsFont;
	
	// 把触摸坐标用相机转换一下，再交给默认处理
	private final InputProcessor touchForwarder = new InputAdapter()
	{
		@Override
		public boolean touchDown(int x, int y, int pointer, int button) 
		{
			Vector3 pos = new Vector3();
			pos.set(x, y, 0);
			camera.unproject(pos);
			return super.touchDown(x, y, pointer, button);
		}

		@Override
		public boolean touchUp(int x, int y, int pointer, int button) 
		{
			Vector3 pos = new Vector3();
			pos.set(x, y, 0);
			camera.unproject(pos);
			return super.touchUp(x, y, pointer, button);
		}

		@Override
		public boolean touchDragged(int x, int y, int pointer) 
		{
			Vector3 pos = new Vector3();
			pos.set(x, y, 0);
			camera.unproject(pos);
			return super.touchDragged(x, y, pointer);
		}

	};
	
	public ShopBuyScreen(ScreenListener listener, AssetLoader assets, AssetLoader fontLoader)
	{
		// The portrait camera comes from CameraManager and is used both by the layout and by the
		// touch conversion above.
		camera = CameraManager.getInstance().getPortraitCamera();
		ui = new UiLayout("data/screen/lt/shop_screen2.lt", camera, assets);
		ui.load();
		this.listener = listener;
		
		inputMux = new InputMultiplexer();
		batch = new SpriteBatch(100);
		
		// Order matters here: touchForwarder is added first so it sees each touch before the
		// layout does.
		inputMux.addProcessor(touchForwarder);
		inputMux.addProcessor(ui);
		
		coinsFont = fontLoader.getSpriteFont("CoinsFont");
		coinsFont.setPosition(280.0f, 0.0f);
		coinsFont.setIcon(assets.getSprite("ShopScreen2", "gold"), SpriteFont.FontShowType.LEFT);
		
		ui.setButtonListener(this);
	}

	@Override
	public void render(float delta) 
	{
		ui.update(delta);
		
		ui.begin();
		// Spacing and value are both read every frame, so the counter follows the layout's spacing
		// and shows gold spent on other screens straight away.
		coinsFont.setSpacing(ui.getSpacing());
		coinsFont.setValue(ProgressStore.getInstance().getGold());
		coinsFont.draw(ui.getBatch());
		ui.end();
		
		// This screen's own batch is begun only after ui.end, so two batches are never drawing at
		// the same moment.
		batch.begin();
		batch.enableBlending();
		SpriteLayer.drawAll(batch);
		
		batch.end();
		
	}

	@Override
	public void resize(int width, int height) 
	{
		
	}

	@Override
	public void show() 
	{
		// MarbleGame.screenListener is a static that may be unset. When it is set, its goBack runs
		// every time this screen is shown.
		if (MarbleGame.screenListener != null)
			MarbleGame.screenListener.goBack();
		
		Gdx.input.setInputProcessor(inputMux);
		
		ui.reset();
		
		// Starts the counter at the stored gold when the screen opens; render then keeps it
		// current through setValue.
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
	public void onClick(UiWidget widget) 
	{
		// Buttons us1 to us6 send shop_buy1 to shop_buy6, and every handled button plays the same
		// sound index. Any other widget name falls through with no action and no sound.
		if (widget.getName().equals("back"))
		{
			listener.goBack();
			MarbleGame.audio.playSound(18);
		}
		else if (widget.getName().equals("us1"))
		{
			listener.onEvent("shop_buy1");
			MarbleGame.audio.playSound(18);
		}
		else if (widget.getName().equals("us2"))
		{
			listener.onEvent("shop_buy2");
			MarbleGame.audio.playSound(18);
		}
		else if (widget.getName().equals("us3"))
		{
			listener.onEvent("shop_buy3");
			MarbleGame.audio.playSound(18);
		}
		else if (widget.getName().equals("us4"))
		{
			listener.onEvent("shop_buy4");
			MarbleGame.audio.playSound(18);
		}
		else if (widget.getName().equals("us5"))
		{
			listener.onEvent("shop_buy5");
			MarbleGame.audio.playSound(18);
		}
		else if (widget.getName().equals("us6"))
		{
			listener.onEvent("shop_buy6");
			MarbleGame.audio.playSound(18);
		}
	}

}
