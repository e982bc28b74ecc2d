/*
 * Lazy singleton: Initialize builds one SoundPool on the first call only and loads every raw
 * resource into it, keyed by field name. Each Play calls Initialize, turns the prompt name into
 * that key with ResName and plays the match.
 */
package com.IxneRel.VDCommon;

import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.Log;

import com.IxneRel.R;
import com.RaldaTo.CAutoApp;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * The voice prompts: one SoundPool sound per raw resource, played by prompt name. A prompt's
 * resource is named after it, ASCII in lower case and any other character as u and four hex digits
 * ("鄙视你" is raw/u9119u89c6u4f60, "phoneplace" raw/phoneplace).
 */
public class CVDPlayerSoundPool {
    private static CVDPlayerSoundPool instance = null;

    public static CVDPlayerSoundPool Instance() {
        if (instance == null) instance = new CVDPlayerSoundPool();
        return instance;
    }

    SoundPool Pool = null;
    Map<String, Integer> SoundIds = new HashMap<String, Integer>();

    public void Initialize() {
        if (Pool != null)
            return;
        // Up to four sounds play at once, marked as speech for media use.
        Pool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build()).build();
        // Reflection over R.raw loads every raw resource, prompt or not. Each load returns its id
        // at once while decoding goes on in the background.
        for (Field f : R.raw.class.getFields()) {
            try {
                SoundIds.put(f.getName(), Pool.load(CAutoApp.MyContext, f.getInt(null), 1));
            } catch (IllegalAccessException e) {
                Log.v("IxneRel", "CVDPlayerSoundPool " + e);
            }
        }
    }

    static String ResName(String Name) {
        StringBuilder sb = new StringBuilder();
        for (char c : Name.toCharArray())
            sb.append(c < 128 ? String.valueOf(Character.toLowerCase(c)) : String.format("u%04x", (int) c));
        return sb.toString();
    }

    public void Play(String Name) {
        Play(Name, 1.0f);
    }

    public void Play(String Name, float Volume) {
        Initialize();
        Integer Id = SoundIds.get(ResName(Name));
        if (Id == null) {
            Log.v("IxneRel", String.format("CVDPlayerSoundPool no sound [%s]", Name));
            return;
        }
        // Plays on both channels at Volume, with priority 1, no repeat and normal rate.
        Pool.play(Id, Volume, Volume, 1, 0, 1.0f);
    }
}
