/*
 * Provides four numbered registration-mark images from resource files, each 360 by 360 pixels at a
 * resolution of 1440 on both axes (360 / 1440 = 0.25 per side). getCutData returns an empty
 * CutFile, so these marks add nothing to the cut.
 */
package onyx.cutters.gerber;

import java.awt.Dimension;

import onyx.core.cutfile.CutFile;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

public class NumberedRegistrationMark extends CutterRegistrationMark {

	public enum NUMBER {ONE, TWO, THREE, FOUR}
	

	private NumberedRegistrationMark(String ripPath) {
		super(ripPath, 
				new ImageDimension(new Resolution(1440.0, 1440.0), new Dimension(360, 360)), 
				false);
	}
	
	public CutFile getCutData() {
		return new CutFile();
	}
	
	/**
	 * Any value other than the four cases falls back to image 1; a null argument makes the switch
	 * throw NullPointerException.
	 */
	public static NumberedRegistrationMark createRegMark(NUMBER number) {
		
		switch (number) {
		case ONE:
			return new NumberedRegistrationMark("resources/1.tiff");
		case TWO:
			return new NumberedRegistrationMark("resources/2.tiff");
		case THREE:
			return new NumberedRegistrationMark("resources/3.tiff");
		case FOUR:
			return new NumberedRegistrationMark("resources/4.tiff");
		default:
			return new NumberedRegistrationMark("resources/1.tiff");
		}
	}
	
}
