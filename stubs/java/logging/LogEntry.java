// Stand-in for the push SDK's logging.LogEntry: one key/value detail of a log line.
package logging;

public class LogEntry {
    private final String key;
    private final String value;

    public LogEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
