package onyx.framework.controls;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A label whose text is shown as HTML, so it may hold markup and several lines: text not already
 * starting with &lt;html&gt; is wrapped in it, with line breaks turned into &lt;br&gt;.
 */
public class HTMLLabel extends JLabel {

	private static final long serialVersionUID = 4094236215395460125L;

	public HTMLLabel(String text) {
		this(text, null, SwingConstants.LEADING);
	}

	public HTMLLabel(String text, Icon icon, int horizontalAlignment) {
		super(toHTML(text), icon, horizontalAlignment);
	}

	@Override
	public void setText(String text) {
		super.setText(toHTML(text));
	}

	/**
	 * Sets the color of the text.
	 */
	public void setColor(Color color) {
		setForeground(color);
	}

	private static String toHTML(String text) {
		if (text == null) return null;
		if (text.regionMatches(true, 0, "<html>", 0, 6)) return text;
		return "<html>" + text.replace("\r\n", "<br>").replace("\n", "<br>") + "</html>";
	}
}
