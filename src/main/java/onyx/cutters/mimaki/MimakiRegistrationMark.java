/*
 * Defines one Mimaki registration mark per corner, each pairing a TIFF image at 2880 by 2880
 * resolution with one registration point in its cut data. The corner picks both the file name and
 * the point's coordinates.
 */
package onyx.cutters.mimaki;

import java.awt.Dimension;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

public class MimakiRegistrationMark extends CutterRegistrationMark {
	public static enum MimakiMarkCorner {
			TOP_LEFT,
			TOP_RIGHT,
			BOTTOM_LEFT,
			BOTTOM_RIGHT
	}
	
	private MimakiMarkCorner corner;

	public MimakiRegistrationMark(MimakiMarkCorner corner) {
		// Example: TOP_RIGHT loads resources/mimaki_TR.tiff.
		super(MimakiRegistrationMark.getMarkFilename(corner),
			 new ImageDimension(new Resolution(2880.0,2880.0), new Dimension(1474,1474)), false);
		this.corner = corner;
	}
	
	private static String getMarkFilename(MimakiMarkCorner corner) {
		String filename = "resources/mimaki_";
		switch (corner) {
		case TOP_LEFT:
			filename += "TL.tiff";
			break;
		case TOP_RIGHT:
			filename += "TR.tiff";
			break;
		case BOTTOM_LEFT:
			filename += "BL.tiff";
			break;
		case BOTTOM_RIGHT:
			filename += "BR.tiff";
			break;
		}
		return filename;
	}
	public CutFile getCutData() {
		CutFile cutData = new CutFile();
		// Example: BOTTOM_LEFT gives (16, 1284) and BOTTOM_RIGHT gives (1284, 1284).
		int x=0, y=0;
		switch (corner) {
		case TOP_LEFT:
			x = y = 16;
			break;
		case TOP_RIGHT:
			x = 1284;
			y = 16;
			break;
		case BOTTOM_LEFT:
			x = 16;
			y = 1284;
			break;
		case BOTTOM_RIGHT:
			x = y = 1284;
			break;
		}
		cutData.addRegistrationMark(new CutRegMark(x, y, "Onyx"));
		return cutData;
	}
}
