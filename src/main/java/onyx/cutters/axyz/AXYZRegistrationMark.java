package onyx.cutters.axyz;

import java.awt.Dimension;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

/**
 * This is used to define the registration mark of the AXYZCutter.
 */

public class AXYZRegistrationMark extends CutterRegistrationMark{
	
	/** Constructor for this class */
	public AXYZRegistrationMark() {
		// Image at 2880 by 2880 resolution, 1134 by 1134 in size.
		super("resources/generic_mark.tiff",
			  new ImageDimension(new Resolution(2880, 2880), new Dimension(1134, 1134)), false);		
	}
	
	public CutFile getCutData() {
		CutFile cutFile = new CutFile();
		// One registration mark at 500, 500.
		cutFile.addRegistrationMark(new CutRegMark(500, 500, "onyx"));
		return cutFile;
	}
}
