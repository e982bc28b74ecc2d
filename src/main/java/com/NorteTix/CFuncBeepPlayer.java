/*
 * Singleton that exists only after Initialize; Instance returns null before that. Initialize loads
 * the shutter click once and ignores later calls. PlayCamera plays the click only while EnableBeep
 * is true.
 */
package com.NorteTix;

import android.content.Context;
import android.media.MediaActionSound;

/**
 * The camera shutter click played when a screen is captured, while EnableBeep is on.
 */
public class CFuncBeepPlayer {
    static CFuncBeepPlayer sInstance = null;
    public boolean EnableBeep = true;
    MediaActionSound Sound;

    public static void Initialize(Context context) {
        if (sInstance != null)
            return;
        sInstance = new CFuncBeepPlayer();
        sInstance.Sound = new MediaActionSound();
        // Loading ahead of time spares the first click the load delay.
        sInstance.Sound.load(MediaActionSound.SHUTTER_CLICK);
    }

    public static CFuncBeepPlayer Instance() {
        return sInstance;
    }

    public void PlayCamera() {
        if (EnableBeep)
            Sound.play(MediaActionSound.SHUTTER_CLICK);
    }
}
