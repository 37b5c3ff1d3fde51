/*
 * A text button drawn over a background image from ImageCache, whose width and height become the
 * button's bounds. When the label is wider than the button it scrolls through a MarqueeScroller
 * while enabled and is ellipsized while disabled; a label that fits is centred. Key codes -5 and
 * -6 mark the button pressed and send its label text to the owning Screen through onMessage.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LinkButton extends Widget
{
	private String lblText;
    /**
     * Replaced in the constructor by the disabled background's height, which is also the button
     * height.
     */
    private int fontHeight = Theme.BUTTON_FONT_HEIGHT;
	private Screen listener;
	/**
	 * maxWidth leaves a 4 px margin; lblTextWidth is measured once in the constructor and is not
	 * updated if the label changes.
	 */
	private int maxWidth, lblTextWidth;
	private MarqueeScroller scroller;
    private int focusColor = Theme.BUTTON_FOCUS_COLOR;
    private int normalColor = Theme.BUTTON_COLOR;

    private boolean pressed = false;

	public LinkButton(Screen screen, String text, int x, int y, int width)
	{
		visible = true;
		lblText = text;
		listener = screen;

		// The width argument is overridden by the disabled background's width.
		width = ImageCache.getImage(10).getWidth();
		fontHeight = ImageCache.getImage(10).getHeight();
		maxWidth = width - 4;
		lblTextWidth = Fonts.getFont(Theme.BUTTON_FONT).stringWidth(lblText);
		
		bounds = new Rect(x, y, width, fontHeight);
		
		scroller = new MarqueeScroller();
	}


	public final void paint(Graphics graphics)
	{
		// Store clipping rect.
		final int oldClipX = graphics.getClipX();
		final int oldClipY = graphics.getClipY();
		final int oldClipWidth = graphics.getClipWidth();
		final int oldClipHeight = graphics.getClipHeight();
		
		/*
		 * Paint background image.
		 */
		graphics.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);

		// An enabled button uses image 11 whether pressed or not; a disabled one uses image 10.
		if (enabled && !pressed)
		{
			graphics.drawImage(ImageCache.getImage(11), bounds.x, bounds.y, 0);
		}
		else if (enabled && pressed)
		{
			graphics.drawImage(ImageCache.getImage(11), bounds.x, bounds.y, 0);
		}
		else if (!enabled)
		{
			graphics.drawImage(ImageCache.getImage(10), bounds.x, bounds.y, 0);
		}

		// Paint the label over the image.
		graphics.setFont(Fonts.getFont(Theme.BUTTON_FONT));
		
		if (lblTextWidth > maxWidth)
		{
			if (enabled)
			{
				graphics.setColor(focusColor);
				// Clips the scrolling label to maxWidth so it stays inside the button.
				graphics.setClip(bounds.x, oldClipY, maxWidth, oldClipHeight);
				// The label's top is centred vertically, e.g. height 30 and font height 14 give
				// bounds.y + 8.
				scroller.scroll(lblText, lblTextWidth, new Rect(bounds.x + 1, (bounds.y + bounds.height / 2) - (Theme.BUTTON_FONT_HEIGHT / 2), bounds.width, bounds.height));
				graphics.drawString(lblText, scroller.firstX, bounds.y +
                        bounds.height / 2 - Theme.BUTTON_FONT_HEIGHT / 2, 0);
                graphics.drawString(lblText, scroller.secondX, bounds.y +
                        bounds.height / 2 - Theme.BUTTON_FONT_HEIGHT / 2, 0);
			}
			else
			{
				graphics.setColor(normalColor);
				// A disabled long label is cut to fit 7 px less than the button width and drawn 2
				// px from the left edge.
				graphics.drawString(TextWrap.ellipsize(lblText, bounds.width - 7, Theme.BUTTON_FONT), bounds.x + 2, bounds.y +
                        bounds.height / 2 - Theme.BUTTON_FONT_HEIGHT / 2, 0);
			}
		}
		else
		{
			if (enabled)
			{
				graphics.setColor(focusColor);
			}
			else
			{
				graphics.setColor(normalColor);
			}
			
			// Center text.
			graphics.drawString(lblText, bounds.x + (bounds.width / 2) - (lblTextWidth / 2), bounds.y + (bounds.height / 2) - (Theme.BUTTON_FONT_HEIGHT / 2), 0);
		}

		// Restore clip
		graphics.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
	}

	public final void setEnabled(boolean state)
	{
		enabled = state;
		if (!enabled)
		{
			// Disabling clears the label's scroll state.
			scroller.reset();
		}
	}


	public final boolean keyPressed(int keyCode, int gameAction)
	{
		switch (keyCode)
		{
			case -5:
			case -6:
				pressed = true;
				// The label text itself is the message the Screen receives.
				listener.onMessage(lblText);
				return true;
		}

		return false;
	}

	
	/**
	 * Pointer input is not handled.
	 */
	public final boolean pointerPressed(int x, int y)
	{
		return false;
	}
	

	public final void dispose() {}
}
