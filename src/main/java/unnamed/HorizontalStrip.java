/*
 * Lays out widgets in one row inside a clipped viewport, moves a highlight between them and
 * scrolls the row by shifting every item's x. addItem places each new item flush against the right
 * edge of the last one and takes the strip's height from the first. onShown repeats that layout
 * from the viewport's left edge. Keys go first to the highlighted item, which is the one at
 * selectedIndex. Left and right keys the item leaves move the highlight by disabling the old item
 * and enabling the new one, or scroll the row when the next item is cut off. paint clips items to
 * the viewport and draws arrow images beside it when the content is wider than the strip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HorizontalStrip extends ItemContainer {
	/**
	 * Both arrows are sized and centred using image 9's dimensions; the viewport starts
	 * arrowIconWidth + 4 pixels past bounds.x and ends the same distance before bounds.width.
	 */
	private int arrowIconWidth = ImageCache.getImage(9).getWidth();
	private int arrowIconHeight = ImageCache.getImage(9).getHeight();
	/**
	 * Sum of the item widths as they were added; paint compares it with bounds.width to decide
	 * whether arrows may be needed.
	 */
	private int contentWidth = 0;
	private Rect viewport;
	/**
	 * Last shift worked out by scrollToX or scrollToItem; handleKeyEvent adds it to every item's x
	 * for the left key and subtracts it for the right key.
	 */
	private int scrollDelta = 0;

	public HorizontalStrip(Rect bounds) {
		this.bounds = bounds;
		// The viewport's right edge is bounds.width - arrowIconWidth - 4 whatever bounds.x is.
		// With bounds.x 0, width 240 and a 10-pixel arrow, viewport.x is 14 and its width is 226 -
		// 14 = 212.
		this.viewport = new Rect(this.bounds.x + this.arrowIconWidth + 4, this.bounds.y, this.bounds.width - this.arrowIconWidth - 4, this.bounds.height);
		this.viewport.width = this.viewport.width - this.viewport.x;
	}

	public void paint(Graphics g) {
		if (super.focused) {
			g.setColor(this.focusColor);
			g.fillRect(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
		}
		g.setClip(this.viewport.x, this.viewport.y, this.viewport.width, this.viewport.height);
		if (this.items.size() > 0) {
			for (int i = 0; i < this.items.size(); i++) {
				Widget item = (Widget) this.items.elementAt(i);
				if (this.intersects(item)) {
					item.paint(g);
				}
			}
		}
		// Widens the clip to the whole screen again so the arrows, which sit outside the viewport,
		// can be drawn.
		g.setClip(0, 0, Config.screenWidth, AppContext.getInstance().getHeight());
		// The first and last items are the ends of the list, not necessarily visible ones; an
		// arrow shows on a side when that end item is cut off there.
		if (this.contentWidth > this.bounds.width) {
			Widget firstVisible = (Widget) this.items.elementAt(0);
			Widget lastVisible = (Widget) this.items.elementAt(this.items.size() - 1);
			if (!this.fitsLeft(firstVisible)) {
				g.drawImage(ImageCache.getImage(8), this.bounds.x + 2, this.bounds.y + this.bounds.height / 2 - this.arrowIconHeight / 2, 0);
			}
			if (!this.fitsRight(lastVisible)) {
				g.drawImage(ImageCache.getImage(9), this.bounds.width - this.arrowIconWidth, this.bounds.y + this.bounds.height / 2 - this.arrowIconHeight / 2, 0);
			}
		}
	}

	public boolean handleKeyEvent(int keyCode, int gameAction) {
		// The highlighted item sees the key first, so a widget with its own open popup consumes
		// keys before the strip can scroll.
		Widget item = (Widget) this.items.elementAt(this.selectedIndex);
		if (item.keyPressed(keyCode, gameAction)) {
			return true;
		}
		switch (keyCode) {
			// scroll left
			case -3: {
				// Looks back from the current index for an item whose left edge lies inside the
				// viewport; items that are already enabled are passed over.
				for (int i = this.selectedIndex; i >= 0; i--) {
					item = (Widget) this.items.elementAt(i);
					if (this.fitsLeft(item) && item.visible && !item.enabled) {
						Widget selectedItem = (Widget) this.items.elementAt(this.selectedIndex);
						selectedItem.setEnabled(false);
						this.selectedIndex = i;
						selectedItem = (Widget) this.items.elementAt(this.selectedIndex);
						selectedItem.setEnabled(true);
						return true;
					}
				}
				// Nothing reachable: find the highest-index item whose left edge is left of the
				// viewport. If every item fits, the loop ends on index 0 and nothing scrolls.
				for (int i = this.items.size() - 1; i >= 0; i--) {
					item = (Widget) this.items.elementAt(i);
					if (!this.fitsLeft(item)) {
						break;
					}
				}
				if (this.selectedIndex >= 0 && !this.fitsLeft(item)) {
					// Shifts the row right so that item's left edge lands on viewport.x; for
					// example, viewport.x 14 and item x -30 give scrollDelta 44.
					this.scrollToX(item.getBounds().x);
					for (int i = 0; i < this.items.size(); i++) {
						Widget thisItem = (Widget) this.items.elementAt(i);
						Rect bounds = thisItem.getBounds();
						bounds.x = bounds.x + this.scrollDelta;
						thisItem.setBounds(bounds);
					}
					if (this.fitsLeft(item) && item.visible && !item.enabled) {
						Widget selectedItem = (Widget) this.items.elementAt(this.selectedIndex);
						selectedItem.setEnabled(false);
						this.selectedIndex = this.items.indexOf(item);
						item.setEnabled(true);
					}
				}
				// The left key is reported as consumed even when nothing moved.
				return true;
			}
			// scroll right
			case -4: {
				// Mirror of the left case: look forward for an item whose right edge lies inside
				// the viewport.
				for (int i = this.selectedIndex; i < this.items.size(); i++) {
					item = (Widget) this.items.elementAt(i);
					if (this.fitsRight(item) && item.visible && !item.enabled) {
						Widget selectedItem = (Widget) this.items.elementAt(this.selectedIndex);
						selectedItem.setEnabled(false);
						this.selectedIndex = i;
						selectedItem = (Widget) this.items.elementAt(this.selectedIndex);
						selectedItem.setEnabled(true);
						return true;
					}
				}
				// Finds the first item whose right edge passes the viewport; if all fit, item ends
				// as the last one and nothing scrolls.
				for (int i = 0; i < this.items.size(); i++) {
					item = (Widget) this.items.elementAt(i);
					if (!this.fitsRight(item)) {
						break;
					}
				}
				if (this.selectedIndex <= this.items.size() - 1 && !this.fitsRight(item)) {
					this.scrollToItem(item.getBounds().x, item.getBounds().width);
					for (int i = 0; i < this.items.size(); i++) {
						Widget thisItem = (Widget) this.items.elementAt(i);
						Rect bounds = thisItem.getBounds();
						bounds.x = bounds.x - this.scrollDelta;
						thisItem.setBounds(bounds);
					}
					// After the shift the item takes the highlight if it is visible and not
					// already enabled.
					if (item.visible && !item.enabled) {
						Widget selectedItem = (Widget) this.items.elementAt(this.selectedIndex);
						selectedItem.setEnabled(false);
						this.selectedIndex = this.items.indexOf(item);
						item.setEnabled(true);
					}
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Tests only the right edge, so an item can pass while its left edge is cut off.
	 */
	private boolean fitsRight(Widget item) {
		Rect bounds = item.getBounds();
		int right = bounds.x + bounds.width;
		int viewWidth = this.viewport.x + this.viewport.width;
		if (right > viewWidth) {
			return false;
		}
		return true;
	}

	private boolean fitsLeft(Widget item) {
		Rect bounds = item.getBounds();
		int left = bounds.x;
		int viewLeft = this.viewport.x;
		if (left < viewLeft) {
			return false;
		}
		return true;
	}

	/**
	 * An item narrower than the viewport is shifted so its right edge sits 2 pixels inside the
	 * viewport's right edge. With that edge at 226, x 200 and width 50 give 200 + 50 - 226 + 2 =
	 * 26, moving the item to x 174. For a wider item the terms reduce to itemX - viewport.x, which
	 * aligns its left edge with viewport.x instead.
	 */
	private void scrollToItem(int itemX, int itemWidth) {
		int excessX = this.viewport.width - itemX;
		this.scrollDelta = 0;
		if (itemWidth < this.viewport.width) {
			this.scrollDelta = itemX + itemWidth - (this.viewport.x + this.viewport.width) + 2;
		} else {
			this.scrollDelta = this.viewport.width - this.viewport.x - excessX;
		}
	}

	/**
	 * Positive when the item lies left of the viewport; the caller adds it to every item's x.
	 */
	private void scrollToX(int itemX) {
		this.scrollDelta = 0;
		this.scrollDelta = this.viewport.x - itemX;
	}

	/**
	 * Must lay out before appending, because layoutItem treats the current last item as the new
	 * item's neighbour.
	 */
	public void addItem(Widget item) {
		this.layoutItem(item);
		this.items.addElement(item);
		this.contentWidth += item.getBounds().width;
	}

	private void layoutItem(Widget item) {
		Rect bounds;
		// The first item fixes the strip's height at the item's height plus 2 pixels above and
		// below, and the viewport takes the same height.
		if (this.items.size() == 0) {
			bounds = item.getBounds();
			bounds.x = this.viewport.x;
			bounds.y = this.viewport.y + 2;
			item.setBounds(bounds);
			this.bounds.height = bounds.height + 4;
			this.viewport.height = this.bounds.height;
			return;
		}
		Widget previousItem = (Widget) this.items.elementAt(this.items.size() - 1);
		Rect previousBounds = previousItem.getBounds();
		// Later items start at the previous item's right edge with no gap and leave the height
		// unchanged.
		int itemX = previousBounds.x + previousBounds.width;
		bounds = item.getBounds();
		bounds.x = itemX;
		bounds.y = this.viewport.y + 2;
		item.setBounds(bounds);
	}

	/**
	 * Recomputes the viewport as the constructor does but leaves item positions as they are;
	 * onShown re-lays them out.
	 */
	public void setBounds(Rect bounds) {
		this.bounds = bounds;
		this.viewport = new Rect(this.bounds.x + this.arrowIconWidth + 4, this.bounds.y, this.bounds.width - this.arrowIconWidth - 4, this.bounds.height);
		this.viewport.width = this.viewport.width - this.viewport.x;
	}

	/**
	 * Rebuilds the row from viewport.x, which also cancels any scroll offset; selectedIndex and
	 * contentWidth stay as they were.
	 */
	public void onShown() {
		for (int i = 0; i < this.items.size(); i++) {
			Widget widget = (Widget) this.items.elementAt(i);
			if (i == 0) {
				Rect bounds = widget.getBounds();
				bounds.x = this.viewport.x;
				bounds.y = this.viewport.y + 2;
				widget.setBounds(bounds);
				continue;
			}
			Widget previousWidget = (Widget) this.items.elementAt(i - 1);
			Rect previousBounds = previousWidget.getBounds();
			int widgetX = previousBounds.x + previousBounds.width;
			Rect bounds = widget.getBounds();
			bounds.x = widgetX;
			bounds.y = this.viewport.y + 2;
			widget.setBounds(bounds);
		}
	}
}
