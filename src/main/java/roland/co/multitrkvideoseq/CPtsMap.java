/*
 * Records decoder-reported pairs of frame number and presentation time, kept sorted by frame
 * number, and answers the time for a given frame. Add puts each report in order, replaces a
 * repeated frame and lifts a time that is not above its predecessor's.
 */
package roland.co.multitrkvideoseq;

import android.util.Log;

import java.util.ArrayList;

class CPtsMap {
    // フレーム、PTS クラス
    //  - デコーダクラスからの通知を管理する
    //----------------------------
    ArrayList<CFramePts> m_ptsAray = new ArrayList<CFramePts>();
    //-------------------------------------
    // リセット
    //-------------------------------------
    public  void Reset(){
        m_ptsAray.clear();
    }
    //-------------------------------------
    // 平均差分、通知が抜けることもあるので２点間から求める
    //-------------------------------------
    private long GetAvgPtsDelta(int fm1Idx, int fm2Idx){
        CFramePts fm1 = m_ptsAray.get(fm1Idx);
        CFramePts fm2 = m_ptsAray.get(fm2Idx);
        return (fm2.m_pts_us - fm1.m_pts_us) / (fm2.m_frame - fm1.m_frame);
    }
    //-------------------------------------
    // 配列に通知された要素を追加
    //  - 順番が飛び飛びに届くことがあるので、
    //    順番にソートしながら、格納する。
    //---------------------------------------
    public void Add(CFramePts data){
        int mode = 0;   // 1:add
        int insertIdx = -1;

        // Appending is the usual case: an empty list or a frame past the last one needs no search.
        if(m_ptsAray.size() == 0){
            mode = 1;
        }else if(m_ptsAray.get(m_ptsAray.size()-1).m_frame < data.m_frame){
            mode = 1;
        }else {// ソートしながら格納する
            for(int i=0; i<m_ptsAray.size(); i++){
                if(m_ptsAray.get(i).m_frame == data.m_frame){
                    // 既に同じフレーム番号のデータあるのが通知された場合、値を上書きする
                    insertIdx = i;
                    mode = 2; break;
                }else if(m_ptsAray.get(i).m_frame > data.m_frame){
                    insertIdx = i;
                    mode = 1; break;
                }
            }
        }
        // 格納する
        if(mode==1){
            if(insertIdx <0){
                m_ptsAray.add(data);
                insertIdx = m_ptsAray.size() - 1;
            }else{
                m_ptsAray.add(insertIdx, data);
            }
        }else if(mode==2){
            if(insertIdx >=0){
                m_ptsAray.set(insertIdx, data);
            }else{
                PecGenUtil.ASSERT(false);
            }
        }
        // 登録データの間違いのチェックと、補正を行う
        if(insertIdx > 0) {
            CFramePts prev = m_ptsAray.get(insertIdx-1);
            CFramePts cur = m_ptsAray.get(insertIdx);
            if(prev.m_pts_us >= cur.m_pts_us){
                android.util.Log.d("pec","Illegal pts " + String.valueOf(data.m_pts_us));
                m_ptsAray.get(insertIdx).m_pts_us = prev.m_pts_us;
            }
        }
    }
    //-------------------------------------
    // 指定されたフレーム番号に対するPtsを返す
    //  - 見つからない場合は -2
    //-------------------------------------
    public long GetPts_us(long frameId){
        // Searching from the end finds recent frames quickly. Because the list is sorted, the
        // search stops at the first smaller frame number. An empty list gives -2.
        long ofstPts_us = -2;
        //後ろから検索する
        for(int i=m_ptsAray.size()-1; i>= 0; i--){
            CFramePts fmPts = m_ptsAray.get(i);
            if(fmPts.m_frame == frameId){
                ofstPts_us = fmPts.m_pts_us;
                break;
            }else if(fmPts.m_frame < frameId){
                break;  // これ以上前には無いので、見つからない
            }else{
                // まだ大きい番号のフレーム番号をもつ要素がいる
            }
        }
        return ofstPts_us;
    }
}
