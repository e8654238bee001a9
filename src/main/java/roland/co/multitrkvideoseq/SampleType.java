package roland.co.multitrkvideoseq;

/**
 * The kind of samples a reader hands to MuxRender.
 */
public enum SampleType {
    VIDEO,
    AUDIO
}
