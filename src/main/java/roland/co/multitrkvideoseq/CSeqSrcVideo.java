/*
 * Describes one video clip on the sequence: its source path, its full length in microseconds, and
 * its placement, fill, rotation, source offset, scale and volume settings.
 */
package roland.co.multitrkvideoseq;

import android.util.Log;

public class CSeqSrcVideo extends SeqMtrlBase 
            implements Cloneable
{
    public  long m_inTime_us = 0;    // 表示デバイス上で、貼り付ける位置
    public  long m_mtrlLen_us = 0;   // 素材の最大時間
    public  FillMode m_fillMode = FillMode.PRESERVE_ASPECT_FIT;
    public  CMtVertices m_outVertices = new CMtVertices();
    public  int m_rotate = 0; // 180,90,270
    public  float m_srcOfst_x = 0;
    public  float m_srcOfst_y = 0;
    public  float m_srcScale_x = 1;
    public  float m_srcScale_y = 1;
    
    public float m_volRate = 1;   // 0 ~1;

    public String m_path;  // オリジナルパス or プロキシ本体
    //--------------------------------------------
    // コンストラクタ、素材の長さを取得する
    //--------------------------------------------
    public CSeqSrcVideo(String path){
        m_path = path;
        m_mtrlLen_us = PecGrafUtil.GetVideoDulation_msec(path);
        m_mtrlLen_us *= 1000;
        android.util.Log.d("pec","len");
    }
    //--------------------------------------------
    // clone() オブジェクトのコピーを作る
    //--------------------------------------------
    @Override
    public CSeqSrcVideo clone(){
        CSeqSrcVideo res = null;
        try{
            res = (CSeqSrcVideo)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace(); PecGenUtil.ASSERT(false);
        }
        return res;
    }
    @Override
    public RangeLong GetTimeRange_us(){
        long trgTime_us = m_mtrlLen_us;
        if(0< m_timeLen_us&& m_timeLen_us < m_mtrlLen_us){
            trgTime_us = m_timeLen_us;
        }
        return new RangeLong(m_begTime_us, trgTime_us);
    }
}
