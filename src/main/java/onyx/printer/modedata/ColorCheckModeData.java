package onyx.printer.modedata;

import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.SwatchFile;
import onyx.printer.TableFile;

/**
 * This is for ColorCheck ModeData.
 *
 */
public class ColorCheckModeData extends BasicModeData {


	/**
	 * @param type
	 * @param uri
	 * @param table
	 * @param swatch
	 * @param parent
	 */
	protected ColorCheckModeData(CMSType type, String uri, TableFile table,
			SwatchFile swatch, IMode parent) {
		super(type, uri, table, swatch, parent);
	}

	/**
	 * @see onyx.printer.modedata.BasicModeData#isValid()
	 */
	public boolean isValid() {
		TableFile table = getTable();
		// The swatch plays no part in validity for ColorCheck data.
		if (table != null && table.isValid()) {
			return true;
		}
		return false;
	}

}
