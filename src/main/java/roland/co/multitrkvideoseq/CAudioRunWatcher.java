/*
 * Detects audio underrun against the wall clock. Each queued chunk extends a deadline by the
 * playback time its bytes represent, and a chunk that arrives after the current deadline counts as
 * an underrun. A limit of -1 marks the first call, which only starts the deadline.
 */
package roland.co.multitrkvideoseq;

import android.util.Log;

class CAudioRunWatcher {
    long m_bytePerSec;
    CStopWatch m_watch;
    long m_timeLimit_ms;

    CAudioRunWatcher(long bytePerSec) {
            m_bytePerSec = bytePerSec;
            m_watch = new CStopWatch();
            m_watch.Start();
            m_timeLimit_ms = -1;
    }

    public boolean IsUnderRun(int qByte) {
        long timeThisQ_ms = m_watch.CurTime_ms();
        boolean fUnderRun = false;
        // A limit of zero or less is treated as the first call, so no underrun can be reported
        // then.
        if(m_timeLimit_ms > 0){
            if(timeThisQ_ms > m_timeLimit_ms){
                // next Limit timeを超えてたのでunderRun
                fUnderRun = true;
            }
            if(fUnderRun){
                m_timeLimit_ms = timeThisQ_ms + CaclByteToMsec(qByte);     // 現在のthisを基準にする　
            }
            else{
                //前回のLimitを基準に加算(drift補正)
                m_timeLimit_ms += CaclByteToMsec(qByte);
            }
            Log.d("pec", "---------IsUnderRun this " + timeThisQ_ms + " lmt = " + m_timeLimit_ms + " delta = " + (m_timeLimit_ms - timeThisQ_ms) );
        }
        else{
            // 最初だけ、startT
            m_timeLimit_ms = timeThisQ_ms  + CaclByteToMsec(qByte);
        }

        return fUnderRun;
    }

    private long CaclByteToMsec(long byt) {
        // Example: 4096 bytes at 176400 bytes/s gives 4096000 / 176400 = 23 ms, because integer
        // division truncates. A zero m_bytePerSec throws ArithmeticException.
        return (byt * 1000) / m_bytePerSec;
    }
}
