/*
 * Deletes a file, or a folder tree depth-first.
 */
package com.cydelor.common.utils;

import java.io.File;

public class FileUtils {

    /**
     * Deletes a file, or a folder with everything in it. Returns false when something could not
     * be deleted or the path did not exist.
     */
    public static boolean deleteRecursively(String path) {
        return deleteRecursively(new File(path));
    }

    private static boolean deleteRecursively(File file) {
        // listFiles gives null for a plain file or an unreadable folder, so such a path goes
        // straight to delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // A child's result is ignored, but a child left behind makes its folder's delete
                // fail, so false still reaches the caller.
                deleteRecursively(child);
            }
        }
        return file.delete();
    }
}
