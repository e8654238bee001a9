package roland.co.multitrkvideoseq;

/**
 * A material placed on a track: it begins at m_begTime_us of the sequence and lasts m_timeLen_us.
 */
public class SeqMtrlBase implements Cloneable {
    public long m_begTime_us = 0;
    public long m_timeLen_us = 0;

    public RangeLong GetTimeRange_us() {
        return new RangeLong(m_begTime_us, m_timeLen_us);
    }

    /**
     * Half open, as RangeLong: the end time itself is outside.
     */
    public boolean IsInTime(long time_us) {
        return GetTimeRange_us().IsInRange(time_us);
    }

    /**
     * True when the output frame holding time_us at fps is one of the material's frames, counted
     * as RangeLong counts time: e.g. at 30 fps a material of [1,000,000, 2,000,000) holds frames
     * 30 to 59.
     */
    public boolean IsInFrame(long time_us, double fps) {
        if (fps <= 0) {
            return IsInTime(time_us);
        }
        RangeLong range = GetTimeRange_us();
        long frame = PecGrafUtil.CalcTimeUs_to_frame(time_us, fps);
        return PecGrafUtil.CalcTimeUs_to_frame(range.m_min, fps) <= frame
                && frame < PecGrafUtil.CalcTimeUs_to_frame(range.MaxTime(), fps);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
