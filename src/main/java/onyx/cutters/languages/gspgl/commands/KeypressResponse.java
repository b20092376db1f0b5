package onyx.cutters.languages.gspgl.commands;

import onyx.cutters.languages.gspgl.ProtocolCommand;

/**
 * This class is responsible for determining what key has been pressed from
 * the GSP Device.
 * 
 */
public class KeypressResponse {

	/**
	 * This enumeration designates the possible key values that may be returned
	 * from a KeypressACKCMD.
	 */
	public enum KeyType {
		
		/**
		 * This denotes that Enter key has been pressed on the GSP Device.
		 */
		ENTER, 
		
		/**
		 * This denotes that the F1 key has been pressed on the GSP Device.
		 */
		F1, 
		
		/**
		 * This denotes that the F2 key has been pressed on the GSP Device.
		 */
		F2, 
		
		/**
		 * This denotes that the F3 key has been pressed on the GSP Device.
		 */
		F3, 
		
		/**
		 * This denotes that the F4 key has been pressed on the GSP Device.
		 */
		F4, 
		
		/**
		 * This denotes that the Cancel key has been pressed on the GSP Device.
		 */
		CANCEL, 
		
		/**
		 * This denotes that nothing has been pressed on the GSP Device.
		 */
		ERROR, 
		
		/**
		 * This denotes that another key not otherwise denoted has been pressed on the GSP Device.
		 */
		OTHER
	}
	
	/**
	 * The key data byte as defined by the Gerber protocol manual.
	 */
	private byte dataByte;
	
	/**
	 * Parse the bytes from the ACKCMD to determine what key has been pressed
	 * on the GSP Device.
	 * 
	 * @param protocolCommand The ProtocolCommand that was received from the GSP Device
	 * @throws InvalidProtocolCommandException Thrown when the ProtocolCommand contains invalid information
	 */
	public KeypressResponse(ProtocolCommand protocolCommand) throws InvalidProtocolCommandException {
		// This rejects anything that is not an ACKCMD before the message type is checked.
		if(!protocolCommand.linkControlByte.isACKCMD()) {
			// Clearly this must be a ACKCMD
			throw new InvalidProtocolCommandException();
		}
		
		if(!protocolCommand.isKeypressResponse()) {
			throw new InvalidProtocolCommandException();
		}
		
		byte[] data = protocolCommand.data;
		
		// Only the first data byte is used; any further bytes are ignored, and an empty payload is
		// rejected.
		if(data.length > 0) {			
			dataByte = data[0];
		}
		else {
			throw new InvalidProtocolCommandException();
		}
	}
	
	/**
	 * Returns what key has been pressed on the GSP Device.
	 * 
	 * @return The KeyType that has been pressed on the GSP Device
	 */
	public KeyType getPressedKey() {
		// Unrecognised key bytes map to OTHER; the default case below assigns the same value.
		KeyType keyType = KeyType.OTHER;
		
		switch(dataByte) {
			case (byte)0x00:
				keyType = KeyType.ENTER;
				break;
			case (byte)0x01:
				keyType = KeyType.F1;
				break;
			case (byte)0x02:
				keyType = KeyType.F2;
				break;
			case (byte)0x03:
				keyType = KeyType.F3;
				break;
			case (byte)0x04:
				keyType = KeyType.F4;
				break;				
			// 0xFF and 0xFE must keep their (byte) casts because Java bytes are signed, so these
			// values are -1 and -2.
			case (byte)0xFF:
				keyType = KeyType.CANCEL;
				break;
			case (byte)0xFE:
				keyType = KeyType.ERROR;
				break;
			default:
				keyType = KeyType.OTHER;
				break;
		}
		return keyType;	
	}
}
