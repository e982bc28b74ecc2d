/*
 * Takes the extension after the last dot: "a.tar.gz" gives "gz", and null or dotless names give an
 * empty string.
 */
package net.oschina.app.util;

public class FileUtil {
    /**
     * The file name's extension without the dot; "" when it has none.
     */
    public static String getFileFormat(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }
}
