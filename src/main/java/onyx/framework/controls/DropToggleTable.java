package onyx.framework.controls;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * A button that shows the chosen one of a table of toggle buttons; a click opens the table under
 * the button to choose another. Each toggle stands for an identifier (its row and column place it
 * in the table). Listeners of the button hear of a new choice when notification is on.
 */
public class DropToggleTable extends JButton implements ActionListener {

	private static final long serialVersionUID = -3914035327442296410L;

	private final ArrayList<ToggleTableButton> toggles = new ArrayList<ToggleTableButton>();
	private final ButtonGroup group = new ButtonGroup();
	private final JPopupMenu popup = new JPopupMenu();
	private ToggleTableButton selected;
	private boolean notifyOnSelectionChange = false;
	private boolean closeOnSelectionChange = false;

	/**
	 * @param buttons the toggles of the table
	 * @param selectedIdentifier the identifier chosen at first
	 */
	public DropToggleTable(Collection<ToggleTableButton> buttons, Object selectedIdentifier) {
		super();
		setFocusable(false);
		setMargin(new Insets(2, 2, 2, 2));

		JPanel table = new JPanel(new GridBagLayout());
		table.setOpaque(false);
		for (ToggleTableButton toggle : buttons) {
			toggles.add(toggle);
			group.add(toggle);
			toggle.addActionListener(this);
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = toggle.col;
			c.gridy = toggle.row;
			c.insets = new Insets(1, 1, 1, 1);
			table.add(toggle, c);
		}
		popup.add(table);
		setSelectedIdentifier(selectedIdentifier);
	}

	/**
	 * A click on the button itself opens the table instead of reporting an action.
	 */
	@Override
	protected void fireActionPerformed(ActionEvent event) {
		if (isEnabled()) popup.show(this, 0, getHeight());
	}

	/**
	 * A toggle of the table was chosen.
	 */
	public void actionPerformed(ActionEvent e) {
		ToggleTableButton toggle = (ToggleTableButton) e.getSource();
		boolean changed = toggle != selected;
		select(toggle);
		if (closeOnSelectionChange) popup.setVisible(false);
		if (changed && notifyOnSelectionChange) {
			super.fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "selectionChanged"));
		}
	}

	private void select(ToggleTableButton toggle) {
		selected = toggle;
		if (toggle == null) {
			group.clearSelection();
			setIcon(null);
			setToolTipText(null);
			return;
		}
		toggle.setSelected(true);
		setIcon(toggle.getSelectedIcon() != null ? toggle.getSelectedIcon() : toggle.icon);
		setToolTipText(toggle.getToolTipText());
	}

	private ToggleTableButton find(Object identifier) {
		for (ToggleTableButton toggle : toggles) {
			if (identifier == null ? toggle.identifier == null : identifier.equals(toggle.identifier)) return toggle;
		}
		return null;
	}

	public Object getSelectedIdentifier() {
		return selected == null ? null : selected.identifier;
	}

	public void setSelectedIdentifier(Object identifier) {
		select(find(identifier));
	}

	/**
	 * @param notify true for listeners of this button to be told when another toggle is chosen
	 */
	public void setNotifyOnSelectionChange(boolean notify) {
		notifyOnSelectionChange = notify;
	}

	/**
	 * @param close true to close the table as soon as a toggle is chosen
	 */
	public void setCloseOnSelectionChange(boolean close) {
		closeOnSelectionChange = close;
	}

	public void setEnabled(Object identifier, boolean enabled) {
		ToggleTableButton toggle = find(identifier);
		if (toggle != null) toggle.setEnabled(enabled);
	}

	public void setEnabledRow(int row, boolean enabled) {
		for (ToggleTableButton toggle : toggles) {
			if (toggle.row == row) toggle.setEnabled(enabled);
		}
	}

	public void setEnabledCol(int col, boolean enabled) {
		for (ToggleTableButton toggle : toggles) {
			if (toggle.col == col) toggle.setEnabled(enabled);
		}
	}

	/**
	 * Disables every toggle but the one of the identifier.
	 */
	public void setOnlyEnabledItem(Object identifier) {
		for (ToggleTableButton toggle : toggles) {
			toggle.setEnabled(identifier == null ? toggle.identifier == null : identifier.equals(toggle.identifier));
		}
	}
}
