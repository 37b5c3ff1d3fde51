package unnamed;

/**
 * The detail screen's name for the application state kept in NewsApp's statics.
 */
public abstract class AppState extends NewsApp {
}
