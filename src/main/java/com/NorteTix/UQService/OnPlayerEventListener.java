/*
 * Callbacks a player sends its listener as playback moves: track changes by index, start and
 * pause, progress, buffering percent and the end.
 */
package com.NorteTix.UQService;

/**
 * What AudioPlayer reports about its playing.
 */
public interface OnPlayerEventListener {
    void onChange(int index);

    void onPlayerStart();

    void onPlayerPause();

    /**
     * About once a second while playing: position and length, in ms.
     */
    void onPublish(int progress, int Duration);

    void onBufferingUpdate(int percent);

    void onCompletion(int progress);
}
