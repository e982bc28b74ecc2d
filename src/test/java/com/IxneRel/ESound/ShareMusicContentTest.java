/*
 * Checks how ShareMusicContent.receiveActionSend turns an audio intent into a path. A file URI
 * gives its path as is, and so does a content URI whose row has a data column. A URI offering only
 * a display name has its stream copied into the app's Music dir, replacing an older file. The test
 * provider under the authority music.share answers every query with one row, whose columns and
 * values each test sets before the call.
 */
package com.IxneRel.ESound;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.RaldaTo.CAutoApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;

import apphost.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

// J21: a music file shared to the app (VIEW/SEND) becomes a local path
@RunWith(RobolectricTestRunner.class)
public class ShareMusicContentTest {
    // another app's files: one row with the columns it offers
    public static class MusicProvider extends ContentProvider {
        /**
         * These are static because the provider is built by Robolectric, and each test sets them
         * before its query. Every query gets this single row whatever the URI or projection.
         */
        static String[] Columns;
        static Object[] Row;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(Columns);
            c.addRow(Row);
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports audio/mpeg.
            return "audio/mpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static String Receive(Intent i) {
        return ShareMusicContent.get().receiveActionSend(i, Host.App());
    }

    @Before
    public void SetUp() {
        // The host is set up before the provider is registered, and this runs before each test.
        Host.Init();
        Robolectric.setupContentProvider(MusicProvider.class, "music.share");
    }

    @Test
    public void ViewAndSendGiveLocalPathContentCopiedToMusic() throws Exception {
        // A file URI gives its path directly, with no copy.
        assertEquals("/sdcard/Music/v8.mp3", Receive(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///sdcard/Music/v8.mp3"), "audio/mpeg")));

        Uri uri = Uri.parse("content://music.share/item/7");
        MusicProvider.Columns = new String[]{MediaStore.Audio.Media.DISPLAY_NAME};
        // The display name has a directory part, yet the copy is named v12.mp3, so only the last
        // segment is used.
        MusicProvider.Row = new Object[]{"dl/v12.mp3"};
        // These bytes are what the copy must contain.
        shadowOf(Host.App().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("RIFF v12".getBytes()));
        File music = CAutoApp.GetBaseStorageDir("Music"), copy = new File(music, "v12.mp3");
        // An existing file holding old shows that the copy replaces it.
        CAutoApp.Str2File("old", copy);
        Intent send = new Intent(Intent.ACTION_SEND).setType("audio/mpeg").putExtra(Intent.EXTRA_STREAM, uri);
        assertEquals(copy.getPath(), Receive(send));
        assertEquals("RIFF v12", CAutoApp.File2Str(copy));
    }

    @Test
    public void MediaPathUsedAsIsOtherIntentsRefused() {
        MusicProvider.Columns = new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME};
        MusicProvider.Row = new Object[]{"/storage/emulated/0/Music/v6.mp3", "v6.mp3"};
        Uri uri = Uri.parse("content://music.share/item/6");
        assertEquals("/storage/emulated/0/Music/v6.mp3", Receive(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "audio/mpeg")));
        // A data-column path is returned unchanged, and no copy is made.
        assertFalse(new File(CAutoApp.GetBaseStorageDir("Music"), "v6.mp3").exists());

        // A missing type, another action, or a SEND without a stream each give null.
        assertNull(Receive(new Intent(Intent.ACTION_VIEW).setData(uri)));
        assertNull(Receive(new Intent(Intent.ACTION_EDIT).setDataAndType(uri, "audio/mpeg")));
        assertNull(Receive(new Intent(Intent.ACTION_SEND).setType("audio/mpeg")));
    }
}
