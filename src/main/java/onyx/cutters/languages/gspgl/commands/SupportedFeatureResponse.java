package onyx.cutters.languages.gspgl.commands;

import onyx.cutters.languages.gspgl.ProtocolCommand;

/**
 * This class is responsible for parsing the SupportedFeatureDataMsg command, which will
 * contain information as to what features are supported on the GSP device.
 * 
 */
public class SupportedFeatureResponse {

	/**
	 * These bytes determine what feature is being reported by the GSP Device in
	 * the ACKCMD
	 */
	private byte[] featureIDBytes;
	
	/**
	 * This byte determines the Functionality Level of the feature as define in the
	 * Gerber protocol manual.
	 */
	private byte supportLevelByte;
	
	/**
	 * Parses the ACKCMD bytes to determine what feature is being reported,
	 * and whether the feature is supported.
	 * 
	 * @param protocolCommand	The ProtocolCommand that was received from the GSP Device
	 * 
	 * @throws InvalidProtocolCommandException	Thrown when the ProtocolCommand contains invalid information
	 */
	public SupportedFeatureResponse(ProtocolCommand protocolCommand) throws InvalidProtocolCommandException {
		// This rejects anything that is not an ACKCMD before the message type is checked.
		if(!protocolCommand.linkControlByte.isACKCMD()) {
			// Clearly this must be a ACKCMD
			throw new InvalidProtocolCommandException();
		}
		
		if(!protocolCommand.isSupportedFeatureResponse()) {
			throw new InvalidProtocolCommandException();
		}
		
		byte[] data = protocolCommand.data;
		
		// Three bytes are required: two feature ID bytes followed by one support level byte.
		if(data.length < 3) {
			throw new InvalidProtocolCommandException();
		}
		else {			
			featureIDBytes = new byte[2];
			featureIDBytes[0] = data[0];
			featureIDBytes[1] = data[1];
			
			supportLevelByte = data[2];
		}
	}
	
	/**
	 * Returns the two feature ID bytes that identify the feature being reported.
	 * 
	 * @return	The bytes that identify the feature being reported on
	 */
	public byte[] getFeatureID() {
		// This returns the internal array itself, so a caller that modifies it changes this
		// response's feature ID.
		return featureIDBytes;
	}
	
	/**
	 * Returns whether the particular feature is supported on the GSP Device.
	 * 
	 * @return	True if the feature is supported, otherwise false
	 */
	public boolean isSupported() {
		// Only 0x00 counts as unsupported; every other support level, including 0xFF, reports as
		// supported.
		if(supportLevelByte == 0) {
			return false;
		}
		else {
			return true;
		}
	}
	
	/**
	 * Returns whether the particular feature is available on the GSP Device.
	 * 
	 * @return	True if the feature is available, otherwise false
	 */
	public boolean isAvailable() {
		// Only 0xFF counts as unavailable, so a level of 0 is unsupported yet still reported as
		// available.
		if(supportLevelByte == (byte)0xFF) {
			return false;
		}
		else {
			return true;
		}
	}
}
