/*
 * Copies a directory tree from the APK assets into the app's private files directory. Each copy
 * can first delete any existing target tree. An asset entry that lists children is treated as a
 * directory and copied recursively; any other entry is streamed to a file of the same name.
 * copyAssetDirectoryToFilesDir returns the absolute target path, or null when an IOException
 * interrupts the copy.
 */
package com.IxneRel.Common;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopyUtil {
    /**
     * 递归删除文件和文件夹
     * @param file 要删除的根目录
     */
    public static boolean deleteDirectory(File file) {
        // 如果是文件夹，递归删除其中的文件
        if (file!=null && file.isDirectory()) {
            String[] children = file.list();
            // list() returns null on an I/O error; the final delete then fails for a non-empty
            // directory.
            if( children!=null) {
                for (String child : children) {
                    boolean success = deleteDirectory(new File(file, child));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        // 删除文件或空文件夹
        return file!=null && file.delete();
    }
    
    /**
     * Example: pPath "web" with the asset web/js/a.js produces filesDir/web/js/a.js and returns
     * the absolute path of filesDir/web. The asset path doubles as the relative target path, so
     * the tree is mirrored.
     */
    public static String copyAssetDirectoryToFilesDir( Context pContext, String pPath, boolean pCoverIfExist){
        File temp=new File( pContext.getFilesDir(), pPath);
        if ( temp.exists() && pCoverIfExist ) {//删除文件夹
            try {
                deleteDirectory(temp);
            }catch (RuntimeException ex ){
                Log.e( "IxneRel", "删除失败："+temp.getAbsolutePath());
            }
            // A fresh File is checked, and a leftover directory is only logged; copying continues
            // into it.
            temp=new File( pContext.getFilesDir(), pPath);
            if ( temp.exists() ) {
                Log.e( "IxneRel", "删除失败2："+temp.getAbsolutePath());
            }
        }

        // mkdirs also creates missing parents, so nested paths like "a/b" work on the first call.
        temp.mkdirs();

        try{
            AssetManager assetManager = pContext.getAssets();
            String[] aryFiles = assetManager.list(pPath);
            if (aryFiles != null && aryFiles.length != 0) {
                for (String entry : aryFiles) {
                    String AssetPath = pPath + File.separator + entry;

                    String[] Children = assetManager.list(AssetPath);
                    // An asset directory is only recognisable by listing children, so an entry
                    // with none is opened as a file.
                    if (Children != null && Children.length > 0) {
                        copyAssetDirectoryToFilesDir(pContext, AssetPath, pCoverIfExist);
                    }else {
                        copyAssetFileToFilesDir(pContext, AssetPath, entry, temp, pCoverIfExist);
                    }
                }
            }
        } catch (IOException ex){
            ex.printStackTrace();
            return null;
        }
        return temp.getAbsolutePath();
    }

    /**
     * An existing target is left untouched unless pCoverIfExist, in which case it is deleted and
     * rewritten.
     */
    private static void copyAssetFileToFilesDir(Context pContext, String pAssetFilePath, String pSaveName, File pFilePath, boolean pCoverIfExist) throws IOException{
        File tmpFileName=new File( pFilePath, pSaveName);
        if ( tmpFileName.exists() ) {
            if (pCoverIfExist)
                tmpFileName.delete();
            else
                return;
        }
        InputStream is = null;
        OutputStream os = null;

        try {
            is = pContext.getAssets().open(pAssetFilePath);
            os = new FileOutputStream(tmpFileName);

            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop; each chunk of up to 1024
            // bytes is written exactly as long as read.
            while ((length=is.read(buffer))>0) {
                os.write(buffer, 0, length);
            }
            os.flush();
        } finally {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }
    }
}
