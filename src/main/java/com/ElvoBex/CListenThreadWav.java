/*
 * A background thread that opens a mono 16-bit recorder and loops, reading blocks and pushing each
 * one to the JNI engine. StopRunning clears the volatile flag and waits for the loop to end. The
 * thread itself then stops and releases the recorder.
 */
package com.ElvoBex;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.PrisaTro.CPrisaTroJni;

import java.util.Arrays;

/**
 * Records the microphone at FS and hands every buffer to the engine until StopRunning.
 */
public class CListenThreadWav extends Thread {
    public int FS = 16000;
    CPrisaTroJni PrisaTroJni;
    volatile boolean IsRunning = true;

    public CListenThreadWav(CPrisaTroJni PrisaTroJni) {
        super("CListenThreadWav");
        this.PrisaTroJni = PrisaTroJni;
    }

    @Override
    public void run() {
        // The minimum size is in bytes, and the recorder gets twice that. Buf holds one minimum
        // buffer in 16-bit samples: e.g. 1280 bytes gives a 2560-byte recorder and 640 shorts,
        // which is 40 ms at 16000 Hz.
        int BufSize = AudioRecord.getMinBufferSize(FS, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord Record;
        try {
            Record = new AudioRecord(MediaRecorder.AudioSource.MIC, FS, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, BufSize * 2);
            Record.startRecording();
        } catch (Exception e) {
            // no microphone or no permission: the test runs without sound
            Log.v("IxneRel", "CListenThreadWav " + e);
            return;
        }
        short[] Buf = new short[BufSize / 2];
        while (IsRunning) {
            int n = Record.read(Buf, 0, Buf.length);
            // A short read is trimmed with copyOf so the engine gets exactly n samples. A full
            // read passes Buf itself, and the next read refills that same array.
            if (n > 0)
                PrisaTroJni.PushWav(n == Buf.length ? Buf : Arrays.copyOf(Buf, n));
        }
        Record.stop();
        Record.release();
    }

    /**
     * Waits at most 2 s. If the read is still blocked after that, this returns with the thread
     * still alive.
     */
    public void StopRunning() {
        IsRunning = false;
        try {
            join(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
