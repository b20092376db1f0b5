/*
 * Describes a cutter registration mark drawn from a fixed image resource, 340 by 340 at resolution
 * 2880 per axis, whose cut data is a newly constructed CutFile.
 */
package onyx.cutters.summa;

import java.awt.Dimension;

import onyx.core.cutfile.CutFile;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

public class NumberedRegistrationMark extends CutterRegistrationMark {

	public NumberedRegistrationMark() {
		super("resources/1.tiff", new ImageDimension(new Resolution(2880.0, 2880.0), new Dimension(340, 340)),
				false);
	}

	@Override
	public CutFile getCutData() {
		// A new instance is built on each call, so no two callers share one CutFile object.
		return new CutFile();
	}
}
