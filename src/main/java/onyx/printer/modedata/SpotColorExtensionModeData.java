package onyx.printer.modedata;

import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.SwatchFile;
import onyx.printer.TableFile;

/**
 * Mode data for spot color extension tables (the named color table made from the mode's ICC
 * profile). This type requires that we only have a valid table file; no swatch is printed for it.
 */
public class SpotColorExtensionModeData extends BasicModeData {

	/**
	 * @param type
	 * @param uri
	 * @param parent
	 */
	protected SpotColorExtensionModeData(CMSType type, String uri, TableFile table, SwatchFile swatch, IMode parent) {
		super(type, uri, table, swatch, parent);
	}

	/**
	 * For a spot color extension table to be valid, the table file must be valid.
	 * 
	 * @see onyx.printer.modedata.BasicModeData#isValid()
	 */
	public boolean isValid() {
		TableFile table = getTable();
		if (table != null && table.isValid()) {
			return true;
		}
		return false;
	}

}
