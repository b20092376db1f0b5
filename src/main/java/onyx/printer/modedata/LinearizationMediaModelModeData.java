package onyx.printer.modedata;

import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.SwatchFile;
import onyx.printer.TableFile;

public class LinearizationMediaModelModeData extends BasicModeData {

	/**
	 * @param type
	 * @param uri
	 * @param parent
	 */
	protected LinearizationMediaModelModeData(CMSType type, String uri,
			TableFile swatch, SwatchFile table, IMode parent) {
		// The parameter names are swapped relative to their types; positional order keeps each
		// file in its correct slot.
		super(type, uri, swatch, table, parent);
	}
	
	/**
	 * For a media model to be valid, the table file must be valid.
	 * 
	 * @see onyx.printer.modedata.BasicModeData#isValid()
	 */
	public boolean isValid() {
		TableFile table = getTable();
		// A media model needs only a valid table; the swatch is not checked.
		if (table != null && table.isValid()) {
			return true;
		}
		return false;
	}

}
