/*
 * Returns the absolute path of the directory e5e/<name> under external storage, creating any
 * missing directories first.
 */
package com.e5e.Utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {

    /**
     * 外部存储上存放这一类文件(如"video")的目录, 没有就创建
     */
    public static String getExtraPath(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "e5e" + File.separator + name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
