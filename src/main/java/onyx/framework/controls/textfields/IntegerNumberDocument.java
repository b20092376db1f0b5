/*
 * Plain document that accepts an insert only when the whole resulting text parses as an Integer,
 * dropping every other insert without notice.
 */
package onyx.framework.controls.textfields;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class IntegerNumberDocument extends PlainDocument
{
	private static final long serialVersionUID = -4021628779769014056L;

	@Override
	public void insertString(int offset, String string, AttributeSet attributes) throws BadLocationException
	{
		if (string == null)
			return;

	    try {
	        String oldString = getText(0, getLength());
	        String newString = oldString.substring(0, offset) + string + oldString.substring(offset);
	        
	        // Parsing also bounds the value: "2147483648" overflows int and is refused, and so is
	        // a lone "-".
	        Integer.valueOf(newString);
	        
	        super.insertString(offset, string, attributes);
	        
	    } catch(NumberFormatException ex) {    
	    }
	}
}
