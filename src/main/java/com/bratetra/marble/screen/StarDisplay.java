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
		// Each star is its own copy so the three can sit at different positions.
		this.star2Left = new Sprite(star2Left);
		this.star2Left.a(star2Left.s(),
		        star2Left.t());

		this.star2Middle = new Sprite(star2Left);
		this.star2Middle.a(star2Left.s(),
		        star2Left.t());

		this.star2Right = new Sprite(star2Left);
		this.star2Right.a(star2Left.s(),
		        star2Left.t());

		this.star1Left = new Sprite(star1Left);
		this.star1Left.a(star1Left.s(),
		        star1Left.t());

		this.star1Middle = new Sprite(star1Left);
		this.star1Middle.a(star1Left.s(),
		        star1Left.t());

		this.star1Right = new Sprite(star1Left);
		this.star1Right.a(star1Left.s(),
		        star1Left.t());

		setIndex(levelIndex);

		this.levelIndex = levelIndex;
		this.levelKey = levelKey;
	}

	public void setPosition(int x, int y) {

		// With setPosition(126, 449), the stars land at x 145, 182 and 224, at y 441.
		star2Left.b(x + 19, y - 8);
		star2Middle.b(x + 56, y - 8);
		star2Right.b(x + 98, y - 8);

		star1Left.b(x + 19, y - 8);
		star1Middle.b(x + 56, y - 8);
		star1Right.b(x + 98, y - 8);
	}

	@Override
	public void draw(SpriteBatch spriteBatch) {

		// Read on every frame, so a new best shows at once. levelIndex is 1-based here.
		bestScore = ProgressStore.getInstance().getScores(levelKey)[levelIndex - 1];

		// A best of up to 2000 draws one star, 2001 to 5000 draws two, and above 5000 draws three.
		// For example, 3500 shows two.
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
	public Rectangle getBounds() {
		return null;
	}

	@Override
	public Rectangle getHitBounds() {
		return null;
	}
}
