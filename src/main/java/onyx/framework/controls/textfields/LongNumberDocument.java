/*
 * Plain document that keeps its text a parsable Long by building the text an insert would produce
 * and dropping the insert when Long.valueOf rejects it.
 */
package onyx.framework.controls.textfields;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class LongNumberDocument extends PlainDocument
{
	private static final long serialVersionUID = -1002574081818937394L;

	@Override
	public void insertString(int offset, String string, AttributeSet attributes) throws BadLocationException
	{
		if (string == null)
			return;

	    try {
	        String oldString = getText(0, getLength());
	        String newString = oldString.substring(0, offset) + string + oldString.substring(offset);
	        
	        // Values beyond Long.MAX_VALUE, such as "9223372036854775808", are refused.
	        Long.valueOf(newString);
	        
	        super.insertString(offset, string, attributes);
	        
	    } catch(NumberFormatException ex) {    
	    }
	}
}
