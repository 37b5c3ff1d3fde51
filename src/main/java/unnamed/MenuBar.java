package unnamed;

/**
 * The soft key bar as Screen's key dispatch sees it.
 */
public abstract class MenuBar extends Widget {
}
