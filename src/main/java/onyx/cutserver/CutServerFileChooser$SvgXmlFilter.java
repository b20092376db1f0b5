package onyx.cutserver;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class CutServerFileChooser$SvgXmlFilter extends FileFilter {
	final CutServerFileChooser chooser;

	CutServerFileChooser$SvgXmlFilter(CutServerFileChooser chooser) {
		this.chooser = chooser;
	}

	/**
	 * Directories always pass so the user can navigate into them. The suffix match is
	 * case-sensitive, so "A.SVG" is hidden.
	 */
	public boolean accept(File f) {
    	if (f.isDirectory()) {
    		return true;
    	}
    	
    	// Allow xml and svg files
    	if (f.getAbsolutePath().endsWith(".xml")) {
			return true;
		}
    	if (f.getAbsolutePath().endsWith(".svg")) {
			return true;
		}
    	return false;
    }
    
    public String getDescription() {
        // Fixed text that does not go through the localized resources.
        return "SVG (*.svg), XML (*xml)";
    }
}
