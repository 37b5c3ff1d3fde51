/*
 * Application canvas whose constructor loads its text and settings from bundled resources.
 * /appstrings.txt and /data.txt are each read one byte at a time and split into lines, and lines
 * starting with '#' are skipped. The first file fills appStrings by position, then
 * Strings.loadStrings runs. The second fills a key/value table, which Config then loads. Most
 * fields are static, so they are shared by every instance.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class NewsApp extends BaseCanvas {
	public boolean active = true;
	public static String defaultTitle = "";
	public static String defaultSubtitle = "";
	public static Vector cachedItems = new Vector();
	public static int selectedIndex;
	public static boolean newsLoaded;
	public MyNewsActivity homeScreen;
	public InputStream resourceStream = null;
	/**
	 * Positional table filled from /appstrings.txt; at most 350 entries.
	 */
	public static String[] appStrings = new String[350];
	public static Image icon;

	static {
		// Runs once at class load; the constructor repeats these three calls after its resources
		// are read.
		icon = Strings.getIcon();
		Strings.reset();
		Strings.prepare();
	}

	public static boolean useCache;
	/**
	 * Parallel to categoryKeys: the name at index i pairs with the key at the same index.
	 */
	public static String[] categoryNames = new String[]{
			"Business", "Entertainment", "Sports", "Cricket", "Football", "Lifestyle", "People", "Science", "Offbeat"
	};
	public static String[] categoryKeys = new String[]{
			"afp_business", "afp_entertainment", "afp_sport", "afp_cricket", "afp_football", "afp_lifestyle", "afp_people", "afp_science", "afp_offbeat"
	};
	public boolean dirty;
	public static int sectionIndex;
	public static Hashtable[] sectionSettings;
	public static String locale;
	public static boolean firstRun = true;
	public static int pageNumber;
	public static String currentCategory;
	public static String pendingUrl;
	private static Hashtable settings;
	
	public NewsApp() {
		this.dirty = false;

		this.resourceStream = null;

		try {
			int index = 0;
			this.resourceStream = this.getClass().getResourceAsStream("/appstrings.txt");
			boolean loaded = false;
			byte[] buffer = new byte[1];
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			while (!loaded) {
				// At end of stream a pending partial line is flushed by faking a newline; an empty
				// one just ends the loop.
				if (this.resourceStream.read(buffer) == -1) {
					loaded = true;
					if (line.size() == 0) {
						continue;
					}
					buffer[0] = '\n';
				}
				if (buffer[0] == '\n') {
					// The whole line's bytes are decoded together, so multi-byte UTF-8 characters
					// survive, and trim drops a trailing carriage return.
					String string = new String(line.toByteArray(), "UTF-8").trim();
					// Comment lines take no index, but blank lines do, stored as empty strings. A
					// 351st entry throws, and the empty catch swallows it, keeping what was read.
					if (!string.startsWith("#")) {
						String processedLine = string.substring(0).trim();
						appStrings[index] = processedLine;
						index++;
					}
					line.reset();
					continue;
				}
				line.write(buffer[0]);
			}
		} catch (Exception exception) {
		} finally {
			try {
				this.resourceStream.close();
			} catch (IOException exception) {
			}
		}

		Strings.loadStrings();

		// Replaced on each construction; a later duplicate key overwrites an earlier one.
		settings = new Hashtable();

		InputStream resourceData = null;

		try {
			resourceData = getClass().getResourceAsStream("/data.txt");
			boolean loaded = false;
			byte[] buffer = new byte[1];
			StringBuffer line = new StringBuffer();

			while (!loaded) {
				int bytesRead = resourceData.read(buffer);
				if (bytesRead == -1) {
					loaded = true;
					// End of stream always flushes the last line as if a newline followed.
					buffer[0] = '\n';
				}

				if (buffer[0] == '\n') {
					String string = line.toString().trim();
					if (!string.startsWith("#")) {
						// A line needs more than two characters and an '='. It splits at the first
						// '=' and both sides are trimmed, so 'x = 1' gives key x and value 1,
						// while 'a=' is skipped.
						if (string.length() > 2 && string.indexOf('=') != -1) {
							String key = string.substring(0, string.indexOf("=")).trim();
							String value = string.substring(string.indexOf('=') + 1).trim();
							settings.put(key, value);
						}
					}
					line.setLength(0);
				} else {
					// Each byte becomes one char without decoding, so only ASCII text reads as
					// written.
					line.append((char) buffer[0]);
				}
			}
		} catch (Exception exception) {
		} finally {
			try {
				resourceData.close();
			} catch (IOException exception) {
			}
		}

		// Settings are handed over only after the whole file has been parsed.
		Config.getInstance().load(settings);

		// Assigns the static icon again, this time after the strings are loaded.
		this.icon = Strings.getIcon();
		Strings.reset();
		Strings.prepare();
	}

	/**
	 * Same two-pass nearest-neighbour scaling as ImageLoader.scaleImage, with the same
	 * positive-size and size-range rules.
	 */
	public static Image scaleImage(Image image, int width, int height) {
		int sourceWidth = image.getWidth();
		int sourceHeight = image.getHeight();
		Image scaledHorizontal = Image.createImage(width, sourceHeight);
		Graphics g = scaledHorizontal.getGraphics();
		int fixed = 0x10000 * sourceWidth / width;
		int fracX = fixed / 2;
		for (int x = 0; x < width; x++) {
			g.setClip(x, 0, 1, sourceHeight);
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
}
