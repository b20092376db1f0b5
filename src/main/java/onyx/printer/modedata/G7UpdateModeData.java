/*
 * Mode data that counts as valid from its table file alone, even though the base constructor still
 * insists on a non-null swatch.
 */
package onyx.printer.modedata;

import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.SwatchFile;
import onyx.printer.TableFile;

public class G7UpdateModeData extends BasicModeData {

	protected G7UpdateModeData(CMSType type, String uri, TableFile table,
			SwatchFile swatch, IMode parent) {
		super(type, uri, table, swatch, parent);
	}
	
	/**
	 * Valid when the table file is valid.
	 */
	public boolean isValid() {
		TableFile table = getTable();
		// The swatch is ignored here, unlike the base check.
		if (table != null && table.isValid()) {
			return true;
		}
		return false;
	}

}
