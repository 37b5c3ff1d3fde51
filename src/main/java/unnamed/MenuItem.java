/*
 * A titled entry with a dropdown list. It paints its title, a '>' marker and, when open, the popup
 * list over itself, and it either sends keys and taps to the popup or uses them to open it. The
 * enabled flag marks the item as highlighted, which changes its colours and background. A title
 * wider than the room left by the marker is ellipsized, or, when the item is highlighted and
 * pressed, scrolled by a MarqueeScroller that draws the title twice.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuItem extends Widget {
	public ItemList popup;
	public boolean popupOpen;
	public int fontSize;
	public String title;
	private int normalColor;
	private int focusColor;
	private int focusBackground;
	private int gradientColor;
	private int popupColor;
	/**
	 * getBounds returns this very Rect, so a container that edits its fields moves the item.
	 */
	private Rect itemBounds;
	private int textWidth;
	private int textHeight;
	private MarqueeScroller scroller;
	private boolean pressed;

	private Screen host;

	private int arrowHeight;
	private int arrowWidth;

	/**
	 * Losing the highlight also resets the scroller used for long titles.
	 */
	public void setEnabled(boolean enabled) {
		super.enabled = enabled;
		if (!enabled) {
			this.scroller.reset();
		}
	}

	public Rect getBounds() {
		return this.itemBounds;
	}

	public void paint(Graphics g) {
		// The caller's clip is saved because paint narrows it several times and must restore it at
		// the end.
		int originalClipX = g.getClipX();
		int originalClipY = g.getClipY();
		int originalClipWidth = g.getClipWidth();
		int originalClipHeight = g.getClipHeight();
		g.setClip(
				this.itemBounds.x,
				this.itemBounds.y,
				this.itemBounds.width,
				this.itemBounds.height);
		g.setFont(Fonts.getFont(this.fontSize));
		// A highlighted item gets a rounded background whose top half is overpainted in
		// gradientColor, giving a two-tone look.
		if (super.enabled) {
			g.setColor(this.focusBackground);
			g.fillRoundRect(
					this.itemBounds.x + 1,
					this.itemBounds.y + 1,
					this.itemBounds.width - 2,
					this.itemBounds.height - 1,
					8,
					8);
			g.setColor(this.gradientColor);
			g.fillRoundRect(
					this.itemBounds.x + 1,
					this.itemBounds.y + 1,
					this.itemBounds.width - 2,
					(this.itemBounds.height / 2) - 1,
					8,
					8);
		}
		g.setColor(super.enabled ? this.focusColor : this.normalColor);
		this.drawArrow(g);
		// Text room excludes the marker width on both sides plus 7 pixels: width 100 and
		// arrowWidth 8 give 77.
		int maxWidth = this.itemBounds.width - (this.arrowWidth * 2) - 7;
		g.setClip(
				this.itemBounds.x + 1,
				this.itemBounds.y + 1,
				maxWidth,
				this.textHeight);
		String text;
		int posX;
		if (this.textWidth > maxWidth) {
			// Scrolling happens only while highlighted and pressed, and it sends the full title to
			// the host on every paint; otherwise the title is shortened to fit maxWidth - 5
			// pixels.
			if (super.enabled && this.pressed) {
				this.host.onMessage(this.title);
				this.scroller.scroll(
						this.title,
						this.textWidth,
						new Rect(
								this.itemBounds.x + 3,
								this.itemBounds.y + 2,
								maxWidth - 5,
								this.textHeight));
				// The title is drawn at firstX here and again at secondX below, so the scrolling
				// text wraps round with a second copy.
				g.drawString(this.title, this.scroller.firstX, this.itemBounds.y + 2, 0);
				text = this.title;
				posX = this.scroller.secondX;
			} else {
				text = TextWrap.ellipsize(this.title, maxWidth - 5, this.fontSize);
				posX = this.itemBounds.x + 3;
			}
		} else {
			text = this.title;
			posX = this.itemBounds.x + 3;
		}
		g.drawString(text, posX, this.itemBounds.y + 2, 0);
		// setClip replaces the item clip, so the popup can paint outside the item's bounds; the
		// clip is widened so the outline drawn one pixel outside is kept.
		if (this.popup != null && this.popupOpen) {
			g.setClip(
					this.popup.bounds.x - 1,
					this.popup.bounds.y - 2,
					this.popup.bounds.width + 2,
					this.popup.bounds.height + 4);
			g.setColor(this.popupColor);
			g.fillRect(
					this.popup.bounds.x,
					this.popup.bounds.y,
					this.popup.bounds.width,
					this.popup.bounds.height + 1);
			g.setColor(Config.outlineColor);
			g.drawRect(
					this.popup.bounds.x - 1,
					this.popup.bounds.y - 1,
					this.popup.bounds.width + 1,
					this.popup.bounds.height + 2);
			this.popup.paint(g);
		}
		g.setClip(originalClipX, originalClipY, originalClipWidth, originalClipHeight);
	}

	public void dispose() {
		this.title = null;
		this.popup = null;
		this.itemBounds = null;
	}

	/**
	 * While open, the popup gets every key and this method reports it consumed. The popup closes
	 * when it handles -5 or -6, or when it ignores -3 or -7.
	 */
	public boolean keyPressed(int keyCode, int gameAction) {
		if (this.popupOpen) {
			if (this.popup.handleKeyEvent(keyCode, gameAction)) {
				if (keyCode != -5 && keyCode != -6) {
					return true;
				}
			} else if (keyCode != -3 && keyCode != -7) {
				return true;
			}
			this.popupOpen = false;
			return true;
		}
		switch (keyCode) {
			// keys that open the popup
			case -6:
			// The old entry is deselected before the index moves to 0, so the stale highlight is
			// cleared. Returning false lets the container handle the key too; in HorizontalStrip,
			// -4 then also moves the selection right.
			case -5:
			case -4: {
				this.pressed = false;
				this.popupOpen = true;
				this.popup.deselectCurrent();
				this.popup.setSelectedIndex(0);
				this.popup.selectCurrent();
				return false;
			}
		}
		return false;
	}

	/**
	 * A tap the open popup accepts resets its selection to the first entry and closes it; other
	 * taps return false and leave it open. A tap on the closed item acts like key -5, which opens
	 * the popup.
	 */
	public boolean pointerPressed(int x, int y) {
		if (this.popupOpen) {
			if (this.popup.handlePointer(x, y)) {
				this.popup.deselectCurrent();
				this.popup.selectIndex(0);
				this.popupOpen = false;
				return true;
			}
			return false;
		}
		if (this.contains(x, y)) {
			this.keyPressed(-5, 0);
			return true;
		}
		return false;
	}

	/**
	 * Leaves the clip narrowed to the marker's height; paint sets a new clip right after.
	 */
	private void drawArrow(Graphics g) {
		g.setClip(this.itemBounds.x,this.itemBounds.y + 1,itemBounds.width,this.arrowHeight);
		g.drawString(">",this.itemBounds.x + this.itemBounds.width - this.arrowWidth - 2,this.itemBounds.y + 1,0);
	}

	/**
	 * All four edges count as inside, so x equal to itemBounds.x + itemBounds.width still hits.
	 */
	private boolean contains(int x, int y) {
		if (x < this.itemBounds.x) {
			return false;
		} else if (y < this.itemBounds.y) {
			return false;
		} else if (x > this.itemBounds.x + this.itemBounds.width) {
			return false;
		} else if (y > this.itemBounds.y + this.itemBounds.height) {
			return false;
		}
		return true;
	}
}
