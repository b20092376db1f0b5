/*
 * Combo entry for one file: it stores the canonical file, falls back to the absolute file if that
 * fails, and displays only the file's name.
 */
package onyx.mediamanager.steps;

import java.io.File;
import java.io.IOException;

class FileComboItem implements FileComboEntry {
    File file;
    public FileComboItem(File f) {
        try {
            file = f.getCanonicalFile();
        } catch (IOException e) {
            file = f.getAbsoluteFile();
        }
    }

    @Override
    public String toString() {
        return file.getName();
    }

    public File getFile() {
        return file;
    }
}
