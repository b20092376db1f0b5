/*
 * Describes the generic cutter's registration mark: a TIFF image resource at 2880 by 2880
 * resolution that is 1134 by 1134 pixels in size, plus the cut data holding a single registration
 * mark at (500, 500).
 */
package onyx.cutters.generic;

import java.awt.Dimension;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

//-------------------------------------------------------------------

public class GenericRegistrationMark extends CutterRegistrationMark
{

//-------------------------------------------------------------------

	public GenericRegistrationMark()
	{
		super("resources/generic_mark.tiff", new ImageDimension(new Resolution(2880D, 2880D), new Dimension(1134, 1134)), false);
	}

//-------------------------------------------------------------------

	public CutFile getCutData()
	{
		// Builds a new CutFile on each call, so callers can change the result without affecting
		// later calls.
		CutFile mark = new CutFile();

		mark.addRegistrationMark(new CutRegMark(500, 500, "onyx"));

		return mark;
	}

} //end GenericRegistrationMark
