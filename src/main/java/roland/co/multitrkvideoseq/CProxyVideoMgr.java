/*
 * Keeps one process-wide list of reduced-size proxy videos, each tied to an original video path,
 * and renders missing ones in the background. The list is loaded lazily from a saved file the
 * first time an entry point finds it or the proxy directory unset. GetProxyVideoLock then finds or
 * creates an entry, builds a one-track renderer for it and queues it. A short-lived thread starts
 * Standby entries up to the device's encoder limit. Renderer callbacks move entries to Rendered,
 * save the list and launch the next batch, while the query methods read states and progress under
 * a lock on the list object.
 */
package roland.co.multitrkvideoseq;

import android.content.Context;
import android.util.Log;
import android.util.Size;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

// プロキシ ビデオ 管理クラス
//  singleton クラスです。

public class CProxyVideoMgr {
    /**
     * Callbacks for one entry's render. Begin comes from the launch thread, and progress and done
     * come from the renderer callbacks. An entry's listener is dropped after done.
     */
    public interface Listener{
        void onBeginRenderProxyVideo(PxyVideo proxy);
        void onProgRenderProxyVideo(PxyVideo proxy, float progress);
        void onDoneRenderProxyVideo(PxyVideo proxy);
    }
    /**
     * Divisor for both dimensions of a proxy, so 4 turns 1920x1080 into 480x270. It is read when
     * an entry is created, so a change affects only proxies created afterwards.
     */
    public static  int  theProxyScale = 4;
    /**
     * Created when the class loads; the list and directory stay null until first use.
     */
    private static  CProxyVideoMgr m_instance = new CProxyVideoMgr();
    public static  CProxyVideoMgr GetInstance(){return m_instance;}
    private CProxyVideoMgr(){
    }
    /**
     * States only move forward: Standby, then Rendering, then Rendered (a failed render ends
     * Rendered with the original as its proxy). Only Rendered entries are written to the saved
     * list.
     */
    enum RenderState{
        Standby,
        Rendering,
        Rendered
    }
    // プロキシ リスト
    private List<PxyVideo> m_proxyList = null;
    /**
     * Set to the app cache directory on first load and kept afterwards.
     */
    File m_proxyDir = null;
    /**
     * Id handed to the next new entry; renderer callbacks find their entry by it.
     */
    private int m_nextId = 1;
    //------------------------------------------------------
    // プロキシ再描画の残り量
    // 　→　パラメータ　　pathArray   オリジナル ビデオパス配列
    // 　←　再描画の残り量の合計
    //------------------------------------------------------
    public double GetRemainProgress(ArrayList<String> pathArray){
        if(m_proxyList == null || m_proxyDir==null){
            return 1;   // プロキシ機能ない場合は1をかかるものとして充当する
        }
        double progress = 0.;
        synchronized (m_proxyList){
            // Each entry adds what it has left: a Standby entry adds 1, a Rendered one adds 0, and
            // one Rendering at 0.3 adds 0.7. The sum stops at the first path with no entry, so
            // later paths are not counted.
            for(String path : pathArray){
                PxyVideo pxy = SeekProxy(path);
                if(pxy != null){
                    progress +=(1. - pxy.GetProgress());
                }else{
                    PecGenUtil.ASSERT(false);   // 未登録
                    break;
                }
            }
        }
        return progress;
    }
    //------------------------------------------------------------
    // 未レンダリングのプロキシのうち、最長のビデオ長
    // 　→　パラメータ　　pathArray   オリジナル ビデオパス配列
    // 　←　msec
    // 　　　０　at　NonProxy
    //------------------------------------------------------------
    public long GetLongestProxy_msec(ArrayList<String> pathArray){
        long res_msec = 0;
        if(m_proxyList == null || m_proxyDir==null){
            return 0;
        }
        synchronized (m_proxyList){
            for(String path : pathArray){
                PxyVideo pxy = SeekProxy(path);
                // Paths with no entry are skipped here without an assertion.
                if(pxy != null && pxy.m_state != RenderState.Rendered){ // 既にレンダリング済みなら必要なし
                    // The duration is read from the media file itself while the list lock is held.
                    long len_msec = PecGrafUtil.GetVideoDulation_msec(path);
                    if(res_msec < len_msec) res_msec = len_msec;
                }
            }
        }
        return res_msec;
    }
    //------------------------------------------------------------
    // カウント　プロキシ本体
    // 　←　プロキシの完成数
    //------------------------------------------------------------
    public  int  GetRenderingCnt(){
        // Counts Rendered entries across the whole list, whichever originals they belong to. This
        // includes entries loaded from the saved file and failed ones that fell back to the
        // original.
        int cnt_rendered = 0;
        if(m_proxyList == null || m_proxyDir==null){
            return 0;
        }
        synchronized (m_proxyList){
            for(PxyVideo pxy : m_proxyList){
                if(pxy.m_state == RenderState.Rendered){
                    cnt_rendered++;
                }
            }
        }
        return cnt_rendered;
    }
    //------------------------------------------------------------
    // カウント　プロキシ本体
    // 　→　パラメータ　　pathArray   オリジナル ビデオパス配列
    // 　←　プロキ本体,レンダリング済の数
    // 　　　０　at　NonProxy
    //------------------------------------------------------------
    public  int  CountRenderedVideo(ArrayList<String> pathArray){
        int cnt_rendered = 0;
        if(m_proxyList == null || m_proxyDir==null){
            return 0;
        }
        synchronized (m_proxyList){
            // A path counts once per occurrence, so a path given twice whose entry is Rendered
            // adds 2.
            for(String path : pathArray){
                PxyVideo pxy = SeekProxy(path);
                if(pxy != null){
                    if(pxy.m_state == RenderState.Rendered){
                        cnt_rendered++;
                    }
                }else{
                    PecGenUtil.ASSERT(false);   // 未登録
                }
            }
        }
        return cnt_rendered;
    }
    /**
     * Matches path against proxy output paths, not original paths. It loads the saved list first
     * if needed.
     */
    public boolean IsProxyFile(android.content.Context con, String path){
        if(m_proxyList == null || m_proxyDir==null){
            UpdateProxyList(con);
        }
        synchronized (m_proxyList){
            for(PxyVideo pr : m_proxyList){
                // A failed entry's proxy path equals its original, so that original also matches
                // here.
                if(pr.m_proxyPath.equals(path)){
                    return true;
                }
            }
        }
        return(false);
    }
    /**
     * Loads the list if needed, then holds the list lock through lookup, creation and queuing, so
     * two callers with the same original get one entry.
     */
    public PxyVideo GetProxyVideoLock(final android.content.Context con, String org, Listener listener){
        if(m_proxyList == null || m_proxyDir==null){
            UpdateProxyList(con);
        }
        synchronized (m_proxyList){
            return GetProxyVideo(con, org, listener);
        }
    }
    /**
     * Returns the existing entry for orgPath or a new Standby one. A new entry gets a fresh id, a
     * proxy path not used by a file or another entry, and a renderer that scales the original into
     * the proxy file. When MakeProxySize yields null, the entry is returned without being listed
     * or rendered.
     */
    private PxyVideo GetProxyVideo(final android.content.Context con,  final String orgPath, final Listener listener){
        if(m_proxyList == null || m_proxyDir==null){
            UpdateProxyList(con);
        }
        PxyVideo res = SeekProxy(orgPath);
        if(res == null){
            res = new PxyVideo();
            res.m_id = GetNextId();
            res.m_orgPath = orgPath;
            res.m_proxyPath = MakeProxyPath(orgPath);
            res.m_state = RenderState.Standby;
            res.m_listener = listener;
            Size size = MakeProxySize(res.m_orgPath);
            if(size != null){
                // The render job is a sequence with the original as its single clip on track 0,
                // fitted into the proxy size with its aspect kept.
                CMtSeqData mtSeq = new CMtSeqData();
                int trackIdx = 0;
                mtSeq.AddVideo(new CSeqSrcVideo(res.m_orgPath), trackIdx);
                res.m_renderer = new CMultiTrkSeq()
                        .RenderOutPath(res.m_proxyPath)
                        .fillMode(FillMode.PRESERVE_ASPECT_FIT)
                        .size(size.getWidth(), size.getHeight());
                res.m_renderer.SetSeqData(mtSeq);
                // The renderer reports this id back, and each callback looks the entry up by it.
                res.m_renderer.SetUserId(res.m_id);
                res.m_renderer.listener(new CMultiTrkSeq.Listener() {
                    @Override
                    public void onProgress(int id, double percent) {
                        PxyVideo pxy = SeekProxyById_sync(id);
                        PecGenUtil.ASSERT(pxy!=null);
                        if(pxy != null) {
                            // The first report can arrive before the launch thread has marked the
                            // entry, so Standby is moved to Rendering here too.
                            if(pxy.m_state == RenderState.Standby){
                                synchronized (m_proxyList){
                                    pxy.m_state = RenderState.Rendering;
                                }
                            }
                            pxy.m_progressVal = percent;
                            if(pxy.m_listener != null){
                                pxy.m_listener.onProgRenderProxyVideo(pxy, (float)percent);
                            }
                        }
                    }
                    @Override
                    public void onCompleted(int id) {
                        PxyVideo pxy = SeekProxyById_sync(id);
                        PecGenUtil.ASSERT(pxy!=null);
                        if(pxy != null) {
                            // Order matters here. The state is set before saving so that this
                            // entry is written. The next batch is launched after the state change
                            // so that this entry no longer counts toward the encoder limit.
                            synchronized (m_proxyList){
                                pxy.m_state = RenderState.Rendered;
                            }
                            pxy.m_progressVal = 1.;
                            if(pxy.m_listener != null){
                                    pxy.m_listener.onDoneRenderProxyVideo(pxy);
                                    pxy.m_listener = null; // もう参照しないので解除
                            }
                            SaveListToFile(con); // 書き出し
                            LaunchNextMakingProxyTask();
                        }
                    }
                    @Override
                    public void onCanceled() {

                    }

                    @Override
                    public void onFailed(int id, Exception e) {
                        Log.e("pec","onFailed() GetProxyVideo　" + e.getMessage());
                        PxyVideo pxy = SeekProxyById_sync(id);
                        if(pxy != null) {
                            // The original stands in for the proxy that could not be made, and the
                            // entry ends as a finished one does: it frees its encoder slot and its
                            // waiters go on with the original. SaveListToFile leaves it out.
                            synchronized (m_proxyList){
                                pxy.m_proxyPath = pxy.m_orgPath;
                            }
                            onCompleted(id);
                        }
                    }
                });
                // Listed before launching so the launch thread can see it.
                synchronized (m_proxyList){
                    m_proxyList.add(res);
                }
                LaunchNextMakingProxyTask();
            }else{
                PecGenUtil.ASSERT(false);
            }
        }else if (listener != null && res.m_state != RenderState.Rendered){
            res.m_listener = listener;
        }
        return res;
    }
    /**
     * Each call spawns its own thread, so several may run at once. Each thread recounts Rendering
     * entries under the lock before starting any.
     */
    private void LaunchNextMakingProxyTask(){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PecGenUtil.Sleep(500);
                int maxCnt = PecGrafUtil.GetMaxCountVideoEncoder();
                synchronized (m_proxyList){
                    int curJobCnt = CountRendering();   // 同期とるので問題ない
                    // Entries start in list order. With a limit of 2 and one entry Rendering, only
                    // the first Standby entry that has a renderer is started. Entries loaded from
                    // the file have no renderer and are already Rendered.
                    for(PxyVideo pxy : m_proxyList){
                        if(curJobCnt < maxCnt){
                            if(pxy.m_state == RenderState.Standby && pxy.m_renderer!=null){
                                pxy.m_renderer.start();
                                pxy.m_state = RenderState.Rendering;
                                if(pxy.m_listener != null){
                                    pxy.m_listener.onBeginRenderProxyVideo(pxy);
                                }
                                curJobCnt++;
                            }
                        }else{
                            break;
                        }
                    }
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }
    /**
     * The caller must hold the list lock. Only Rendering entries count, so finished ones free a
     * slot.
     */
    private int CountRendering(){
        int cnt = 0;
        for(PxyVideo pr : m_proxyList){
            if(pr.m_state == RenderState.Rendering){
                cnt++;
            }
        }
        return  cnt;
    }
    /**
     * Returns null when the resolution cannot be read. A rotation of 90 or 270 swaps width and
     * height so the proxy is sized as it is displayed.
     */
    private Size MakeProxySize(String path){
        Size size = PecGrafUtil.GetVideoResolution(path);
        Size res = null;
        if(size != null){
            int rotate = PecGrafUtil.GetVideoRotation(path) % 360;
            if(rotate == 0 || rotate == 180){
                res = new Size(size.getWidth()/theProxyScale, size.getHeight()/theProxyScale);
            }else{
                res = new Size(size.getHeight()/theProxyScale, size.getWidth()/theProxyScale);
            }
        }
        // 幅は16の倍数、高さは2の倍数に調整する
        Size calc = res;
        if(calc != null && (calc.getWidth()%16 != 0 || calc.getHeight()%2 != 0)){
            int adjW = calc.getWidth();
            int adjH = calc.getHeight();
            if(adjW % 16 != 0){
                // 16の倍数に丸め、高さは縦横比を保つ
                int roundedW = (adjW+8) / 16 * 16;
                // Multiplying before dividing keeps integer division from losing the ratio.
                adjH *= roundedW;
                adjH /= adjW;
                adjW = roundedW;
            }
            if(adjH % 2 != 0){
                adjH /= 2;
                adjH *=2;   //切り下げ
            }
            calc = new Size(adjW, adjH);
        }

        Log.d("pec", "MakeProxySize " + calc + " org " + size);
        return calc;
    }
    /**
     * Uses the original's file name inside the proxy directory. While a file with that name exists
     * or a listed entry already has that proxy path, it tries "Pxy1" + name, "Pxy2" + name and so
     * on, so clip.mp4 may become Pxy1clip.mp4. Called once the list is loaded.
     */
    private String MakeProxyPath(String org_path){
        PecGenUtil.ASSERT(m_proxyDir != null);
        File orgFile = new File(org_path);
        String baseName = orgFile.getName();
        File proxyFile = new File(m_proxyDir.getPath(), baseName);
        String proxyPath = proxyFile.getPath();
        for(int i=1; IsFileExists(proxyPath) || IsProxyFile(null, proxyPath); i++){
            String numberedName = "Pxy" + String.valueOf(i) + baseName;
            File numberedFile = new File(m_proxyDir.getPath(), numberedName);
            proxyPath = numberedFile.getPath();
        }
        return proxyPath;
    }
    /**
     * Only Rendered entries with a proxy file of their own are saved; unfinished ones and those
     * whose render failed are not persisted.
     */
    private void SaveListToFile(android.content.Context con){
        CProxyListSerialize pser = new CProxyListSerialize();
        if(m_proxyList!=null){
            synchronized (m_proxyList){
                for(PxyVideo pr : m_proxyList){
                    if(pr.m_state == RenderState.Rendered && !pr.m_proxyPath.equals(pr.m_orgPath)){
                        CProxySerialize ps = new CProxySerialize(pr.m_orgPath, pr.m_proxyPath);
                        pser.m_proxyList.add(ps);
                    }
                }
            }
        }
        // Stores even when the list is null, writing an empty list.
        ProxyFileUtil.store(con, pser);
    }
    /**
     * Rebuilds entries from the saved file as Rendered with no renderer, so they never need a
     * launch. A saved pair is skipped when its original is already listed or either file no longer
     * exists.
     */
    private void LoadListFromFile(android.content.Context con){
        CProxyListSerialize pl = (CProxyListSerialize) ProxyFileUtil.load(con);
        // Listに登録する
        // すでにオリジナルが登録されていても、アップデートはしない
        if(pl != null){
            // Reached from UpdateProxyList after the list is cleared, so ids restart at 0 here.
            SetNextId();    // IDを設定、PxyVideoListが必要
            for(int i=0; i<pl.m_proxyList.size(); i++){
                CProxySerialize ps = pl.m_proxyList.get(i);
                Log.d("pec","org: "+ps.m_orgPath);
                Log.d("pec","prx: "+ps.m_proxyPath);
                PxyVideo pv = SeekProxy(ps.m_orgPath);
                if ( pv == null && IsFileExists(ps.m_orgPath) && IsFileExists(ps.m_proxyPath)) {
                    pv = new PxyVideo();
                    pv.m_id = GetNextId();
                    pv.m_orgPath = ps.m_orgPath;
                    pv.m_proxyPath = ps.m_proxyPath;
                    pv.m_state = RenderState.Rendered;
                    m_proxyList.add(pv);
                }
            }
            Log.d("pec","completed");
        }
    }
    /**
     * Locking wrapper for the renderer callbacks; the lock is reentrant, so callers already
     * holding it may use it too.
     */
    private PxyVideo SeekProxyById_sync(int id){
        synchronized (m_proxyList){
            return SeekProxyById(id);
        }
    }
    private PxyVideo SeekProxyById(int id){
        for(int i=0; i<m_proxyList.size(); i++){
            if(m_proxyList.get(i).m_id == id){
                return m_proxyList.get(i);
            }
        }
        return null;
    }
    /**
     * Exact string match on the original path; the first match wins.
     */
    private PxyVideo SeekProxy(String org_path){
        for(int i=0; i<m_proxyList.size(); i++){
            if(m_proxyList.get(i).m_orgPath.equals(org_path)){
                return m_proxyList.get(i);
            }
        }
        return null;
    }
    /**
     * Sets the counter one past the largest listed id, or to 0 for an empty or missing list. For
     * example, ids 0, 3 and 1 give 4.
     */
    private  void SetNextId(){
        int id = 0;
        if(m_proxyList != null){
            for(PxyVideo pr : m_proxyList){
                if(id <= pr.m_id){
                    id = pr.m_id + 1;
                }
            }
        }
        m_nextId = id;
    }
    private  int GetNextId(){
        return m_nextId++;
    }
    static boolean IsFileExists(String path){
        boolean res = false;
        File file = new File(path);
        if (file.exists()) res = true;
        return res;
    }
    /**
     * Reloads from the saved file, discarding all in-memory entries, including Standby or
     * Rendering ones. The list object is cleared rather than replaced because it is also the lock.
     * This always returns true.
     */
    private boolean UpdateProxyList(android.content.Context con){ // 読み込みする
        boolean res = true;
        if(m_proxyDir == null){
            m_proxyDir = con.getCacheDir();
        }
        if(m_proxyList == null){
            m_proxyList = new LinkedList<>();
        }else{
            m_proxyList.clear();
        }
        LoadListFromFile(con);
        return res;
    }
    //――――――――――――――――――――――――――――――――――――――――――
    // プロキシ データクラス
    //――――――――――――――――――――――――――――――――――――――――――
    public class PxyVideo{  // ビデオプロキシ データクラス
        int  m_id;
        String m_orgPath;
        String m_proxyPath;
        RenderState m_state = RenderState.Standby;
        /**
         * Null for entries loaded from the saved file.
         */
        public CMultiTrkSeq  m_renderer;
        public CMultiTrkSeq  m_player;
        Listener m_listener;
        /**
         * Last value from onProgress, set to 1 on completion. GetProgress reports it only while
         * the entry is Rendering.
         */
        private double m_progressVal = 0.;
        public  double GetProgress(){
            if(m_state == RenderState.Standby) return 0.;
            else if(m_state == RenderState.Rendered) return 1.;
            else return  m_progressVal;
        }
    }
}
