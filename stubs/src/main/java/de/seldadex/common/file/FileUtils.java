// Stand-in for de.seldadex.common.file.FileUtils of the maker's common library (not published):
// file helpers; here only the recursive delete of a folder that the callers use.
package de.seldadex.common.file;

import java.io.File;

/**
 * File helpers.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Deletes the folder with everything in it.
     *
     * @return true if the folder is gone afterwards (also when it did not exist)
     */
    public static boolean deleteDirectory(File directory) {
        if (directory == null) {
            return false;
        }
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        return directory.delete() || !directory.exists();
    }
}
