/*
 * Two stateless MIDP image helpers. One scales an image by nearest-neighbour sampling, drawing
 * through one-pixel clips. The other fetches an image over HTTP, following a limited number of
 * redirects and capping the response size.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageLoader {
	/**
	 * Scales in two passes, width then height, copying one column or row at a time. Width and
	 * height must be positive, and source sizes below 32768 keep 0x10000 * size within int.
	 */
	public static Image scaleImage(Image image, int width, int height) {
		int sourceWidth = image.getWidth();
		int sourceHeight = image.getHeight();
		Image scaledHorizontal = Image.createImage(width, sourceHeight);
		Graphics g = scaledHorizontal.getGraphics();
		// 16.16 fixed-point source step, starting half a step in: scaling width 100 to 50 gives
		// step 2.0, so column 0 takes source column 1 and column 1 takes column 3.
		int fixed = 0x10000 * sourceWidth / width;
		int fracX = fixed / 2;
		for (int x = 0; x < width; x++) {
			g.setClip(x, 0, 1, sourceHeight);
			// Shifting the image left by the whole part of fracX puts source column fracX >> 16
			// under the one-pixel clip at x.
			g.drawImage(image, x - (fracX >> 16), 0, Graphics.TOP | Graphics.LEFT);
			fracX += fixed;
		}
		Image scaledImage = Image.createImage(width, height);
		g = scaledImage.getGraphics();
		fixed = 0x10000 * sourceHeight / height;
		int fracY = fixed / 2;
		for (int y = 0; y < height; y++) {
			g.setClip(0, y, width, 1);
			g.drawImage(scaledHorizontal, 0, y - (fracY >> 16), Graphics.TOP | Graphics.LEFT);
			fracY += fixed;
		}
		return scaledImage;
	}

	/**
	 * Returns null after too many redirects, on a zero length, on a status other than 200, on a
	 * length of 102400 or more, or on any exception.
	 */
	public static Image fetchImage(String urlString) {
		int redirectCount = 0;
		int maxRedirects = 5;
		HttpConnection c = null;
		InputStream in = null;
		Image img = null;
		try {
			do {
				// The fifth redirect ends here with null, before its target is requested.
				if (redirectCount >= maxRedirects) {
					return null;
				}
				c = (HttpConnection) Connector.open(urlString, Connector.READ_WRITE);
				in = c.openInputStream();
				int status = c.getResponseCode();
				// follow redirects
				if (status >= HttpConnection.HTTP_MOVED_PERM && status <= HttpConnection.HTTP_SEE_OTHER || status == HttpConnection.HTTP_TEMP_REDIRECT) {
					urlString = c.getHeaderField("location");
					c.getHeaderField("Content-Type");
					in.close();
					c.close();
					in = null;
					c = null;
					redirectCount++;
					continue;
				}
				long contentLength = c.getLength();
				if (contentLength == 0) {
					in.close();
					c.close();
					return null;
				}
				// getLength is -1 when the server sends no length, which passes the size check.
				if (status == HttpConnection.HTTP_OK && c.getLength() < 102400) {
					img = Image.createImage(in);
					if (in != null) {
						in.close();
					}
					if (c != null) {
						c.close();
					}
					in = null;
					c = null;
					return img;
				}
				if (in != null) {
					in.close();
				}
				if (c != null) {
					c.close();
				}
				in = null;
				c = null;
				return null;
			} while (redirectCount <= maxRedirects);
		} catch (Exception exception) {
			// Any failure, image decoding included, closes whatever is still open and falls
			// through to null.
			if (in != null) {
				try {
					in.close();
				} catch (IOException exception2) {
					exception2.printStackTrace();
				}
			}
			if (c != null) {
				try {
					c.close();
				} catch (IOException exception2) {
					exception2.printStackTrace();
				}
			}
		}
		return null;
	}
}
