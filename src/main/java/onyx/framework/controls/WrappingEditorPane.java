package onyx.framework.controls;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.UIManager;

/**
 * An editor pane whose text wraps at the pane's width, in the label font, written in black or
 * white, whichever stands out more against the background of the given component.
 */
public class WrappingEditorPane extends JEditorPane {

	private static final long serialVersionUID = -7302761408227271633L;

	/**
	 * @param contentType the type of the text, for example "text/plain"
	 * @param text the text shown
	 * @param contrastComponent the component behind the pane, whose background the text color
	 *            contrasts with; null for the label color
	 */
	public WrappingEditorPane(String contentType, String text, JComponent contrastComponent) {
		super(contentType, text);
		setFont(UIManager.getFont("Label.font"));
		// Lets setFont and setForeground apply to HTML text as well.
		putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		Color background = contrastComponent != null ? contrastComponent.getBackground() : null;
		if (background != null) {
			double luminance = 0.299 * background.getRed() + 0.587 * background.getGreen() + 0.114 * background.getBlue();
			setForeground(luminance < 128 ? Color.WHITE : Color.BLACK);
		} else {
			setForeground(UIManager.getColor("Label.foreground"));
		}
	}

	/**
	 * The pane takes the width it is given and wraps its text there.
	 */
	@Override
	public boolean getScrollableTracksViewportWidth() {
		return true;
	}
}
