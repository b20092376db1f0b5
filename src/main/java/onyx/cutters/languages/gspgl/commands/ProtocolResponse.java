package onyx.cutters.languages.gspgl.commands;

import onyx.cutters.languages.gspgl.ProtocolCommand;
import onyx.framework.utils.ErrorLog;

/**
 * This class is responsible for handling the ProtocolResponse that will determine
 * what communication protocol is currently in use by the GSP Device.
 * 
 */
public class ProtocolResponse {

	/**
	 * This enumeration designates the possible communication protocols that can be in use
	 * by the GSP Device.
	 * 
	 */
	public enum Protocol {
		
		/**
		 * This protocol denotes when a bootload is in progress.
		 */
		BOOTLOAD, 
		
		/**
		 * This protocol denotes when in a direct chat to the GSP Device using the GSP Protocol.
		 */
		CHATMODE, 
		
		/**
		 * This protocol denotes when GSPGL is the main language.
		 */
		GSPGL, 
		
		/**
		 * This protocol denotes when HPGL is the main language.
		 */
		HPGL
	}
	
	/**
	 * The data byte that holds the current protocol in use as defined by the Gerber protocol manual.
	 */
	private byte dataByte;
	
	/**
	 * Parses the data from the ProtocolCommand sent from the GSP Device.
	 * 
	 * @param protocolCommand	The ProtocolCommand sent from the GSP Device
	 * @throws InvalidProtocolCommandException	Thrown when the ProtocolCommand sent from
	 * the GSP Device contains invalid information.
	 */
	public ProtocolResponse(ProtocolCommand protocolCommand) throws InvalidProtocolCommandException {
		// This rejects anything that is not an ACKCMD before the message type is checked.
		if(!protocolCommand.linkControlByte.isACKCMD()) {
			// Clearly this must be a ACKCMD
			throw new InvalidProtocolCommandException();
		}
		
		if(!protocolCommand.isProtocolResponse()) {
			throw new InvalidProtocolCommandException();
		}
		
		byte[] data = protocolCommand.data;
		
		// Only the first data byte holds the protocol; an empty payload is rejected.
		if(data.length > 0) {
			dataByte = data[0];
		}
		else {
			throw new InvalidProtocolCommandException();
		}
	}	
	
	/**
	 * Returns the current communication protocol being used by the GSP Device
	 * 
	 * @return	The current protocol being used by the GSP Device
	 */
	public Protocol getProtocol() {
		// HPGL is the fallback, so an unknown byte still yields a value; the default case only
		// logs the error.
		Protocol protocol = Protocol.HPGL;
		
		switch(dataByte) {
			case (byte)0x01:
				protocol = Protocol.BOOTLOAD;
				break;
			case (byte)0x02:
				protocol = Protocol.CHATMODE;
				break;
			case (byte)0x03:
				protocol = Protocol.GSPGL;
				break;
			case (byte)0x04:
				protocol = Protocol.HPGL;
				break;
			default:
				// There is no break, but this is the last case, so control leaves the switch with
				// protocol still set to HPGL.
				ErrorLog.getInstance().logError("GSPGL: Received Invalid Communication Protocol Data.  Defaulting to HPGL.");
		}
		
		return protocol;
	}
}
