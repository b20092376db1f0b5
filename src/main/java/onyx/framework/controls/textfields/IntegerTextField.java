/*
 * Text field backed by an IntegerNumberDocument so its text stays a parsable int, with getValue
 * and setValue converting to and from int.
 */
package onyx.framework.controls.textfields;

import javax.swing.JTextField;
import javax.swing.text.Document;

public class IntegerTextField extends JTextField
{
	private static final long serialVersionUID = 79408431112356096L;

	public IntegerTextField()
	{
		super();
	}

	public IntegerTextField(String text)
	{
		super(text);
	}

	public IntegerTextField(int columns)
	{
		super(columns);
	}
	
	public IntegerTextField(String text, int columns)
	{
		super(text, columns);
	}
	
	public IntegerTextField(Document doc, String text, int columns)
	{
		// A non-null doc replaces the IntegerNumberDocument from createDefaultModel.
		super(doc, text, columns);
	}

	@Override
	protected Document createDefaultModel()
	{
		return new IntegerNumberDocument();
	}

	public int getValue()
	{
		String t = getText();
		
		int result = 0;
	
		// Empty text, and any text that fails to parse, leaves result at 0.
		if ((t != null) && (t.length() > 0)) {
			try {
			    result = Integer.valueOf(getText());
			} catch(NumberFormatException ex) {    
			}
		}
		

		return result;
	}
	
	public void setValue(int value)
	{
		setText(Integer.toString(value));
	}
}
