/*
 * Static helpers for assertions and for sleeping the current thread.
 */
package roland.co.multitrkvideoseq;

public class PecGenUtil {
    public static void ASSERT(boolean b) {
    }

    /**
     * Returns false when interrupted, after printing the trace.
     */
    public static boolean Sleep(long msec) {
        try {
            Thread.sleep(msec);
            return true;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }
}
