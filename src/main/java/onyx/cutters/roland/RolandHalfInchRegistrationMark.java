/*
 * Describes a square registration-mark image, 1440 by 1440 at a resolution of 2880 in each
 * direction, and supplies cut data holding one mark.
 */
package onyx.cutters.roland;

import java.awt.Dimension;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

public class RolandHalfInchRegistrationMark extends CutterRegistrationMark
{
	public RolandHalfInchRegistrationMark()
	{
		super("resources/roland_half_inch.tiff",
				new ImageDimension(new Resolution(2880, 2880), new Dimension(1440, 1440)), false);
	}
	
	@Override
	public CutFile getCutData()
	{
		// >>1 halves each side, so a 1440-wide size puts the mark at 720.
		CutFile data = new CutFile();
		// This CutFile holds a single registration mark at the centre of the image.
		data.addRegistrationMark(new CutRegMark(getSize().width>>1, getSize().height>>1,"onyx"));
		return data;
	}

}
