package onyx.cutters.languages.gspgl;

import onyx.framework.utils.ByteString;

/**
 * This static class provides useful utility functions to make dealing with GSPGL
 * command easier.
 * 
 *  
 */
public class GSPGLUtils {
	/**
	 * This method is used to calculate the checksum for GSPGL commands.
	 * 
	 * @param command the command being sent to the cutting machine. 
	 * @return a byte value containing the checksum information.
	 */
	public static byte calculateChecksum( ByteString command ) {
		// Byte addition wraps modulo 256, so this is the low eight bits of the sum of all bytes.
		// For example, 0x81 + 0x32 = 0xB3, and 0xFF + 0x02 = 0x01.
		byte checksum = 0x00;
		
		for( byte b : command.getBytes() ) {
			checksum += b;
		}
		
		return checksum;
	}
	
	/**
	 * This method will convert a value given in 1000ths of an inch to values
	 * appropriate for the GSPGL machine.
	 * 
	 * @param thousandths the value in 1000ths of an inch.
	 * @return the converted value.
	 */
	public static int convertFromUnits (int thousandths) {
		// Converts thousandths of an inch to tenths of a millimetre: 2540/100000 = 0.0254. For
		// example, 1000 gives 254. The long arithmetic avoids overflow, and the division truncates
		// toward zero.
		return (int)( (2540L*(long)thousandths)/100000L );
	}
	
	/**
	 * This method will convert a value supplied by the GSPGL device into a
	 * value expressed in 1000ths of an inch .
	 * 
	 * @param value the value provided by the GSPGL device.
	 * @return the converted value.
	 */
	public static int convertToUnits (int value) {
		// The inverse of convertFromUnits: 254 gives 1000. Round trips can lose up to one unit
		// through truncation.
		return (int)( (100000L*(long)value)/2540L );
	}
	
	/**
	 * This boolean method allows a particular bit in a byte to be read and
	 * retrieved.
	 * 
	 * @param arg the byte to be read.
	 * @param bit the bit position to be read.
	 * @return the truth of the bit.
	 */
	public static boolean getBitValue (byte arg, int bit) {
		// Bits outside 0..7 return false rather than throwing.
		switch(bit) {
		case(0):
			if ((arg & 1) == 1)
				return true;
			else
				return false;
		case(1):
			if ((arg & 2) == 2)
				return true;
			else
				return false;
		case(2):
			if ((arg & 4) == 4)
				return true;
			else
				return false;
		case(3):
			if ((arg & 8) == 8)
				return true;
			else
				return false;
		case(4):
			if ((arg & 16) == 16)
				return true;
			else
				return false;
		case(5):
			if ((arg & 32) == 32)
				return true;
			else
				return false;
		case(6):
			if ((arg & 64) == 64)
				return true;
			else
				return false;
		case(7):
			if ((arg & 128) == 128)
				return true;
			else
				return false;
		default:
			return false;
		}
	}

	/**
	 * This method places a byte in the most significant byte of an integer
	 * and then shifts it right, without sign extension, by the given number
	 * of bytes.
	 * 
	 * @param arg the byte to be operated on.
	 * @param shift the number of bytes to shift over.
	 * @return an integer representation of the byte.
	 */
	public static int shiftByte (byte arg, int shift) {
		// The byte is sign-extended before the shift, but shifting left by 24 discards those
		// extension bits. For example, (byte)0x80 with shift 1 gives 0x00800000. A shift of 4 or
		// more bytes wraps, because Java masks int shift counts to 5 bits.
		return (arg << 24) >>> (shift << 3);
	}

	/**
	 * This method is used to encode integer values into a format usable
	 * by the GSPGL machine.
	 * 
	 * @param pt the integer to be encoded
	 * @return an array of four bytes containing the encoded information.
	 */
	public static byte[] encodePlotData (int pt) {
		// The result is big-endian, most significant byte first. For example, 0x01020304 gives
		// {01, 02, 03, 04}, and -1 gives four 0xFF bytes.
		byte[] b = new byte[4];
		
		b[0] = (byte) (pt>>24);
		b[1] = (byte) (pt>>16);
		b[2] = (byte) (pt>>8);
		b[3] = (byte) (pt);
		
		return b;
	}
}
