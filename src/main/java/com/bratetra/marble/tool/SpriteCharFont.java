/*
 * Draws a number with sprites cut from one strip of 11 glyphs, next to or under an icon, in one of
 * three layouts chosen by showType. Glyphs 0 to 9 are the digits and glyph 10 serves both '-' and
 * '%'. Each layout places the icon from posX and posY, then offsets the CountingText string from
 * it.
 */
package com.bratetra.marble.tool;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class SpriteCharFont extends PoolableSprite {	
	protected Sprite icon;
	
	protected Sprite[] digits = new Sprite[11];
	
	private int index = 0;
	private float width = 0;
	private boolean ready = false;
	
	protected FontShowType showType = FontShowType.LEFT;
		
	private boolean iconShown = false;
	protected CountingText text = new CountingText("");
	protected boolean visible = true; 

	/**
	 * Glyphs are cut left to right with no gap: with tab 4 and every size 10, glyph 0 starts at 4,
	 * glyph 1 at 14 and glyph 10 at 104, so sizes needs at least 11 entries.
	 */
	public SpriteCharFont(TextureRegion textureRegion, int[] sizes, int height, int tab) {
		int offset = 0;
		for(int i = 0; i < 11; i++) {
			digits[i] = new Sprite(textureRegion, offset + tab, 0, sizes[i], height);
			offset += sizes[i];
		}
	}
	
	@Override
	public void reset() {
		super.reset();
		iconShown = false;
		ready = false;
		index = 0;
		width = 0;
		visible = true;
	}	
	
	
	@Override
	public void setColor(Color color) {		
		for(int i = 0; i < 11; i++) {
			digits[i].setColor(color);
		}
		if (iconShown) {
			icon.setColor(color);
		}
	}
	
	
	/**
	 * Starts s.length() * digits[0].getWidth() / 2 to the left of x. Any character other than a digit,
	 * '-' or '%' is skipped and takes no space. The return value is the final offset relative to
	 * x, not the total advance.
	 */
	public float drawCentered(SpriteBatch spriteBatch, String s, float x, float y) {
		float xOffset = 0 - s.length() * digits[0].getWidth() / 2;
		float w = 0;
		for(int i = 0; i < s.length(); i++) {
			int d = s.charAt(i);			
			// Subtracting 48 maps '0' to '9' onto glyph indexes 0 to 9.
			if (d >= 48 && d <= 57) {
				w = digits[d - 48].getRegionWidth();
				digits[d - 48].setPosition(x + xOffset, y);
				digits[d - 48].draw(spriteBatch);
				xOffset += w;
			}
			// '-' and '%' both use the eleventh glyph
			else if (d == 45) {
				w = digits[10].getRegionWidth();
				digits[10].setPosition(x + xOffset, y);
				digits[10].draw(spriteBatch);
				xOffset += w;
			}
			else if (d == 37) {
				w = digits[10].getRegionWidth();
				digits[10].setPosition(x + xOffset, y);
				digits[10].draw(spriteBatch);
				xOffset += w;
			}
		}
		return xOffset;
	}
	
	/**
	 * Returns the total width drawn; for "12" with glyph widths 8 and 10 it returns 18.
	 */
	protected float drawDigits(SpriteBatch spriteBatch, String s, float x, float y) {
		float w = 0;
		float xOffset = 0;
		for(int i = 0; i < s.length(); i++) {
			int d = s.charAt(i);			
			if (d >= 48 && d <= 57) {
				w = digits[d - 48].getRegionWidth();
				digits[d - 48].setPosition(x + xOffset, y);
				digits[d - 48].draw(spriteBatch);
				xOffset += w;
			}
		}
		return xOffset;
	}
	
	@Override
	public void draw(SpriteBatch spriteBatch) {
		float xOffset = 0f;
		float  yOffset = 0f;
		if (showType == FontShowType.LEFT) {
			xOffset = 0f;
			if (iconShown) {
				icon.setPosition(posX, posY); 
				icon.draw(spriteBatch);
				// The digits start icon.getWidth() + 2 past posX and are raised by half the difference of
				// the two getHeight() values.
				xOffset = icon.getWidth() + 2;
				yOffset = (icon.getHeight() - digits[0].getHeight()) / 2;
			}
			// Only this layout checks visible.
			if (visible) {
				drawDigits(spriteBatch, text.getText(), xOffset + posX, yOffset + posY);
			}
		}
		else if (showType == FontShowType.LEFT_RIGHT) {
			if (iconShown) {
				icon.setPosition(posX, posY); 
				icon.draw(spriteBatch);
				xOffset = icon.getWidth();
			}
			// Right-aligns the digits in width, counting each character as wide as glyph 0: width
			// 100, text "42" and glyph width 12 give 76.
			xOffset = width - text.getText().length() * digits[0].getWidth();
			// This branch and TOP_BOTTOM read icon even when iconShown is false, so icon must be
			// set before draw runs in these layouts.
			yOffset = (icon.getHeight() - digits[0].getHeight()) / 2;
			drawDigits(spriteBatch, text.getText(), xOffset + posX, yOffset + posY);
		}
		else if (showType == FontShowType.TOP_BOTTOM) {
			yOffset = 0;
			if (iconShown) {
				// Digits are drawn only when iconShown is true; the icon, centred on posX, always
				// hangs below posY, 2 lower when the digits are there.
				drawCentered(spriteBatch, text.getText(), posX, posY); 
				yOffset = 2;
			}
			xOffset = icon.getWidth();
			icon.setPosition(posX - xOffset / 2, posY - yOffset - icon.getHeight());
			icon.draw(spriteBatch);
		}
	}
	
	public enum FontShowType {
		LEFT,
		LEFT_RIGHT,
		TOP_BOTTOM,
	}
}
