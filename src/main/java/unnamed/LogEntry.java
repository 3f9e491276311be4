package unnamed;

/** A log listener: the Logger writes each line to it. */
public interface LogEntry {
	void log(String line);
}
