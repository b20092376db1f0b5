package onyx.mediamanager.screenpattern;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import onyx.printer.ScreenData;
import onyx.printer.ScreenSetup;

/**
 * Provides the available placement patterns as a combo box.
 */
class PlacementEditor extends AbstractCellEditor implements TableCellEditor {
	private static final long serialVersionUID = -2810025544064590981L;
	JComboBox<String> placementCombo;
	final ScreenPatternDlg dialog;

	/**
	 * Creates the editor.
	 * 
	 * @param dlg Reference to the ScreenPatternDlg.
	 */
	public PlacementEditor(ScreenPatternDlg dlg) {
		super();
		this.dialog = dlg;
		placementCombo = new JComboBox<String>();
	}
	
	/** 
	 * Get the currently selected item. 
	 */
	public Object getCellEditorValue() {
		return placementCombo.getSelectedIndex();
	}

	/** 
	 * Get the editor component.
	 */
	public Component getTableCellEditorComponent(JTable table,
			Object obj, boolean isSelected, int row, int column) {		
		
		ScreenSetup setup = dialog.selectedScreenSetup;
		ArrayList<ScreenData> data = new ArrayList<ScreenData>(setup.getData());
		
		// Use different placement patterns based on dot shape (4 smooth screen, 3 line screen)
		int index = data.get(row).getFunction();
		// A fresh combo is made for each edit so its items match this row's ink function.
		if (index >= 0) {
			if (index == 4) 
				placementCombo = new JComboBox<String>(dialog.smoothPlacementList);
			else if (index == 3)
				placementCombo = new JComboBox<String>(dialog.linePlacementList);
			else
				placementCombo = new JComboBox<String>(dialog.placementList);
			
			placementCombo.setSelectedIndex(data.get(row).getPlacement());	
		}	
		return placementCombo;
	}

}
