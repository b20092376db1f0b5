package onyx.printer.modedata;

import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.SwatchFile;
import onyx.printer.TableFile;

/**
 * Mode data for Linearizations.
 *	This type requires that we only have a valid table file. 
 * 
 */
public class LinearizationModeData extends BasicModeData {

	/**
	 * @param type
	 * @param uri
	 * @param parent
	 */
	protected LinearizationModeData(CMSType type, String uri, TableFile table, SwatchFile swatch, IMode parent) {
		// The swatch must still be non-null, because the base constructor rejects nulls.
		super(type, uri, table, swatch, parent);
	}

	/**
	 * For a linearization to be valid, the table file must be valid.
	 * 
	 * @see onyx.printer.modedata.BasicModeData#isValid()
	 */
	public boolean isValid() {
		TableFile table = getTable();
		// Only the table is required for validity; the swatch is unused.
		if (table != null && table.isValid()) {
			return true;
		}
		return false;
	}

}
