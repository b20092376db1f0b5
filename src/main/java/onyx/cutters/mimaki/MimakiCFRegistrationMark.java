/*
 * Describes one of the four corner registration marks. Each mark's image comes from a
 * corner-specific TIFF resource, declared as 1474 by 1474 at 2880 by 2880 resolution. Its cut data
 * is a new CutFile holding one registration mark whose position depends on the corner.
 */
package onyx.cutters.mimaki;

import java.awt.Dimension;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

public class MimakiCFRegistrationMark extends CutterRegistrationMark {
	public enum MimakiMarkCorner { TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT }
	private MimakiMarkCorner corner;

	public MimakiCFRegistrationMark(MimakiMarkCorner corner) {
		super(getMarkFilename(corner), new ImageDimension(new Resolution(2880, 2880), new Dimension(1474, 1474)), false);
		this.corner = corner;
	}
	
	/**
	 * Builds the resource name from the corner; for example, TOP_RIGHT gives
	 * "resources/mimaki_TR.tiff".
	 */
	private static String getMarkFilename(MimakiMarkCorner corner) {
		String filename = "resources/mimaki_";
		switch (corner) {
		case TOP_LEFT:
			filename += "TL.tiff"; break;
		case TOP_RIGHT:
			filename += "TR.tiff"; break;
		case BOTTOM_LEFT:
			filename += "BL.tiff"; break;
		case BOTTOM_RIGHT:
			filename += "BR.tiff"; break;
		}
		
		return filename;
	}
	
	public CutFile getCutData() {
		CutFile file = new CutFile();

		int x = 0, y = 0;
		
		// Each axis is 16 on the left or top and 1284 on the right or bottom; for example,
		// BOTTOM_LEFT gives (16,1284).
		switch (corner) {
		case TOP_LEFT:
			x = 16;
			y = 16;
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
			x = 1284;
			y = 1284;
			break;
		}
		
		file.addRegistrationMark(new CutRegMark(x, y, "Onyx"));
		
		return file;
	}
}
