/*
 * Keeps one MediaPlayer per start command: each start releases the previous player, then prepares
 * the given uri and plays it at once. A failure, or the service's destruction, releases the
 * player.
 */
package com.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

import com.app.App;

import java.io.IOException;

/**
 * Plays the music picked for a take, given as a uri string in the extra "path", from its start
 * while the take is recorded; stopping the service stops it.
 */
public class MusicService extends Service {
    MediaPlayer mediaPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Releasing first means a second start replaces the music rather than playing both tracks
        // together.
        release();
        String path = intent.getStringExtra("path");
        try {
            mediaPlayer = new MediaPlayer();
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
            mediaPlayer.setAudioAttributes(audioAttributes);
            mediaPlayer.setDataSource(App.getContext(), Uri.parse(path));
            // This prepare is synchronous, so onStartCommand waits on the calling thread until the
            // source is ready.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Leaves the field null after a failed setup, so later releases skip it.
            release();
        }
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    private void release() {
        if (mediaPlayer != null) {
            // stop is called only while the player is playing; release follows in every case.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
