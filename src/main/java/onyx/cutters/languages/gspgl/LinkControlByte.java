package onyx.cutters.languages.gspgl;

/**
 * The Link Control Byte relays information and is always the first byte in 
 * any exchange between a serial device and the cutting machine.
 * 
 * Bit Representation:
 * [7] - Toggle Value
 * [6] - Buffer Full - replies from the device
 * [5] - Job Running - replies from the device
 * [4] - Job Aborted - replies from the device
 * [3:0] - Exchange type (COMMAND, ACKCMD, ACK, NAK, PROBE)
 * 
 *  
 */
public class LinkControlByte {
	
	/**
	 * The value of the byte used in the serial exchange.
	 */
	private byte controlByte;
	
	/**
	 * Determines the truth of bit [7] in the link control byte.
	 */
	public boolean toggleValue;
	
	/**
	 * Determines the truth of bit [6] in the link control byte.
	 */
	public boolean bufferFull;
	
	/**
	 * Determines the truth of bit [5] in the link control byte.
	 */
	public boolean jobRunning;
	
	/**
	 * Determines the truth of bit [4] in the link control byte.
	 */
	public boolean jobAborted;
	
	/**
	 * Constructs a new Link Control Byte.
	 * 
	 * @param toggleValue the truth value of bit [7] in the Link Control Byte.
	 */
	public static LinkControlByte Command (boolean toggleValue) {
		// Command type is 0x01 in the low nibble. Bit 7 carries the toggle, giving 0x01 or 0x81.
		LinkControlByte l = new LinkControlByte();
		
		l.toggleValue = toggleValue;
		if(!l.toggleValue) {
			l.controlByte = (byte) 0x01;
		} else {
			l.controlByte = (byte) 0x81;
		}
		
		return l;
	}
	
	/**
	 * Constructs a new Link Control Byte with a Probe operation.
	 */
	public static LinkControlByte Probe() {
		LinkControlByte l = new LinkControlByte();
		// A probe carries no toggle value; isPROBE compares the whole byte, so any extra bit set
		// makes it fail.
		l.controlByte = (byte) 0x06;
		return l;
	}
	
	/**
	 * Builds an empty Link Control Byte with all values empty.  For internal
	 * methods only.
	 */
	private LinkControlByte() {
		this.toggleValue = false;
		this.bufferFull = false;
		this.jobRunning = false;
		this.jobAborted = false;
	}
	
	/**
	 * Constructs a new Link Control Byte from a byte from a serial exchange.
	 * 
	 * @param controlByte the byte value from the serial machine.
	 */
	public LinkControlByte (byte controlByte) {
		this.controlByte = controlByte;
		// Each flag is decoded from its own bit. The raw byte is also kept, so getByte returns
		// exactly what was received.
		this.toggleValue = ((controlByte & 0x80) == 0x80);
		this.bufferFull = ((controlByte & 0x40) == 0x40);
		this.jobRunning = ((controlByte & 0x20) == 0x20);
		this.jobAborted = ((controlByte & 0x10) == 0x10);
	}
	
	/**
	 * Returns a raw byte with the Link Control Byte information.
	 * 
	 * @return a byte with the link control information.
	 */
	public byte getByte() {
		return this.controlByte;
	}
	
	/**
	 * Determines if this Link Control Byte is a COMMAND.
	 * 
	 * @return true if this is a COMMAND.
	 */
	public boolean isCOMMAND() {
		// 0001
		return ((this.controlByte & 0x0F) == 0x01);
	}
	
	/**
	 * Determines if this Link Control Byte is an ACKCMD.
	 * 
	 * @return true if this is an ACKCMD.
	 */
	public boolean isACKCMD() {
		// 0011
		return ((this.controlByte & 0x0F) == 0x03);
	}
	
	/**
	 * Determines if this Link Control Byte is an ACK.
	 * 
	 * @return true if this is an ACK.
	 */
	public boolean isACK() {
		// 0100
		return ((this.controlByte & 0x0F) == 0x04);
	}
	
	/**
	 * Determines if this Link Control Byte is a NAK.
	 * 
	 * @return true if this is a NAK.
	 */
	public boolean isNAK() {
		// 0101
		return ((this.controlByte & 0x0F) == 0x05);
	}
	
	/**
	 * Determines if this Link Control Byte is a PROBE.
	 * 
	 * @return true if this is a PROBE.
	 */
	public boolean isPROBE() {
		// 0110
		return this.controlByte == ((byte) 0x06);
	}
}
