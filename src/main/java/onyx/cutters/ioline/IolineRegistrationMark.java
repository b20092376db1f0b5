/*
 * Describes the Ioline registration mark: its image resource, that image's resolution and pixel
 * size, and cut data holding a single mark at (500, 500).
 */
package onyx.cutters.ioline;

import java.awt.Dimension;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

public class IolineRegistrationMark extends CutterRegistrationMark {

	public IolineRegistrationMark() {
		super("resources/ioline.tiff", new ImageDimension(
				new Resolution(2880.000, 2880.000), new Dimension(1134, 1134)),
				false);
	}

	@SuppressWarnings("unchecked")
	@Override
	public CutFile getCutData() {
		CutFile cutFile = new CutFile();
		CutRegMark topLeft = new CutRegMark(500, 500, "Onyx");

		cutFile.addRegistrationMark(topLeft);
		return cutFile;
	}

}
