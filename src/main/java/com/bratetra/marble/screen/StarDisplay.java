/*
 * Draws one to three stars for a level from its stored best score. It reads the score from
 * ProgressStore on every draw, so a newly saved best shows at once. The given sprites are copied
 * into left, middle and right slots for each of two images, and setPosition places them.
 */
package com.bratetra.marble.screen;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.bratetra.marble.tool.BoardItem;
import com.bratetra.marble.tool.ProgressStore;

public class StarDisplay extends BoardItem {

	private int levelIndex = 0;

	int bestScore = 0;

	public Sprite star2Left;
	public Sprite star2Middle;
	public Sprite star2Right;
	public Sprite star1Left;
	public Sprite star1Middle;
	public Sprite star1Right;

	private String levelKey;

	public StarDisplay(Sprite star2Left, Sprite star1Left, int levelIndex,
	        String levelKey) {
		this.star2Left = new Sprite(star2Left);
		this.star2Left.setSize(star2Left.getRegionWidth(),
		        star2Left.getRegionHeight());

		this.star2Middle = new Sprite(star2Left);
		this.star2Middle.setSize(star2Left.getRegionWidth(),
		        star2Left.getRegionHeight());

		this.star2Right = new Sprite(star2Left);
		this.star2Right.setSize(star2Left.getRegionWidth(),
		        star2Left.getRegionHeight());

		this.star1Left = new Sprite(star1Left);
		this.star1Left.setSize(star1Left.getRegionWidth(),
		        star1Left.getRegionHeight());

		this.star1Middle = new Sprite(star1Left);
		this.star1Middle.setSize(star1Left.getRegionWidth(),
		        star1Left.getRegionHeight());

		this.star1Right = new Sprite(star1Left);
		this.star1Right.setSize(star1Left.getRegionWidth(),
		        star1Left.getRegionHeight());

		setId(levelIndex);

		this.levelIndex = levelIndex;
		this.levelKey = levelKey;
	}

	/**
	 * Stars sit 8 below y at x offsets 19, 56 and 98. GameScreen's (126, 449) puts them at x 145,
	 * 182 and 224 and y 441.
	 */
	public void setPosition(int x, int y) {

		star2Left.setPosition(x + 19, y - 8);
		star2Middle.setPosition(x + 56, y - 8);
		star2Right.setPosition(x + 98, y - 8);

		star1Left.setPosition(x + 19, y - 8);
		star1Middle.setPosition(x + 56, y - 8);
		star1Right.setPosition(x + 98, y - 8);
	}

	@Override
	public void draw(SpriteBatch spriteBatch) {

		// Level n uses slot n - 1.
		bestScore = ProgressStore.getInstance().getScores(levelKey)[levelIndex - 1];

		// A best up to 2000 draws one star, 2001 to 5000 draws two, and above 5000 draws three. A
		// locked level's -1 still shows one star, and 3500 shows two.
		if (bestScore <= 2000) {
			star2Left.draw(spriteBatch);
		} else if (bestScore > 2000 && bestScore <= 5000) {
			star2Left.draw(spriteBatch);
			star2Middle.draw(spriteBatch);
		}

		if (bestScore > 5000) {
			star2Left.draw(spriteBatch);
			star2Middle.draw(spriteBatch);
			star2Right.draw(spriteBatch);
		}
	}

	@Override
	public Rectangle getHitBox() {
		// No hit or touch area, so the display only draws.
		return null;
	}

	@Override
	public Rectangle getTouchBox() {
		return null;
	}
}
