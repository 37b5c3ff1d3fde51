/*
 * Draws one list row: a two-tone rounded highlight when enabled, a check or radio icon for types
 * 102 and 103, and text that is shown whole, scrolled by a MarqueeScroller while enabled, or
 * ellipsized while disabled. Each paint recomputes the text position and width from the current
 * bounds. The select key -5 and a press inside the row either toggle checked (types 102, 103) or
 * pass the text to the owner's onMessage (types 101, 104).
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * OptionItem represents a displayable list item.
 * 
 * Supports text display, icons, checkboxes, and various styling options.
 * Handles text scrolling for long content and integrates with ItemList.
 */
public class OptionItem extends Widget {

	public String text;
	public  int fontSize = ScreenInfo.defaultFontSize;
	public  int selectedColor = ScreenInfo.defaultSelectedColor;
	public  int normalColor = ScreenInfo.defaultNormalColor;
	private  int fontHeight = ScreenInfo.defaultFontHeight;

	/**
	 * Pixel width of text in the current font, kept in step by the constructor and setFontSize and
	 * compared with textAreaWidth on each paint.
	 */
	public  int textWidth;

	public  int itemHeight = ScreenInfo.defaultItemHeight;

	public Screen owner;

	public MarqueeScroller textScroller;

	public int type;

	public int iconX = 0;

	/**
	 * Recomputed on each paint along with iconX. For example, bounds.width 100 and a 16-pixel icon
	 * start at 96, move iconX 19 right, and leave 77 for text.
	 */
	public int textAreaWidth = 0;

	public boolean checked = false;

	public boolean showIcon = true;
	
	public int highlightColor = ScreenInfo.defaultHighlightColor;
	
	public int highlightBottomColor = ScreenInfo.defaultHighlightBottomColor;

	public OptionItem(Screen owner, String title, int x, int y, int width,
			int type) {
		super.visible = true;
		this.owner = owner;
		this.text = title;
		this.type = type;
		this.iconX = x;
		this.textAreaWidth = width - 4;
		this.textWidth = Fonts.getFont(fontSize).stringWidth(title);

		bounds = new Rect(x, y, width, itemHeight);
        this.textScroller = new MarqueeScroller();

	}

	/**
	 * Re-measures the text and sets the row height to the font height plus 4 in the rectangle
	 * returned by getBounds.
	 */
	public final void setFontSize(int size) {

		this.fontSize = size;
		this.textWidth = Fonts.getFont(fontSize).stringWidth(text);

		fontHeight = Fonts.getFont(size).getHeight();
		itemHeight = fontHeight + 4;

		getBounds().height = itemHeight;
	}

	/**
	 * Disabling resets the scroller, so the text scrolls from its start when the row is next
	 * enabled.
	 */
	public final void setEnabled(boolean enabled) {

		super.enabled = enabled;

		if (!enabled) {

			textScroller.reset();
		}
	}

	public final void paint(Graphics g) {

	

		// The caller's clip is saved here because the scrolling branch narrows it, and it is
		// restored twice below.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();

		textAreaWidth = bounds.width - 4;

		iconX = bounds.x;

		g.setFont(Fonts.getFont(fontSize));

		// type normal
		if (type == 104) {
			
			if (super.enabled) {
				
				g.setColor(ScreenInfo.enabledColor);
				g.setFont(Fonts.getFont(36));
			} else {
				
				g.setColor(ScreenInfo.disabledColor);
				g.setFont(Fonts.getFont(36));
			}
		} else {

			if (super.enabled) {
				
				
				
				g.setColor(highlightColor);
				// The full-height fill comes first and the top half second, so the lower half
				// keeps highlightColor and the upper half shows highlightBottomColor.
				g.fillRoundRect(bounds.x+1, bounds.y+1, bounds.width-2,  bounds.height-1,8,8);
				g.setColor(highlightBottomColor);
				g.fillRoundRect(bounds.x+1, bounds.y+1, bounds.width-2,  (bounds.height/2)-1,8,8);
				
				g.setColor(selectedColor);
			} else {
				g.setColor(normalColor);
			}

			// paint checkbox, radiobox
			if (checked) {
				switch (type) {
				case 102: {

					g.drawImage(ImageCache.getImage(0), bounds.x + 3,bounds.y+(bounds.height/2-ImageCache.getImage(0).getHeight()/2), 0);

					iconX += ImageCache.getImage(0)
							.getWidth() + 3;

					textAreaWidth -= iconX - bounds.x;
				}
					break;
				case 103: {

					if (showIcon) {

						g.drawImage(ImageCache.getImage(2), bounds.x + 3,
								bounds.y+(bounds.height/2-ImageCache.getImage(2).getHeight()/2), 0);
					}
					
					// Space for the radio icon is reserved even when showIcon hides it, so the
					// text stays aligned.
					iconX += ImageCache.getImage(2)
							.getWidth() + 3;

					textAreaWidth -= iconX - bounds.x;
				}
					break;
				}
			} else {
				switch (type) {
				case 102: {

					g.drawImage(ImageCache.getImage(1), bounds.x + 3,bounds.y+(bounds.height/2-ImageCache.getImage(1).getHeight()/2), 0);

					iconX += ImageCache.getImage(1)
							.getWidth() + 3;

					textAreaWidth -= iconX - bounds.x;
				}
					break;
				case 103: {

					if (showIcon) {
						g.drawImage(ImageCache.getImage(3), bounds.x + 3,
								bounds.y+(bounds.height/2-ImageCache.getImage(3).getHeight()/2), 0);
					}
					
					iconX += ImageCache.getImage(3)
							.getWidth() + 3;

					textAreaWidth -= iconX - bounds.x;
				}
					break;
				}
			}

		}

		// unset clip
		g.setClip(clipX, clipY, clipWidth, clipHeight);

		if (textWidth > textAreaWidth) {

			if (super.enabled) {
				g.setClip(iconX, clipY, textAreaWidth + 4, clipHeight);
				textScroller.scroll(text, textWidth, new Rect(iconX + 3,
						bounds.y + 2, bounds.width - 4, itemHeight));
				g.drawString(text, textScroller.firstX, bounds.y + 2, 0);
				// second copy of the scrolling text for the wrap-around
				g.drawString(text, textScroller.secondX, bounds.y + 2, 0);
			} else {

				// Disabled long text is cut to fit, 3 pixels short of the text area.
				String wrapped = TextWrap.ellipsize(text, textAreaWidth - 3, fontSize);
				g.drawString(wrapped,iconX + 3,	bounds.y + 2,	0);
			}
		} else {
			g.drawString(text, iconX + 3, bounds.y + 2, 0);
		}

		// unset clip
		g.setClip(clipX, clipY, clipWidth, clipHeight);

	}

	public final void dispose() {

		owner = null;
		textScroller = null;
		text = null;
	}

	public final boolean keyPressed(int keyCode, int gameAction) {

		switch (type) {
		case 102:
		case 103: {

			switch (keyCode) {
			case -5: {
				checked = checked ? false : true;
				return true;
			}
			}
		}
			break;
		case 104:
		case 101: {
			switch (keyCode) {
			case -5: {
				owner.onMessage(text);

				return true;
			}
			}
		}
			break;

		}
		return false;
	}

	/**
	 * A hit selects and repaints the row, then acts as key -5, so it returns true only when
	 * keyPressed handles that key for this type.
	 */
	public final boolean pointerPressed(int x, int y) {
		if(isInsideItem(x,y)){
			
			setEnabled(true);
			AppContext.getInstance().repaint();
			
			return this.keyPressed(-5, 0);
		
		}
		return false;
	}
	
	/**
	 * Edges count as inside.
	 */
	private boolean isInsideItem(int x, int y) {
	     
	    if(x < this.bounds.x) return false;
	    if(y < this.bounds.y) return false;
	
	    
	    if( x > this.bounds.x + this.bounds.width) return false;
	    if(y > this.bounds.y + this.bounds.height) return false;
	
	    return true;
	 }

	
}
