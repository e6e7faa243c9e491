/*
 * One tile in the shop grid. It places its background, buy button and icon relative to the tile's
 * corner, and draws them along with a title, a description and a price. Items whose level is above
 * 9 are upgrades. They also draw five grey slots plus up to five lit ones for upgradeLevel, and
 * take their price from ShopScreen.levelPrices by level and upgradeLevel. Lower levels are priced
 * at levelPrices[0][0]. The three fonts are static and must be set before any tile draws.
 */
package com.bratetra.marble.screen;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.bratetra.marble.tool.BoardItem;

public class ShopItem extends BoardItem
{
	public static BitmapFont titleFont;
	public static BitmapFont descFont;
	public static BitmapFont priceFont;
	
	public Sprite background;
	public Sprite icon;
	public Sprite button;
	public Sprite progressLit;
	public Sprite progressGrey;
	
	public int price;
	public String title;
	public String description;
	public int level;
	
	public ShopItem(int itemLevel)
	{
		setId(itemLevel);
		level = itemLevel;
	}

	@Override
	public void setPosition(float x, float y) 
	{
		background.setPosition(x, y);
		
		// The button sits 8 units in from the background's right edge and 52 below its top. For
		// example, a background 300 wide at x 0 with a button 60 wide gives buttonX 232.
		float buttonX = x + background.getWidth() - button.getWidth() - 8;
		float buttonY = y + background.getHeight() - button.getHeight() - 52;
		
		button.setPosition(buttonX, buttonY);
		
		// Centres the icon in an 88-unit square at the tile's left, then lowers it by 10. An icon
		// 60 wide on a tile at x 0 lands at x 14.
		float iconX = ((88.0f - icon.getWidth()) / 2) + x;
		float iconY = ((88.0f - icon.getHeight()) / 2) + y - 10;
		icon.setPosition(iconX, iconY);
		
		this.posX = x;
		this.posY = y;
		
	}

	@Override
	public void draw(SpriteBatch batch)
	{
		background.draw(batch);
		icon.draw(batch);
		button.draw(batch);
		
		if (this.level > 9)
		{
			// Grey slots are drawn first so the lit ones drawn afterwards cover them. Both rows
			// step 27 units from posX + 60, and the lit count is capped at 5.
			for (int i=0;i<5;i++)
			{
				progressGrey.setScale(0.65f);
				progressGrey.setPosition(posX + 60 + i * 27, posY + 11);
				progressGrey.draw(batch);
			}
		}
		
		if (this.level > 9)
		{
			for (int i=0;i<this.upgradeLevel;i++)
			{
				if (i >= 5)
					break;
				
				progressLit.setScale(0.65f);
				progressLit.setPosition(posX + 60 + i * 27, posY + 11);
				progressLit.draw(batch);
			}
		}
		
		titleFont.draw(batch, title, posX + 77.0f, posY + 60);
		descFont.draw(batch, description, posX + 77.0f, posY + 46);
		
		// The clamp writes back to the field, so later frames and callers see 0 rather than -1. It
		// runs after the bars are drawn.
		if (upgradeLevel == -1)	// 避免数组越界
			upgradeLevel = 0;
		
		if (this.level > 9)
		{
			// Level is 10 to 18 here, which uses price rows 9 to 17. For example, level 18 at
			// upgradeLevel 2 shows 15000, and an upgradeLevel of 5 or more shows FULL.
			if (upgradeLevel < 5)
				priceFont.draw(batch, ""+ShopScreen.levelPrices[this.level-1][upgradeLevel], posX + 223.0f, posY + 25);
			else
				priceFont.draw(batch, "FULL", posX + 223.0f, posY + 25);
		}
		else
		{
			priceFont.draw(batch, ""+ShopScreen.levelPrices[0][0], posX + 223.0f, posY + 25);
		}
	}

	@Override
	public boolean isInView(float x, float width) 
	{
		// Treats x as the centre of the view. The tile counts as visible when its left edge lies
		// inside that span, or when any part of it overlaps the span.
		float left = x - width / 2;
		
		return 
				background.getX() >= left && background.getX() <= left + width ||
				(background.getX() + background.getWidth() >= left && background.getX() <= left + width);
	}
	
	@Override
	public Rectangle getHitBox() 
	{
		// The hit box is the whole background, while getTouchBox narrows touches down to the buy
		// button.
		return this.background.getBoundingRectangle();
	}
	
	@Override
	public Rectangle getTouchBox() 
	{
		return this.button.getBoundingRectangle();
		
	}

}
