/*
 * Draws one list entry: a framed picture on the left and, to its right, a title, an optional
 * subtitle or number field, and an optional hint, over a background image chosen by the enabled
 * state. The constructor stores the texts through init, which for a numeric item parses the
 * subtitle into a NumberInput and enlarges the header and picture box, then fixes itemBounds and
 * textX. paint moves textY down the text column one row at a time and narrows the clip to that
 * column. A hint too wide for the column scrolls through a MarqueeScroller while enabled, and
 * setEnabled(false) resets it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageListItem extends Widget
{
	/**
	 * Starts as the background image height; init replaces it for a numeric item.
	 */
	private int headerHeight = ImageCache.getImage(13).getHeight();
	/**
	 * Static and shared by all items: the background height less 12, used for both sides of the
	 * default square picture box.
	 */
	public static int contentWidth = ImageCache.getImage(13).getHeight() - 12;
	public static int contentHeight = contentWidth;
	// this item's picture box: a numeric item has a taller one than the shared default above
	private int boxWidth = contentWidth, boxHeight = contentHeight;

	/**
	 * Keeps the scroll positions for a hint wider than the text column.
	 */
	private MarqueeScroller scroller;
	private String title, subtitle, hint;
	private NumberInput numberField;
	private Image image;

	private int number = 0;

	/**
	 * Set once by setBounds in init; paint and contains both read it.
	 */
	private Rect itemBounds;

	private boolean numeric = false;

	/**
	 * textX is fixed in init; textY is recomputed at the top of every paint and then advanced past
	 * each drawn line.
	 */
	private int textX, textY;

	/**
	 * Upper limit on wrapped title lines drawn.
	 */
	public int maxLines = 3;
	/**
	 * Drawn at the bottom-right of the background, inset 3 px from each edge.
	 */
	public Image badge = null;

	public ImageListItem(Image image, String title, String subtitle, String hint,
                         int x, int y, int width, boolean numeric)
	{
		visible = true;
		scroller = new MarqueeScroller();
		init(image, title, subtitle, hint, x, y, numeric);
	}

	private void init(Image image, String title, String subtitle, String hint,
                      int x, int y, boolean numeric)
	{
		this.image = image;
		this.numeric = numeric;
		this.title = title;
		
		if (subtitle != null)
		{
			if (numeric)
			{
				// Integer.parseInt throws NumberFormatException unless a numeric item's subtitle
				// is an integer string.
				number = Integer.parseInt(subtitle);
				// textX and textY are still 0 here; paint moves the field to the current text
				// position every time.
				numberField = new NumberInput("", new Rect(textX, textY, 10, 10), 10, number, 0, false);
				// The header stacks a title line, the field and a hint line plus 4 px; with lines
				// of 14 and 12 and a 20 px field that is 50, giving a 46 px square box.
				headerHeight = Theme.ITEM_TITLE_LINE_HEIGHT + numberField.getBounds().height + Theme.ITEM_HINT_LINE_HEIGHT + 4;
                boxWidth = headerHeight - 4;
                boxHeight = boxWidth;
			}
			else
			{
				this.subtitle = subtitle;
			}
		}
		
		if (hint != null)
		{
			this.hint = hint;
		}
		
		// The width comes from the background image; the height adds 4 px of padding under the
		// header.
		setBounds(x + 1, y + 1, ImageCache.getImage(13).getWidth(), headerHeight + 4);
		// The picture frame starts 5 px in, so the text column begins 10 px past the box; with
		// itemBounds.x 1 and a 40 px box, textX is 51.
		textX = itemBounds.x + boxWidth + 2 + 8;
	}


	public final void paint(Graphics graphics)
	{
		// Store clipping rect.
		final int oldClipX = graphics.getClipX();
		final int oldClipY = graphics.getClipY();
		final int oldClipWidth = graphics.getClipWidth();
		final int oldClipHeight = graphics.getClipHeight();
		// Limits drawing horizontally to the item while keeping the caller's vertical clip.
		graphics.setClip(itemBounds.x, oldClipY, itemBounds.width, oldClipHeight);

		if (enabled)
		{
			graphics.drawImage(ImageCache.getImage(14), itemBounds.x, itemBounds.y, 0);
			graphics.setColor(Theme.ITEM_FOCUS_COLOR);
		}
		else
		{
			graphics.drawImage(ImageCache.getImage(13), itemBounds.x, itemBounds.y, 0);
			graphics.setColor(Theme.ITEM_TITLE_COLOR);
		}

		// Paint the badge
		if (badge != null)
		{
			graphics.drawImage(badge, itemBounds.x + itemBounds.width - badge.getWidth() - 3, itemBounds.y + ImageCache.getImage(13).getHeight() - badge.getHeight() - 3, 0);
		}

		textY = 0;
		
		// Centres the box in the header, e.g. header 60 and box 48 give itemBounds.y + 6; the
		// title then starts on this same line.
		textY = itemBounds.y + (headerHeight / 2 - boxHeight / 2);
		graphics.setClip(itemBounds.x, oldClipY, itemBounds.width, oldClipHeight);
		
		if (numeric)
		{
			graphics.drawRect(itemBounds.x + 5, textY, headerHeight - 5, headerHeight - 5);
		}
		else
		{
			graphics.drawRect(itemBounds.x + 5, textY, boxWidth + 1, boxHeight + 1);
		}

		// An image at least as large as the box is drawn from its corner without centring; a
		// smaller one gets a filled background and is centred, e.g. a 32 px image in a 48 px box
		// is offset by 8.
		if (image.getHeight() >= boxHeight && image.getWidth() >= boxWidth)
		{
			graphics.drawImage(image, itemBounds.x + 6, textY + 1, 0);
		}
		else
		{
			graphics.setColor(Theme.IMAGE_BACKGROUND_COLOR);
			graphics.fillRect(itemBounds.x + 6, textY + 1, boxWidth, boxHeight);
			graphics.drawImage(image, (itemBounds.x + 6) + (boxWidth / 2 - image.getWidth() / 2),
					textY + 1 + (boxHeight / 2 - image.getHeight() / 2), 0);
		}

		if (enabled)
		{
			graphics.setColor(Theme.ITEM_FOCUS_COLOR);
		}
		else
		{
			graphics.setColor(Theme.ITEM_TITLE_COLOR);
		}

		// Clips to the text column with a 4 px right margin so long lines are cut off.
		graphics.setClip(textX, oldClipY, itemBounds.width - textX - 4, oldClipHeight);
		graphics.setFont(Fonts.getFont(Theme.ITEM_TITLE_FONT));
		// Only a title wider than the column is wrapped, and at most maxLines of its lines are
		// drawn.
		if (Fonts.getFont(Theme.ITEM_TITLE_FONT).stringWidth(title) > itemBounds.width - textX)
		{
			Vector txt = TextWrap.wrapText(title, itemBounds.width - textX - 5, Fonts.getFont(Theme.ITEM_TITLE_FONT));
			if (txt.size() > maxLines)
			{
				for (int a = 0; a < maxLines; a++)
				{
					graphics.drawString((String)txt.elementAt(a), textX, textY, 0);
					textY += Theme.ITEM_TITLE_LINE_HEIGHT;
				}
			}
			else
			{
				for (int a = 0; a < txt.size(); a++)
				{
					graphics.drawString((String)txt.elementAt(a), textX, textY, 0);
					textY += Theme.ITEM_TITLE_LINE_HEIGHT;
				}
			}
		}
		else
		{
			if (enabled)
			{
				graphics.setColor(Theme.ITEM_FOCUS_COLOR);
			}
			else
			{
				graphics.setColor(Theme.ITEM_TITLE_COLOR);
			}
			graphics.drawString(title, textX, textY, 0);
		}

		if (subtitle != null)
		{
			textY += Theme.ITEM_TITLE_LINE_HEIGHT;
			
			if (numeric)
			{
				// Repositioned on each paint because textY depends on how many title lines were
				// drawn.
				numberField.getBounds().x = textX;
				numberField.getBounds().y = textY;
				numberField.paint(graphics);
			}
			else
			{
				graphics.setClip(textX, oldClipY, itemBounds.width - textX - 4, oldClipHeight);
				graphics.setFont(Fonts.getFont(Theme.ITEM_SUBTITLE_FONT));
				graphics.setColor(Theme.ITEM_SUBTITLE_COLOR);
				if (Fonts.getFont(Theme.ITEM_SUBTITLE_FONT).stringWidth(subtitle) > itemBounds.width - textX)
				{
					Vector txt = TextWrap.wrapText(subtitle, itemBounds.width - textX - 4, Fonts.getFont(Theme.ITEM_SUBTITLE_FONT));
					for (int a = 0; a < txt.size(); a++)
					{
						graphics.drawString((String)txt.elementAt(a), textX, textY, 0);
						textY += Theme.ITEM_SUBTITLE_LINE_HEIGHT;
					}
				}
				else
				{
					if (enabled)
					{
						graphics.setColor(Theme.ITEM_FOCUS_COLOR);
					}
					else
					{
						graphics.setColor(Theme.ITEM_SUBTITLE_COLOR);
					}
					graphics.drawString(subtitle, textX, textY, 0);
				}
			}
		}

		if (hint != null)
		{
			// A numeric item leaves a field's height above the hint; other items leave one
			// subtitle line.
			if (numeric)
			{
				textY += numberField.getBounds().height;
			}
			else
			{
				textY += Theme.ITEM_SUBTITLE_LINE_HEIGHT;
			}
			
			graphics.setClip(textX, oldClipY, itemBounds.width - textX - 4, oldClipHeight);
			graphics.setFont(Fonts.getFont(Theme.ITEM_HINT_FONT));
			
			if (Fonts.getFont(Theme.ITEM_HINT_FONT).stringWidth(hint) > itemBounds.width - textX)
			{
				String finalHint = null;

				if (enabled)
				{
					graphics.setColor(Theme.ITEM_FOCUS_COLOR);
					// The scroller is advanced on each paint and the hint drawn twice, at firstX
					// and secondX, inside the clipped column.
					scroller.scroll(hint, Fonts.getFont(Theme.ITEM_HINT_FONT).stringWidth(hint), new Rect(textX, textY, itemBounds.width - (textX + 2), Theme.ITEM_HINT_LINE_HEIGHT));
					finalHint = hint;
					graphics.drawString(hint, scroller.firstX, textY, 0);
					graphics.drawString(finalHint, scroller.secondX, textY, 0);
				}
				else
				{
					// When disabled, a long hint is cut to the column width instead of scrolling.
					finalHint = TextWrap.ellipsize(hint, itemBounds.width - textX - 4, Theme.ITEM_HINT_FONT);
					graphics.setColor(Theme.ITEM_HINT_COLOR);
					graphics.drawString(finalHint, textX, textY, 0);
				}
			}
			else
			{
				if (enabled)
				{
					graphics.setColor(Theme.ITEM_FOCUS_COLOR);
				}
				else
				{
					graphics.setColor(Theme.ITEM_HINT_COLOR);
				}
				graphics.drawString(hint, textX, textY, 0);
			}
		}

		// Restore clip
		graphics.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
	}
	
	
	public final void dispose()
	{
		// Release the references held by this item.
		numberField = null;
		title = null;
		subtitle = null;
		hint = null;
		image = null;
		// The scroller is reset before being released; after dispose, paint or setEnabled would
		// dereference null fields.
		scroller.reset();
		scroller = null;
	}

	
	/**
	 * Keys are never consumed by this item.
	 */
	public final boolean keyPressed(int keyCode, int gameAction)
	{
		return false;
	}

	
	/**
	 * Shrinks an image larger than the box in either dimension, with integer math: 200x100 into a
	 * 40 px box gives ratio 200, height 4000/200 = 20 and width 40; 60x120 gives width 20 and
	 * height 40. Images that already fit are stored unchanged.
	 */
	public final void setImage(Image img)
	{
		// Scale down to fit the content area, keeping the aspect ratio.
		int imgWidth = img.getWidth();
		int imgHeight = img.getHeight();
		int width = 0;
		int height = 0;
		int ratio = 0;
		
		if (imgWidth > boxWidth || imgHeight > boxHeight)
		{
			if (imgWidth > imgHeight)
			{
				ratio = (imgWidth * 100) / imgHeight;
				height = (boxWidth * 100) / ratio;
				width = (height * ratio) / 100;
			}
			else if (imgHeight >= imgWidth)
			{
				ratio = (imgHeight * 100) / imgWidth;
				width = (boxHeight * 100) / ratio;
				height = (width * ratio) / 100;
			}
			img = ImageLoader.scaleImage(img, width, height);
		}
		
		image = img;
	}


	public final void setEnabled(boolean state)
	{
		enabled = state;
		if (!enabled)
		{
			// Disabling clears the hint's scroll state.
			scroller.reset();
		}
	}


	private void setBounds(int x, int y, int width, int height)
	{
		itemBounds = new Rect(x, y, width, height);
	}


	public final Rect getBounds()
	{
		return itemBounds;
	}

	
	/**
	 * Reports a hit inside the item and has no other effect.
	 */
	public final boolean pointerPressed(int x, int y)
	{
		if (contains(x, y))
		{
			return true;
		}
		
		return false;
	}

	
	/**
	 * The right and bottom edges count as inside, so the hit area is one pixel wider and taller
	 * than the bounds.
	 */
	private boolean contains(int x, int y)
	{
		if (x < itemBounds.x) { return false; }
		if (y < itemBounds.y) { return false; }
		if (x > itemBounds.x + itemBounds.width) { return false; }
		if (y > itemBounds.y + itemBounds.height) { return false; }
		return true;
	}
}
