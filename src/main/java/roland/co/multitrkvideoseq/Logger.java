package roland.co.multitrkvideoseq;

/**
 * logger interface
 */
public interface Logger {

    void debug(String tag, String message);

    /**
     * Failure variant: carries the Throwable along with the tag and message.
     */
    void error(String tag, String message, Throwable e);

    void warning(String tag, String message);
}
