package unnamed;

/**
 * The home screen's name for a text OptionItem (type 101 reports its text to the owner).
 */
public final class TextButton extends OptionItem {
    public TextButton(Screen owner, String title, int x, int y, int width, int type) {
        super(owner, title, x, y, width, type);
    }
}
