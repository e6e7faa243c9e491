/*
 * Lays items across several 800-wide pages of one board and routes touches to them. The camera
 * holds the scroll. While a finger is down, touchDragged moves the camera directly; once released,
 * update eases it toward the current page's centre, so a page change only needs to change page.
 * Fixed parts are drawn at left() plus their screen offset, so they follow the camera, and taps on
 * them are tested in screen coordinates after subtracting left(). Items are drawn and tested in
 * board coordinates. touchDown must come before touchDragged and touchUp, which read the position
 * and camera x it records.
 */
package com.bratetra.marble.tool;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;

/**
 * Pages of items laid side by side, one 800-wide screen each; a drag or the page buttons turn the
 * pages, and the camera scrolls smoothly to the chosen one. Background, header, back panel, page
 * buttons and page number stay in place on the screen.
 */
public class ItemGrid extends InputAdapter {
	private static final float WIDTH = 800;
	private static final float HEIGHT = 480;
	/** A drag longer than this turns the page; a shorter touch is a tap. */
	private static final float TURN_DISTANCE = 80;
	/**
	 * Movement up to this many board units still counts as a tap, and the back panel stays
	 * pressed.
	 */
	private static final float TAP_DISTANCE = 10;

	/** The paging camera: page p is in view when it sits at x 400 + 800 p. */
	public OrthographicCamera camera;
	/** When true a tap anywhere on an item selects it; when false only its button (touch box) does. */
	public boolean interactive = true;

	private int pages, rows, cols;
	private int page = 0;
	private BoardListener listener;
	private ArrayList<BoardItem> items = new ArrayList<BoardItem>();

	private Sprite backgroundSprite, header, backPanel, backPanelPressed;
	private TextureRegion leftButton, rightButton;
	/** Screen-space boxes of the fixed buttons. */
	private Rectangle backBox, leftBox, rightBox;
	private SpriteFont numberFont;

	/**
	 * True between touchDown and touchUp; while it is set, update leaves the camera where the drag
	 * put it.
	 */
	private boolean touching = false;
	private boolean dragging = false;
	private boolean backDown = false;
	/**
	 * Where the current touch began, in screen pixels, and the camera x at that moment; drags are
	 * measured from these.
	 */
	private float downX, downCameraX;
	private Vector3 touchPoint = new Vector3();

	public ItemGrid(int pages, int rows, int cols, BoardListener listener) {
		this.pages = pages;
		this.rows = rows;
		this.cols = cols;
		this.listener = listener;
		camera = new OrthographicCamera(WIDTH, HEIGHT);
		camera.position.set(WIDTH / 2, HEIGHT / 2, 0);
		camera.update();
	}

	public void setBackground(Sprite sprite) {
		backgroundSprite = sprite;
	}

	public void setHeader(Sprite sprite) {
		header = sprite;
	}

	/**
	 * The back panel, drawn at the top left; pressed is shown while a finger is on it.
	 */
	public void setBackPanels(Sprite normal, Sprite pressed) {
		backPanel = normal;
		backPanelPressed = pressed;
		backBox = new Rectangle(10, HEIGHT - normal.getHeight() - 10, normal.getWidth(), normal.getHeight());
	}

	/**
	 * Buttons at the left and right edges that turn to the previous and the next page.
	 */
	public void setPageButtons(TextureRegion left, TextureRegion right) {
		leftButton = left;
		rightButton = right;
		leftBox = new Rectangle(10, (HEIGHT - left.getRegionHeight()) / 2, left.getRegionWidth(), left.getRegionHeight());
		rightBox = new Rectangle(WIDTH - 10 - right.getRegionWidth(), (HEIGHT - right.getRegionHeight()) / 2,
				right.getRegionWidth(), right.getRegionHeight());
	}

	/** The font of the page number. */
	public void setNumberFont(SpriteFont font) {
		numberFont = font;
	}

	/**
	 * Adds an item the caller has already placed (page offset included).
	 */
	public void addItem(BoardItem item, int page, int row, int col, int rowGap, int colGap) {
		items.add(item);
	}

	/**
	 * Adds an item and places it in cell (row, col) of its page: the page's cells, gapX and gapY
	 * apart, are centred on the screen, then moved by offsetX, offsetY. Row 0 is the top row; the
	 * item's size is that of its hit box.
	 */
	public void addItem(BoardItem item, int page, int row, int col, int gapX, int gapY, int offsetX, int offsetY) {
		Rectangle box = item.getHitBox();
		float gridWidth = cols * box.width + (cols - 1) * gapX;
		float gridHeight = rows * box.height + (rows - 1) * gapY;
		// Four columns of 100-wide items with gapX 20 span 460, so on page 1, column 2 starts at
		// 800 + 170 + 240 = 1210, plus offsetX.
		float x = page * WIDTH + (WIDTH - gridWidth) / 2 + col * (box.width + gapX) + offsetX;
		// y is the item's bottom edge, counted down from the top. Three rows 80 high with gapY 10
		// span 260, so row 0 sits at 370 - 80 = 290 and row 2 at 370 - 240 - 20 = 110.
		float y = (HEIGHT + gridHeight) / 2 - (row + 1) * box.height - row * gapY + offsetY;
		item.setPosition(x, y);
		items.add(item);
	}

	public ArrayList<BoardItem> getItems() {
		return items;
	}

	/**
	 * Puts the current page in view at once and forgets any touch in progress.
	 */
	public void show() {
		touching = false;
		dragging = false;
		backDown = false;
		camera.position.x = pageCenter(page);
		camera.update();
	}

	public void update(float delta) {
		if (!touching) {
			float target = pageCenter(page);
			float x = camera.position.x;
			// Covers the fraction delta * 8 of the remaining distance each frame, about 13% at 60
			// frames a second, capped at the whole distance for long frames.
			x += (target - x) * Math.min(1, delta * 8);
			// Snaps to the target once within one unit, ending an approach that would otherwise
			// never arrive.
			if (Math.abs(target - x) < 1)
				x = target;
			camera.position.x = x;
		}
		// Updated even while touching, so the camera moves made by a drag reach the projection.
		camera.update();
	}

	/**
	 * Draws with the batch already begun on the paging projection.
	 */
	public void draw(SpriteBatch batch) {
		float left = left();
		if (backgroundSprite != null) {
			backgroundSprite.setPosition(left, 0);
			backgroundSprite.draw(batch);
		}
		for (BoardItem item : items) {
			if (item.isInView(camera.position.x, WIDTH))
				item.draw(batch);
		}
		if (header != null) {
			header.setPosition(left + (WIDTH - header.getWidth()) / 2, HEIGHT - header.getHeight() - 10);
			header.draw(batch);
		}
		if (backPanel != null) {
			Sprite panel = backDown ? backPanelPressed : backPanel;
			panel.setPosition(left + backBox.x, backBox.y);
			panel.draw(batch);
		}
		if (leftButton != null) {
			// Each arrow shows only when there is a page on that side.
			if (page > 0)
				batch.draw(leftButton, left + leftBox.x, leftBox.y);
			if (page < pages - 1)
				batch.draw(rightButton, left + rightBox.x, rightBox.y);
		}
		if (numberFont != null)
			numberFont.drawCentered(batch, String.valueOf(page + 1), left + WIDTH / 2, 10);
	}

	/** The board x of the screen's left edge. */
	private float left() {
		return camera.position.x - WIDTH / 2;
	}

	private float pageCenter(int page) {
		return WIDTH / 2 + page * WIDTH;
	}

	/** Unprojects a screen point into touchPoint (world coordinates of the board). */
	private void unproject(int screenX, int screenY) {
		touchPoint.set(screenX, screenY, 0);
		camera.unproject(touchPoint);
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		touching = true;
		dragging = false;
		downX = screenX;
		downCameraX = camera.position.x;
		unproject(screenX, screenY);
		// The back panel's box is in screen terms, so the board x is shifted by the camera's left
		// edge; y needs no shift, as the camera only moves along x.
		float x = touchPoint.x - left();
		backDown = backPanel != null && backBox.contains(x, touchPoint.y);
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		float dx = dragDistance(screenX);
		// Once past the tap distance, the touch stays a drag until touchUp, even if the finger
		// returns.
		if (Math.abs(dx) > TAP_DISTANCE) {
			dragging = true;
			backDown = false;
		}
		if (dragging) {
			float x = downCameraX - dx;
			// Clamped so the view never scrolls before the first page's centre or past the last
			// one's.
			camera.position.x = Math.max(pageCenter(0), Math.min(pageCenter(pages - 1), x));
			camera.update();
		}
		return true;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		touching = false;
		backDown = false;
		if (dragging) {
			dragging = false;
			float dx = dragDistance(screenX);
			// Dragging left (negative dx) shows the next page. A drag between 10 and 80 units, or
			// one off either end, leaves page unchanged, and update eases the camera back.
			if (dx < -TURN_DISTANCE && page < pages - 1)
				page++;
			else if (dx > TURN_DISTANCE && page > 0)
				page--;
			return true;
		}
		unproject(screenX, screenY);
		tap(touchPoint.x, touchPoint.y);
		return true;
	}

	/** Screen pixels dragged since touchDown, in board units. */
	private float dragDistance(int screenX) {
		// Converts the display's pixels to the 800-wide board, so on a 1600-pixel-wide display a
		// 200-pixel drag is 100 units.
		return (screenX - downX) * WIDTH / Gdx.graphics.getWidth();
	}

	private void tap(float x, float y) {
		// Fixed buttons are tested against screen x, items against board x.
		float screenX = x - left();
		if (backPanel != null && backBox.contains(screenX, y)) {
			listener.onBack();
			return;
		}
		if (leftButton != null) {
			if (page > 0 && leftBox.contains(screenX, y)) {
				page--;
				return;
			}
			if (page < pages - 1 && rightBox.contains(screenX, y)) {
				page++;
				return;
			}
		}
		for (BoardItem item : items) {
			Rectangle box = interactive ? item.getHitBox() : item.getTouchBox();
			// The first item whose box holds the point takes the tap. A locked or disabled item
			// still ends the search, so an item beneath it is never reached.
			if (box.contains(x, y)) {
				if (item.unlocked && item.enabled)
					listener.onItemClick(item);
				return;
			}
		}
	}
}
