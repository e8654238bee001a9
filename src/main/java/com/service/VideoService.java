/*
 * Plays several media files together from a started service, each from its own offset.
 * onStartCommand prepares one MediaPlayer per path in the "path" extra and seeks each to
 * CommonUtils.getTiming times Constant.TIMING_COEF. Each completed seek starts a thread that waits
 * on a CyclicBarrier sized to the prepared player count, so the players start together. Each
 * finished player posts a MessageEvent, and players are released on the next start or on destroy.
 */
package com.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;

import com.app.App;
import com.app.Constant;
import com.model.MessageEvent;
import com.utils.CommonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

import org.greenrobot.eventbus.EventBus;

public class VideoService extends Service {
    Handler handler;
    /**
     * Rebuilt on each start; each index matches the same index in playedTapes and in the seek
     * listener.
     */
    ArrayList<MediaPlayer> mediaPlayers;

    public VideoService() {
        handler = new Handler();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart after the system killed the service brings no intent, so nothing to play.
        if (intent == null)
            return Service.START_STICKY;
        // A new start replaces the players of the previous one.
        releasePlayers();
        mediaPlayers = new ArrayList<>();
        ArrayList<String> mixTapes = intent.getStringArrayListExtra("path");
        // The paths of the players that prepared, index for index with mediaPlayers.
        ArrayList<String> playedTapes = new ArrayList<>();
        for (int i = 0; i < mixTapes.size(); i++) {
            final MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                // The extra holds plain file paths, so the file scheme is prefixed to build a Uri.
                Uri uri = Uri.parse("file://" + mixTapes.get(i));
                mediaPlayer.reset();
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
                mediaPlayer.setAudioAttributes(audioAttributes);
                mediaPlayer.setDataSource(App.getContext(), uri);
                // prepare() blocks until the file is ready; an IOException releases the player and
                // leaves it out of both lists.
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        EventBus.getDefault().post(new MessageEvent());
                    }
                });
                mediaPlayers.add(mediaPlayer);
                playedTapes.add(mixTapes.get(i));
            } catch (IOException e) {
                e.printStackTrace();
                mediaPlayer.release();
            }
        }


        // With no prepared player no barrier is built, since a CyclicBarrier needs at least one
        // party.
        if (mediaPlayers.size() > 0) {
            // All players wait on this barrier so they start together
            final CyclicBarrier commandBarrier = new CyclicBarrier(mediaPlayers.size());

            for (int i = 0; i < mediaPlayers.size(); i++) {
                // If getTiming returned 3 and TIMING_COEF were 1000, the player would seek to 3000
                // ms.
                int timing = CommonUtils.getTiming(playedTapes.get(i)) * Constant.TIMING_COEF;
                Log.i("onStartCommand", "track " + i + " : " + timing);
                final int playerIndex = i;
                // SEEK_CLOSEST exists from API 26; older versions use the default seek mode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mediaPlayers.get(i).seekTo(timing, MediaPlayer.SEEK_CLOSEST);
                } else
                    mediaPlayers.get(i).seekTo(timing);
                mediaPlayers.get(i).setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mediaPlayer) {
                        Log.i("pec", "---onSeekComplete " + playerIndex + ": " + System.currentTimeMillis());
                        // One thread per completed seek; each waits at the barrier until every
                        // player's seek has completed.
                        Thread secondCommandThread = new Thread(new SyncedCommandService(commandBarrier, mediaPlayers.get(playerIndex)));
                        secondCommandThread.start();
                    }
                });
            }

        }
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayers();
    }

    /** Stops and releases the players of the last start. */
    private void releasePlayers() {
        if (mediaPlayers != null)
            for (int i = 0; i < mediaPlayers.size(); i++) {
                mediaPlayers.get(i).stop();
                mediaPlayers.get(i).release();
            }
    }

    private class SyncedCommandService implements Runnable {
        private final CyclicBarrier mCommandBarrier;
        private MediaPlayer mMediaPlayer;

        public SyncedCommandService(CyclicBarrier commandBarrier,
                                    MediaPlayer mediaPlayer) {
            mCommandBarrier = commandBarrier;
            mMediaPlayer = mediaPlayer;
        }

        @Override
        public void run() {
            // A player already playing returns before the barrier and so does not count as an
            // arriving party.
            if(mMediaPlayer.isPlaying()) {return;}
            // Urgent audio priority lets the start after the barrier run with little delay.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            try {
                // Waits until as many threads as prepared players arrive; when interrupted or
                // broken, the player is still started.
                mCommandBarrier.await();
            } catch (InterruptedException | BrokenBarrierException e) {
                e.printStackTrace();
            }
            mMediaPlayer.start();
        }
    }
}
