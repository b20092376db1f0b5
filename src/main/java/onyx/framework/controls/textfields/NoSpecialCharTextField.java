/*
 * Text field whose default model is a NoSpecialCharNumberDocument, so typed or pasted text with
 * punctuation is refused.
 */
package onyx.framework.controls.textfields;

import javax.swing.JTextField;
import javax.swing.text.Document;

public class NoSpecialCharTextField extends JTextField
{

	private static final long serialVersionUID = -1496424167346649570L;


	public NoSpecialCharTextField()
	{
		super();
	}

	public NoSpecialCharTextField(String text)
	{
		super(text);
	}

	public NoSpecialCharTextField(int columns)
	{
		super(columns);
	}

	public NoSpecialCharTextField(String text, int columns)
	{
		super(text, columns);
	}

	public NoSpecialCharTextField(Document doc, String text, int columns)
	{
		super(doc, text, columns);
	}

	@Override
	protected Document createDefaultModel()
	{
		return new NoSpecialCharNumberDocument();
	}

	public void setValue(int value)
	{
		// A negative value's "-" is punctuation, so the document refuses it and the field is left
		// empty.
		setText(Integer.toString(value));
	}
}
