package onyx.cutserver.hotfolder;

import java.io.File;
import java.io.FileFilter;

/**
 * Lets the hot folders take cut files (XML) and walk into sub folders; the "archive" folder of
 * cut-away files is left out.
 */
public class CutFileFilter implements FileFilter {

    public boolean accept(File file) {
        if (file.isDirectory()) {
            return !file.getName().equalsIgnoreCase("archive");
        }
        return file.getName().toLowerCase().endsWith(".xml");
    }
}
