package onyx.printer.modedata;

import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.SwatchFile;
import onyx.printer.TableFile;

public class BlackGenerationModeData extends BasicModeData {

	/**
	 * @param type
	 * @param uri
	 * @param parent
	 */
	protected BlackGenerationModeData(CMSType type, String uri, TableFile swatch,
			SwatchFile table, IMode parent) {
		// The parameter names are swapped relative to their types, but they are passed in
		// positional order, so the table still reaches the table slot.
		super(type, uri, swatch, table, parent);
	}
	
	/**
	 * The only info needed for this type is a valid table file.  
	 * No swatches are used for this type.
	 * @see onyx.printer.modedata.BasicModeData#isValid()
	 */
	public boolean isValid() {
		TableFile table = getTable();
		// Only the table file matters here, so a missing or invalid swatch does not make this
		// invalid.
		if (table != null && table.isValid()) {
			return true;
		}
		return false;
	}

}
