/*
 * Bridges the service to the CAutoMgr engine singleton. StartWorking posts the file name to the UI
 * handler, then opens the file, adds its configuration at Volume, initialises it and sets
 * constant-speed mode. PlayWav forwards a prompt name.
 */
package com.NorteTix.UQService;

import android.app.Service;
import android.os.Handler;

import com.NorteTix.CAutoMgr;
import com.PrisaTro.CPrisaTroJni;
import com.alibaba.fastjson.JSONObject;

/**
 * The service's engine-sound work: hands the chosen sound to the engine and plays prompts through it.
 */
public class CESoundSvcTask {
    Service MyService;

    public CESoundSvcTask(Service service) {
        MyService = service;
    }

    /**
     * Tells the screen the sound is being read (the engine reports when it is open), loads the file
     * named by the music's FileName at Volume and starts it.
     */
    public void StartWorking(Handler UIHdl, JSONObject Music, int Volume, boolean PlayConstSpeed) {
        String FileName = Util.getString(Music, "FileName");
        // The file name travels in the message's obj. sendToTarget only queues the message, so the
        // handler sees it after this method has moved on.
        UIHdl.obtainMessage(CPrisaTroJni.Msg_PreOpenESoundFile, FileName).sendToTarget();
        CAutoMgr.Instance().OpenEngineSoundFile(MyService, FileName, true);
        CAutoMgr.Instance().EngineSoundAddCfg(FileName, 0, Volume, true);
        CAutoMgr.Instance().EngineSoundInitNewFile();
        CAutoMgr.Instance().PlayConstantSpeed(PlayConstSpeed);
    }

    public void PlayWav(String WavName) {
        CAutoMgr.Instance().EngineSoundPlayWav(WavName);
    }
}
