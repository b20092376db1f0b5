/*
 * File chooser filter used by EditProfileDialog's browse: it accepts folders for navigation and
 * files ending in .icm or .icc, ignoring case.
 */
package onyx.core.source.colormanagement;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class ICCFileFilter extends FileFilter {
	ICCFileFilter(EditProfileDialog dialog){
		super();
	}
	
	public boolean accept(File file) {
		if (file.isDirectory())
			return true;
		
		String s = file.getName().toLowerCase();
		
		if (s.endsWith(".icm") || s.endsWith(".icc"))
			return true;
		
		return false;
	}

	public String getDescription() {
		return EditProfileDialog.getString("icc_files");
	}
}
