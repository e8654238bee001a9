/*
 * Holds the last 30 underrun values reported for one mixing session in a ring buffer. It gives the
 * change from the oldest held value to the newest.
 */
package roland.co.multitrkvideoseq;

class CTrackUnderRunCounter {   // ミックス時のアンダーランが発生した回数　スレッドアンセーフ
    CTrackUnderRunCounter(int sessionId){
        m_sessionId = sessionId;
        for(int i=0; i<m_underRunVals.length; i++){
            m_underRunVals[i] = 0;
        }
        m_underRunWriteCnt = 0;
    }
    public int m_sessionId;
    private final int UrunBufSize = 30;//m_underRunVals size
    private int [] m_underRunVals = new int[UrunBufSize];
    private int m_underRunWriteCnt = 0;
    /**
     * Once 30 values are written, each new one overwrites the oldest slot.
     */
    public void AddUnderRunValue(int val){
        m_underRunVals[CalcWriteIdx(m_underRunWriteCnt)] = val;
        m_underRunWriteCnt++;
    }
    //--------------------------------
    // 書き込み位置計算
    //--------------------------------
    private int CalcWriteIdx(int idx){
        return idx % UrunBufSize;
    }
    //---------------------------------------------------
    // 最新の値と、バッファ内で最も古い値とのデルタを取得する
    //---------------------------------------------------
    public int GetAvgUnderrunCountDelta() {
        int res = 0;
        if(0 < m_underRunWriteCnt){
            int newIdx = CalcWriteIdx(m_underRunWriteCnt-1);
            int oldIdx = 0;
            // Before the buffer wraps, the oldest value is in slot 0. Example: after 5 writes the
            // slots used are 4 and 0, and after 31 writes the newest is slot 0 and the oldest is
            // slot 1.
            if(UrunBufSize -1 <= m_underRunWriteCnt - 1){
                oldIdx = CalcWriteIdx((m_underRunWriteCnt-1)-(UrunBufSize-1));
            }
            PecGenUtil.ASSERT(0<=oldIdx && oldIdx < UrunBufSize);

            res = m_underRunVals[newIdx] - m_underRunVals[oldIdx];
        }
        return res;
    }
}
