/*
 * Turns an incoming VIEW or SEND intent for a shared item into a local file path.
 * receiveActionSend validates type and action, takes the URI from the intent data or EXTRA_STREAM
 * and hands it to getFileFromUri. Content URIs are queried through the content resolver for a DATA
 * column; when that column is absent the stream is copied into the Music folder of the app's base
 * storage and the copy's path is returned. Each failure along the way ends in null rather than an
 * exception.
 */
package com.IxneRel.ESound;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.RaldaTo.CAutoApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ShareMusicContent {
    /* ==================== 单例实现 ==================== */
    private static class SingletonHolder {
        /**
         * The holder class is loaded on the first get() call, so the instance is created lazily
         * and once, under the JVM's class-initialisation guarantees.
         */
        private static ShareMusicContent instance = new ShareMusicContent();
    }
    public static ShareMusicContent get() {
        return SingletonHolder.instance;
    }

    /**
     * Returns null for a missing MIME type, an action other than VIEW or SEND, no URI, or an empty
     * resolved path.
     */
    public String receiveActionSend(Intent intent, Context context)
    {
        String action = intent.getAction();
        String filePath;
        String type = intent.getType();

        // The type check comes first, so an intent without a MIME type is rejected even when its
        // action is valid.
        if (type == null) {
            Log.v("IxneRel", String.format("ContentShare invalid type[%s]", type));
            return null;
        }
        if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SEND.equals(action)) {
            Log.v("IxneRel", String.format("ContentShare action[%s]", action));
        }
        else
        {
            Log.v("IxneRel", String.format("ContentShare invalid action[%s]", action));
            return null;
        }

        // VIEW intents carry the URI as data, SEND intents usually in EXTRA_STREAM, so data is
        // tried first.
        Uri fileUri = intent.getData();
        if(fileUri == null)
            fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if(fileUri == null)
            return null;

        Log.v("IxneRel", String.format("ContentShare uri[%s]", fileUri.getPath()));
        filePath = getFileFromUri(context, fileUri);
        if(filePath == null || filePath.isEmpty() ) {
            return null;
        }
        Log.v("IxneRel", String.format("ContentShare filePath[%s]", filePath));
        return filePath;
    }

    public static String getFileFromUri(Context context, Uri uri) {

        if (uri == null) { return null; }
        // content URIs are resolved via the content resolver, everything else as a plain path
        switch (uri.getScheme() == null ? "file" : uri.getScheme()) {
            case "content":
                return getFilePathFromContentUri(context, uri);
            case "file":
            default:
                return new File(uri.getPath()).getAbsolutePath();
        }
    }

    private static String getFilePathFromContentUri(Context context, Uri uri) {
        String filePath = null;
        if (uri == null) return null;
        // the projection
        final String[] projection = new String[]{
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME
        };
        // Only the first row of the result is read.
        final Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        // if cursor is valid
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // getColumnIndex gives -1 when the provider does not expose DATA, which switches
                // to copying the stream under its display name.
                final int columnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                if (columnIndex > -1) {
                    filePath = cursor.getString(columnIndex);
                } else {
                    // no direct path available: copy the stream into a local file
                    filePath = getPathFromInputStreamUri(context, uri, cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
                }
            }
            cursor.close();
        }
        return filePath;
    }


    /**
     * Only URIs with an authority are copied; any exception leaves the result null, and the input
     * stream is closed in every case.
     */
    private static String getPathFromInputStreamUri(Context context, Uri uri, String filename) {
        String filePath = null;
        if (uri.getAuthority() != null) {
            InputStream inputStream = null;
            try {
                inputStream = context.getContentResolver().openInputStream(uri);
                File file = createTemporalFileFrom(context, inputStream, filename);
                // If the stream could not be opened, createTemporalFileFrom returns null, the
                // getPath call throws, and the catch below turns that into a null result.
                filePath = file.getPath(); }
            catch (Exception ignored) {}
            finally {
                try { if (inputStream != null) inputStream.close(); }
                catch (Exception ignored) {}
            } }
        return filePath; }

    private static File createTemporalFileFrom(Context context, InputStream inputStream, String filename) throws IOException {
        File targetFile = null;
        if (inputStream != null) {
            int read;
            byte[] buffer = new byte[8 * 1024];

            CAutoApp.GetBaseStorageDir("uqchecom");
            File musicFolder=CAutoApp.GetBaseStorageDir("Music");
            musicFolder.mkdirs();

            // Only the last path segment of the display name is used, so a name such as
            // a/b/song.mp3 is written as song.mp3 in the Music folder, replacing an earlier copy
            // with that name.
            targetFile = new File(musicFolder, new File(filename).getName());
            if(targetFile.exists())
                targetFile.delete();
            final OutputStream outputStream = new FileOutputStream(targetFile);
            try {
                // Copies in 8 KiB chunks until read signals end of stream with -1.
                while ((read = inputStream.read(buffer)) != -1)
                    outputStream.write(buffer, 0, read);
                outputStream.flush();
            } catch (IOException e) {
                // a copy that failed part way is not left in the Music folder
                targetFile.delete();
                // Rethrown so the caller sees the failure and returns null instead of a path to a
                // deleted file.
                throw e;
            } finally {
                try { outputStream.close(); }
                catch (IOException e) { e.printStackTrace(); } } }
        return targetFile; }
}
