package onyx.comm;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Text message of a numeric type followed by parameters, each joined by byte 31 as delimiter.
 * On the wire each character is one byte (ISO-8859-1), so port data passes through unchanged.
 */
public class Message {
	public static final int	OPEN			    = 1;
	public static final int	OPEN_REPLY		  = 2;
	
	public static final int	CLOSE			    = 3;
	public static final int	READ			    = 4;
	public static final int	READ_REPLY		  = 5;
	public static final int	WRITE			    = 6;
	public static final int	WRITE_REPLY		  = 7;
	public static final int	QUERY			    = 8;
	public static final int	QUERY_REPLY		  = 9;
		
	private int 		type;
	
	private ArrayList<String> parameters;
	
	private byte		delimiter	= 31;
	
	public Message(int type) {
		this.type = type;
		this.parameters = new ArrayList<String>();
	}
	
	public int getMessageType() {return type;}
	
	public Message(byte[] b, int size) {
		this.parameters = new ArrayList<String>();
		if (b != null) {
			
			// WRITE messages are parsed positionally so the payload may itself contain the
			// delimiter: type digit, delimiter, decimal length, delimiter, then raw data up to
			// size. For example "6",31,"3",31,"abc" gives parameters "3" and "abc".
			if (b[0] == Message.WRITE+'0') {
				this.type = Message.WRITE;
				
				int index = 0;
				int length = 0;
				index = 2; // to skip type of message and delimiter
				while (b[index] != delimiter) {
					length *= 10;
					length += (b[index]-'0');
					index++;
				}
				// add 1 to next to skip delimiter
				index++;
				String data = new String(b, index, size - index, StandardCharsets.ISO_8859_1);
				
				parameters.add(String.valueOf(length));
				parameters.add(data);
				
			} else {
				byte[] d = {delimiter};
	
				// Other types are tokenized; empty fields between adjacent delimiters are dropped,
				// and a non-numeric first token throws NumberFormatException.
				StringTokenizer t = new StringTokenizer(new String(b, 0, size, StandardCharsets.ISO_8859_1), new String(d));
				type = Integer.valueOf(t.nextToken()).intValue();
	
				while (t.hasMoreTokens()) {
					parameters.add(t.nextToken());
				}
			}
		}
	}

	public void addParameter(String parameter) {
		parameters.add(parameter);
	}
	
	public int getParameterCount() {
		return parameters.size();
	}
	
	public String getParameter(int index) {
		return parameters.get(index);
	}

	public String toString() {
		byte[] d = {delimiter};
		
		String msg = String.valueOf(type);
		for (int i=0; i<parameters.size(); i++) {
			msg = msg.concat(new String(d)).concat(parameters.get(i));
		}
			
		return msg;
	}

}
