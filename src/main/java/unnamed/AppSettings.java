package unnamed;

/**
 * The home screen's name for NewsApp's statics (image scaling).
 */
public abstract class AppSettings extends NewsApp {
}
