/*
 * Text field using a LongNumberDocument as its default model, with getValue and setValue
 * converting its text to and from long.
 */
package onyx.framework.controls.textfields;

import javax.swing.JTextField;
import javax.swing.text.Document;

public class LongTextField extends JTextField
{

	private static final long serialVersionUID = -3305882215914893762L;

	public LongTextField()
	{
		super();
	}

	public LongTextField(String text)
	{
		super(text);
	}

	public LongTextField(int columns)
	{
		super(columns);
	}
	
	public LongTextField(String text, int columns)
	{
		super(text, columns);
	}
	
	public LongTextField(Document doc, String text, int columns)
	{
		// A non-null doc takes the place of the LongNumberDocument.
		super(doc, text, columns);
	}

	@Override
	protected Document createDefaultModel()
	{
		return new LongNumberDocument();
	}

	public long getValue()
	{
		String t = getText();
		
		long result = 0;
	
		// Empty or unparsable text, possible with a caller-supplied document, yields 0.
		if ((t != null) && (t.length() > 0)) {
			try {
			    result = Long.valueOf(getText());
			} catch(NumberFormatException ex) {    
			}
		}
		
		return result;
	}
	
	public void setValue(long value)
	{
		setText(Long.toString(value));
	}
}
