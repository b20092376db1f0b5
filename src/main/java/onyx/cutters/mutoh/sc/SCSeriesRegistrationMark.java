/*
 * Defines the registration-mark image that is ripped for alignment, sized 1440 by 1440 at
 * resolution 2880 by 2880, and the cut data that places one mark point at its centre.
 */
package onyx.cutters.mutoh.sc;

import java.awt.Dimension;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

public class SCSeriesRegistrationMark extends CutterRegistrationMark {
	protected SCSeriesRegistrationMark() {
		super("resources/mutoh_sc_2880.tiff", 
				new ImageDimension(new Resolution(2880, 2880), new Dimension(1440, 1440)),
				false);
	}

	public CutFile getCutData() {
		CutFile cutData = new CutFile();
		// Halving with a right shift puts the point at the centre: a 1440 by 1440 size gives (720,
		// 720).
		cutData.addRegistrationMark(new CutRegMark(getSize().width>>1, getSize().height>>1, "onyx"));
		return cutData;
	}
}
