package onyx.cutters.languages.gspgl.commands;

import java.awt.Point;

import onyx.cutters.languages.gspgl.GSPGLUtils;
import onyx.cutters.languages.gspgl.ProtocolCommand;

/**
 * This class is responsible for parsing the position information from
 * a GSP ACKCMD.
 * 
 */
public class PositionResponse {

	/**
	 * The X position data as defined by the Gerber protocol manual.
	 */
	private byte[] xPositionData;
	
	/**
	 * The Y position data as defined by the Gerber protocol manual.
	 */
	private byte[] yPositionData;
	
	/**
	 * Parses the data from the ProtocolCommand sent from the GSP Device.
	 * 
	 * @param protocolCommand	The ProtocolCommand that was received from the GSP Device
	 * 
	 * @throws InvalidProtocolCommandException	Thrown when the ProtocolCommand contains invalid information
	 */
	public PositionResponse(ProtocolCommand protocolCommand) throws InvalidProtocolCommandException {
		if(!protocolCommand.linkControlByte.isACKCMD()) {
			// Clearly this must be a ACKCMD
			throw new InvalidProtocolCommandException();
		}
		
		if(!protocolCommand.isPositionResponse()) {
			throw new InvalidProtocolCommandException();
		}
		
		byte[] data = protocolCommand.data;
		
		// Eight bytes are required: the first four are copied to xPositionData and the next four
		// to yPositionData.
		if(data.length < 8) {
			throw new InvalidProtocolCommandException();
		}
		else {
			xPositionData = new byte[4];
			yPositionData = new byte[4];
			
			System.arraycopy(data, 0, xPositionData, 0, 4);
			System.arraycopy(data, 4, yPositionData, 0, 4);
		}
	}
	
	/**
	 * Returns the position point as denoted by the GSP Device.
	 * 
	 * @return	The position point as denoted by the GSP Device
	 */
	public Point getPosition() {
		// NOTE: GSP returns x,y condensed in the data.
		// The first 4 bytes correspond to y, the last 4 bytes correspond to x
		
		int x = GSPGLUtils.shiftByte(xPositionData[0], 3) | GSPGLUtils.shiftByte(xPositionData[1], 2) |
		GSPGLUtils.shiftByte(xPositionData[2], 1) | GSPGLUtils.shiftByte(xPositionData[3], 0);
		
		// This uses the same most-significant-first combination as x, with byte 0 shifted by three
		// places.
		int y = GSPGLUtils.shiftByte(yPositionData[0], 3) | GSPGLUtils.shiftByte(yPositionData[1], 2) |
				GSPGLUtils.shiftByte(yPositionData[2], 1) | GSPGLUtils.shiftByte(yPositionData[3], 0);
		
		// The values are swapped here: the value built from the first four bytes becomes the
		// Point's y, and the value from the last four bytes becomes its x.
		return new Point(GSPGLUtils.convertFromUnits(y), GSPGLUtils.convertFromUnits(x));
	}
}
