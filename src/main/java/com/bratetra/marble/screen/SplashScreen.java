/*
 * Shows a splash layout while game assets load, then hands off with a splash_finish event.
 * Managers queued through addTask are advanced in render, and the AssetLoader given to setLoader
 * supplies the splash layout itself. Once all managers are done, finishTasks loads the rest,
 * release frees the splash UI and loader, and then the listener is told.
 */
package com.bratetra.marble.screen;

import com.badlogic.gdx.Screen;
import com.bratetra.marble.tool.AssetLoader;
import com.bratetra.marble.tool.CameraManager;
import com.bratetra.marble.tool.GameAssetManager;
import com.bratetra.marble.tool.UiLayout;
import com.bratetra.marble.tool.UiWidget;

import java.util.ArrayList;

public class SplashScreen implements Screen
{
	private ArrayList<GameAssetManager> loadTasks = new ArrayList<GameAssetManager>();
	private boolean loaded = false;
	private ScreenListener listener;
	
	private AssetLoader loader;
	
	private UiLayout ui;
	
	
	public SplashScreen(ScreenListener stateChangeListener)
	{
		this.listener = stateChangeListener;
		
	}
	
	
	public void addTask(GameAssetManager manager)
	{
		loadTasks.add(manager);
		
	}
	
	
	/**
	 * This also disposes the loader, so the loader must not be used after splash_finish. ui can
	 * still be null here if the layout was never built.
	 */
	public void release()
	{
		if (ui != null)
			ui.dispose();
		
		loader.dispose();
		
	}
	

	/**
	 * Each frame advances only the first manager whose getProgress() is below 1, then stops.
	 * loaded turns true only when every manager reports 1 or more, so with no tasks the screen never
	 * finishes. setLoader must be called before the first frame.
	 */
	@Override
	public void render(float delta) 
	{
		for (GameAssetManager manager : loadTasks)
		{
			if (manager.getProgress() < 1.0f)
			{
				manager.update();
				
				loaded = false;
				break;
			}
			else
			{
				loaded = true;
			}
		}
		
		// Builds the layout once, as soon as the loader reports it is done. After that, ui is no
		// longer null, which stops it from being built again.
		if (!(loader.getProgress() < 1.0f) && ui == null)
		{
			// 加载完毕
			loader.update();
			loader.finishLoading();
			
			ui = new UiLayout("data/screen/lt/splash_screen.lt", 
					CameraManager.getInstance().getLandscapeCamera(), loader);
			ui.load();
			
			UiWidget title = ui.findWidget("title");
			// Centres the title across an 800-unit width. For example, a title 200 wide goes to x
			// 300.
			title.setX((800 - title.getWidth()) / 2);
		}
		
		
		if (ui != null)
		{
			ui.update(delta);
		}
		
		if (loaded)
		{
			// finishTasks runs before release, so the managers finish loading before the splash
			// loader is disposed.
			finishTasks();

			release();
			
			listener.onEvent("splash_finish");
		}
		
	}
	
	
	public void finishTasks()
	{
		// Calls loadAll on each manager, in the order they were added.
		for (GameAssetManager manager : loadTasks)
		{
			manager.loadAll();
		}
		
	}

	@Override
	public void resize(int width, int height) 
	{
		
		
	}

	@Override
	public void show() 
	{
		
		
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

	public void setLoader(AssetLoader loader) 
	{
		this.loader = loader;
		
	}

}
