/*
 * Measures elapsed time that can be paused, resumed, shifted and waited on. While running, elapsed
 * time is the clock minus m_startTime_us; while paused, it is m_savedOffset_us. Pause and Restart
 * move the value between these two forms. The Set and Add methods change whichever form is active,
 * so they work in both states.
 */
package roland.co.multitrkvideoseq;

//――――――――――――――――――――――――――――――――――――――――――
// CStopWatchクラス
//――――――――――――――


public class CStopWatch {
    //――――――――――――――
    enum State{
        pause,
        running
    }

    //――――――――――――――
    public CStopWatch(){
        // Starts paused at zero, so Start or Restart must be called before the waits.
        Reset();
    }
    //---------------------------
    // 現在の時刻を返す
    //---------------------------
    static long GetSystemTime_ms(){
        // 現在の時刻を取り出す
        return System.currentTimeMillis();
    }
    /**
     * Built from the millisecond clock, so microsecond readings move in steps of 1000.
     */
    static long GetSystemTime_us(){
        return GetSystemTime_ms() * 1000;
    }
    //---------------------------
    // タイマー開始
    //---------------------------
    public void Start(){
        // Always counts from zero, dropping any offset set while paused; Restart keeps that
        // offset.
        m_startTime_us = GetSystemTime_us();
        m_savedOffset_us = 0;
        m_state = State.running;
    }
    //---------------------------
    // タイマー再開
    //---------------------------
    public void Restart(){
        if(IsPausing()){
            // Moves the start back so elapsed time continues from the paused value. For example,
            // paused at 5000 us, it reads 5000 us again right after.
            m_startTime_us = GetSystemTime_us() - m_savedOffset_us;
            m_savedOffset_us = 0;
            m_state = State.running;
        }
    }
    //---------------------------
    // リセット
    //---------------------------
    public void Reset(){
        m_startTime_us = 0;
        m_savedOffset_us = 0;
        m_state = State.pause;
    }
    //---------------------------
    // 　一時停止
    //---------------------------
    public void Pause(){
        if(IsRunning()){
            // 一時停止のときの経過時間を保存する。
            m_savedOffset_us = CurTime_us();
            m_state = State.pause;
        }
    }
    //---------------------------
    //　経過時間を求める
    //---------------------------
    public long CurTime_us(){
        long now_us = 0;
        if(IsPausing()){
            now_us = m_savedOffset_us;
        }else{
            now_us = GetSystemTime_us() - m_startTime_us;
        }
        return now_us;
    }
    //---------------------------
    //　経過時間を求める
    //---------------------------
    public long CurTime_ms(){
        return CurTime_us()/1000;
    }
    //――――――――――――――
    // 　経過時間を加算する
    //---------------------------
    public long AddTime_us(long offset_us){
        // Example: running at 2000 us, adding 500 moves the start 500 us earlier and returns 2500.
        if(IsRunning()){
            // 経過時間を加算するためには、スタート時刻を遡らせる
            m_startTime_us -= offset_us;
        }else{
            // まだスタートして無い場合は、退避したオフセットを加算しておく
            m_savedOffset_us += offset_us;
        }
        // 経過時刻を返す
        return CurTime_us();
    }
    //――――――――――――――
    // 　経過時間を加算する
    //---------------------------
    public long AddTime_ms(long offset_ms){
        // The result is cut to whole milliseconds.
        return AddTime_us(offset_ms*1000)/1000;
    }
    //――――――――――――――
    // 　時間を設定する
    //---------------------------
    public void SetTime_us(long offset_us){
        if(IsRunning()){
            // 経過時間を設定する場合、スタート時刻を遡らせる
            long now_us = GetSystemTime_us();
            m_startTime_us = now_us - offset_us;
        }else{
            // まだスタートして無い場合は、退避したオフセットに設定しておく
            m_savedOffset_us = offset_us;
        }
    }
    //――――――――――――――
    // 　時間を設定する
    //---------------------------
    public void SetTime_ms(long offset_ms){
        SetTime_us(offset_ms*1000);
    }
    //――――――――――――――
    //　指定時刻まで待つ
    //  - 現在の時刻がすでに指定時刻を経過した場合、待ちは行わない
    //---------------------------
    public void WaitTill_us(long trgTime_us){
        PecGenUtil.ASSERT(IsRunning());
        long gap = trgTime_us - CurTime_us();
        if(0 < gap) {
            try {
                // The gap is split for Thread.sleep(ms, ns): 2500 us sleeps 2 ms plus 500000 ns.
                Thread.sleep(gap / 1000, (int) (gap % 1000) * 1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers can still see it.
                Thread.currentThread().interrupt();
                PecGenUtil.ASSERT(false);
            }
        }else{
            // 待ち時間なし
        }
    }
    //---------------------------
    // 　指定時刻まで待つ
    //  - 現在の時刻がすでに指定時刻を経過した場合、待ちは行わない
    //---------------------------
    public void WaitTill_ms(long trgTime_ms){
        PecGenUtil.ASSERT(IsRunning());
        long gap = trgTime_ms - CurTime_ms();
        if(0 < gap){
            try {
                Thread.sleep(gap);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                PecGenUtil.ASSERT(false);
            }
        }else{
            // 待ち時間なし
        }
    }
    //――――――――――――――
    // ポーズしている
    //---------------------------
    public boolean IsPausing(){
        return  (m_state == State.pause);
    }
    //――――――――――――――
    //　ランニング中
    //---------------------------
    public boolean IsRunning(){
        return (m_state == State.running);
    }
    /**
     * Meaningful only while running.
     */
    long m_startTime_us = 0;
    /**
     * Meaningful only while paused, holding the elapsed time to resume from.
     */
    long m_savedOffset_us = 0;   //保存しておくオフセット
    State m_state = State.pause;
}
