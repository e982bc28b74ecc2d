/*
 * Keeps one shared instance that counts the saved day files. Initializ must run before Instance
 * returns anything but null. ToFileName both checks a date number and maps it to its file, making
 * the year folder on the way.
 */
package com.RaldaTo;

import com.RaldaTo.Common.MathFunc;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * The saved test data: a folder of year folders ("2026") holding one file a day, named by its date
 * number ("20261215").
 */
public class CStorageManager {
    private static CStorageManager instance = null;
    int StorageCount = 0;

    public static void Initializ(boolean Reload) {
        // Reload swaps in a new instance; either way the folder is rescanned.
        if (instance == null || Reload)
            instance = new CStorageManager();
        instance.LoadStorageDir();
    }

    public static CStorageManager Instance() {
        return instance;
    }

    public static File GetReportSaveDir() {
        return CAutoApp.GetBaseStorageDir("Report");
    }

    /**
     * Rescans the year folders and counts the day files.
     */
    public void LoadStorageDir() {
        int n = 0;
        File[] years = GetReportSaveDir().listFiles();
        if (years != null) {
            for (File year : years) {
                File[] days = year.isDirectory() ? year.listFiles() : null;
                if (days == null)
                    continue;
                for (File day : days) {
                    // Non-date names count for nothing: "notes.txt" parses to 0, and "20260230" is
                    // no calendar day under the strict parser.
                    if (day.isFile() && ToFileName(StrToLong(day.getName())) != null)
                        n++;
                }
            }
        }
        StorageCount = n;
    }

    public int GetStorageCount() {
        return StorageCount;
    }

    /**
     * The file of day DateNum (yyyyMMdd) in its year folder; null when the number is no date.
     */
    public static File ToFileName(long DateNum) {
        String name = String.valueOf(DateNum);
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
        fmt.setLenient(false);
        try {
            // parse ignores trailing text, so this length check is what rejects a nine-digit
            // number such as 202612150.
            if (name.length() != 8)
                return null;
            fmt.parse(name);
        } catch (ParseException e) {
            return null;
        }
        File YearDir = new File(GetReportSaveDir(), name.substring(0, 4));
        // Made here so that a caller can write the returned file straight away.
        YearDir.mkdirs();
        return new File(YearDir, name);
    }

    public static long StrToLong(String str) {
        return MathFunc.parseLong(str);
    }
}
