/*
 * Singleton around at most one MediaPlayer. play releases the previous player, prepares the new
 * file synchronously and tells listeners onChange without starting it. startPlayer starts it,
 * along with a main-thread Runnable that reports position and duration each second. Pause, stop
 * and completion cancel that reporting, and Close also drops all listeners. init must supply the
 * Context before play, because the wake mode uses it.
 */
package com.NorteTix.UQService;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The service's music player: one MediaPlayer for the chosen local music file.
 */
public class AudioPlayer {
    static AudioPlayer sInstance = new AudioPlayer();

    public static AudioPlayer get() {
        return sInstance;
    }

    Context MyContext;
    MediaPlayer Player = null;
    /**
     * Kept across players, so each new file starts at the last set volume.
     */
    float Volume = 1.0f;
    final List<OnPlayerEventListener> Listeners = new ArrayList<OnPlayerEventListener>();
    final Handler PublishHdl = new Handler(Looper.getMainLooper());
    final Runnable Publish = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling itself once nothing plays, so the report loop also ends after a
            // pause.
            if (Player == null || !Player.isPlaying())
                return;
            for (OnPlayerEventListener l : Listeners)
                l.onPublish(Player.getCurrentPosition(), Player.getDuration());
            PublishHdl.postDelayed(this, 1000);
        }
    };

    public void init(Context context) {
        MyContext = context;
    }

    public void addOnPlayEventListener(OnPlayerEventListener listener) {
        Listeners.add(listener);
    }

    /**
     * Loads the file of the music at Index in the screen's list; startPlayer plays it.
     */
    public void play(String path, int Index) {
        stopPlayer();
        Player = new MediaPlayer();
        try {
            // A partial wake lock keeps the CPU running during playback with the screen off; it
            // needs the WAKE_LOCK permission.
            Player.setWakeMode(MyContext, PowerManager.PARTIAL_WAKE_LOCK);
            Player.setDataSource(path);
            // prepare blocks the calling thread until the file is ready.
            Player.prepare();
        } catch (Exception e) {
            Log.v("IxneRel", "AudioPlayer play " + path + " " + e);
            // Any load failure releases the player and leaves listeners without onChange.
            stopPlayer();
            return;
        }
        Player.setVolume(Volume, Volume);
        for (OnPlayerEventListener l : Listeners)
            l.onChange(Index);
        Player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                PublishHdl.removeCallbacks(Publish);
                for (OnPlayerEventListener l : Listeners)
                    l.onCompletion(mp.getCurrentPosition());
            }
        });
        Player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                for (OnPlayerEventListener l : Listeners)
                    l.onBufferingUpdate(percent);
            }
        });
    }

    public void startPlayer() {
        if (Player == null)
            return;
        Player.start();
        for (OnPlayerEventListener l : Listeners)
            l.onPlayerStart();
        // Removing before posting keeps a single report loop when startPlayer is called
        // repeatedly.
        PublishHdl.removeCallbacks(Publish);
        PublishHdl.post(Publish);
    }

    public void pausePlayer() {
        // Without a playing player nothing happens and no onPlayerPause is sent.
        if (Player == null || !Player.isPlaying())
            return;
        Player.pause();
        PublishHdl.removeCallbacks(Publish);
        for (OnPlayerEventListener l : Listeners)
            l.onPlayerPause();
    }

    public void stopPlayer() {
        PublishHdl.removeCallbacks(Publish);
        if (Player == null)
            return;
        Player.release();
        // A null Player tells every other method there is nothing to control.
        Player = null;
    }

    public void seekTo(int ms) {
        if (Player != null)
            Player.seekTo(ms);
    }

    public void setVolume(float volume) {
        Volume = volume;
        if (Player != null)
            Player.setVolume(volume, volume);
    }

    public void Close() {
        stopPlayer();
        Listeners.clear();
    }
}
