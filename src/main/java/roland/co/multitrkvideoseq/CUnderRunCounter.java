/*
 * Keeps one ring-buffer counter per mixing session and averages their newest-minus-oldest underrun
 * changes. Tracks are registered by session id, and each reported value goes to the matching
 * track.
 */
package roland.co.multitrkvideoseq;

import android.util.Log;

import java.util.LinkedList;

//ー
// アンダーラン情報
//  - ミックスに際して、発生した随時アンダーランのカウントを管理する
//ー
class CUnderRunCounter{ // 大きく変換があった場合は、クリアしてください
    private LinkedList<CTrackUnderRunCounter> m_trackCounter = new LinkedList<CTrackUnderRunCounter>();
    //------------------------------------
    // アンダーラン情報のリセット(2)
    //------------------------------------
    public  void ClearAllTrack(){
        m_trackCounter.clear();
    }
    //------------------------------------
    // ミックストラック登録
    //------------------------------------
    public void AddTrack(int sessionId){
        // Duplicate session ids are not rejected; values go to the first track added with that id.
        m_trackCounter.add( new CTrackUnderRunCounter(sessionId) );
    }
    //------------------------------------
    // アンダーラン追加
    //------------------------------------
    public void AddUnderRunValue(int sessionId, int val){
        // A value for an unregistered session is dropped after the assertion.
        synchronized (m_trackCounter){
            CTrackUnderRunCounter ctrn = SeekTrack(sessionId);
            if(ctrn != null){
                ctrn.AddUnderRunValue(val);
            }else{
                PecGenUtil.ASSERT(false);   // すべてのトラックが対象
            }
        }
    }
    //------------------------------------
    // アンダーラン平均Delta取得(3)
    //  →　トラックが無い場合は0を返す
    //------------------------------------
    public int GetAvgUnderrunCountDelta(){
        int avg_cnt = 0;
        int track_cnt = 0;
        int sum = 0;
        synchronized (m_trackCounter){
            for(CTrackUnderRunCounter teCnt : m_trackCounter){
                int  delta = teCnt.GetAvgUnderrunCountDelta();
                android.util.Log.d("pec","---------GetAvgUnderrunCountDelta "+ delta);
                PecGenUtil.ASSERT(delta >= 0);
                sum += delta;
                track_cnt++;
            }
        }
        if(track_cnt !=0){
            // Integer average: deltas of 3 and 4 give 7 / 2 = 3.
            avg_cnt = sum / track_cnt;
        }
        return  avg_cnt;
    }
    //--------------------------------
    // トラック取得
    //--------------------------------
    private  CTrackUnderRunCounter SeekTrack(int sessionId){
        CTrackUnderRunCounter res = null;
        for(CTrackUnderRunCounter teCnt : m_trackCounter){
            if(teCnt.m_sessionId == sessionId){
                res = teCnt;
                break;
            }
        }
        return res;
    }
};
