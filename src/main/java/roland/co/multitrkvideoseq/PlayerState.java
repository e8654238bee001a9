/*
 * Enumerates the states NotReady, Pause, Playing and ExitSeq.
 */
package roland.co.multitrkvideoseq;

public enum PlayerState {
    NotReady,
    Pause,
    Playing,
    ExitSeq;
}
