/*
 * Recursively walks a file tree and collects path strings. getPathListings checks the start path
 * and listContents fills the shared list, adding every file and, when requested, each directory
 * before its children.
 */
package onyx.web.media.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class PathList {

    /*
     * method which walks a path and handles all the children.
     * the recursive helper listContents handles deep structure
     */
    public static Collection<String> getPathListings(String basePath,
            boolean isDir) {
        File path;
        Collection<String> listing = new ArrayList<String>();
        if (basePath == null) {
            return listing;
        }
        path = new File(basePath);
        // A null base gives an empty list, but a missing path gives null.
        if (!path.exists()) {
            return null;
        }
        listContents(path, isDir, listing);
        return listing;
    }

    private static void listContents(File root, boolean wantDir,
            Collection<String> listing) {
        if (root.isDirectory()) {
            if (wantDir) {
                listing.add(root.getPath());
            }
            File[] children = root.listFiles();
            // listFiles returns null for unreadable directories, so those are skipped.
            for (File f : children == null ? new File[0] : children) {
                listContents(f, wantDir, listing);
            }
        } else {
            // A plain-file start path is listed by itself.
            listing.add(root.getPath());
        }
    }
}
