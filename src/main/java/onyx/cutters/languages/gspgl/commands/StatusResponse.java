package onyx.cutters.languages.gspgl.commands;

import onyx.cutters.languages.gspgl.GSPGLUtils;
import onyx.cutters.languages.gspgl.ProtocolCommand;

/**
 * This class is responsible for parsing the status information from
 * a GSP ACKCMD.
 * 
 */
public class StatusResponse {

	/**
	 * This status byte contains bit fields that define particular status information
	 * from the GSP Device.
	 */
	private byte statusByte1;
	
	/**
	 * This status byte contains bit fields that define particular status information
	 * from the GSP Device.
	 */
	private byte statusByte2;
	
	/**
	 * Parse the bytes from the ACKCMD containing the status information of the GSP Device.
	 * 
	 * @param protocolCommand The ProtocolCommand that was received from the GSP Device
	 * @throws InvalidProtocolCommandException Thrown when the ProtocolCommand contains invalid information
	 */
	public StatusResponse(ProtocolCommand protocolCommand) throws InvalidProtocolCommandException {
		// This rejects anything that is not an ACKCMD before the message type is checked.
		if(!protocolCommand.linkControlByte.isACKCMD()) {
			// Clearly this must be a ACKCMD
			throw new InvalidProtocolCommandException();
		}
		
		if(!protocolCommand.isStatusResponse()) {
			throw new InvalidProtocolCommandException();
		}
		
		byte[] data = protocolCommand.data;
		// Two status bytes are required; any bytes beyond the second are ignored.
		if(data.length < 2) {
			throw new InvalidProtocolCommandException();
		}
		else {
			statusByte1 = data[0];
			statusByte2 = data[1];
		}
	}
	
	/**
	 * Returns whether the buffer is full.
	 * 
	 * @return	True if the buffer is full, otherwise false
	 */
	public boolean isBufferFull() {
		// Bits 0 to 7 of statusByte1 map to the flags read by the getters from isBufferFull
		// through yHomeEncoderFailure.
		return GSPGLUtils.getBitValue(statusByte1, 0);
	}
	
	/**
	 * Returns whether an abort of the current process has been requested.
	 * 
	 * @return	True if the current process has been requested to abort, otherwise false
	 */
	public boolean abortRequested() {
		return GSPGLUtils.getBitValue(statusByte1, 1);
	}
	
	/**
	 * Returns whether an off scale condition has occurred.
	 * 
	 * @return	True if an off scale condition has occurred, otherwise false
	 */
	public boolean isOffscale() {
		return GSPGLUtils.getBitValue(statusByte1, 2);
	}
	
	/**
	 * Returns whether an error in the data has occurred.
	 * 
	 * @return	True if a data error has occurred, otherwise false
	 */
	public boolean isDataError() {
		return GSPGLUtils.getBitValue(statusByte1, 3);
	}
	
	/**
	 * Returns whether the plotter is online or not.
	 * 
	 * @return	True if the plotter is online, otherwise false 
	 */
	public boolean isPlotterOnline() {
		return GSPGLUtils.getBitValue(statusByte1, 4);
	}
	
	/**
	 * Returns whether data has been remaining or not
	 * 
	 * @return	True if data is remaining, otherwise false
	 */
	public boolean isDataRemaining() {
		return GSPGLUtils.getBitValue(statusByte1, 5);
	}
	
	/**
	 * Returns whether there has been an encoder failure on the Theta Home feature
	 * 
	 * @return	True if there has been an encoder failure on the Theta Home feature, otherwise false
	 */
	public boolean thetaHomeEncoderFailure() {
		return GSPGLUtils.getBitValue(statusByte1, 6);
	}
	
	/**
	 * Returns whether there has been an encoder failure on the Y Home feature
	 * 
	 * @return	True if there has been an encoder failure on the Y Home feature, otherwise false
	 */
	public boolean yHomeEncoderFailure() {
		return GSPGLUtils.getBitValue(statusByte1, 7);
	}
	
	/**
	 * Returns whether there has been an encoder failure on the Z Home feature
	 * 
	 * @return	True if there has been an encoder failure on the Z Home feature, otherwise false
	 */
	public boolean zHomeEncoderFailure() {
		//TODO: Bit Field Position Unsure
		return false;
	}
	
	/**
	 * Returns whether there has been a servo power failure
	 * 
	 * @return	True if there has been a servo power failure, otherwise false
	 */
	public boolean servoPowerFailure() {
		// Bits 0 to 7 of statusByte2 map to the flags read by the getters from servoPowerFailure
		// through areXandYAxisAtHome.
		return GSPGLUtils.getBitValue(statusByte2, 0);
	}
	
	/**
	 * Returns whether there has been an x axis rollover
	 * 
	 * @return	True if there has been an x axis rollover, otherwise false
	 */
	public boolean xAxisRollover() {
		return GSPGLUtils.getBitValue(statusByte2, 1);
	}
	
	/**
	 * Returns whether there has been a y axis rollover
	 * 
	 * @return	True if there has been a y axis rollover, otherwise false
	 */
	public boolean yAxisRollover() {
		return GSPGLUtils.getBitValue(statusByte2, 2);
	}
	
	/**
	 * Returns whether there has been a z axis rollover
	 * 
	 * @return	True if there has been a z axis rollover, otherwise false
	 */
	public boolean zAxisRollover() {
		return GSPGLUtils.getBitValue(statusByte2, 3);
	}
	
	/**
	 * Returns whether there has been a theta axis rollover
	 * 
	 * @return	True if there has been a theta axis rollover, otherwise false
	 */
	public boolean thetaAxisRollover() {
		return GSPGLUtils.getBitValue(statusByte2, 4);
	}
	
	/**
	 * Returns whether there has been a Y plus limit switch failure
	 * 
	 * @return	True if there has been a Y plus limit switch failure, otherwise false
	 */
	public boolean yPlusLimitSwitchFailure() {
		return GSPGLUtils.getBitValue(statusByte2, 5);
	}
	
	/**
	 * Returns whether there has been a Y minus limit switch failure
	 * 
	 * @return	True if there has been a Y minus limit switch failure, otherwise false
	 */
	public boolean yMinusLimitSwitchFailure() {
		return GSPGLUtils.getBitValue(statusByte2, 6);
	}
	
	/**
	 * Returns whether the X and Y axis are at home
	 * 
	 * @return	True if the X and Y axis are at home, otherwise false
	 */
	public boolean areXandYAxisAtHome() {
		return GSPGLUtils.getBitValue(statusByte2, 7);
	}
}
