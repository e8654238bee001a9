/*
 * Audio stage interface: setup, stepwise pipeline progress, written presentation time, a finished
 * check and release.
 */
package roland.co.multitrkvideoseq;

interface IAudioComposer {
    void setup();

    boolean stepPipeline();

    long getWrittenPresentationTimeUs();

    boolean isFinished();

    void release();
}
