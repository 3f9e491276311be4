package unnamed;

/**
 * Carries the source object and a consumed flag. The flag is only ever set by consume and is never
 * cleared.
 */
public class CommandEvent {
    
    /**
     * Stays null when built with the no-argument constructor.
     */
    private Object source;
    private boolean consumed;

    /**
     * Creates an event without a source
     */
    public CommandEvent() {
    }

    /**
     * CommandEvent constructor with only source component
     * @param source event object
     */
    public CommandEvent(Object source) {
        this.source = source;
    }

    /**
     * CommandEvent constructor with source component; the int argument is not used
     * @param source component that generated event
     */
    public CommandEvent(Object source, int orientation) {
        this.source = source;
    }

    /**
     * Access the source of the event
     * @return Source object that generated this command event
     */
    public Object getSource() {
        return source;
    }

    /**
     * Access the command associated with the source of this command
     * event.
     * @return The source command of this command event if the source
     * is a command.
     */
    public Command2 getCommand() {
        // Returns null when the source is null or is not a Command2.
        if (source instanceof Command2) {
            return (Command2) source;
        } else {
            return null;
        }
    }

    /**
     * Block further handlers from receiving the command event.
     */
    public void consume() {
        this.consumed = true;
    }

    /**
     * Status of a consumed event.
     * @return true if this action event is consumed
     */
    public boolean isConsumed() {
        return consumed;
    }
}
