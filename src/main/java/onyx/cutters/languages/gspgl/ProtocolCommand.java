package onyx.cutters.languages.gspgl;

import onyx.framework.utils.ByteString;

/**
 * The Protocol Command class encodes GSPGL protocol commands and converts
 * incoming commands into a usable form.
 * <br>
 * Construction can be performed via a byte array or by using the individual 
 * pieces of the command.
 * 
 *  
 */
public class ProtocolCommand {
	/**
	 * Constant for the Configuration Request command.
	 */
	public static final byte COMMAND_CONFIG_REQUEST = 0x12;
	
	/**
	 * Constant for the Configuration Response command.
	 */
	public static final byte COMMAND_CONFIG_RESPONSE = 0x13;
	
	/**
	 * Constant for the Status Request command.
	 */
	public static final byte COMMAND_STATUS_REQUEST = 0x14;
	
	/**
	 * Constant for the Status Response command.
	 */
	public static final byte COMMAND_STATUS_RESPONSE = 0x15;
	
	/**
	 * Constant for the Abort Job Request command.
	 */
	public static final byte COMMAND_ABORT_JOB_REQUEST = 0x16;
	
	/**
	 * Constant for the Position Response command.
	 */
	public static final byte COMMAND_POSITION_RESPONSE = 0x17;
	
	/**
	 * Constant for the Key-Press Response command.
	 */
	public static final byte COMMAND_KEYPRESS_RESPONSE = 0x1B;
	
	/**
	 * Constant for the Protocol Request command.
	 */
	public static final byte COMMAND_PROTOCOL_REQUEST = (byte) 0x20;
	
	/**
	 * Constant for the Protocol Response command.
	 */
	public static final byte COMMAND_PROTOCOL_RESPONSE = (byte) 0x21;
	
	/**
	 * Constant for the Supported Feature Request command.
	 */
	public static final byte COMMAND_SUPPORTED_FEATURE_REQUEST = (byte) 0x22;
	
	/**
	 * Constant for the Supported Feature Response command.
	 */
	public static final byte COMMAND_SUPPORTED_FEATURE_RESPONSE = (byte) 0x23;
	
	/**
	 * Constant for the Feature Enable command.
	 */
	public static final byte COMMAND_FEATURE_ENABLE = (byte) 0x24;
	
	/**
	 * Constant for the Plot Data command.
	 */
	public static final byte COMMAND_PLOT_DATA = (byte) 0x32;


	/**
	 * The L-C-B for this command.
	 */
	public LinkControlByte linkControlByte;
	
	/**
	 * The Command Byte.
	 */
	public byte commandByte;
	
	/**
	 * The remaining Data for this command.
	 */
	public byte[] data;
	
	/**
	 * Boolean representing whether or not this Protocol Command is a Single Byte
	 * Command or not.
	 */
	public boolean singleByteCommand;

	/**
	 * Protocol Command representing a single-byte command.
	 * 
	 * @param linkControlByte the Link Control Byte for this command.
	 */
	public ProtocolCommand(LinkControlByte linkControlByte) {
		this.singleByteCommand = true;
		this.linkControlByte = linkControlByte;
		this.data = null;
	}
	
	/**
	 * Constructs a Protocol Command from it's parts.
	 * 
	 * @param linkControlByte the Link Control Byte for this Command.
	 * @param commandByte the Command Byte for this Command.
	 * @param data the start of data for this Command.
	 */
	public ProtocolCommand (LinkControlByte linkControlByte, byte commandByte, byte[] data) {
		this.singleByteCommand = false;
		this.linkControlByte = linkControlByte;
		this.commandByte = commandByte;
		this.data = data;
	}

	/**
	 * Constructs a Protocol Command from the given byte array.
	 * 
	 * @param command the byte array to turn into a Protocol Command.
	 */
	public ProtocolCommand(byte[] command) {
		
		// Null or empty input leaves every field at its default, including a null linkControlByte,
		// so getBytes would then throw.
		if((command == null) || (command.length <= 0)) {
			return;
		}
		
		if(command.length > 0) {
			this.singleByteCommand = true;
			this.linkControlByte = new LinkControlByte(command[0]);
		}
		
		if(command.length > 1) {
			
			// This copies every byte except the last, which is the trailing checksum. A frame whose
			// trailing checksum does not match the computed one is rejected.
			byte[] l_trim_1 = new byte[(command.length - 1)];
			System.arraycopy(command, 0, l_trim_1, 0, l_trim_1.length);
			if(GSPGLUtils.calculateChecksum(new ByteString(l_trim_1)) != command[command.length - 1]) {
				throw new IllegalArgumentException("Checksum mismatch in protocol command.");
			}
			
			
			this.singleByteCommand = false;
			this.commandByte = command[1];
			
			// Data is only present with more than three bytes, taken as everything between the
			// command byte and the checksum. For example, {LCB, CMD, D1, D2, CS} yields data {D1,
			// D2}.
			if(command.length > 3) {
				this.data = new byte[(command.length - 3)];
			
				System.arraycopy(l_trim_1, 2, this.data, 0, this.data.length);
			}
		}
	}

	/**
	 * Retrieves the full command in byte array form.
	 * 
	 * @return a byte array containing the full command.
	 */
	public byte[] getBytes() {
		
		ByteString l_command = new ByteString(2000);
		
		if(this.singleByteCommand) {
			l_command.add(this.linkControlByte.getByte());
		} else {
			l_command.add(this.linkControlByte.getByte());
			l_command.add(this.commandByte);
			
			// Plot data carries a two-byte little-endian length equal to the data length plus 3.
			// For example, 300 data bytes give 303 = 0x012F, sent as 0x2F 0x01. Plot data with no
			// data bytes omits the length field entirely.
			if(this.commandByte == ProtocolCommand.COMMAND_PLOT_DATA) {
				
				if((this.data != null) && (this.data.length > 0)) {
					l_command.add((byte)(this.data.length + 3));
					l_command.add((byte)((this.data.length + 3) >> 8));
					l_command.add(this.data);
				}
			} else {				
				if((this.data != null) && (this.data.length > 0)) {
					l_command.add(this.data);
				}
			}
			// The checksum is taken over every byte added so far, including the link control byte,
			// and is appended last.
			l_command.add(GSPGLUtils.calculateChecksum(l_command));
		}
		
		return l_command.getBytes();
	}
	
	/**
	 * Tests the Protocol Command to see if it is a "Configuration Response".
	 * 
	 * @return true if this is a "Configuration Response" Command.
	 */
	public boolean isConfigurationResponse() {
		// Single-byte commands keep commandByte at 0, which matches none of these response codes.
		return (this.commandByte == ProtocolCommand.COMMAND_CONFIG_RESPONSE);
	}
	
	/**
	 * Tests the Protocol Command to see if it is a "Status Response".
	 * 
	 * @return true if this is a "Status Response".
	 */
	public boolean isStatusResponse() {
		return (this.commandByte == ProtocolCommand.COMMAND_STATUS_RESPONSE);
	}
	
	/**
	 * Tests the Protocol Command to see if it is a "Position Response".
	 * 
	 * @return true if this is a "Position Response".
	 */
	public boolean isPositionResponse() {
		return (this.commandByte == ProtocolCommand.COMMAND_POSITION_RESPONSE);
	}
	
	/**
	 * Tests the Protocol Command to see if it is a "Protocol Response".
	 * 
	 * @return true if this is a "Protocol Response".
	 */
	public boolean isProtocolResponse() {
		return (this.commandByte == ProtocolCommand.COMMAND_PROTOCOL_RESPONSE);
	}
	
	/**
	 * Tests the Protocol Command to see if it is a "Keypress Response".
	 * 
	 * @return true if this is a "Keypress Response".
	 */
	public boolean isKeypressResponse() {
		return (this.commandByte == ProtocolCommand.COMMAND_KEYPRESS_RESPONSE);
	}
	
	/**
	 * Tests the Protocol Command to see if it is a "Supported Feature Response".
	 * 
	 * @return true if this is a "Supported Feature Response".
	 */
	public boolean isSupportedFeatureResponse() {
		return (this.commandByte == ProtocolCommand.COMMAND_SUPPORTED_FEATURE_RESPONSE);
	}
}
