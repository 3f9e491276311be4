package unnamed;

/**
 * A transition between forms, as the look-and-feel holds them (start, end, thumb).
 */
public abstract class Border {
}
