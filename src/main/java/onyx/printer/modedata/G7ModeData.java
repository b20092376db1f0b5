/*
 * Mode data that counts as valid from its table file alone; the swatch is still required non-null
 * by the base constructor.
 */
package onyx.printer.modedata;

import onyx.printer.CMSType;
import onyx.printer.IMode;
import onyx.printer.SwatchFile;
import onyx.printer.TableFile;

public class G7ModeData extends BasicModeData {

	protected G7ModeData(CMSType type, String uri, TableFile table, SwatchFile swatch, IMode parent) {
		super(type, uri, table, swatch, parent);
	}
	
	/**
	 * Valid when the table file is valid.
	 */
	public boolean isValid() {
		TableFile table = getTable();
		// The swatch file plays no part in this check.
		if (table != null && table.isValid()) {
			return true;
		}
		return false;
	}
}
