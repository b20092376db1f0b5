/*
 * Describes a rectangular registration-mark image, 1587 by 567 at a resolution of 2880 in each
 * direction, whose cut data is an empty CutFile.
 */
package onyx.cutters.roland;

import java.awt.Dimension;

import onyx.core.cutfile.CutFile;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

public class RolandRectRegistrationMark extends CutterRegistrationMark
{
	public RolandRectRegistrationMark()
	{
		super("resources/roland_rect.tiff",
				new ImageDimension(new Resolution(2880, 2880), new Dimension(1587, 567)), false);
	}

	/**
	 * Returns a fresh CutFile with nothing added to it.
	 */
	public CutFile getCutData()
	{
		return new CutFile();
	}
}
