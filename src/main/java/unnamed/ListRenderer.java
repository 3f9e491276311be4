package unnamed;

/**
 * Gives the component that draws one list row.
 */
public interface ListRenderer {
	Item renderItem(Object value, int index, boolean selected);
}
