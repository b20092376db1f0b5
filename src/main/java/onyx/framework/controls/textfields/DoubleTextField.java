/*
 * Text field whose default model is a DoubleNumberDocument, so typed text must keep parsing as a
 * double, and whose value accessors convert between that text and a double.
 */
package onyx.framework.controls.textfields;

import javax.swing.JTextField;
import javax.swing.text.Document;

public class DoubleTextField extends JTextField
{
	private static final long serialVersionUID = -3437810452748659549L;

	public DoubleTextField()
	{
		super();
	}

	public DoubleTextField(String text)
	{
		super(text);
	}

	public DoubleTextField(int columns)
	{
		super(columns);
	}
	
	public DoubleTextField(String text, int columns)
	{
		super(text, columns);
	}
	
	public DoubleTextField(Document doc, String text, int columns)
	{
		// A non-null doc is used instead of createDefaultModel, so typed text is checked only as
		// far as doc checks it.
		super(doc, text, columns);
	}

	@Override
	protected Document createDefaultModel()
	{
		return new DoubleNumberDocument();
	}

	public double getValue()
	{
		// Empty or incomplete text (such as "-" or "1E") reads as 0.0.
		if ((getText() != null) && (!getText().equals(""))) {
			try {
				return Double.valueOf(getText());
			} catch (NumberFormatException e) {
				return 0.0;
			}
		} else {
			return 0.0;
		}
	}
	
	public void setValue(double value)
	{
		setText(Double.toString(value));
	}
}
