/*
 * Saves bitmaps as timestamped JPEG or PNG files under CAutoApp.GetShareStorageDir(), then hands
 * each successfully written file to the media scanner and the image MediaStore. SaveToJPEG and
 * SaveToURL build the file name and delegate to saveFileJPEG or saveFile. Those create missing
 * folders, compress, log, and call ScanMediaStore only after a successful compress. The other
 * helpers make bitmaps by drawing one onto another, stacking two vertically, or capturing a View,
 * every ListView row, or a ScrollView's children.
 */
package com.RaldaTo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.RaldaTo.Common.MathFunc;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class CBitmapSave {
    /**
     * Takes the extension from the path and maps it, so "a/b.png" gives "png" and then
     * "image/png"; the result is null when MimeTypeMap knows no type for that extension.
     */
    public static String getMimeType(String filePath) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                extension);
        return mime;
    }

    /**
     * The name is dir/pName plus a 14-digit yyyyMMddHHmmss stamp plus ".jpg". Two calls with the
     * same pName in one second get the same name, and FileOutputStream replaces the earlier file.
     */
    public static String SaveToJPEG(Bitmap pBM, String pName, boolean pPublic) {
        String tmpDir = CAutoApp.GetShareStorageDir();
        String tmpEveTime = MathFunc.LongTime2Str(System.currentTimeMillis(),
                "yyyyMMddHHmmss");
        String fileName = String.format("%s/%s%s.jpg", tmpDir, pName, tmpEveTime);
        // Exceptions are swallowed here, so the returned path alone does not show that a file was
        // written.
        try {
            saveFileJPEG(pBM, fileName, pPublic);
        } catch (Exception e) {
        }
        return fileName;
    }

    /**
     * Writes at JPEG quality 75. It returns without scanning when compress reports false or an
     * IOException occurs.
     */
    public static void saveFileJPEG(Bitmap bm, String fileName, boolean pPublic) {
        File myCaptureFile = new File(fileName);
        if (!myCaptureFile.getParentFile().exists()) {
            myCaptureFile.getParentFile().mkdirs();
        }

        // This is the uncompressed pixel size, logged beside the file length; a 1080x1920
        // ARGB_8888 bitmap gives 1080*1920*4 = 8,294,400 bytes.
        int bitLen = bm.getByteCount();
        try (FileOutputStream bos = new FileOutputStream(fileName)) {
            boolean ret = bm.compress(
                    Bitmap.CompressFormat.JPEG, 75, bos);
            // The stream is flushed and closed before logging, so myCaptureFile.length() reports
            // the bytes actually written.
            bos.flush();
            bos.close();
            if (ret) {
                Log.e("IxneRel", String.format("saveFile[%s] success[%d] bitLen[%d]!!", myCaptureFile.getAbsolutePath(), myCaptureFile.length(), bitLen));
            } else {
                Log.e("IxneRel", String.format("saveFile[%s] failt[%d] bitLen[%d]!!", myCaptureFile.getAbsolutePath(), myCaptureFile.length(), bitLen));
                return;
            }
        } catch (IOException e) {
            return;
        }
        ScanMediaStore(myCaptureFile, fileName);
    }

    /**
     * Logs whether the path is a regular file. It then runs two independent steps, each with its
     * exception swallowed: a media scanner request and a MediaStore insert using fileName as the
     * title. Both use CAutoApp.MyContext.
     */
    static void ScanMediaStore(File myCaptureFile, String fileName) {
        if (!myCaptureFile.isFile()) {
            Log.e("IxneRel", String.format("saveFile ScanMediaStore[%s] not exists!!", myCaptureFile.getAbsolutePath()));
        } else {
            Log.e("IxneRel", String.format("saveFile ScanMediaStore[%s] Len[%d]!!", myCaptureFile.getAbsolutePath(), myCaptureFile.length()));
        }
        try {
            String[] filePaths = new String[]{fileName};
            // Null MIME types let the scanner infer the type from the extension; a null callback
            // means no completion notice.
            MediaScannerConnection.scanFile(CAutoApp.MyContext,
                    filePaths,
                    null,
                    null);
        } catch (SecurityException e) {
        }
        try {
            MediaStore.Images.Media.insertImage(CAutoApp.MyContext
                            .getContentResolver(), myCaptureFile.getAbsolutePath(),
                    fileName, null);
        } catch (FileNotFoundException e) {
        }

    }

    /**
     * Works like SaveToJPEG but writes PNG and has no name prefix: dir/stamp.png.
     */
    public static String SaveToURL(Bitmap pBM, boolean pPublic) {
        String fileName = CAutoApp.GetShareStorageDir() + "/"
                + MathFunc.LongTime2Str(System.currentTimeMillis(), "yyyyMMddHHmmss") + ".png";
        try {
            saveFile(pBM, fileName, pPublic);
        } catch (Exception e) {
        }
        return fileName;
    }

    public static void saveFile(Bitmap bm, String fileName, boolean pPublic) {
        File myCaptureFile = new File(fileName);
        if (!myCaptureFile.getParentFile().exists()) {
            myCaptureFile.getParentFile().mkdirs();
        }

        try (FileOutputStream bos = new FileOutputStream(fileName)) {
            int bitLen = bm.getByteCount();
            // PNG is lossless, so the quality value 90 is ignored by the encoder.
            boolean ret = bm.compress(Bitmap.CompressFormat.PNG, 90, bos);
            if (ret) {
                Log.e("IxneRel", String.format("saveFile[%s] success[%d] bitLen[%d]!!", myCaptureFile.getAbsolutePath(), myCaptureFile.length(), bitLen));
            } else {
                Log.e("IxneRel", String.format("saveFile[%s] failt[%d] bitLen[%d]!!", myCaptureFile.getAbsolutePath(), myCaptureFile.length(), bitLen));
                // Try-with-resources still closes the stream on this early return; the possibly
                // partial file stays on disk but is not scanned.
                return;
            }
            bos.flush();
            bos.close();
        } catch (IOException e) {
            return;
        }

        ScanMediaStore(myCaptureFile, fileName);
    }

    /**
     * Draws in place on canvasBM with bm's top-left at (x, y); Canvas requires canvasBM to be
     * mutable.
     */
    public static void MergeBitmap(Bitmap canvasBM, float x, float y, Bitmap bm) {
        Canvas cv = new Canvas(canvasBM);
        cv.drawBitmap(bm, x, y, null);
    }

    /**
     * The result is as wide as bmTop and as tall as both heights plus the gap. For example, 100x50
     * over 80x30 with pSpace 10 gives 100x90, with bmDown drawn at y=60. A wider bmDown is cropped
     * on the right, and the gap stays transparent. Returns bmTop if creation throws, such as for a
     * non-positive height.
     */
    public static Bitmap Merge2Bitmap(Bitmap bmTop, Bitmap bmDown, int pSpace) {
        try {
            int top_width = bmTop.getWidth();
            int top_height = bmTop.getHeight();
            int down_height = bmDown.getHeight();

            Bitmap bmp = Bitmap.createBitmap(top_width, top_height + down_height + pSpace, Bitmap.Config.ARGB_8888);
            if (bmp == null)
                return bmTop;
            Canvas cv = new Canvas(bmp);
            cv.drawBitmap(bmTop, 0, 0, null);
            cv.drawBitmap(bmDown, 0, top_height + pSpace, null);
            return bmp;
        } catch (Exception e) {
            return bmTop;
        }
    }

    public static Bitmap getViewBitmap(View v) {
        // Clears focus and pressed state so their highlights do not appear in the capture.
        v.clearFocus();
        v.setPressed(false);


        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);
        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);
        // A non-zero previous background means the existing cache was filled with that color, so
        // it is discarded to force a rebuild with background 0.
        if (color != 0) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        // Restores the view's original caching flags before returning null.
        if (cacheBitmap == null) {
            v.setWillNotCacheDrawing(willNotCache);
            v.setDrawingCacheBackgroundColor(color);
            return null;
        }
        // A copy is returned because the cache is destroyed on the next line.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);
        return bitmap;
    }

    /**
     * Needs a non-null adapter. Each row is built fresh with no convertView, measured at exactly
     * the list width with unlimited height, laid out at the origin, and stacked under the running
     * bitmap. Returns null if there are no rows or no row yields a cache.
     */
    public static Bitmap shotListView(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int itemCount = adapter.getCount();
        Bitmap bitmap = null;

        for (int i = 0; i < itemCount; i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(
                    View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                            View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            listItem.layout(0, 0, listItem.getMeasuredWidth(), listItem.getMeasuredHeight());

            listItem.setDrawingCacheEnabled(true);
            listItem.buildDrawingCache();
            Bitmap drawingCache = listItem.getDrawingCache();
            if (drawingCache != null) {
                if (bitmap == null)
                    bitmap = drawingCache;
                else
                    bitmap = Merge2Bitmap(bitmap, drawingCache, 0);
                // The limit is 1024*1024*240 = 251,658,240 bytes; a 1080-wide ARGB_8888 result
                // (4,320 bytes per row) stops after about 58,254 pixel rows.
                if (bitmap.getByteCount() > (1024 * 1024 * 240))
                    break;
            }
        }

        return bitmap;
    }

    public static Bitmap shotScrollView(ScrollView scrollView) {
        int h = 0;

        // The children's white backgrounds persist after the capture; they give the alpha-less
        // RGB_565 bitmap a solid fill.
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
            scrollView.getChildAt(i).setBackgroundColor(
                    Color.parseColor("#ffffff"));
        }

        // RGB_565 uses 2 bytes per pixel, so 1080x5000 takes 10,800,000 bytes. A zero width or a
        // zero total child height makes createBitmap throw.
        Bitmap bitmap = Bitmap
                .createBitmap(scrollView.getWidth(), h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);

        return bitmap;
    }

}
