package onyx.cutters.languages.gspgl.commands;

import onyx.cutters.languages.gspgl.GSPGLUtils;
import onyx.cutters.languages.gspgl.ProtocolCommand;

/**
 * This class will parse the byte information received from a GSP Device
 * and place it into usable data format.
 * 
 */
public class ConfigurationResponse {
	
	/**
	 * The machine type byte as defined by the Gerber protocol manual.
	 */
	private byte machTypeByte;
	
	/**
	 * The material length byte array as defined by the Gerber protocol manual.
	 */
	private byte[] materialLength;
	
	/**
	 * The cut area width byte array as defined by the Gerber protocol manual.
	 */
	private byte[] cutAreaWidth;
	
	/**
	 * The configuration byte as defined by the Gerber protocol manual.
	 */
	private byte configData1;
	
	/**
	 * Parses the bytes from the ACKCMD and places them into a usable format.
	 * 
	 * @param protocolCommand	The ProtocolCommand that was received from the GSP Device
	 * 
	 * @throws InvalidProtocolCommandException	Thrown when the ProtocolCommand contains invalid information
	 */
	public ConfigurationResponse(ProtocolCommand protocolCommand) throws InvalidProtocolCommandException {
		// The link control check runs first, so a command that is not an ACKCMD is rejected before
		// its message type or data is examined.
		if(!protocolCommand.linkControlByte.isACKCMD()) {
			// Clearly this must be a ACKCMD
			throw new InvalidProtocolCommandException();
		}
		
		if(!protocolCommand.isConfigurationResponse()) {
			throw new InvalidProtocolCommandException();
		}
		
		byte[] data = protocolCommand.data;
		
		// Eleven bytes are required even though only bytes 0 through 9 are read below, so a ten
		// byte payload is rejected.
		if(data.length < 11) {
			throw new InvalidProtocolCommandException();
		}
		else {
			// Layout: byte 0 machine type, bytes 1-4 material length, bytes 5-8 cut area width,
			// byte 9 configuration bits.
			machTypeByte = data[0];
			
			materialLength = new byte[4];
			// The four bytes are copied so the getters do not depend on the command's data array
			// after construction.
			System.arraycopy(data, 1, materialLength, 0, 4);
			
			cutAreaWidth = new byte[4];
			System.arraycopy(data, 5, cutAreaWidth, 0, 4);
			
			configData1 = data[9];
		}
	}
	
	/**
	 * Returns a more human readable rendition of the device type.
	 * 
	 * @return A human readable rendition of the device type
	 */
	public String getDeviceType() {
		// An unknown machine type byte falls through every case and returns this empty string
		// rather than throwing.
		String machineType = "";
		
		switch(machTypeByte) {
			case (byte)0x10:
				machineType = "GS15";
				break;
			case (byte)0x11:
				machineType = "GS18";
				break;
			case (byte)0x12:
				machineType = "GSX";
				break;
			case (byte)0x13:
				machineType = "GS15 PLUS";
				break;
			case (byte)0x14:
				machineType = "GSX PLUS";
				break;
			case (byte)0x20:
				machineType = "LC7 SYSTEM";
				break;
			case (byte)0x30:
				machineType = "HS15R";
				break;
			case (byte)0x31:
				machineType = "HS750R";
				break;
			case (byte)0x32:
				machineType = "HS18R";
				break;
			case (byte)0x33:
				machineType = "HS15 PLUS";
				break;
			case (byte)0x34:
				machineType = "HS750 PLUS";
				break;
			case (byte)0x40:
				machineType = "GS750";
				break;
			case (byte)0x41:
				machineType = "GS750 PLUS";
				break;
			case (byte)0x50:
				machineType = "SYSTEM 48";
				break;
			case (byte)0x51:
				machineType = "SYSTEM 48+";
				break;
			case (byte)0x52:
				machineType = "SPRINT 48";
				break;
			case (byte)0x53:
				machineType = "SPRINT 48+";
				break;
			case (byte)0x54:
				machineType = "GERBER ROUTER III";
				break;
			case (byte)0x55:
				machineType = "ENGRAVER";
				break;
			case (byte)0x60:
				machineType = "ADVANTAGE ROUTER 48x27";
				break;
			case (byte)0x61:
				machineType = "ADVANTAGE ROUTER 400";
				break;
			case (byte)0x62:
				machineType = "N/A";
				break;
			case (byte)0x63:
				machineType = "N/A";
				break;
			case (byte)0x64:
				machineType = "ADVANTAGE ROUTER 600";
				break;
			case (byte)0x65:
				machineType = "RC ENGRAVER";
				break;
			case (byte)0x66:
				machineType = "DIMENSION 200";
				break;
			case (byte)0x67:
				machineType = "SABRE 404";
				break;
			case (byte)0x68:
				machineType = "SABRE 408";
				break;
			// Case order does not matter here; 0x71 and 0x70 are matched by value, not by
			// position.
			case (byte)0x71:
				machineType = "ENVISION - 30 INCH";
				break;
			case (byte)0x70:
				machineType = "ENVISION - 15 INCH";
				break;
			case (byte)0x81:
				machineType = "ODYSSEY - 48 INCH";
				break;
			case (byte)0x80:
				machineType = "RESERVED";
				break;
			case (byte)0x82:
				machineType = "RESERVED";
				break;
		}
		
		return machineType;
	}
	
	/**
	 * Returns the material length as bytes converted into integer
	 * form.
	 * 
	 * @return	The integer value of the material length
	 */
	public int getMaterialLength() {
		// The four bytes are combined most significant first, byte 0 shifted by three places, then
		// passed through convertFromUnits.
		return GSPGLUtils.convertFromUnits(GSPGLUtils.shiftByte(materialLength[0], 3) | GSPGLUtils.shiftByte(materialLength[1], 2) |
						GSPGLUtils.shiftByte(materialLength[2], 1) | GSPGLUtils.shiftByte(materialLength[3], 0));
	}
	
	/**
	 * Returns the cut area width as bytes converted into integer form.
	 * 
	 * @return The integer value of the cut area.
	 */
	public int getCutAreaWidth() {
		// This uses the same most-significant-first combination as the material length before the
		// unit conversion.
		return GSPGLUtils.convertFromUnits(GSPGLUtils.shiftByte(cutAreaWidth[0], 3) | GSPGLUtils.shiftByte(cutAreaWidth[1], 2) | 
						GSPGLUtils.shiftByte(cutAreaWidth[2], 1) | GSPGLUtils.shiftByte(cutAreaWidth[3], 0));
	}
	
	/**
	 * Returns whether the Pinch Wheel is up or down.
	 * 
	 * @return True if the Pinch Wheel is up, otherwise false
	 */
	public boolean isPinchWheelUp() {
		// Configuration flags are read from bit positions 0 to 3 of configData1; the bits above 3
		// are never read.
		return GSPGLUtils.getBitValue(configData1, 0);
	}
	
	/**
	 * Returns whether the Skew Control is on or off
	 * @return True is Skew Control is On, otherwise false
	 */
	public boolean isSkewControlOn() {
		return GSPGLUtils.getBitValue(configData1, 1);
	}
	
	/**
	 * Returns whether the material is loaded
	 * 
	 * @return True if the material is loaded, otherwise false
	 */
	public boolean isMaterialLoaded() {
		return GSPGLUtils.getBitValue(configData1, 2);
	}
	
	/**
	 * Returns whether the Middle Pinch Wheel is on the left edge.
	 * 
	 * @return True if the Middle Pinch Wheel is on the left edge, otherwise false.
	 */
	public boolean isMiddlePinchWheelOnLeftEdge() {
		return GSPGLUtils.getBitValue(configData1, 3);
	}

}
