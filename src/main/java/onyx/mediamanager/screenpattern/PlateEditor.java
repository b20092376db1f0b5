package onyx.mediamanager.screenpattern;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import onyx.printer.ScreenData;
import onyx.printer.ScreenSetup;

/**
 * Provides plate selection choice as combo boxes. 
 * Colors already used in the screen pattern are not added to the list.
 */
class PlateEditor extends AbstractCellEditor implements TableCellEditor {
	private static final long serialVersionUID = -3374975410396201918L;
	JComboBox<String> plateCombo;
	final ScreenPatternDlg dialog;

	/**
	 * Creates the editor.
	 * 
	 * @param dlg Reference to the ScreenPatternDlg.
	 */
	public PlateEditor(ScreenPatternDlg dlg) {
		super();
		this.dialog = dlg;
		plateCombo = new JComboBox<String>();
		plateCombo.addActionListener(new ActionListener(){ 
		    public void actionPerformed(ActionEvent e) { 
		       fireEditingStopped();
		    }});
	}
	
	/** 
	 * Get the currently selected item. 
	 */
	public Object getCellEditorValue() {
		return plateCombo.getSelectedItem();
	}

	/** 
	 * Get the editor component. 
	 */
	public Component getTableCellEditorComponent(JTable table,
			Object obj, boolean isSelected, int row, int column) {
		// Rebuilt for each edit because the plates available depend on the other rows.
		plateCombo.removeAllItems();
		ScreenSetup setup = dialog.selectedScreenSetup;
		if (setup != null) {
			ArrayList<ScreenData> data = new ArrayList<ScreenData>(setup.getData());

			// Build list of plates already used 
			ArrayList<String> used = new ArrayList<String>();
			Iterator<ScreenData> iter = data.iterator();
			while (iter.hasNext()) {
				ScreenData sd = iter.next();
				used.add(sd.getName());
			}

			// Add colors to combo except for ones already used
			Iterator<String> iter2 = dialog.colorList.iterator();
			while (iter2.hasNext()) {
				String plate = iter2.next();
				// The row's own plate stays in the list and is preselected even though it counts
				// as used.
				if (plate.equals(data.get(row).getName())) {
					plateCombo.insertItemAt(plate, plateCombo.getItemCount());
					plateCombo.setSelectedItem(plate);
				}
				else if (!used.contains(plate)) {
					plateCombo.insertItemAt(plate, plateCombo.getItemCount());					
				}
			}
			// The localized custom entry is added last; setValueAt passes item text through
			// plateMap, so an entry with no mapping there leaves the name unchanged.
			plateCombo.addItem(dialog.getString("custom"));
		}
		return plateCombo;
	}
}
