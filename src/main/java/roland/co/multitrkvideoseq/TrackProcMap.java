/*
 * Tracks, for each output frame and each video track, whether that frame has content and whether
 * it has been extracted and decoded, so a multi-track pipeline can tell which track still needs
 * which step. Create builds one VProcFifo queue per track. AddNewTime then appends an entry for
 * the same frame to every queue, extractor and decoder callbacks set flags on those entries, and
 * UpdateDone pops a frame from all queues once its content entries are decoded. Queues are matched
 * to tracks by track id, and several methods drop the head of every queue together to keep the
 * queues aligned frame by frame. A ten-slot ring records frames marked for skipping.
 */
package roland.co.multitrkvideoseq;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

class TrackProcMap {
    /**
     * One queue per track, in the order Create received the tracks.
     */
    public ArrayList<VProcFifo> m_tracks = new ArrayList<VProcFifo>();
    /**
     * Length of the longest track in microseconds, set by Create.
     */
    public long m_timeLength_us = 0;
    /**
     * Highest pipeline fps among the tracks, or 29 when none reports a positive rate.
     */
    public int m_stdFps = -1;
    public long m_frameLength = 0;
    /**
     * Track id that GetRealPts_us last used as its reference, or -1 before any was chosen.
     */
    private int m_stdTrackId = -1;

    public long m_curOutFrame = -1;
    public long m_outFrameCount = 0;
    /**
     * Ring of recently skipped frame numbers, where -1 marks a free slot.
     */
    private long[] m_skipFrames = new long[10];
    /**
     * Slot the next new skip frame is written to; it wraps to 0 after the last slot.
     */
    private int m_skipFrameIdx = 0;

    public void debugDump() {}

    public void ResetVProc()
    {
        for(VProcFifo t : m_tracks) {
            t.Reset();
        }

        m_curOutFrame = -1;
    }

    /**
     * Returns the extracted PTS of the frame on a reference track, or -2 if no track qualifies.
     * The reference track is sticky: it is kept until it has no entry or no content for the frame.
     */
    public long GetRealPts_us(long frame)
    {
        int trackIdx = m_stdTrackId;

        // Keep the previous reference track unless it has no entry or no content for this frame
        if(trackIdx >= 0) {
            VProcFifo t = SeekTrack(trackIdx);
            if(t != null) {
                VideoProcEle ve = t.Seek(frame);
                if(ve == null || !ve.m_fContent) {
                    trackIdx = -1;
                }
            } else {
                trackIdx = -1;
            }
        }

        // A track with no entry for the frame resets the choice, so a track found earlier can be
        // dropped. For example, with A(content, non-standard fps) then B(no entry), the result is
        // -1 and -2 is returned. A match at the standard fps ends the scan at once.
        if(trackIdx < 0) {
            for (VProcFifo t : m_tracks) {
                VideoProcEle ve = t.Seek(frame);
                if(ve != null) {
                    if (ve.m_fContent) {
                        trackIdx = t.m_trackId;

                        if (t.m_fps == m_stdFps) {
                            break;
                        }
                    }
                } else {
                    trackIdx = -1;
                }
            }
        }

        if(trackIdx >= 0) {
            // trackIdx came from a queue just scanned, so the lookup finds that queue.
            VideoProcEle ve = SeekTrack(trackIdx).Seek(frame);
            long realPts = (ve != null) ? ve.m_realPts : (-2);
            // The reference is only updated when a track was found.
            m_stdTrackId = trackIdx;
            return realPts;
        } else {
            return (-2);
        }
    }

    /**
     * ChkTopFrameError returns false when extraction has moved past a track's head. One such track
     * drops the head of every non-empty queue, which keeps the queues aligned.
     */
    public boolean ModifyTopFrameError()
    {
        boolean fError = false;

        for(VProcFifo t : m_tracks) {
            boolean fNoError = t.ChkTopFrameError();
            if(fNoError == false) {
                fError = true;
            }
        }

        if(fError) {
            for(VProcFifo t : m_tracks) {
                t.RemoveTop();
            }
        }

        return fError;
    }
    public int CountUndoneDecodeProc(int trackId) {
        // An unknown track id counts as zero pending decodes.
        VProcFifo info = SeekTrack(trackId);
        return (info != null) ? info.CountUndoneDecodeProc() : 0;
    }
    public int CountUndoneProc()
    {
        int totalCount = 0;
        for(VProcFifo t : m_tracks) {
            totalCount += t.CountUndoneProc();
        }
        return totalCount;
    }

    public void Create(ArrayList<CMtVideoTrk> tracks)
    {
        // The previous queues are discarded, so any flags they held are lost.
        m_timeLength_us = 0;
        m_tracks.clear();
        m_stdFps = -1;
        m_curOutFrame = -1;

        for(CMtVideoTrk t : tracks) {
            VProcFifo info = new VProcFifo();
            info.m_trackId = t.m_trackId;
            info.m_fps = t.m_pipeline.m_fps;

            m_tracks.add(info);

            long maxTime_us = t.GetMaxTime_us();
            if(m_timeLength_us < maxTime_us) {
                m_timeLength_us = maxTime_us;
            }

            // The standard rate is the highest track rate, so its frame grid is the finest.
            if(m_stdFps < t.m_pipeline.m_fps) {
                m_stdFps = t.m_pipeline.m_fps;
            }
        }
        PecGenUtil.ASSERT(tracks.size() == m_tracks.size());

        // Also covers an empty track list, which leaves m_stdFps at -1.
        if(m_stdFps < 1) {
            m_stdFps = 29;
        }

        // Frame count of the longest track at the standard rate.
        m_frameLength = PecGrafUtil.CalcTimeUs_to_frame(m_timeLength_us, m_stdFps);
        ClearSkipFrames();
    }

    private void ClearSkipFrames()
    {
        for(int i=0; i<m_skipFrames.length; i++) {
            m_skipFrames[i] = -1;
        }
        m_skipFrameIdx = 0;
    }
    public boolean AddSkipFrame(long frame)
    {
        // A frame that is already recorded reports true without using a new slot.
        if(IsSkipFrame(frame)) {
            return true;
        }

        boolean bNew = true;
        // Only a frame that no queue holds an entry for is recorded, and false is returned
        // otherwise.
        for(VProcFifo t : m_tracks) {
            if(t.Seek(frame) != null) {
                bNew = false;
                break;
            }
        }
        if(bNew) {
            // Once the ring is full, the oldest slot is overwritten: the eleventh frame lands in
            // slot 0.
            m_skipFrames[m_skipFrameIdx] = frame;
            m_skipFrameIdx++;
            if(m_skipFrameIdx >= m_skipFrames.length) {
                m_skipFrameIdx = 0;
            }
        }
        return bNew;
    }
    public boolean IsSkipFrame(long frame)
    {
        for(int i=0; i<m_skipFrames.length; i++) {
            if(m_skipFrames[i] == frame) {
                return true;
            }
        }
        return false;
    }

    private int SeekTrackIdx(int trackId)
    {
        // Linear search that returns the first queue with a matching id, or -1.
        int idx = (-1);
        for(int i=0; i<m_tracks.size(); i++) {
            if(m_tracks.get(i).m_trackId == trackId) {
                idx = i;
                break;
            }
        }
        return idx;
    }
    private VProcFifo SeekTrack(int trackId)
    {
        int idx = SeekTrackIdx(trackId);
        if(idx < 0) {
            Log.d("pec", "ERROR in SeekTrack");
        }
        // Returns null for an unknown id, after logging it.
        return (idx >= 0) ? m_tracks.get(idx) : null;
    }
    private void DeleteUnusedProc(long frame)
    {
        for(VProcFifo t : m_tracks) {
            Iterator<VideoProcEle> iterator = t.m_list.iterator();
            while (iterator.hasNext()) {
                VideoProcEle ve = iterator.next();
                // Entries already extracted are kept, as is the entry for the given frame. Every
                // other entry is removed from every queue.
                if(ve.m_fDoneExtract == true) {
                    continue;
                }
                if(ve.m_frame == frame) {
                    continue;
                }
                Log.d("pec", "DeleteUnusedProc delete frame = " + String.valueOf(ve.m_frame));
                iterator.remove();
            }
        }
    }

    public void AbortToProcess(long frame)
    {
        for(VProcFifo t : m_tracks) {
            // Only the first entry for the frame in each queue is touched.
            for(VideoProcEle te : t.m_list) {
                if(te.m_frame != frame) {
                    continue;
                }
                // An undecoded entry loses both its content and extracted flags, so the check
                // methods stop asking for extraction or decoding of it. Decoded entries are left
                // as they are.
                if(te.m_fDoneDecode == false) {
                    te.m_fContent = false;
                    te.m_fDoneExtract = false;
                }
                break;
            }
        }
    }

    /**
     * Scans heads only up to the first empty queue. If any scanned head is a different frame, has
     * content and is still unextracted, the head of every non-empty queue is dropped together.
     */
    private void ModifyTopStackFrame(long nextFrame)
    {
        boolean fModify = false;
        for(VProcFifo t : m_tracks) {
            if(t.m_list.size() > 0) {
                VideoProcEle ve = t.m_list.get(0);
                if(ve.m_frame != nextFrame && ve.m_fContent &&
                        ve.m_fDoneExtract == false) {
                    fModify = true;
                    break;
                }
            } else {
                // An empty queue ends the scan, so the tracks after it are not inspected.
                break;
            }
        }
        if(fModify) {
            for(VProcFifo t : m_tracks) {
                t.RemoveTop();
            }
        }
    }
    public boolean AddNewTime(long nextFrame, double nextTime, ArrayList<CMtVideoTrk> tracks)
    {
        // Queues and tracks are paired by id, not by position, but both lists must be the same
        // length.
        PecGenUtil.ASSERT(m_tracks.size() == tracks.size());

        ModifyTopStackFrame(nextFrame);

        if(m_tracks.size() > 0) {
            VProcFifo firstTrack = m_tracks.get(0);
            // The first queue stands in for all of them, because every queue is appended in the
            // same call.
            VideoProcEle lastEle = firstTrack.GetLast();
            boolean fAdd = false;
            // A repeated frame number adds nothing and returns false. A list with no tracks also
            // returns false.
            if(lastEle == null || lastEle.m_frame != nextFrame) {
                fAdd = true;
            }
            if(fAdd) {
                for (CMtVideoTrk t : tracks) {
                    VProcFifo info = SeekTrack(t.m_trackId);
                    if(info != null) {
                        CVInputPipeline pipeline = t.m_pipeline;
                        if(pipeline == null) {
                            Log.d("pec", "Empty");
                        }
                        // A track without a pipeline still gets an entry, but marked as having no
                        // content.
                        boolean fContent = (pipeline != null);
                        info.AddLast(new VideoProcEle(nextFrame, fContent));
                    } else {
                        PecGenUtil.ASSERT(false);
                    }
                }
                return true;
            }
        }
        return false;
    }

    public boolean HasContent(int trackId, long frame)
    {
        // Requires that the track exists and has an entry for the frame.
        return SeekTrack(trackId).Seek(frame).m_fContent;
    }
    public boolean ChkNeedCallExtractor(int trackId, long frame)
    {
        VProcFifo info = SeekTrack(trackId);

        VideoProcEle ve = info.Seek(frame);
        // True only for a content entry still waiting for extraction.
        return (ve != null && ve.m_fContent &&
                    ve.m_fDoneExtract == false);
    }
    public boolean ChkNeedCallDecoder(int trackId, long frame)
    {
        VProcFifo info = SeekTrack(trackId);
        VideoProcEle ve = info.Seek(frame);
        if(ve == null) {
            Log.d("pec", "error in ChkNeedCallDecoder");
        }
        // True only once an entry has been extracted and is not yet decoded.
        return (ve != null && ve.m_fContent && ve.m_fDoneExtract &&
                ve.m_fDoneDecode == false);
    }
    public Long UpdateDoneAndGetNextDecodeFrameForTrkSeek(int trackId)
    {
        Long nextFrame;
        VProcFifo info = SeekTrack(trackId);
        if(info == null) {
            Log.d("pec", "error in UpdateDoneAndGetNextDecodeFrame");
            return null;
        }

        int i = 0;
        nextFrame = null;
        // The scan stops at the first content entry that is not yet extracted (result null) or is
        // extracted but undecoded (result its frame). Entries with no content, or already decoded,
        // are passed over.
        for(i=0; i<info.m_list.size(); i++) {
            VideoProcEle ve = info.m_list.get(i);

            if(ve.m_fContent == true) {
                if(ve.m_fDoneExtract == false) {
                    break;
                } else if(ve.m_fDoneDecode == false) {
                    nextFrame = ve.m_frame;
                    break;
                }
            }
        }
        // Drop the entries that precede the found position
        while(i > 0) {
            info.m_list.removeFirst();
            i--;
        }
        return nextFrame;
    }
    public Long UpdateDoneAndGetNextDecodeFrame(int trackId) {
        Long nextFrame;

        // Fully decoded frames are popped from every queue first, so the head returned here is the
        // oldest unfinished frame. That head may have no content at all.
        UpdateDone();

        VProcFifo info = SeekTrack(trackId);
        if(info == null) {
            Log.d("pec", "error in UpdateDoneAndGetNextDecodeFrame");
            return null;
        }

        nextFrame = null;
        VideoProcEle ve = info.GetTop();
        if(ve != null) {
            nextFrame = ve.m_frame;
        }
        return nextFrame;
    }

    private void UpdateDone()
    {
        // Heads are popped from all queues while every queue has a head and every head with
        // content is decoded. Heads without content never block the pop. An empty queue or one
        // undecoded content head stops the loop.
        for(;;) {
            // With no tracks there is nothing to pop.
            boolean fAllContentDoneDecode = (m_tracks.size() > 0);
            boolean fTopEmpty = false;

            for(VProcFifo item : m_tracks) {
                VideoProcEle ve = item.GetTop();
                if(ve == null) {
                    fAllContentDoneDecode = false;
                    fTopEmpty = true;
                    break;
                } else if(ve.m_fContent == true) {
                    if(ve.m_fDoneDecode == false) {
                        fAllContentDoneDecode = false;
                        break;
                    }
                }
            }
            if(fAllContentDoneDecode == false) {
                if(fTopEmpty) {
                    break;
                } else {
                    break;
                }
            }

            for(VProcFifo item : m_tracks) {
                item.RemoveTop();
            }
        }
    }

    public boolean ChkDoneExtractor(long frame)
    {
        for(VProcFifo t : m_tracks) {
            VideoProcEle v = t.Seek(frame);
            // A track with no entry, or with no content for the frame, counts as done.
            if(v != null && v.m_fContent == true && v.m_fDoneExtract == false) {
                return false;
            }
        }
        return true;
    }
    public boolean ChkDoneExtractor(int trackId, long frame)
    {
        VProcFifo info = SeekTrack(trackId);
        // Requires that the track exists and has an entry for the frame.
        VideoProcEle v = info.Seek(frame);
        return v.m_fDoneExtract;
    }
    public void SetDoneExtractor(int trackId, long frame, boolean fKeyframe, long realPts)
    {
        VProcFifo info = SeekTrack(trackId);
        // Marks an existing entry only; the track and its entry must exist.
        VideoProcEle ve = info.Seek(frame);
        ve.m_fDoneExtract = true;
        ve.f_fKeyframe = fKeyframe;
        ve.m_realPts = realPts;
    }
    public void AddDoneExtractor(int trackId, long frame, boolean fKeyframe, long realPts)
    {
        VProcFifo info = SeekTrack(trackId);
        // Appends an already-extracted content entry to this one queue only, without checking for
        // an existing entry with the same frame.
        VideoProcEle ve = new VideoProcEle(frame, true);
        ve.m_fDoneExtract = true;
        ve.f_fKeyframe = fKeyframe;
        ve.m_realPts = realPts;
        info.m_list.add(ve);
    }

    public int SetDoneDecoder(int trackId, long frame)
    {
        int SDD_NONE = 0;
        int SDD_ONE  = 1;
        int SDD_ALL  = 2;

        int result = SDD_NONE;
        int cntContent = 0;
        int cntDone = 0;

        // Marks this track's entry as decoded, then counts the content entries for the frame and
        // how many of them are decoded. A track whose entry has no content is not marked.
        for(VProcFifo t : m_tracks) {
            VideoProcEle v = t.Seek(frame);
            if(v == null || v.m_fContent == false) {
                continue;
            }

            PecGenUtil.ASSERT(v != null);

            if(t.m_trackId == trackId) {
                v.m_fDoneDecode = true;
            }
            if(v.m_fDoneDecode == true) {
                cntDone++;
            }
            cntContent++;
        }
        // Bit values: 2 when every content entry is decoded, and 1 when exactly one is. With
        // tracks A and B both holding content, marking A returns 1 and then marking B returns 2. A
        // single content track returns 3, and a frame with no content anywhere returns 2.
        if(cntContent == cntDone) {
            result |= SDD_ALL;
        }
        if(cntDone == 1) {
            result |= SDD_ONE;
        }

        return result;
    }

    public void SetAllContentOff(int trackId)
    {
        // An unknown track id is ignored. Otherwise every queued entry on the track loses its
        // content flag.
        VProcFifo info = SeekTrack(trackId);
        if(info != null) {
            for(int i=0; i<info.m_list.size(); i++) {
                VideoProcEle ve = info.m_list.get(i);
                ve.m_fContent = false;
            }
        }
    }

    public void SetContent(int trackId, long frame, boolean fContent) {
        // The track must exist; a missing entry is ignored.
        VProcFifo info = SeekTrack(trackId);
        VideoProcEle ve = info.Seek(frame);
        if(ve != null) {
            ve.m_fContent = fContent;
        }
    }
}
