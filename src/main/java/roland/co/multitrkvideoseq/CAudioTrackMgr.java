/*
 * Owns a list of AudioTrack objects keyed by audio session id, plus the system STREAM_MUSIC
 * volume. AddAudioTrack returns the session id that Play, Stop, Write, SetTrackVol and
 * GetUnderrunCount use to find a track by linear search, and ClearAllTrack releases every track.
 * The requested total volume is stored apart from the value applied to the stream, so SetTotalMute
 * can set the stream to 0 and later restore it. Underrun counts read from tracks go to a
 * CUnderRunCounter, whose averaged delta GetAvgUnderrunCountDelta returns.
 */
package roland.co.multitrkvideoseq;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;

// マルチトラック対応のAudioTrack制御部
//  IDはAudioTrackのsession idを返す
public class CAudioTrackMgr {
    private Context m_context;
    private AudioManager m_audioMgr;
    private LinkedList < AudioTrack > m_trackList;
    private CUnderRunCounter m_underRunCounter;
    private int m_totalVolume;

    private boolean m_fTotalMute = false;
    int m_simpleUnderrun = 0;

    /**
     * A negative value means no test track is chosen; GetTestUnderrunCount and
     * RemeasureAvgUnderrunCountDelta then skip the track lookup.
     */
    int m_testId = -1;

    public CAudioTrackMgr(Context context) {
        m_context = context;
        m_audioMgr = (AudioManager) m_context.getSystemService(Context.AUDIO_SERVICE);
        m_trackList = new LinkedList < AudioTrack > ();
        m_underRunCounter = new CUnderRunCounter();
        m_totalVolume = m_audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (m_totalVolume == 0) {
            // 音量0の場合は最大の半分にする
            m_totalVolume = GetMaxTotalVol() / 2;
            // The raised volume is also applied to the stream, so the stored value and the device
            // agree.
            _setTotalVol(m_totalVolume);
        }
    }

    /**
     * Leaves the stream unmuted on shutdown, restoring m_totalVolume if it was muted.
     */
    public void OnTerminate() {
        SetTotalMute(false);
    }

    public void SetTotalMute(boolean fMute) {
        if (fMute) {
            if (!m_fTotalMute) {
                // ミュート中でなければ0にする
                _setTotalVol(0);
            }
        } else {
            if (m_fTotalMute) {
                // ミュートから復帰
                _setTotalVol(m_totalVolume);
            }
        }
        // The flag is updated after the checks, so repeated calls with the same value leave the
        // stream volume alone.
        m_fTotalMute = fMute;
    }

    public int GetMaxTotalVol() {
        return m_audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    private void _setTotalVol(int volume) {
        m_audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        Log.d("pec", "_setTotalVol----------->" + String.valueOf(volume));
    }

    public void SetTotalVol(int volume) {
        Log.d("pec", "SetTotalVol -------------- " + volume + " / " + GetMaxTotalVol());
        // While muted, only the stored value changes; it is applied when mute is lifted.
        if (!m_fTotalMute) {
            _setTotalVol(volume);
        }
        m_totalVolume = volume;
    }

    public int GetCurTotalVol() {
        return m_totalVolume;
    }

    public void SetTrackVol(int id, float volume) {
        AudioTrack tr = GetAudioTrack(id);
        if (tr != null) {
            //倍率指定
            tr.setVolume(volume);
        }
    }

    public void ClearAllTrack() {
        // Each track is released, so its native resources go with it.
        for (int ii = 0; ii < m_trackList.size(); ii++) {
            m_trackList.get(ii).release();
            m_trackList.set(ii, null);
        }
        m_trackList.clear();

        m_underRunCounter.ClearAllTrack();
    }

    public int AddAudioTrack_musicStream(int sampleRate, int channelCount, int encodingBit) {
        int channels = AudioFormat.CHANNEL_OUT_STEREO;
        if(channelCount == 1) {
            channels = AudioFormat.CHANNEL_OUT_MONO;
        }
        // encodingBit is passed as an AudioFormat encoding constant such as ENCODING_PCM_16BIT,
        // not a bit count. The minimum size for that format becomes the streaming buffer size.
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channels, encodingBit);
        return AddAudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channels, encodingBit, bufferSize, AudioTrack.MODE_STREAM);
    }

    public int AddAudioTrack(int inputStream, int sampleRate, int outChannels, int encodingBit, int bufferSize, int mode) {
        // The generated id is replaced by the built track's own session id on success, or by -1
        // when the Builder throws IllegalArgumentException.
        int sessId = NewSessionId();
        try {
            AudioTrack newTrack = new AudioTrack.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build())
                    .setAudioFormat(new AudioFormat.Builder()
                            .setEncoding(encodingBit)
                            .setSampleRate(sampleRate)
                            .setChannelMask(outChannels)
                            .build())
                    .setBufferSizeInBytes(bufferSize)
                    .build();
            sessId = newTrack.getAudioSessionId();
            m_trackList.add(newTrack);
            // The same id registers the track with the underrun counter, so counts are kept per
            // track.
            m_underRunCounter.AddTrack(sessId);
        } catch (IllegalArgumentException e) {
            // 生成できない形式の場合は -1 を返す
            Log.d("MediaMetadataRetriever", "AddAudioTrack IllegalArgumentException", e);
            PecGenUtil.ASSERT(false);
            sessId = -1;
        }
        return sessId;
    }

    public void Play(int id) {
        AudioTrack tr = GetAudioTrack(id);
        // The id must belong to a track that is still in the list, because the lookup result is
        // used without a null check.
        tr.play();
    }

    public void Stop(int id) {
        AudioTrack tr = GetAudioTrack(id);
        if (tr != null) {
            //StopではAudioカーネル内のバッファは中止されないので、flushも実行
            tr.stop();
            tr.flush();
        }
    }

    // アンダーランカウントを取得する
    public int GetUnderrunCount(int sessionId) {
        int underRunNum = 0;
        AudioTrack tr = GetAudioTrack(sessionId);
        if (tr != null) {
            // getUnderrunCount returns the track's running total since creation, so the counter
            // receives the cumulative value, not the increase since the last call.
            underRunNum = tr.getUnderrunCount();       // this tick
            m_underRunCounter.AddUnderRunValue(sessionId, underRunNum);
            m_simpleUnderrun = underRunNum;
        }

        return underRunNum;
    }

    public int GetTestUnderrunCount() {
        // -1 is returned when no test track is set.
        int underRunNum = -1;
        if (m_testId >= 0) {
            AudioTrack tr = GetAudioTrack(m_testId);
            underRunNum = tr.getUnderrunCount();
            Log.d("pec", "------------------GetTestUnderrunCount " + underRunNum);
        }

        return underRunNum;
    }



    // 現在の状況でAditionalRateを取得する
    public int GetAvgUnderrunCountDelta() {
        return m_underRunCounter.GetAvgUnderrunCountDelta();
    }

    public int RemeasureAvgUnderrunCountDelta() {
        //underRun再計測
        if (m_testId >= 0) {
            // Reading the test track's count feeds a fresh value into the counter before the
            // average is taken.
            GetUnderrunCount(m_testId);
        } else {
            Log.d("pec", "ERROR: RemeasureAvgUnderrunCountDelta");
        }

        return GetAvgUnderrunCountDelta();
    }

    public int Write(int sessionId, ByteBuffer audioData, int sizeInBytes, int writeMode) {
        AudioTrack tr = GetAudioTrack(sessionId);
        // Returns the AudioTrack write result: the number of bytes written, or a negative error
        // code.
        return tr.write(audioData, sizeInBytes, writeMode);
    }

    public int Write(int sessionId, ByteBuffer audioData, int sizeInBytes, int writeMode, long timestamp) {
        AudioTrack tr = GetAudioTrack(sessionId);
        return tr.write(audioData, sizeInBytes, writeMode, timestamp);
    }

    public int Write(int sessionId, short[] audioData, int sizeInShorts, int writeMode) {
        AudioTrack tr = GetAudioTrack(sessionId);
        // Writes from offset 0 of the array; the size counts shorts, not bytes.
        return tr.write(audioData, 0, sizeInShorts, writeMode);
    }

    private int NewSessionId() {
        return m_audioMgr.generateAudioSessionId();
    }

    /**
     * Linear search over the list. It returns null when no track has the id, including the -1 from
     * a failed add.
     */
    private AudioTrack GetAudioTrack(int sessionId) {
        AudioTrack res = null;
        Iterator < AudioTrack > it = m_trackList.iterator();
        while (it.hasNext()) {
            AudioTrack tr = it.next();
            if (tr.getAudioSessionId() == sessionId) {
                res = tr;
                break;
            }
        }
        return res;
    }
}
