/*
 * Registers one AudioDeviceCallback at construction that runs OnChange for both added and removed
 * devices. IsBTEnable reads the current outputs on each call, so it can be re-checked from
 * OnChange.
 */
package com.NorteTix.UQService;

import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Watches the audio outputs: OnChange runs when one is connected or disconnected.
 */
public class AudioDeviceMontitor {
    AudioManager Am;
    Runnable OnChange;

    public AudioDeviceMontitor(Context context, Runnable onChange) {
        Am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        OnChange = onChange;
        Am.registerAudioDeviceCallback(new AudioDeviceCallback() {
            @Override
            public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                OnChange.run();
            }

            @Override
            public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                OnChange.run();
            }
        }, new Handler(Looper.getMainLooper()));
    }

    /**
     * True while a Bluetooth speaker is among the outputs.
     */
    public boolean IsBTEnable() {
        for (AudioDeviceInfo Device : Am.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            // Only A2DP outputs count; a Bluetooth SCO headset output is not matched.
            if (Device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP)
                return true;
        }
        return false;
    }

    /**
     * The outputs are read afresh on every IsBTEnable, so Done runs at once.
     */
    public void RefreshDevice(Runnable Done) {
        Done.run();
    }
}
