/*
 * One decoded PCM chunk: output buffer index, timestamp and samples.
 */
package roland.co.multitrkvideoseq;

import java.nio.ShortBuffer;

class CAudioBuffer {
    int bufferIndex;
    long presentationTimeUs;
    ShortBuffer data;
}
