/*
 * Holds eight static layers, each a list of PoolableSprite with its own TweenManager. Each frame
 * updateAll advances layers 0 to 5, running tweens and then removing every sprite whose update
 * returns true, and drawAll draws those same layers in index order. Tween completion marks a
 * sprite finished, which its layer's update turns into removal, a listener call and a return to
 * the pool.
 */
package com.bratetra.marble.tool;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Quad;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Pool;

import java.util.Iterator;
import java.util.LinkedList;

public class SpriteLayer {
	private static SpriteLayer [] layers = new SpriteLayer[] {
		new SpriteLayer(),
		new SpriteLayer(),
		new SpriteLayer(),
		new SpriteLayer(),
		new SpriteLayer(),
		new SpriteLayer(),
		new SpriteLayer(),
		new SpriteLayer()
	};
	
	private Pool<PoolableSprite> pool;
	private LinkedList<PoolableSprite> sprites;
	private TweenManager tweenManager;
	
	private SpriteLayer() {
		sprites = new LinkedList<PoolableSprite>();
		tweenManager = new TweenManager();
		// Registration is global to the tween engine and repeats for every layer built.
		Tween.registerAccessor(PoolableSprite.class, new SpriteTweenAccessor());
	}
	
	public void setPool(Pool<PoolableSprite> newPool) {
		pool = newPool;
	}
	
	/**
	 * An index outside 0 to 7 throws ArrayIndexOutOfBoundsException.
	 */
	public static SpriteLayer getLayer(int layer) {
		if (layers[layer] != null) {
			return layers[layer];
		}
		else {
			layers[layer] = new SpriteLayer();
			return layers[layer];
		}
	}
	
	public static SpriteLayer getDefault() {
		return getLayer(0);
	}
	
	public SpriteLayer add(PoolableSprite sprite) {
		sprites.add(sprite);
		
		return this;
	}
	
	public void update(float delta) {
		PoolableSprite sprite;
		// Tweens run first, so a sprite whose tween completes now is removed later in this same
		// call.
		tweenManager.update(delta);
		if (!sprites.isEmpty()) {
			Iterator<PoolableSprite> iterator = sprites.iterator();
		    while (iterator.hasNext()) {
		    	sprite = iterator.next();
		    	if (sprite.update(delta)) {
		    		iterator.remove();
		    		// The listener and tag are read before pool.free, because freeing resets the
		    		// sprite and clears both.
		    		if (sprite.completionListener != null) {
		    			sprite.completionListener.onComplete(sprite.tag);
		    		}
		    		if (pool != null) {
		    			pool.free(sprite);
		    		}
		    	}
		    }
		}
	}
	
	public void playTimeline(Timeline timeline) {
		timeline.start(tweenManager).setCallbackTriggers(TweenCallback.COMPLETE).setCallback(new TweenCallback() {				
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				// The timeline's user data must be the PoolableSprite it moves, or this cast
				// fails.
				PoolableSprite sprite = (PoolableSprite) source.getUserData();
				sprite.onTweenFinished(true);
				sprite.setFinished(true);					
			}
		});		
	}
	
	public void draw(SpriteBatch spriteBatch) {
		// Sprites are drawn in the order they were added, so later ones land on top.
		for (int i = 0; i < sprites.size(); i++) {
			sprites.get(i).draw(spriteBatch);
		}				
	}
	
	public void clear() {
		// Drops sprites without calling their listeners or freeing them to the pool.
		sprites.clear();
		tweenManager.killAll();
	}
	
	public void clearPool() {
		if (pool != null) pool.clear();	
	}
	
	public LinkedList<PoolableSprite> getSprites() {
		return sprites;
	}
	
	public static void updateAll(float delta) {
		for(int i = 0; i < 6; i++) {
			layers[i].update(delta);
		}
	}
	
	public static void drawAll(SpriteBatch spriteBatch) {
		for (int i = 0; i < 6; i++) {
			layers[i].draw(spriteBatch);
		}				
	}
	
	public void animateTo(final PoolableSprite sprite, float x, float y, float speed) {
		sprite.setActive(true);
		 // speed is the tween duration in the units update receives as delta; on completion the
		 // sprite is marked finished, and the update that fired the callback removes it.
		 Tween.to(sprite, SpriteTweenAccessor.POSITION_XY, speed).target(x, y).ease(Quad.IN).start(tweenManager)
		  .setCallback(new TweenCallback() {				
					@Override
					public void onEvent(int type, BaseTween<?> source) {
						if (type == TweenCallback.COMPLETE) {
							PoolableSprite target = (PoolableSprite) ((Tween) source).getTarget();
							target.onTweenFinished(true);
							target.setFinished(true);
						}
					}
		  });		
	}

	public static void clearAll() {
		for (int i = 0; i < 6; i++) {
			layers[i].clear();
		}	
	}
	
	public static void clearPoolAll() {
		for (int i = 0; i < 6; i++) {
			layers[i].clearPool();
		}	
	}
}
