package com.bratetra.marble.screen;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.bratetra.marble.tool.BoardItem;
import com.bratetra.marble.tool.ProgressStore;

/**
 * One level tile: draws lockIcon and number when unlocked, tileSprite when locked, then up to
 * three filled stars from the stored score.
 */
public class LevelButton extends BoardItem {
	private int lockState = 0;
	private int levelNumber = 0;
	int starCount = 0;
	private Sprite tileSprite, lockIcon, numberSprite;
	public Sprite starOneSprite, starTwoSprite, starThreeSprite;
	public Sprite badgeOneSprite, badgeTwoSprite, badgeThreeSprite;
	private String progressKey;
	
	public LevelButton(Sprite tileSprite, Sprite lockImage, Sprite starImage, Sprite numberImage, Sprite starImageZero, int levelNumber, String key) {

		// Each sprite is copied, so placing this button does not move the sprites shared with
		// every other button; each copy gets four fifths of the source's s() and t().
		this.tileSprite = new Sprite(tileSprite);
        this.tileSprite.a(tileSprite.s() / 5 * 4, tileSprite.t() / 5 * 4);
        
        this.lockIcon = new Sprite(lockImage);
        this.lockIcon.a(lockImage.s() / 5 * 4, lockImage.t() / 5 * 4);
        
        this.numberSprite = new Sprite(numberImage);
        this.numberSprite.a(numberImage.s() / 5 * 4, numberImage.t() / 5 * 4);
        
        this.starOneSprite = new Sprite(starImage);
        this.starOneSprite.a(starImage.s() / 5 * 4, starImage.t() / 5 * 4);
        
        this.starTwoSprite = new Sprite(starImage);
        this.starTwoSprite.a(starImage.s() / 5 * 4, starImage.t() / 5 * 4);
        
        this.starThreeSprite = new Sprite(starImage);
        this.starThreeSprite.a(starImage.s() / 5 * 4, starImage.t() / 5 * 4);
        
        this.badgeOneSprite = new Sprite(starImageZero);
        this.badgeOneSprite.a(starImageZero.s() / 5 * 4, starImageZero.t() / 5 * 4);
        
        this.badgeTwoSprite = new Sprite(starImageZero);
        this.badgeTwoSprite.a(starImageZero.s() / 5 * 4, starImageZero.t() / 5 * 4);
        
        this.badgeThreeSprite = new Sprite(starImageZero);
        this.badgeThreeSprite.a(starImageZero.s() / 5 * 4, starImageZero.t() / 5 * 4);
        
		
		this.refreshStars(levelNumber);
		this.levelNumber = levelNumber;
		this.progressKey = key;
		refreshStars(levelNumber);
	}
	
	public void place(int x, int y) {

		tileSprite.b(x, y);
		// Half the difference of the f() and g() values; numberSprite then sits at a fixed 17, 19
		// from that point.
		int lockX = (int) ((tileSprite.f() - lockIcon.f()) /2) ;
		int lockY = (int) ((tileSprite.g() - lockIcon.g()) /2);
		lockIcon.b(x + lockX, y + lockY);
		numberSprite.b(x + lockX + 17, y + lockY + 19);
		starOneSprite.b(x + 33, y + 15);
		starTwoSprite.b(x + 67, y + 15);
		starThreeSprite.b(x + 102, y + 15);
		badgeOneSprite.b(x + 32, y + 15);
		badgeTwoSprite.b(x + 67, y + 15);
		badgeThreeSprite.b(x + 102, y + 15);
		centerX = x + tileSprite.f() / 2;
		centerY = y + tileSprite.g();
	}

	@Override public void draw(SpriteBatch batch) {
		if(unlocked) {
		lockIcon.a(batch);
		numberSprite.a(batch);
		}
		else
		tileSprite.a(batch);
		
		// the stored score decides how many stars are filled
		if(unlocked) {
			// Only read when unlocked; LevelSelectScreen sets unlocked only for indexes inside the
			// progress array, so levelNumber-1 stays in range there.
			this.starCount = ProgressStore.getInstance().getProgress(this.progressKey)[this.levelNumber-1];
			
			// Scores up to 2000 give one star, 2001 to 5000 two, above 5000 three; badge sprites
			// fill the unearned slots.
			if(starCount <= 2000) {
				starOneSprite.a(batch);
				badgeTwoSprite.a(batch);
				badgeThreeSprite.a(batch);
			}
			else if(starCount > 2000 && starCount <= 5000) {
				starOneSprite.a(batch);
				starTwoSprite.a(batch);
				badgeThreeSprite.a(batch);
			}
			if(starCount > 5000) {
				starOneSprite.a(batch);
				starTwoSprite.a(batch);
				starThreeSprite.a(batch);
			}

		}
		
	}
	
	@Override public boolean isHit(float x, float width) {
		// True when the tile overlaps the window x - width/2 to x + width/2; x 400 with width 200
		// tests 300 to 500.
		float left = x-width/2;
		
		return ((this.tileSprite.d() >= left && this.tileSprite.d() <= left+width) 
				|| (this.tileSprite.d() + this.tileSprite.f() >= left && this.tileSprite.d() <= left+width));
	}
	
	@Override public Rectangle getHitBox() {
		return tileSprite.c();
	}
	
	@Override public Rectangle getTouchBox() {
		return tileSprite.c();
		
	}
	
	

}
