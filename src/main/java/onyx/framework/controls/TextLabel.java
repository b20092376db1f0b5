/*
 * A read-only, word-wrapping, transparent text area that looks like a label. It uses a default
 * label font, and every setText call passes the text through StringUtils.parseLineBreaks before
 * storing it.
 */
package onyx.framework.controls;

import javax.swing.JLabel;
import javax.swing.JTextArea;

import onyx.framework.utils.StringUtils;

public class TextLabel extends JTextArea {

	private static final long serialVersionUID = 7268355829362877055L;

	public TextLabel() {
		this("");
	}
	
	
	public TextLabel(String text) {
		super(text);
		init();
	}
	
	
	public TextLabel(int rows, int columns) {
		this("", rows, columns);
	}
	
	
	public TextLabel(String text, int rows, int columns) {
		super(text, rows, columns);
		init();
	}
	
	
	private void init() {
		// setEditable is overridden to do nothing, so go to the superclass directly
		super.setEditable(false);
		// A new JLabel supplies the look-and-feel's default label font, so the text matches
		// ordinary labels.
		setFont(new JLabel().getFont());
		setLineWrap(true);
		setWrapStyleWord(true);
		setOpaque(false);
	}

	/**
	 * Left empty so callers cannot make the text editable again after init.
	 */
	@Override
	public void setEditable(boolean b) {
	}


	

	@Override
	public void setText(String v) {
		v = StringUtils.parseLineBreaks(v);
		
		super.setText(v);
	}
	
	
}
