/*
 * Holds decoded PCM for one pipeline. Each decoder output buffer is copied into a new heap buffer
 * and queued with its timestamp in m_filledBuffers, reusing CAudioBuffer objects from
 * m_emptyBuffers when any are there. SetActualDecodedFormat must first run on the decoder's output
 * format; it checks rate and channel counts against the encode format, and
 * DrainDecoderBufferAndQueue refuses to queue until it has. The mode decides whether the decoder
 * buffer is released right after copying or stays held, with its index kept in the queued chunk.
 */
package roland.co.multitrkvideoseq;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayDeque;
import java.util.Queue;

class CAudioChBuf {

    private static final int BYTES_PER_SHORT = 2;
    private static final long MICROSECS_PER_SEC = 1000000;
    /**
     * Index meaning no decoder buffer: with it no output buffer is read or released, and the chunk
     * data stays null.
     */
    static final int BUFFER_INDEX_END_OF_STREAM = -1;

    /**
     * Recycled chunk objects, polled before a new one is allocated.
     */
    public final Queue<CAudioBuffer> m_emptyBuffers = new ArrayDeque<>();
    /**
     * Access here is synchronized on the queue itself.
     */
    public final Queue<CAudioBuffer> m_filledBuffers = new ArrayDeque<>();
    /**
     * Direct, native-order buffer created on the first chunk with data; each
     * SetActualDecodedFormat resets its timestamp to 0.
     */
    public final CAudioBuffer m_overflowBuffer = new CAudioBuffer();

    private final MediaFormat m_encodeFormat;
    private SeqMode m_mode;

    private MediaFormat m_actualDecodedFormat;
    private int m_inputSampleRate;
    private int m_inputChannelCount;
    private int m_outputChannelCount;

    CAudioChBuf(MediaFormat encodeFormat,SeqMode mode) {
        this.m_encodeFormat = encodeFormat;
        m_mode =mode;
    }

    public void SetActualDecodedFormat( MediaFormat decodedFormat) {
        if (decodedFormat == null) {
            Log.d("pec","ERROR in SetActualDecodedFormat");
            return;
        }

        this.m_actualDecodedFormat = decodedFormat;
        m_inputSampleRate = m_actualDecodedFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        // A rate mismatch aborts only in renderer mode; other modes log it and continue.
        if (m_inputSampleRate != m_encodeFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)) {
            Log.d("pec","ERROR in SetActualDecodedFormat m_inputSampleRate = "+m_inputSampleRate);
            if( m_mode == SeqMode.ModeRenderer  ) {
                throw new UnsupportedOperationException("Audio sample rate conversion not supported yet.");
            }
        }

        m_inputChannelCount = m_actualDecodedFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        this.m_outputChannelCount = m_encodeFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

        // Only mono and stereo are accepted, on both the decoded side and the encode side.
        if (m_inputChannelCount != 1 && m_inputChannelCount != 2) {
            throw new UnsupportedOperationException("Input channel count (" + m_inputChannelCount + ") not supported.");
        }
        if (m_outputChannelCount != 1 && m_outputChannelCount != 2) {
            throw new UnsupportedOperationException("Output channel count (" + m_outputChannelCount + ") not supported.");
        }

        m_overflowBuffer.presentationTimeUs = 0;
    }



    public void DrainDecoderBufferAndQueue(int bufferIndex, MediaCodec decoder, long presentationTimeUs) {
        if( bufferIndex == BUFFER_INDEX_END_OF_STREAM ){
            Log.d("pec","audio DrainDecoderBufferAndQueue BUFFER_INDEX_END_OF_STREAM");
        }

        // Without a recorded output format the chunk is not queued, and the decoder buffer is not
        // released here either.
        if (m_actualDecodedFormat == null) {
            PecGenUtil.ASSERT(false);
            return;
        }

        ByteBuffer data = null;
        if (bufferIndex != BUFFER_INDEX_END_OF_STREAM) {
            ByteBuffer outputBuffer = decoder.getOutputBuffer(bufferIndex);
            // The copy is allocated at the limit in bytes, so a 4,096-byte output gives room for
            // 2,048 shorts.
            data = ByteBuffer.allocate(outputBuffer.limit());
            CopyShortBuffer(data.asShortBuffer(), outputBuffer.asShortBuffer());
        }

        // Only player mode releases here; in other modes the decoder buffer stays held and its
        // index is stored in the chunk.
        if (  m_mode ==SeqMode.ModePlyar && bufferIndex != BUFFER_INDEX_END_OF_STREAM) {
            decoder.releaseOutputBuffer(bufferIndex, false);
        }

        CAudioBuffer buffer = m_emptyBuffers.poll();
        if (buffer == null) {
            buffer = new CAudioBuffer();
        }

        buffer.bufferIndex = bufferIndex;
        buffer.presentationTimeUs = presentationTimeUs;
        // A fresh short view over the whole copy, starting at position 0.
        buffer.data = data != null ? data.asShortBuffer(): null;

            // Allocated once, sized from the first chunk that holds data. clear().flip() leaves it
            // with limit 0, so it starts empty.
            if (m_overflowBuffer.data == null && data != null) {
                m_overflowBuffer.data = ByteBuffer
                        .allocateDirect(data.capacity())
                        .order(ByteOrder.nativeOrder())
                        .asShortBuffer();
                m_overflowBuffer.data.clear().flip();
            }

        synchronized ( m_filledBuffers) {
            m_filledBuffers.add(buffer);
        }
        Log.d("pec","Audio DrainDecoderBufferAndQueue track "+String.valueOf(presentationTimeUs));
    }

    /**
     * Polls every 10 ms until at most two chunks are waiting.
     */
    private void WaitDrainAudio(){


        boolean fWait ;
        do {
            int iSize ;
            synchronized ( m_filledBuffers) {
               iSize = m_filledBuffers.size();
            }
            Log.d("pec","WaitDrainAudio;  size = "+ iSize);
            if(iSize > 2) {
                fWait = true;
            } else {
                fWait = false;
            }
            if( fWait ==true) {
                PecGenUtil.Sleep(10);
                Log.d("pec","WaitDrainAudio;  WAITING");
            }
        } while( fWait==true);
    }

    /**
     * Copies the remaining shorts of src one at a time from its position, then flips dst so it
     * reads from 0 up to what was written.
     */
    private void CopyShortBuffer(ShortBuffer dst, ShortBuffer src) {
        while (src.remaining() > 0) {
            dst.put(src.get());
        }
        dst.flip();
    }
}
