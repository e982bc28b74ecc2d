/*
 * A single shared instance that reads the device's output sample rate and buffer length from
 * AudioManager when Init runs. Until then, or when the system reports nothing, the fields keep
 * their built-in defaults.
 */
package com.ElvoBex;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.RaldaTo.CAutoApp;

/**
 * The engine-sound audio output: the device's native output rate and buffer size, which the
 * engine's player works with.
 */
public class CESoundAudioMng {
    static CESoundAudioMng sInstance = new CESoundAudioMng();

    public static CESoundAudioMng Instance() {
        return sInstance;
    }

    /**
     * These defaults stay in use when Init is never called or when a property comes back null.
     */
    public int SampleRate = 44100;
    public int FramesPerBuffer = 256;

    /**
     * Needs CAutoApp.MyContext to be set first. Each property is replaced on its own, so a missing
     * value keeps only its own default.
     */
    public void Init() {
        AudioManager am = (AudioManager) CAutoApp.MyContext.getSystemService(Context.AUDIO_SERVICE);
        String Rate = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        String Frames = am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        if (Rate != null)
            SampleRate = Integer.parseInt(Rate);
        if (Frames != null)
            FramesPerBuffer = Integer.parseInt(Frames);
        Log.v("IxneRel", String.format("CESoundAudioMng SampleRate[%d] FramesPerBuffer[%d]", SampleRate, FramesPerBuffer));
    }
}
