/*
 * Collects the output formats and encoded samples of the expected tracks and feeds them to one
 * MediaMuxer, which needs all its tracks added before start and takes samples only after start.
 * Until every expected type has a format, writeSampleData copies each sample into one growing
 * direct buffer and records its type, size, time and flags. The call that delivers the last
 * missing format adds the tracks, starts the muxer and replays the kept samples in arrival order.
 * Every entry point is synchronized, so calls from different threads never interleave.
 */
package roland.co.multitrkvideoseq;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * Writes the encoded tracks into one MediaMuxer. The muxer starts only once every expected track
 * has its output format; samples that come earlier are kept and written, in order, right after the
 * start.
 */
class MuxRender {
    private final MediaMuxer m_muxer;
    private final List<SampleType> m_expected = new ArrayList<>();
    private final EnumMap<SampleType, MediaFormat> m_formats = new EnumMap<>(SampleType.class);
    private final EnumMap<SampleType, Integer> m_trackIndex = new EnumMap<>(SampleType.class);
    /**
     * One entry per kept sample, in arrival order; their bytes lie back to back in m_byteBuffer,
     * so a sample's offset is the sum of the sizes before it.
     */
    private final List<SampleInfo> m_sampleInfoList = new ArrayList<>();
    private ByteBuffer m_byteBuffer;
    private boolean m_started;

    MuxRender(MediaMuxer muxer, SampleType... expected) {
        m_muxer = muxer;
        for (SampleType type : expected) {
            m_expected.add(type);
        }
    }

    synchronized void setOutputFormat(SampleType sampleType, MediaFormat format) {
        m_formats.put(sampleType, format);
        onSetOutputFormat();
    }

    /**
     * Starts the muxer once all expected formats are known, then writes the kept samples.
     */
    synchronized void onSetOutputFormat() {
        // A format that arrives after the start is stored but adds no track, since a started
        // MediaMuxer can't take new tracks.
        if (m_started) {
            return;
        }
        for (SampleType type : m_expected) {
            if (!m_formats.containsKey(type)) {
                return;
            }
        }
        // Tracks are added in the order given to the constructor, so that order fixes the muxer's
        // track indices.
        for (SampleType type : m_expected) {
            m_trackIndex.put(type, m_muxer.addTrack(m_formats.get(type)));
        }
        m_muxer.start();
        m_started = true;

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int offset = 0;
        // When no sample was kept, an empty buffer lets the flip below work and the replay loop
        // runs over nothing.
        if (m_byteBuffer == null) {
            m_byteBuffer = ByteBuffer.allocate(0);
        }
        // Switches from writing to reading: the limit becomes the number of bytes kept and the
        // position goes back to 0.
        m_byteBuffer.flip();
        for (SampleInfo sampleInfo : m_sampleInfoList) {
            // Each sample is addressed by its offset into the one buffer; e.g. kept sizes of 100
            // and 50 are written at offsets 0 and 100.
            sampleInfo.writeToBufferInfo(bufferInfo, offset);
            m_muxer.writeSampleData(m_trackIndex.get(sampleInfo.m_sampleType), m_byteBuffer, bufferInfo);
            offset += sampleInfo.m_size;
        }
        m_sampleInfoList.clear();
        // Dropped after the replay; from now on samples go straight to the muxer.
        m_byteBuffer = null;
    }

    synchronized void writeSampleData(SampleType sampleType, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        if (m_started) {
            m_muxer.writeSampleData(m_trackIndex.get(sampleType), byteBuf, bufferInfo);
            return;
        }
        // Narrows byteBuf to the sample's bytes so that put copies exactly bufferInfo.size bytes;
        // this changes the position and limit of the caller's buffer.
        byteBuf.limit(bufferInfo.offset + bufferInfo.size);
        byteBuf.position(bufferInfo.offset);
        if (m_byteBuffer == null) {
            m_byteBuffer = ByteBuffer.allocateDirect(64 * 1024).order(ByteOrder.nativeOrder());
        }
        // Grows to twice the capacity, or to the size needed if that is larger: e.g. a full
        // 65,536-byte buffer and a 200,000-byte sample give max(131,072, 265,536) = 265,536 bytes.
        // The flip and put carry the kept bytes over, and writing continues after them.
        if (m_byteBuffer.remaining() < bufferInfo.size) {
            ByteBuffer larger = ByteBuffer.allocateDirect(
                    Math.max(m_byteBuffer.capacity() * 2, m_byteBuffer.position() + bufferInfo.size)).order(ByteOrder.nativeOrder());
            m_byteBuffer.flip();
            larger.put(m_byteBuffer);
            m_byteBuffer = larger;
        }
        m_byteBuffer.put(byteBuf);
        // Time and flags are copied now because the replay builds a fresh BufferInfo from them.
        m_sampleInfoList.add(new SampleInfo(sampleType, bufferInfo.size, bufferInfo));
    }

    /**
     * Stops the muxer if it ever started, and frees it.
     */
    synchronized void release() {
        // stop only follows a start, since MediaMuxer rejects stop in any other state; release
        // runs either way.
        if (m_started) {
            m_muxer.stop();
            m_started = false;
        }
        m_muxer.release();
    }

    private static class SampleInfo {
        private final SampleType m_sampleType;
        private final int m_size;
        private final long m_presentationTimeUs;
        private final int m_flags;

        SampleInfo(SampleType sampleType, int size, MediaCodec.BufferInfo bufferInfo) {
            m_sampleType = sampleType;
            m_size = size;
            m_presentationTimeUs = bufferInfo.presentationTimeUs;
            m_flags = bufferInfo.flags;
        }

        void writeToBufferInfo(MediaCodec.BufferInfo bufferInfo, int offset) {
            bufferInfo.set(offset, m_size, m_presentationTimeUs, m_flags);
        }
    }
}
