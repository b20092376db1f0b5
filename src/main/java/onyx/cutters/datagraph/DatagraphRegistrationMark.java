/*
 * Supplies the artwork and cut position for one of four Datagraph registration marks, chosen by
 * corner. The constructor picks that corner's TIFF image, and getCutData places a single mark
 * inset from the same corner.
 */
package onyx.cutters.datagraph;

import java.awt.Dimension;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.UnitConvert;

public class DatagraphRegistrationMark extends CutterRegistrationMark{

	
	private DatagraphMarkCorner corner;
	
	public DatagraphRegistrationMark(DatagraphMarkCorner corner){
		// The image is 1440 by 1440 pixels at a resolution of 2880 on both axes.
		super(getMarkFilename(corner), new ImageDimension(new Resolution(2880.0,2880.0), new Dimension(1440,1440) ), false);
		this.corner = corner;
	}
	
	private static String getMarkFilename(DatagraphMarkCorner corner){
		String fname = "resources/datagraph_";
		switch(corner){
			case TOP_LEFT:
				fname += "TL.tiff";
				break;
			case TOP_RIGHT:
				fname += "TR.tiff";
				break;
			case BOTTOM_LEFT:
				fname += "BL.tiff";
				break;
			case BOTTOM_RIGHT:
				fname += "BR.tiff";
				break;
		}
		
		return fname;
	}
	
	public CutFile getCutData() {
		CutFile c = new CutFile();
		
		int x = 0, y = 0;
		// Positions lie inside a half-inch square, inset by the border from the chosen corner's
		// edges.
		int border = UnitConvert.inches2mm(0.031);
		int tx = UnitConvert.inches2mm(0.5);
		
		switch(corner){
			case TOP_LEFT:
				x = border;
				y = border;
				break;
			case TOP_RIGHT:
				x = tx-border;
				y = border;
				break;
			case BOTTOM_LEFT:
				x = border;
				// x equals border here, so this gives tx-border, the same y as the bottom-right
				// corner.
				y = tx-x;
				break;
			case BOTTOM_RIGHT:
				x = tx-border;
				y = tx-border;
				break;
		}
		
		c.addRegistrationMark(new CutRegMark(x, y, "Onyx"));
		return c;
	}

	public enum DatagraphMarkCorner{
		TOP_LEFT,
		TOP_RIGHT,
		BOTTOM_LEFT,
		BOTTOM_RIGHT
	}
}
