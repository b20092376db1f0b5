package onyx.core.source.variabledata;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renderer for the font name, to display in the desired font
 */
public class TextEditDialog$TextEditPanel$Renderer extends JLabel implements
		ListCellRenderer<JLabel> {
	/** Serial version UID */
	private static final long serialVersionUID = 9039089570047738543L;

	/** The edit panel this renderer belongs to */
	final TextEditDialog$TextEditPanel editPanel;

	/**
	 * Constructs a new renderer. Sets it to be opaque, left aligned and
	 * vertically centered.
	 * 
	 * @param panel The edit panel this renderer belongs to
	 */
	public TextEditDialog$TextEditPanel$Renderer(TextEditDialog$TextEditPanel panel) {
		super();
		editPanel = panel;

		// be opaque
		setOpaque(true);

		// Horizontal Alignment
		setHorizontalAlignment(JLabel.LEFT);

		// Vertical alignment
		setVerticalAlignment(CENTER);
	}

	/**
	 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList,
	 *      java.lang.Object, int, boolean, boolean)
	 */
	@Override
	public Component getListCellRendererComponent(
			JList<? extends JLabel> list, JLabel value, int index,
			boolean isSelected, boolean cellHasFocus) {
		// One label is reused for every cell, so colours are set on each call, whether selected or
		// not.
		if (isSelected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		} else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}

		// Each list value is itself a label carrying the font to show, so its text, icon and font
		// are copied over.
		JLabel label = value;
		setText(label.getText());
		setIcon(label.getIcon());
		setFont(label.getFont());
		// Two pixels less than the item's height, so the rows sit tighter in the list.
		setSize(new Dimension(label.getSize().width, label.getSize().height - 2));
		setPreferredSize(new Dimension(label.getPreferredSize().width, label
				.getSize().height - 2));
		return this;
	}
}
