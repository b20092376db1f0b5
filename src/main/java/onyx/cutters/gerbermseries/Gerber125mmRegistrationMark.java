/*
 * Supplies a registration mark image read from a bundled TIFF at 2880 dpi and 1417 pixels square,
 * about 12.5 mm (1417 / 2880 in × 25.4), plus cut data holding one mark at 625, 625.
 */
package onyx.cutters.gerbermseries;

import java.awt.Dimension;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

public class Gerber125mmRegistrationMark extends CutterRegistrationMark {

	public Gerber125mmRegistrationMark() {
		super("resources/gerberM_12_5mm.tiff", new ImageDimension(new Resolution(2880.0, 2880.0), new Dimension(1417, 1417)), false);
	}
	
	public CutFile getCutData() {
		CutFile f = new CutFile();
		CutRegMark m = new CutRegMark(625, 625, "onyx");
		f.addRegistrationMark(m);
		return f;
	}

}
