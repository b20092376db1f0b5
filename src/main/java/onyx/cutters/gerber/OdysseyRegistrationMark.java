/*
 * Describes the registration mark as a TIFF resource of size 720 by 720 at a resolution of 2880 on
 * each axis, and builds cut data holding a single mark at the image centre.
 */
package onyx.cutters.gerber;

import java.awt.Dimension;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

public class OdysseyRegistrationMark extends CutterRegistrationMark {

	public OdysseyRegistrationMark () {
		super("resources/odyssey.tiff", new ImageDimension(new Resolution(2880.0,2880.0), new Dimension(720,720)), false);
	}

	public CutFile getCutData(){
		CutFile theCutData = new CutFile();
		Dimension imageSize = this.getSize();
		// our image is square, actually, so height,width dont matter
		theCutData.addRegistrationMark(new CutRegMark((int)(imageSize.width/2.0),(int)(imageSize.height/2.0),"Onyx"));
		return theCutData;
	}

}
