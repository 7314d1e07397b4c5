// Stand-in for the Chromium engine library, which no registry serves here.
package com.teamdev.jxbrowser.chromium.internal;

import java.io.File;

public class FileUtil {
    public static void deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDir(file);
            }
        }
        dir.delete();
    }

    public static void restorePermissionsForFile(File file) {
        file.setExecutable(true);
    }
}
