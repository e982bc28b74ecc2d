/*
 * Singleton holding one MediaSession. init releases any earlier session and creates a new one
 * whose play and pause callbacks drive AudioPlayer and record the new state. It then publishes the
 * playing state and activates the session.
 */
package com.NorteTix.UQService;

import android.content.Context;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;

/**
 * The service's media session, so headset and Bluetooth play/pause keys reach AudioPlayer.
 */
public class MediaSessionManager {
    static MediaSessionManager sInstance = new MediaSessionManager();

    public static MediaSessionManager get() {
        return sInstance;
    }

    MediaSession Session = null;

    public void init(Context context) {
        // Releasing first keeps a repeated init from leaving an older session active.
        if (Session != null)
            Session.release();
        Session = new MediaSession(context, "UQService");
        Session.setCallback(new MediaSession.Callback() {
            @Override
            public void onPlay() {
                AudioPlayer.get().startPlayer();
                SetState(PlaybackState.STATE_PLAYING);
            }

            @Override
            public void onPause() {
                AudioPlayer.get().pausePlayer();
                SetState(PlaybackState.STATE_PAUSED);
            }
        });
        // Because the session starts as playing, the rule on SetState means the first play/pause
        // key press pauses.
        SetState(PlaybackState.STATE_PLAYING);
        Session.setActive(true);
    }

    /**
     * The play/pause key pauses while the state is playing and plays otherwise.
     */
    void SetState(int State) {
        // Position is reported as unknown at speed 1.0; the three actions tell the system which
        // keys this session handles.
        Session.setPlaybackState(new PlaybackState.Builder()
                .setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY_PAUSE)
                .setState(State, PlaybackState.PLAYBACK_POSITION_UNKNOWN, 1.0f)
                .build());
    }
}
