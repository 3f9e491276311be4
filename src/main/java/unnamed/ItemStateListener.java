package unnamed;

/**
 * Told of a selection change, new index first, then the old one.
 */
public interface ItemStateListener {
	void onChoiceChanged(int newIndex, int oldIndex);
}
