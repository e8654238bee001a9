/*
 * Gates audio output by presentation timestamp. The first pts reported by the extractor after a
 * reset becomes the startup pts, and output is refused until a decoded frame with exactly that pts
 * is seen. From then on every pts is allowed. onIllegalPts drops the startup pts if it is flagged
 * before output was allowed, so the next extractor pts takes its place.
 */
package roland.co.multitrkvideoseq;

import android.util.Log;

// Audioストリームのpts要素値を処理する
class CAudioPtsJudge {
    private Long m_nextStartupPts = null;          //startup時の最初のptsを保持。未設定はnull
    private boolean m_fStartUpPtsDone = false;     // StartupPtsかをチェック済みなら true

    // 初期化
    public void Reset() {
        m_nextStartupPts = null;          //未設定に戻す
        m_fStartUpPtsDone = false;
        Log.d("pec", "CAudioPtsJudge -----------RESET");
    }

    //デコードされたAudioフレームの再生タイミング調整用として、最初に読み取られたptsを保持
    public void OnDoneExtractorPts(long presentationTimeUs) {
        // Only the first pts after Reset is kept; later calls change nothing until Reset or
        // onIllegalPts clears it.
        if (m_nextStartupPts == null) {
            m_nextStartupPts = presentationTimeUs;
            m_fStartUpPtsDone = false;          // OK状態になってない場合はfalseに戻す
            Log.d("pec", "CAudioPtsJudge -----------SET " + presentationTimeUs + "");
        }
    }

    // startup ptsが不正と判定された場合、まだ出力許可前ならリセットする
    public void onIllegalPts(long presentationTimeUs){
        // Comparing the Long with the long parameter unboxes it, so this is a numeric comparison,
        // not a reference comparison.
        if((m_nextStartupPts != null) && (m_nextStartupPts == presentationTimeUs)){
            if (!m_fStartUpPtsDone) {
                Reset();
                return;
            }
        }
    }

    // Audio再生出力ptsが許可状態かを判定
    public boolean IsEnableAudioOutPts(long presentationTimeUs) {
        if (m_nextStartupPts == null){
            // NULL状態の場合は、再生許可をしない
            Log.d("pec", "IsEnableAudioOutPts FALSE A:"+ presentationTimeUs);
            return false;
        }
        else if(m_fStartUpPtsDone){
            // startupAudioチェックOK状態なので、ptsに関係なく発声許可する
            Log.d("pec", "IsEnableAudioOutPts OK A:"+ presentationTimeUs);
            return true;
        }
        else if(presentationTimeUs == m_nextStartupPts){
            // startup ptsに達したので以降は許可する
            m_fStartUpPtsDone = true;
            Log.d("pec", "IsEnableAudioOutPts OK B:"+ presentationTimeUs);
            return true;
        }
        else{
            Log.d("pec", "IsEnableAudioOutPts FALSE B:"+ presentationTimeUs +" m_nextStartupPts " + m_nextStartupPts);
        }

        //上記以外はm_nextStartupPtsに達していないので発声拒否
        return false;
    }
}
