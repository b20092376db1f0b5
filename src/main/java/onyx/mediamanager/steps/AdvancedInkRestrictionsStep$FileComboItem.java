package onyx.mediamanager.steps;

import java.io.File;
import java.io.IOException;

/**
 * Combo entry holding the canonical file, or the absolute file if that cannot be resolved. It
 * shows only the file name.
 */
class AdvancedInkRestrictionsStep$FileComboItem {
    File file;

    public AdvancedInkRestrictionsStep$FileComboItem(File file) {
	try {
	    this.file = file.getCanonicalFile();
	} catch (IOException ignore) {
	    this.file = file.getAbsoluteFile();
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
