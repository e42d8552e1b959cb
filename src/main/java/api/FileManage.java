/*
 * Recursive delete and create-if-absent directory helpers over java.io.File.
 */
package api;

import android.content.Context;

import java.io.File;

public class FileManage {

    // 删除文件，或删除文件夹及其中所有内容
    public static boolean deleteDir(File dir) {
        // listFiles gives null for a plain file, which ends the recursion; child results are
        // ignored, so only the top delete decides the return.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return dir.delete();
    }

    // 创建文件夹
    public static boolean MkDir(Context context, String path) {
        File file = new File(path);
        return file.exists() || file.mkdirs();
    }
}
