package unnamed;

/**
 * A soft-key command; commands are compared by identity.
 */
public class Command2 {
	private String label;

	public Command2(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
