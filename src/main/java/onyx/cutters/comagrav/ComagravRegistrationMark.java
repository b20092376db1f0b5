/*
 * Registration mark using a shared mark image at a fixed size and resolution; its cut data is a
 * cut file holding a single mark at (500, 500).
 */
package onyx.cutters.comagrav;

import java.awt.Dimension;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

public class ComagravRegistrationMark extends CutterRegistrationMark {

	public ComagravRegistrationMark() {
		super("resources/generic_mark.tiff",
					new ImageDimension(new Resolution(2880.0, 2880.0), new Dimension(1134, 1134)),
					false);
	}

	@Override
	public CutFile getCutData() {
		CutFile result = new CutFile();
		result.addRegistrationMark(new CutRegMark(500, 500, "onyx"));
		return result;
	}
}
