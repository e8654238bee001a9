/*
 * Decodes the audio of one track. An extractor feeds compressed samples into a MediaCodec decoder
 * after restamping them from material time to sequence time, and the decoded PCM is copied into a
 * CAudioChBuf queue. CreatePipeline builds the decoder and buffer, UpdateExtractor attaches the
 * source, and StepPipeline first drains decoder output and then pushes more input. Each queued
 * input timestamp is appended to m_ptsFifo, and one head entry is dropped for each decoded output
 * buffer, so the FIFO tracks work still inside the decoder; ChkUndoneProc, CountUndoneProc and
 * LoopUntilDecodeDone read it. StepPipilineForSeekSync walks the extractor toward a seek point and
 * clears decoded output once it gets there.
 */
package roland.co.multitrkvideoseq;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Deque;

class CAInputPipeline{
    public MediaExtractor m_extractor;
    public MediaCodec m_decoder;
    public int m_sampleRate;
    public int m_maxCh;
    public CAudioChBuf m_audioBuf ;
    public int m_releaseBufferIndex;
    /**
     * Sequence timestamp given to the first sample after an extractor change; it is -1 until
     * UpdateExtractor sets it.
     */
    public long m_topPtsInSeq;
    /**
     * Material time of that first sample, recorded by DrainExtractor when the update flag is
     * consumed.
     */
    public long m_topPtsInMtrl;
    public int m_trackId;
    /**
     * Sequence timestamps in microseconds of samples queued to the decoder whose output has not
     * yet been dequeued, oldest at the head.
     */
    public Deque<Long> m_ptsFifo;
public    CAudioPtsJudge m_audioPtsJudge;

    public    int m_trackIndex;
    public MediaFormat m_audioFormat;

    /**
     * Copy of the source clip whose in and begin times map material time to sequence time;
     * AdjustPipeline also rebuilds from it.
     */
    private CSeqSrcVideo m_videoDataClone;
    /**
     * Set by UpdateExtractor when the source changes, and cleared by the next DrainExtractor that
     * queues a sample.
     */
    private boolean m_fUpdateExtractor = false;
    private SeqMode m_mode;
    private MediaFormat m_outputFormat;
    private   MediaCodec.BufferInfo m_bufferInfo= new MediaCodec.BufferInfo();
    /**
     * Once set, DrainDecoder returns 0 at once and dequeues nothing more.
     */
    private boolean m_isDecoderEOS=false;
    /**
     * Guards stop(), since Release can run on a decoder that was created but not started.
     */
    private boolean m_decoderStarted = false;

    public  double m_chVolume;
    CAInputPipeline(int trackId){
        m_chVolume = 1.0f;
        m_releaseBufferIndex = -1;
        m_ptsFifo = new ArrayDeque<Long>();
        m_topPtsInSeq = -1;
        m_topPtsInMtrl = -1;
        m_trackId = trackId;
        m_audioPtsJudge=new CAudioPtsJudge();
    }

    private boolean     m_fMuteVideo=false;
    /**
     * When audio is muted, DrainExtractor advances past samples without decoding them.
     */
    private boolean     m_fMuteAudio=false;

    void SetMutePart(boolean fVideoMute, boolean fAudioMute){
        m_fMuteVideo=fVideoMute;
        m_fMuteAudio=fAudioMute;
    }

    public void OnPlayerStop(){
        m_audioPtsJudge.Reset();
    }


    /**
     * Polls the decoder with zero timeout until every pending FIFO timestamp has been matched by
     * an output buffer, then drops all decoded chunks. If the decoder stalls, the stall check in
     * DrainDecoder clears the FIFO after repeated empty polls, which ends the loop.
     */
    public void LoopUntilDecodeDone(){
        while( m_ptsFifo.size() > 0) {
            DrainDecoder(0);
            Log.d("pec", "LoopUntilDecodeDone "+m_ptsFifo.size());
        }
        Log.d("pec", "Finish LoopUntilDecodeDone "+m_audioBuf.m_filledBuffers.size());
        m_audioBuf.m_filledBuffers.clear();

    }
    public void DebugDump_ptsFifo() {
        Log.d("pec", "----DebugDump_ptsFifo "+m_trackId+" "+m_ptsFifo);

    }

    public int CountUndoneProc(){
        return m_ptsFifo.size();
    }
    /**
     * Reports whether a query range starting at beginPts_us touches the pending range from FIFO
     * head to tail. With pending 1,000..3,000, the query 500..2,000 overlaps because the head
     * 1,000 is at most 2,000, while 500..800 does not. A query starting at 2,500 overlaps because
     * 2,500 lies inside, one starting at 4,000 does not, and an empty FIFO never overlaps.
     */
    public boolean ChkUndoneProc(long beginPts_us,long endPts_us){
        synchronized (m_ptsFifo) {
            Long beginPts = m_ptsFifo.peekFirst();
            Long endPts = m_ptsFifo.peekLast();
            boolean fOverlap = false;
            if (beginPts == null || endPts == null) {
                fOverlap = false;
            } else if (beginPts_us < beginPts) {
                if (beginPts > endPts_us) {
                    fOverlap = false;
                } else {
                    fOverlap = true;
                }
            } else {
                if (beginPts <= beginPts_us && beginPts_us <= endPts) {
                    fOverlap = true;
                } else {
                    fOverlap = false;
                }
            }
            return fOverlap;
        }
    }

/**
 * Only refreshes the clip copy used for time mapping and leaves the decoder as it is. It returns
 * false and keeps the old copy when the input is unknown or has no audio.
 */
public     boolean UpdatePipelinesForChgData( CMtInputInfoMgr inputInfoMgr, CSeqSrcVideo inAV){

        CMtInputInfo inputInfo = inputInfoMgr.SeekList(inAV);
        if( inputInfo ==null || !inputInfo.m_fHasAudio){
            return false;
        }

         m_videoDataClone = inAV.clone();
        return true;
    }

    public boolean CreatePipeline( CMtInputInfoMgr inputInfoMgr,  CSeqSrcVideo inAV,SeqMode mode, MediaFormat outputFormat){
        CMtInputInfo inputInfo = inputInfoMgr.SeekList(inAV);
        // Mode and output format are stored before the audio check, so AdjustPipeline can later
        // retry with them.
        m_mode=mode;
        m_outputFormat =  outputFormat;

        // A failure here leaves any existing decoder untouched, because Release comes only after
        // this check.
        if( inputInfo ==null || !inputInfo.m_fHasAudio){
            return false;
        }

        Release();
        m_videoDataClone = inAV.clone();


        try {
            // The decoder type comes from the MIME of the source track; if creation fails,
            // m_decoder is already null after Release.
            m_decoder = MediaCodec.createDecoderByType(inputInfo.m_audioFormat.getString(MediaFormat.KEY_MIME));
        } catch (IOException e) {
            return false;
        }
        Log.d("pec", " audio decoder format = "+inputInfo.m_audioFormat);
        // No surface is passed, so decoded audio comes back in output buffers.
        m_decoder.configure(inputInfo.m_audioFormat, null, null, 0);
        m_decoder.start();
        m_decoderStarted = true;

        m_audioFormat = inputInfo.m_audioFormat;
        m_sampleRate = m_audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        m_maxCh = m_audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        // Each pipeline creation makes a fresh chunk queue, so chunks decoded earlier go with the
        // old object.
        m_audioBuf =new CAudioChBuf( m_outputFormat,m_mode);

        return true;
    }

    public void Release(){

        // Can run repeatedly: after the first call m_decoder is null and nothing more happens.
        if (m_decoder != null){
            if( m_decoderStarted)
            m_decoder.stop();
            m_decoder.release();
        }
        m_decoderStarted = false;
        m_decoder = null;
    }

    /**
     * Extractors are compared by reference. A null inputInfo clears the extractor but keeps the
     * old track index and format. The flag makes the next extracted sample take topPtsInSeq as its
     * timestamp.
     */
    public boolean UpdateExtractor( CMtInputInfo inputInfo,  CSeqSrcVideo inAV, long topPtsInSeq){

        MediaExtractor extractor = null;
        if(inputInfo!=null){
            extractor = inputInfo.m_extractor;
        }

        if( m_extractor != extractor){
            m_extractor = extractor;
            if(inputInfo!=null ) {
                this.m_trackIndex = inputInfo.m_audioTrkIdx;
                this.m_audioFormat = inputInfo.m_audioFormat;
            }
            // The track selection, clip copy and timeline anchor are applied only when an
            // extractor is now attached; the flag below is set either way.
            if (m_extractor != null) {
                m_extractor.selectTrack(this.m_trackIndex);
                m_videoDataClone = inAV.clone();
                this.m_topPtsInSeq = topPtsInSeq;
            }
            m_fUpdateExtractor = true;
            return true;
        } else {
            return false;
        }
 }
    /**
     * Meant to be called repeatedly until it returns true, since each call advances at most one
     * sample. On arrival, decoded output and the pts judge are reset.
     */
    public   boolean StepPipilineForSeekSync(long seekPosition){
        boolean fReached;
        fReached = DrainExtractorForSeek(seekPosition);
        if(fReached ==true) {
            this.m_audioBuf.m_filledBuffers.clear();
            m_audioPtsJudge.Reset();
        }
        return fReached;
    }


    /**
     * Returns true when the current sample is at or past seekPosition, or when there is no data.
     * Otherwise it advances one sample and reports whether the new sample time reached the target.
     * With target 1,000,000, samples every 23,220 starting at 950,000 give false at 973,220, false
     * at 996,440, then true at 1,019,660.
     */
    private boolean DrainExtractorForSeek(long seekPosition) {
        int trackIndex;
        long mtrlPts;
        long sampleTime;
        // Selected on every call because the extractor may be shared with other tracks.
        m_extractor.selectTrack(m_trackIndex);

        sampleTime = m_extractor.getSampleTime();
        if (sampleTime < 0) {
            Log.d("pec", "AUDIO " + "DrainExtractorForSeek NODATA");
           return true;
        }


        if( seekPosition <= sampleTime) {
            return true;
        }
        Log.d("pec", "----DrainExtractorForSeek : AUDIO "+m_trackId+" time "+ sampleTime);

        trackIndex = m_extractor.getSampleTrackIndex();
        // A sample from another selected track stops the step without advancing and returns false.
        if (trackIndex >= 0 && trackIndex != m_trackIndex) {
            Log.d("pec", "DrainExtractorForSeek " + "Audio:  RETURN");
            return false;
        }
        m_extractor.advance();
        mtrlPts = m_extractor.getSampleTime();
        Log.d("pec", "DrainExtractorForSeek Audio: mtrlPts " + mtrlPts+" / "+seekPosition );

        // At the end of data getSampleTime gives -1, so this returns false and the next call
        // returns true through the no-data branch.
        if(seekPosition > mtrlPts )
            return false;
        else
            return true;
    }


    /**
     * Rebuilds the decoder from the clip copy last stored by CreatePipeline,
     * UpdatePipelinesForChgData or UpdateExtractor, together with the saved mode and output
     * format.
     */
    public void AdjustPipeline( CMtInputInfoMgr inputInfoMgr ){
        Release();
        CreatePipeline( inputInfoMgr,this.m_videoDataClone , this.m_mode,this.m_outputFormat);
    }


    /**
     * Output is drained first, so input buffers freed by that work are available to the input
     * loop. In the output loop, 1 (format or info change) and 2 (buffer consumed) keep it going,
     * and 0 stops it.
     */
    public boolean StepPipeline(long eachTrackPresentationTimeUs, boolean fPossiblelContinuous) {
        int numDecoded = 0;
        boolean fResult = false;

        while (true) {
            int result = DrainDecoder(0);
            if (result == 2) {
                ++numDecoded;
            }
            if (result != 1 && result != 2) {
                break;
            }
        }
        if (numDecoded > 1) {
            Log.d("pec", "test test test DrainDecoder " + numDecoded);
        }

        // Feeds samples until DrainExtractor returns 0, which happens with no extractor, another
        // track, mute, end of data or no free input buffer. True is returned if at least one
        // sample was queued.
        while (fPossiblelContinuous == true) {
                 int extractorResult = DrainExtractor(eachTrackPresentationTimeUs, 0);

              if (extractorResult == 0) {
                  break;
              }
            if (extractorResult == 2) {
                fResult = true;
            }
        }
        return fResult;
    }


    /**
     * Queues at most one sample per call and returns 2 when it does, 0 otherwise.
     */
    private int DrainExtractor(long eachTrackPresentationTimeUs, long timeoutUs) {
        int trackIndex;
        long mtrlPts ;
        long mergedPts ;
        long seqTopPts ;

        if (m_extractor == null)
            return 0;
        m_extractor.selectTrack(this.m_trackIndex);

        trackIndex = m_extractor.getSampleTrackIndex();
        if (trackIndex >= 0 && trackIndex != m_trackIndex) {
            Log.d("pec", "----------NO MATCH in AUDIO");
            return 0;
        }

        // A muted sample is skipped without decoding, and returning 0 ends the caller's loop, so
        // one sample is skipped per StepPipeline call.
        if(this.m_fMuteAudio){
            m_extractor.advance();
            return 0;
        }

        // At the end of the data no input buffer is taken, since none would be queued.
        if (trackIndex < 0) {
            return 0;
        }
        // StepPipeline passes a timeout of 0, so this never waits for a free buffer.
        int decoderInputBufferIndex = m_decoder.dequeueInputBuffer(timeoutUs);
        if (decoderInputBufferIndex < 0) {
            Log.d("pec", "dequeueInputBuffer in AudioExtractor tr = "+m_trackId + "result " + decoderInputBufferIndex );
            return 0;
        }


        ByteBuffer decoderInputBuffer = m_decoder.getInputBuffer(decoderInputBufferIndex);
        int sampleSize = m_extractor.readSampleData(decoderInputBuffer, 0);
        boolean isKeyFrame = (m_extractor.getSampleFlags() & MediaCodec.BUFFER_FLAG_SYNC_FRAME) != 0;

        mtrlPts = m_extractor.getSampleTime();
        Log.d("pec", "mtrlPts = "+mtrlPts   );

        // The first sample after an extractor change is pinned to m_topPtsInSeq. Later samples map
        // from material time to sequence time. With inTime 2,000,000, begTime 10,000,000 and
        // mtrlPts 2,500,000, the result is 10,500,000.
        if(m_fUpdateExtractor ){
            m_topPtsInMtrl = mtrlPts;
            seqTopPts = m_topPtsInSeq;
            m_fUpdateExtractor = false;
            Log.d("pec", "loot 1"   );

        } else {
            seqTopPts =   (mtrlPts - m_videoDataClone.m_inTime_us)+ m_videoDataClone.m_begTime_us ;
            Log.d("pec", "loot 2"   );
        }
        mergedPts = seqTopPts;
        Log.d("pec", "AUDIO Extractor: " +m_trackId+" : pts= "+mergedPts +" m_topPtsInSeq = "+m_topPtsInSeq  );
        // The sync-frame flag of the extractor sample is carried over to the decoder input.
        m_decoder.queueInputBuffer(decoderInputBufferIndex, 0, sampleSize, mergedPts, isKeyFrame ? MediaCodec.BUFFER_FLAG_SYNC_FRAME : 0);
        m_extractor.advance();
        // Recorded after queueing, so each FIFO entry stands for a sample the decoder has
        // received.
        m_ptsFifo.addLast(mergedPts);
        m_audioPtsJudge.OnDoneExtractorPts(mergedPts);


        return 2;
    }

    // Returns 0 when nothing more can be drained now, 1 on a format or info change,
    // 2 when an output buffer was consumed.
    private int DrainDecoder(long timeoutUs) {
        int result;

        if (m_isDecoderEOS) {
            return 0;
        }
        result = m_decoder.dequeueOutputBuffer(m_bufferInfo, timeoutUs);

        Log.d("pec", "audio Decode  dequeueOutputBuffer pts = "+String.valueOf(m_bufferInfo.presentationTimeUs) +" track = "+ m_trackId+" fifo "+this.m_ptsFifo.size() );
            // Drop the pending pts when the decoder keeps producing nothing for the same head pts
            Long pts=null;
            if(result<0){
                if( m_ptsFifo.size()>0) {
                    pts = m_ptsFifo.peekFirst();
                }
                if( pts== m_lastDecPts){
                    if(m_lastDecPts!=null) {
                        m_sameCDecPtsCnt++;
                        // With the head unchanged, the counter passes 10 on the twelfth
                        // consecutive empty poll and the whole FIFO is cleared. A dequeued buffer
                        // or a new head resets the count.
                        if( m_sameCDecPtsCnt > 10) {
                            m_ptsFifo.clear();
                        }
                    }
                } else {
                    m_lastDecPts = pts;
                    m_sameCDecPtsCnt = 0;
                }
            } else {
                m_lastDecPts=null;
                m_sameCDecPtsCnt=0;
            }
        switch (result) {
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                return 0;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:

                // The buffer checks this format against the encode format and may throw when the
                // counts or the rate are unsupported.
                m_audioBuf.SetActualDecodedFormat(m_decoder.getOutputFormat());
                return 1;
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                return 1;
            default:
                // Any other negative code is treated like an info change, so StepPipeline keeps
                // draining.
                if (result < 0) {
                    return 1;
                }
                break;
        }

        // End of stream returns 0 before the FIFO head is removed.
        if ((m_bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            m_isDecoderEOS = true;
            Log.d("pec","----------Decoder "+"BUFFER_FLAG_END_OF_STREAM "+ m_trackId +"pts = "+m_bufferInfo.presentationTimeUs );
            return 0;
        }  else if (m_bufferInfo.size > 0) {
            // Non-empty output is copied into the chunk queue; in player mode the decoder buffer
            // is released there.
            m_audioBuf.DrainDecoderBufferAndQueue(result, m_decoder, m_bufferInfo.presentationTimeUs);
            Log.d("pec","Called DrainDecoderBufferAndQueue "+ m_trackId +" pts "+m_bufferInfo.presentationTimeUs );
        } else {
            Log.d("pec", "audio Decode  ERROR dequeueOutputBuffer pts = "+String.valueOf(m_bufferInfo.presentationTimeUs) +" track = "+ m_trackId+" ERROR" + m_bufferInfo.size);
            m_audioPtsJudge.onIllegalPts(m_bufferInfo.presentationTimeUs);
            // An empty buffer carries nothing to queue, so it goes straight back to the decoder.
            m_decoder.releaseOutputBuffer(result, false);
        }
        // One head entry is removed per consumed output buffer, whether or not its pts matches
        // that buffer.
        synchronized (m_ptsFifo) {
            if(m_ptsFifo.size()>0) {
                m_ptsFifo.removeFirst();
            }
            return 2;
        }

    }


    void DebugPrn(String str,boolean fTailSeq){
    }



    private Long m_lastDecPts =null;
    private int m_sameCDecPtsCnt=0;

}
