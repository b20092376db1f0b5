package onyx.printer.modedata;

import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.SwatchFile;
import onyx.printer.TableFile;

/**
 * CCBASELINE is distinguished from CCSWATCH in the case we need to
 * tweak how this is used.  
 *
 */
public class BaselineModeData extends BasicModeData {

	/**
	 * @param type
	 * @param tableFile
	 * @param swatchFile
	 */
	protected BaselineModeData(CMSType type, String uri, TableFile tableFile,
			SwatchFile swatchFile, IMode parent) {
		super(type, uri, tableFile, swatchFile, parent);
	}
	
	/**
	 * Override isValid to enforce Baseline data which consists of only 
	 * a valid swatch file.
	 * @see onyx.printer.modedata.BasicModeData#isValid()
	 */
	public boolean isValid() {
		// The constructor already refused a null swatch, but remove() can set it to null later, so
		// the null check still matters.
		SwatchFile swatchFile = getSwatch();
		// The table file is not consulted, so a Baseline entry with an invalid table still counts
		// as valid.
		if (swatchFile != null && swatchFile.isValid()) {
			return true;
		}
		return false;
	}

}
