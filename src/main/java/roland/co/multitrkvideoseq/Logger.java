package roland.co.multitrkvideoseq;

/**
 * logger interface
 */
public interface Logger {

    void debug(String s, String s1);

    /**
     * Failure variant: carries the Throwable along with the two strings.
     */
    void error(String s, String s1, Throwable e);

    void warning(String s, String s1);
}
