/*
 * Lets the user add, edit, delete and reorder the print layers (PassInfo entries) of one media,
 * and pick which layer carries the label, then writes the result back to the media on accept. The
 * constructor copies the media's pass list into passInfoList, which both the table model and the
 * label combo box read directly, so every change to the list is followed by a table refresh and
 * updateComboBox to keep both views in step. Button clicks and table double-clicks all go through
 * actionPerformed, which dispatches on the event source. Nothing reaches the media until accept
 * renames and flags the passes, stores the list and saves.
 */
package onyx.mediamanager.controls;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.printer.IMedia;
import onyx.printer.PassInfo;

@LanguageResourceKey("mediamanager/controls")
public class ConfigureLayersDialog extends BasicDialog implements DialogListener {

	private IMedia media;
	/**
	 * Working list of passes: table row i and, after updateComboBox, combo item i both show
	 * element i, and accept relies on that to map the combo selection back to a pass.
	 */
	ArrayList<PassInfo> passInfoList;
	JTable orderTable;
	private JButton addButton;
	JButton editButton;
	JButton deleteButton;
	private JButton upButton;
	private JButton downButton;
	
	private JComboBox<PassInfoComboItem> labelCombo;
	
	public ConfigureLayersDialog(Component parent, IMedia media) {
		super(parent, true);
		setTitle(getString("configure_layers"));
		setIconsOnButtons(false);
		setResizable(true);
		setAcceptVisible(true);
		setCancelVisible(true);
		setDefaultButton(0);
		// With dispose-on-action off, accept and cancel below close the dialog themselves by
		// calling dispose.
		setDisposeOnAction(false);
		setListener(this);
		
		this.media = media;
		// Only the list is copied, so adding, deleting and reordering leave the media's own list
		// alone until accept; the PassInfo objects themselves are shared with the media.
		this.passInfoList = new ArrayList<PassInfo>(media.getPassInfo());
		
		addButton = createButton(getString("add"));
		editButton = createButton(getString("edit"));
		editButton.setEnabled(false);
		deleteButton = createButton(getString("delete"));
		deleteButton.setEnabled(false);
		// Add, edit and delete are fixed to the width of the widest of the three so they line up;
		// up and down get the same treatment below.
		Dimension dim = addButton.getPreferredSize();
		dim.width = Math.max(dim.width, editButton.getPreferredSize().width);
		dim.width = Math.max(dim.width, deleteButton.getPreferredSize().width);
		setButtonSize(addButton, dim);
		setButtonSize(editButton, dim);
		setButtonSize(deleteButton, dim);
		
		upButton = createButton(getString("up"));
		downButton = createButton(getString("down"));
		dim = upButton.getPreferredSize();
		dim.width = Math.max(dim.width, downButton.getPreferredSize().width);
		setButtonSize(upButton, dim);
		setButtonSize(downButton, dim);
		
		JPanel mainPanel = new JPanel();
		mainPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		mainPanel.setLayout(new StackedBorderLayout());
	
		JLabel label = new JLabel(media.getInkConfig().getName());
		label.setAlignmentX(Component.LEFT_ALIGNMENT);
		JLabel orderLabel = new JLabel(getString("print_order_colon"));
		orderLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

		JPanel orderPanel = new JPanel();
		orderPanel.setLayout(new StackedBorderLayout());
		orderPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		JPanel tablePanel = new JPanel();
		tablePanel.setLayout(new StackedBorderLayout());
		orderTable = new JTable();
		orderTable.setFocusable(false);
		orderTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		orderTable.setModel(new OrderTableModel());
		orderTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				
				// Intermediate events during a drag are skipped; edit and delete are enabled only
				// while a row is selected.
				if (e.getValueIsAdjusting()) {			
					return;
				}
				else {
					final ListSelectionModel lsm = (ListSelectionModel) e.getSource();
					if (lsm.isSelectionEmpty()) {
						editButton.setEnabled(false);
						deleteButton.setEnabled(false);
					}
					else {
						editButton.setEnabled(true);
						deleteButton.setEnabled(true);
					}
				}
			}
		});
		orderTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {				
				// A double-click on a selected row reuses the edit path by sending actionPerformed
				// an event whose source is the edit button.
				if (e.getClickCount() == 2) {
					int rows = orderTable.getSelectedRow();
					if (rows >= 0) {
						actionPerformed(new ActionEvent(editButton, 0, ""));
					}
				}
			}
		});

		
		JScrollPane scrollPane = new JScrollPane(orderTable);
		scrollPane.setPreferredSize(new Dimension(240, 180));
		tablePanel.add(scrollPane, BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(addButton);
		buttonPanel.add(Box.createHorizontalStrut(15));
		buttonPanel.add(editButton);
		buttonPanel.add(Box.createHorizontalStrut(15));
		buttonPanel.add(deleteButton);
		buttonPanel.add(Box.createHorizontalGlue());
		tablePanel.add(buttonPanel, BorderLayout.SOUTH);
		
		JPanel arrowPanel = new JPanel();
		arrowPanel.setLayout(new BoxLayout(arrowPanel, BoxLayout.Y_AXIS));
		arrowPanel.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 0));
		arrowPanel.add(Box.createVerticalGlue());
		arrowPanel.add(upButton);
		arrowPanel.add(Box.createVerticalStrut(10));
		arrowPanel.add(downButton);
		arrowPanel.add(Box.createVerticalGlue());
		
		orderPanel.add(tablePanel, BorderLayout.CENTER);
		orderPanel.add(arrowPanel, BorderLayout.EAST);
		JLabel labelLabel = new JLabel(getString("print_label_layer"));
		labelLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

		labelCombo = new JComboBox<PassInfoComboItem>();
		// An empty pass list gets one default layer, so the combo always has an entry; the item
		// added here is thrown away when updateComboBox rebuilds the combo from the list.
		if (passInfoList.size() == 0) { // always have a default layer if none found
			PassInfo defaultPass =  new PassInfo("", 0, getString("default_layer_id"));
			passInfoList.add(defaultPass);
			labelCombo.addItem(new PassInfoComboItem(defaultPass));
		}
		labelCombo.setAlignmentX(Component.LEFT_ALIGNMENT);

		
		updateComboBox();
		
		mainPanel.add(label, BorderLayout.NORTH);
		mainPanel.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
		mainPanel.add(orderLabel, BorderLayout.NORTH);
		mainPanel.add(orderPanel);
		mainPanel.add(Box.createVerticalStrut(15), BorderLayout.SOUTH);
		mainPanel.add(labelLabel, BorderLayout.SOUTH);
		
		mainPanel.add(labelCombo, BorderLayout.SOUTH);
		
		
		setView(mainPanel);
	}
	
	/**
	 * Rebuilds the combo in list order and selects the last pass whose hasMarks is true: for
	 * passes A, B (marks), C (marks), C is selected. If none has marks, the first item is chosen;
	 * with an empty list nothing is selected and the index stays -1.
	 */
	private void updateComboBox() {
		labelCombo.removeAllItems();
		for (PassInfo passInfo : passInfoList) {
			labelCombo.addItem(new PassInfoComboItem(passInfo));
			if (passInfo.hasMarks()) {
				labelCombo.setSelectedIndex(labelCombo.getItemCount()-1);
			}
		}
		if (labelCombo.getSelectedIndex() < 0 && labelCombo.getItemCount() > 0) {
			labelCombo.setSelectedIndex(0);
		}
	}
	
	/**
	 * Strings are looked up by the runtime class of this dialog.
	 */
	final String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
	}
	
	/**
	 * Create a button
	 */
	private JButton createButton(String str) {
		final JButton button = new JButton(str);
		button.addActionListener(this);
		return button;
	}

	/**
	 * Setting preferred, minimum and maximum to the same size stops BoxLayout from stretching or
	 * shrinking the button.
	 */
	private void setButtonSize(JButton button, Dimension size) {
		button.setPreferredSize(size);
		button.setSize(size);
		button.setMaximumSize(size);
		button.setMinimumSize(size);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == addButton) {
			PassInfo passInfo;
		
			// A null pass opens the editor for a new layer; only when it reports OK is the
			// returned pass appended as the last row and selected.
			EditLayerDialog dialog = new EditLayerDialog(getDialog(), null, passInfoList, media);
			if (dialog.okPressed()) {
				passInfo = dialog.getPassInfo();
				
				passInfoList.add(passInfo);
				// The table model fires no insert event, so updateUI is what makes the table pick
				// up the new row count.
				orderTable.updateUI();
				int selected = passInfoList.size() -1;
				orderTable.getSelectionModel().setSelectionInterval(selected, selected);
				editButton.setEnabled(true);
				deleteButton.setEnabled(true);
				updateComboBox();
			}
		}
		else if (e.getSource() == editButton) {
			int selected = orderTable.getSelectedRow();
			// The selected PassInfo object itself goes to EditLayerDialog, not a copy.
			PassInfo passInfo = passInfoList.get(selected);
			
			new EditLayerDialog(getDialog(), passInfo, passInfoList, media);
		}
		else if (e.getSource() == deleteButton) {
			int selected = orderTable.getSelectedRow();
			
			// Removes the selected row from the list and tells the table; afterwards edit and
			// delete stay enabled only if the table still reports a selected row.
			passInfoList.remove(selected);
			((AbstractTableModel) orderTable.getModel()).fireTableRowsDeleted(selected, selected);
			orderTable.updateUI();
			updateComboBox();
			
			selected = orderTable.getSelectionModel().getMinSelectionIndex();
			selected = orderTable.getSelectedRow();
			int count = orderTable.getRowCount();
			editButton.setEnabled((selected >= 0 && count > 0));
			deleteButton.setEnabled((selected >= 0 && count > 0));
			
		}
		else if (e.getSource() == upButton) {
			int row = orderTable.getSelectedRow();
			// Moves the selected pass one place earlier, and the selection follows it: row 2 goes
			// to index 1 and row 1 is selected. Row 0 and no selection (-1) do nothing.
			if (row > 0) {
				PassInfo passInfo =  passInfoList.get(row);
				passInfoList.remove(row);
				passInfoList.add(row-1, passInfo);
				orderTable.updateUI();
				orderTable.getSelectionModel().setSelectionInterval(row-1, row-1);
				updateComboBox();
			}
		}
		else if (e.getSource() == downButton) {
			int row = orderTable.getSelectedRow();
			// The bounds leave the last row and no selection (-1) unchanged; otherwise the pass
			// moves one place later and stays selected.
			if (row >= 0 && row < passInfoList.size()-1) {
				PassInfo passInfo =  passInfoList.get(row);
				passInfoList.remove(row);
				passInfoList.add(row+1, passInfo);
				orderTable.updateUI();
				orderTable.getSelectionModel().setSelectionInterval(row+1, row+1);
				updateComboBox();
			}
		}
		else {
			// Events from any other source are passed to BasicDialog's own handling.
			super.actionPerformed(e);
		}
	}
	
	@Override
	public void accept() {
		//set print order to media from table
		for (PassInfo passInfo : passInfoList) {
			// Every pass gets the 0x8000000 bit set and is named "Pass" plus its position, so the
			// names follow the final order: the first row becomes Pass0, the second Pass1.
			passInfo.setValue(passInfo.getValue() | 0x8000000);
			int i = passInfoList.indexOf(passInfo);
			passInfo.setName("Pass" + i);
		}
		// The combo index equals the list index because updateComboBox adds items in list order;
		// the chosen label pass has the bit set above cleared again, so at most that one pass is
		// without it.
		int labelIdx = labelCombo.getSelectedIndex();
		if (labelIdx >= 0) {
			PassInfo labelPassInfo = passInfoList.get(labelIdx);
			labelPassInfo.setValue(labelPassInfo.getValue() & 0xf7ffffff);
		}
		// The media is saved only after the reordered list is stored on it; the dialog closes
		// last.
		media.setPassInfo(passInfoList);
		media.save();
		dispose();
	}

	@Override
	public void cancel() {
		dispose();
	}

	@Override
	public void help() {		
	}
	
	/**
	 * Reads passInfoList live: column 0 shows the 1-based position (row 0 shows "1"), column 1 the
	 * pass ID, and no cell is editable.
	 */
	class OrderTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 9154986584255769520L;
		private String[] colNames;
		
		public OrderTableModel() {
			colNames = new String[2];
			colNames[0] = getString("order");
			colNames[1] = getString("layer");
		}
		
		@Override
		public int getRowCount() {
			return passInfoList.size();
		}

		@Override
		public int getColumnCount() {
			return colNames.length;
		}
	    @Override
		public String getColumnName(int column) {
	        return colNames[column];
	    }

		@Override
		public Object getValueAt(int row, int col) {
			if (col == 0) {
				Integer number = row+1;  // convert 0-based index to count of 1
				return number.toString();
			}
			else if (col == 1) {
				PassInfo passInfo = passInfoList.get(row);
				return passInfo.getID();
			}
			return null;
		}
		
	    @Override
		public boolean isCellEditable(int row, int col) {
	        return false;
	    }
	}
	
	/**
	 * Wraps a pass for the combo box, which shows the pass ID through toString.
	 */
	class PassInfoComboItem {
		private PassInfo passInfo;
		
		public PassInfoComboItem(PassInfo passInfo) {
			this.passInfo = passInfo;
		}
		
		public String toString() {
			return passInfo.getID();
		}
	}

}
