/*
 * A combo box in which null items stand for separators. addSeparator adds a null item,
 * setSelectedIndex refuses to select one, and the renderer draws a null item as a horizontal line
 * with a little space above and below it. All other items are drawn as their toString text in the
 * list's colors and font.
 */
package onyx.framework.controls.comboboxes;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import onyx.framework.controls.layout.StackedBorderLayout;

public class SeparatorComboBox<T> extends JComboBox<T> {
	private static final long serialVersionUID = -8253398099429043012L;

	public SeparatorComboBox() {
		super();
		setRenderer(new SeparatorComboRenderer<T>());
	}

	public void addSeparator() {
		addItem(null);
	}

	/**
	 * getItemAt also returns null for an index out of range, so setSelectedIndex(-1) is ignored as
	 * well and cannot clear the selection.
	 */
	@Override
	public void setSelectedIndex(int index) {
		// separators (null items) cannot be selected
		if (getItemAt(index) == null) {
			return;
		}
		super.setSelectedIndex(index);
	}

	public static class SeparatorComboRenderer<T> extends JLabel implements ListCellRenderer<T> {
		private static final long serialVersionUID = 7122370636485536312L;
		private final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

		public SeparatorComboRenderer() {
			super();
			setOpaque(true);
			setBorder(noFocusBorder);
		}

		@Override
		public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean isSelected
													 , boolean cellHasFocus) {
			// Separators get a new panel on each call, while the label is reused for every real
			// item.
			if (value == null) {
				return new SeparatorPanel();
			}

			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			setFont(list.getFont());
			setText(value.toString());

			return this;
		}
	}

	static class SeparatorPanel extends JPanel {
		private static final long serialVersionUID = 965632874371066806L;

		public SeparatorPanel() {
			// The two struts and the line are all added to NORTH, and StackedBorderLayout decides
			// how they are arranged.
			setLayout(new StackedBorderLayout());
			setOpaque(false);
			add(Box.createVerticalStrut(3), BorderLayout.NORTH);
			add(new JSeparator(JSeparator.HORIZONTAL), BorderLayout.NORTH);
			add(Box.createVerticalStrut(3), BorderLayout.NORTH);
		}
	}
}
