/*
 * Adds sound-address helpers to the shared helper class: an asset address is recognised by its
 * fixed prefix. Its file is then copied out of the app's assets into a folder, through the context
 * that CAutoApp keeps.
 */
package com.NorteTix.UQService;

import com.RaldaTo.CAutoApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

/**
 * The service's helpers: the common JSON readers, plus sound addresses that may name an asset.
 */
public class Util extends com.IxneRel.Common.Util {
    static final String AssetPrefix = "file:///android_asset/";

    public static URI toURI(String url) {
        try {
            return new URI(url);
        } catch (Exception e) {
            // A url that is null or no valid URI yields URI.create of an empty string rather than
            // an exception.
            return URI.create("");
        }
    }

    public static boolean IsAssetFile(String url) {
        return url != null && url.startsWith(AssetPrefix);
    }

    /**
     * Copies the asset that url names into dir and returns the copy's path ("" when it fails).
     */
    public static String CopyAssetName(String url, String dir) {
        // Call only after IsAssetFile: this substring runs outside the try, so a null or too-short
        // url throws here.
        String asset = url.substring(AssetPrefix.length());
        // Only the last name part is kept, so asset snd/beep.mp3 lands as dir/beep.mp3 and
        // replaces any file of that name.
        File out = new File(dir, new File(asset).getName());
        try (InputStream is = CAutoApp.MyContext.getAssets().open(asset); OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = is.read(buffer)) > 0)
                os.write(buffer, 0, length);
            return out.getAbsolutePath();
        } catch (Exception e) {
            return "";
        }
    }
}
