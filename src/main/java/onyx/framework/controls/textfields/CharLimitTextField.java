/*
 * Text field that caps its length: the installed LimitedDocument asks validateInput before each
 * insert, and a limit of zero or less allows any length.
 */
package onyx.framework.controls.textfields;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;

public class CharLimitTextField extends JTextField
{

	private static final long serialVersionUID = 7765857820753059262L;
	private int limit = 0;

	public CharLimitTextField(int limit)
	{
		super();
		setDocument(new LimitedDocument(this));
		
		this.limit = limit;
	}

	public CharLimitTextField(String text, int limit)
	{
		super(text);
		setDocument(new LimitedDocument(this));
		
		this.limit = limit;
		
		// The text given to super went into the replaced default document, so it is inserted
		// again, now subject to the limit.
		setText(text);
	}

	public CharLimitTextField(int columns, int limit)
	{
		super(columns);
		setDocument(new LimitedDocument(this));
		
		this.limit = limit;
	}
	
	public CharLimitTextField(String text, int columns, int limit)
	{
		super(text, columns);
		setDocument(new LimitedDocument(this));
		
		this.limit = limit;
		
		setText(text);
	}

	public int getLimit()
	{
		return limit;
	}

	public void setLimit(int limit)
	{
		this.limit = limit;
	}

	@Override
	public String toString()
	{
		return super.toString();
	}

	protected boolean validateInput(Document document, int offset, String string, AttributeSet attributes)
	{
		if (limit > 0) {
			// Example: with limit 5 and length 3, inserting "abc" gives 6, so the whole string is
			// refused rather than cut.
			if ((document.getLength() + string.length()) <= limit) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}
}
