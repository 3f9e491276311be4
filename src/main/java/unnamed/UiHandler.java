package unnamed;

/** The UI side given to AppCore and held by the UI message bridge. */
public interface UiHandler {
}
