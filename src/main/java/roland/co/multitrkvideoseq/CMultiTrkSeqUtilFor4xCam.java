/*
 * Builds a multitrack sequence for one cut set from video controllers and installs it in the
 * player. Each controller becomes a CSeqSrcVideo on its own track, with layout from the combine
 * template and its own rotation, trim, volume, offset and scale. When proxies are requested,
 * proxies that are already rendered are then swapped in by path. ReplaceToProxyVideo does the swap
 * under the player's data lock and notifies the player afterward.
 */
package roland.co.multitrkvideoseq;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.util.Size;

import com.solritec.moviecombine.CConbineTemplate;
import com.solritec.moviecombine.VideoController;

import java.util.ArrayList;

public class CMultiTrkSeqUtilFor4xCam {
    /**
     * Uses the first orgVdoNum controllers, so the list must hold at least that many. It returns
     * the longest cut in ms: cuts of 2000–7000 and 1000–4000 give 5000.
     */
    public static long SetVideoSourceToSeq(Context context, CMultiTrkSeq player, ArrayList<VideoController> conCtrlLitst, int orgVdoNum, int cutSetIdx, boolean fReplaceProxy, CProxyVideoMgr.Listener listener,int tmpltIdx)
    {
        ArrayList<CProxyVideoMgr.PxyVideo> proxyTaskList = new ArrayList<>();
        CConbineTemplate cmbnTmpl = new CConbineTemplate();

        CMtSeqData seqData = new CMtSeqData();
        long maxLen = 0;
        for (int orgVdoIdx = 0; orgVdoIdx < orgVdoNum; orgVdoIdx++) {
            VideoController videoController = conCtrlLitst.get(orgVdoIdx);
            long startTime_ms =  videoController.getCutStartMilliSec(cutSetIdx);
            Log.d("pec", "SetVideoSourceToSeq tr = " + orgVdoIdx + " startMs = " + startTime_ms);
            long len_ms = videoController.getCutEndMilliSec(cutSetIdx) - startTime_ms;
            if(maxLen < len_ms)
                maxLen = len_ms;
            String path = PecFileUtil.GetPathFromUri(context, videoController.getUri());
            CSeqSrcVideo srcVideo = new CSeqSrcVideo(path);
            srcVideo.m_fillMode =  FillMode.PRESERVE_ASPECT_CROP;
            RectF ratioRect =  cmbnTmpl.GetTemplateRatioRect(tmpltIdx,cutSetIdx,orgVdoIdx);
            srcVideo.m_outVertices.SetVtx(ratioRect);
            srcVideo.m_rotate = videoController.getAngle(cutSetIdx);
            // Cut times arrive in milliseconds and are stored in microseconds.
            srcVideo.m_inTime_us = startTime_ms * 1000;
            srcVideo.m_mtrlLen_us = len_ms * 1000;
            // A volume of 50 gives rate 1.0 and 100 gives 2.0.
            srcVideo.m_volRate = (videoController.getCurrentStateVolume(cutSetIdx) / 50.0f);

            PointF delta = videoController.getDeltaTransRate(cutSetIdx);

            // Offsets are written only when nonzero; otherwise the material keeps its own
            // defaults.
            if (delta.x != 0 || delta.y != 0) {
                srcVideo.m_srcOfst_x = delta.x;
                srcVideo.m_srcOfst_y = delta.y;
            }
            float vscale = videoController.GetScale(cutSetIdx);
            Log.d("pec", "-------vscale = " + vscale + " trans.x = " + srcVideo.m_srcOfst_x  + " trans_y = " + srcVideo.m_srcOfst_y );
            srcVideo.m_srcScale_x = srcVideo.m_srcScale_y = vscale;
            // The texture rectangle follows the scale: a vscale of 2 gives left 0, top 1, right
            // 0.5, bottom 0.5, while 1 gives (0, 1, 1, 0).
            RectF texRect = new RectF(0,  1,(1 / vscale), 1-(1 / vscale));
            srcVideo.m_outVertices.SetTex(texRect);

            seqData.AddVideo(srcVideo, orgVdoIdx);
            // A proxy entry is fetched and linked to the player for every video, but only proxies
            // already rendered are swapped in below.
            if (fReplaceProxy) {

                CProxyVideoMgr.PxyVideo video =CProxyVideoMgr.GetInstance().GetProxyVideoLock(context, path, listener);
                    video.m_player = player;
                if(video.m_state ==  CProxyVideoMgr.RenderState.Rendered)
                    proxyTaskList.add(video);

            }
        }
        // The new data is set under the player's lock, and each replacement afterward takes that
        // lock again.
        synchronized (player.LockSeqData()) {
            player.SetSeqData(seqData);
        }
        if(proxyTaskList.size() > 0)
        {
            for(CProxyVideoMgr.PxyVideo proxy:proxyTaskList)
            {
                ReplaceToProxyVideo(proxy);
            }
        }
        return maxLen;
    }
    /**
     * Rewrites the path of every source video in every track whose path equals the original, then
     * notifies the player even if nothing matched. It returns whether any material changed. Both
     * resolutions are read only for logging; the asserts require a player and both files to exist.
     */
    public static boolean ReplaceToProxyVideo(CProxyVideoMgr.PxyVideo proxyVideo) {
        PecGenUtil.ASSERT(proxyVideo.m_player != null);
        PecGenUtil.ASSERT(PecFileUtil.IsFileExists(proxyVideo.m_orgPath));
        PecGenUtil.ASSERT(PecFileUtil.IsFileExists(proxyVideo.m_proxyPath));
        boolean sts = false;
        synchronized (proxyVideo.m_player.LockSeqData())
        {
            CMtSeqData seqData = proxyVideo.m_player.SeqData();
            for (CMtSeqTrack tr : seqData.Tracks()) {
                for (SeqMtrlBase mtrlBase : tr.MtrlList()) {
                    if (mtrlBase instanceof CSeqSrcVideo) {
                        CSeqSrcVideo srcVideo = (CSeqSrcVideo) mtrlBase;
                        if (srcVideo.m_path.equals(proxyVideo.m_orgPath)) {
                            srcVideo.m_path = proxyVideo.m_proxyPath;
                            Size orgSize = PecGrafUtil.GetVideoResolution(proxyVideo.m_orgPath);
                            Size psSize = PecGrafUtil.GetVideoResolution(proxyVideo.m_proxyPath);
                            Log.d("pec", "Replace mtrl " + proxyVideo.m_orgPath + " -> " + proxyVideo.m_proxyPath);
                            Log.d("pec", "RESIZE " + orgSize + " -> " + psSize);
                            sts = true;
                        }
                    }
                }
            }
            proxyVideo.m_player.NotifyUpdateSeqData();
            return sts;
        }
    }
}
