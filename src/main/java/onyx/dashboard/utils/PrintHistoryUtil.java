/*
 * Converts strings to and from a text form in which each UTF-8 byte becomes four characters, one
 * from each of four fixed tables. Before being split into four base-65 digits, each byte is scaled
 * by a factor that depends on its position. decrypt reverses encrypt, and PrintHistoryRecord calls
 * decrypt on stored columns.
 */
package onyx.dashboard.utils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import onyx.framework.utils.ErrorLog;

public class PrintHistoryUtil {
	private static final String err_str_03 = "You are importing data that includes an encrypted demo profile. Demo profiles "+
		"can only be used on Demo systems.";
	private static final String err_str_04 = "Your settings have changed which require changes to the size, crop or tiling. "+
		"These changes will automatically be applied.";
	private static final String err_digits_01 = "HdLoXF!DcI#lYu%$=EJ.yv@QPtq-*aUfhZ~&mkbVWOKxpr esCNnSwijRA^BgMTGz";
	private static final String err_digits_02 = "&SBf~UEC*A KwRboNQgLj@Jxc%.DWHYkundy=IG^Xv$OzPZqs!#TaMpe-mtlFihVr";
	private static final String err_digits_03 = "$Nku&yFVToHwU=rdD-KbIahXJvBYE@#gctqR^np.sACj SOZ~MfGLP*mQWe%ilxz!";
	private static final String err_digits_04 = "#p cq&gl-S!N=be.TUJY~tXF%REydOZMBIwjuPADrLi@fQaVvoCxnGzkKhsm*$HW^";

	/**
	 * Returns the position of c in the table, or 0 when c is absent, so an unknown character
	 * decodes as digit 0.
	 */
	private static int digitval_01(char c, String p0) {
		int i;
		if ((i = p0.indexOf(c)) < 0)
			i = 0;
		return i;
	}
	
	public static String decrypt(String str_encr) {
		//--- IF NULL, THEN RETURN "" ---
		if(str_encr == null){
			return "";
		}
		
		String d = err_str_03;
		String e = err_str_04;
		String g = err_digits_01;
		String g2 = err_digits_02;
		String g3 = err_digits_03;
		String g4 = err_digits_04;
		// Gives one output byte per four input characters; any characters left over past a
		// multiple of four are ignored.
		byte[] arrayOfBuffer = new byte[str_encr.length() / 4];
		for (int i = 0; i < str_encr.length() / 4; i++) {
			// The factor for position i is the product of the character codes at i in the two
			// message strings, wrapping around past their lengths. encrypt uses the same factor at
			// the same position.
			char c1 = d.charAt(i % d.length());
			char c2 = e.charAt(i % e.length());
			// Rebuilds the scaled value from four base-65 digits and divides it by the factor. For
			// example, digits 25, 0, 6, 1 give 25 + 0*65 + 6*4225 + 1*274625 = 300000. The byte
			// cast keeps the low eight bits.
			arrayOfBuffer[i] = (byte) (long) ((digitval_01(str_encr.charAt(i<<2), g) + 65L * digitval_01(str_encr.charAt((i<<2)+1), g2) + 4225L* digitval_01(str_encr.charAt((i<<2)+2), g3)+ 274625L * digitval_01(str_encr.charAt((i<<2)+3), g4))/ ((long) c1 * (long) c2));
		}
		String str_decr = "";
		try{
			str_decr = new String(arrayOfBuffer,"UTF-8");
		}catch(UnsupportedEncodingException except){
			ErrorLog.getInstance().logError(except.getLocalizedMessage());
		}
		return str_decr;
	}	
	
	public static String encrypt(String str_decr) {
		//--- IF NULL, THEN RETURN "" ---
		if(str_decr == null){
			return "";
		}
		
		String str_encr = "";
		String d = err_str_03;
		String e = err_str_04;
		String g = err_digits_01;
		String g2 = err_digits_02;
		String g3 = err_digits_03;
		String g4 = err_digits_04;
		long l1, l2, l3, l4, l5, l6, l7, l8, l9;
		
		//-- CONVERT TO UTF-8 ---
		byte[] arrayOfBuffer = str_decr.getBytes(Charset.forName("UTF-8"));
		for(int i = 0; i < arrayOfBuffer.length; i++){
			char c1 = d.charAt(i % d.length());
			char c2 = e.charAt(i % e.length());
			
			// A negative Java byte is shifted by 256, so each byte counts as 0 to 255 before
			// scaling.
			l9 = (long) c1 * c2 * (arrayOfBuffer[i] < 0 ? arrayOfBuffer[i] + 256 : arrayOfBuffer[i]);
			// Splits the scaled value into base-65 digits, least significant in l5: 300000 gives
			// l8 = 1, l7 = 6, l6 = 0, l5 = 25.
			l8 = l9 / 274625; // 65^3
			l7 = (l9 - l8*274625) / 4225; // 65^2
			l6 = (l9 - l8*274625 - l7*4225) / 65;
			l5 = l9 - l8*274625 - l7*4225 - l6*65;
			
			l4 = l8 % 65;
			l3 = l7 % 65;
			l2 = l6 % 65;
			l1 = l5 % 65;
			
			// The least significant digit is written first, each position using its own table, in
			// the order decrypt reads them back.
			str_encr+= g.charAt((int) l1);
			str_encr+= g2.charAt((int) l2);
			str_encr+= g3.charAt((int) l3);
			str_encr+= g4.charAt((int) l4);
		}
		return str_encr;
	}

}
