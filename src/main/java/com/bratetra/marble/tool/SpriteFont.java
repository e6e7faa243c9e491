/*
 * Draws a number with ten glyph sprites cut from one texture strip, with an optional icon, in the
 * layout chosen by showType. setValue moves the CountingText one step toward the new value per
 * call, so calling it every frame animates the count, and draw renders whatever text it holds.
 * setSpacing scales every sprite and also sets the fixed advance used by drawSpaced and
 * drawVertical.
 */
package com.bratetra.marble.tool;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class SpriteFont extends PoolableSprite {	
	protected Sprite icon;
	
	protected Sprite[] digits = new Sprite[10];
	
	private int value = 0;

	private float width = 0;

	private boolean iconReady = false;
	
	protected FontShowType showType = FontShowType.LEFT;
		
	protected boolean iconShown = false;
	protected CountingText text = new CountingText("");
	protected boolean visible = true; 

	/**
	 * Each glyph starts at tab plus the widths of the glyphs before it, so sizes needs at least 10
	 * entries.
	 */
	public SpriteFont(TextureRegion textureRegion, int[] sizes, int height, int tab) {
		int offset = 0;
		for(int i = 0; i < 10; i++) {
			digits[i] = new Sprite(textureRegion, offset + tab, 0, sizes[i], height);
			offset += sizes[i];
		}
	}
	
	/**
	 * Copies only the digit glyphs from master; icon, layout, spacing and value start at their
	 * defaults.
	 */
	public SpriteFont(SpriteFont master) {
		for(int i = 0; i < 10; i++) {
			digits[i] = new Sprite(master.getDigit(i));
		}
	}
	
	@Override
	public void setSpacing(float percents) {
		super.setSpacing(percents);
		// icon may still be null here, unlike the digits, which both constructors create.
		if (icon != null) {
			icon.setScale(percents);
		}
		for(int i = 0; i < 10; i++) {
			digits[i].setScale(percents);
		}
	}
	
	
	public void setLayout(float containerWidth, FontShowType type) {
		width = containerWidth;
		showType = type;
	}
	
	public void setShowType(FontShowType newType) {
		showType = newType;
	}
	
	public void showIcon() {
		iconShown = true;
	}
	
	@Override
	public void reset() {
		super.reset();
		iconShown = false;
		iconReady = false;
		value = 0;
		width = 0;
		visible = true;
	}

	public TextureRegion getDigit(int i) {
		return digits[i];
	}
	
	@Override
	public void setColor(Color color) {		
		for(int i = 0; i < 10; i++) {
			digits[i].setColor(color);
		}
		// The null check is needed because showIcon can set iconShown without an icon.
		if (iconShown && icon != null) {
			icon.setColor(color);
		}
	}
	
	public void setValue(int aValue) {
		value  = aValue;
		// Example: from 0, setValue(100) shows 12 and a second call shows 23.
		text.countTo(value);
	}
	
	public float drawCentered(SpriteBatch spriteBatch, String s, float x, float y) {
		float xOffset = 0 - s.length() * digits[0].getWidth() / 2;
		float w = 0;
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
	
	public float drawVertical(SpriteBatch spriteBatch, String s, float x, float y) {
		float h = 0;
		float xOffset = 0, yOffset = 0;
		// Every digit advances by digits[0].getRegionWidth() * spacing, whatever its own size.
		h = digits[0].getRegionWidth() * spacing;
		for(int i = 0; i < s.length(); i++) {
			int d = s.charAt(i);
			if (d >= 48 && d <= 57) {
				// Each digit goes h lower than the one before; three digits with h of 30 return
				// 90.
				digits[d - 48].setPosition(x + xOffset, y - yOffset);
				digits[d - 48].draw(spriteBatch);
				yOffset += h;
			}
		}
		return yOffset;
	}
	
	protected float drawSpaced(SpriteBatch spriteBatch, String s, float x, float y) {
		float h = 0;
		float xOffset = 0, yOffset = 0;
		// Unlike drawCentered, every digit advances by glyph 0's region width times spacing: 20 at
		// spacing 1.5 gives 30.
		h = digits[0].getRegionWidth() * spacing;
		for(int i = 0; i < s.length(); i++) {
			int d = s.charAt(i);
			if (d >= 48 && d <= 57) {
				digits[d - 48].setPosition(x + xOffset, y + yOffset);
				digits[d - 48].draw(spriteBatch);
				xOffset += h;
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
				xOffset = icon.getWidth() + 2;
				yOffset = (icon.getHeight() - digits[0].getHeight()) / 2;
			}
			if (visible) {
				drawSpaced(spriteBatch, text.getText(), xOffset + posX, yOffset + posY);
			}
		}
		else if (showType == FontShowType.V_SHOW_LEFT) {
			if (iconShown) {
				icon.setPosition(posX, posY);
				icon.draw(spriteBatch);
			}
			if (visible) {
				// The vertical column starts digits[0].getWidth() + 2 below posY, and each following
				// digit goes lower.
				drawVertical(spriteBatch, text.getText(), posX, posY - digits[0].getWidth() - 2);
			}
		}
		else 
		if (showType == FontShowType.CENTER) {
			// Centers the text in width. Example: with width 100, 3 characters and digits[0].getWidth()
			// of 20, xOffset is 20.
			xOffset = (width - text.getText().length() * digits[0].getWidth()) / 2;
			drawSpaced(spriteBatch, text.getText(), xOffset + posX, 0 + posY);
		}
		else if (showType == FontShowType.LEFT_RIGHT) {
			if (iconShown) {
				icon.setPosition(posX, posY); 
				icon.draw(spriteBatch);
				xOffset = icon.getWidth();
			}
			// Right-aligns the text in width, each character counted as wide as glyph 0; the
			// vertical offset below is applied only when an icon exists.
			xOffset = width - text.getText().length() * digits[0].getWidth();
			if (icon != null) {
				yOffset = (icon.getHeight() - digits[0].getHeight()) / 2;
			}
			drawSpaced(spriteBatch, text.getText(), xOffset + posX, yOffset + posY);
		}
		else if (showType == FontShowType.TOP_BOTTOM) {
			// The digits sit centred on posX, and the icon, when shown, 2 below them.
			drawCentered(spriteBatch, text.getText(), posX, posY); 
			yOffset = 2;
			if (iconShown) {
				xOffset = icon.getWidth();
				icon.setPosition(posX - xOffset / 2, posY - yOffset - icon.getHeight());
				icon.draw(spriteBatch);
			}
		}
		else if (showType == FontShowType.V_SHOW) {
			xOffset = 0;
			yOffset = 0;
			if (icon != null) {
				icon.setPosition(posX, posY); 
				icon.draw(spriteBatch);
				// Centres the digit column under the icon: icon width 40 and glyph width 20 give
				// an xOffset of 10.
				xOffset = (icon.getWidth() - digits[0].getWidth()) / 2;
			}
			yOffset = drawVertical(spriteBatch, text.getText(), xOffset + posX, posY - digits[0].getWidth() - 2);
		}
	}
	
	/**
	 * When disabled the text jumps straight to i; when enabled only value changes and the text
	 * stays until setValue is called.
	 */
	public void setValueAndFlag(int i, boolean enabled) {
		value = i;
		text.setEnabled(enabled);
		if (!enabled) text.setValue(i);	
	}

	/**
	 * Also marks the icon shown, which LEFT, LEFT_RIGHT, TOP_BOTTOM and V_SHOW_LEFT check before
	 * drawing it.
	 */
	public void setIcon(Sprite icon, FontShowType type) {
		this.icon = icon;
		showIcon();
		showType = type;
	}
	
	public void prepareIcon() {
		iconReady = true;
	}
	
	public enum FontShowType {
		LEFT,
		LEFT_RIGHT,
		CENTER,
		TOP_BOTTOM,
		V_SHOW,
		V_SHOW_LEFT,
		V_SHOW_LEFT_RIGHT
	}
}
