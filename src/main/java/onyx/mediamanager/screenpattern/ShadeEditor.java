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
 * Provides access to the available shading levels.
 */
class ShadeEditor extends AbstractCellEditor implements TableCellEditor {
	private static final long serialVersionUID = -5115762249826843616L;
	JComboBox<String> shadeCombo;
	final ScreenPatternDlg dialog;

	/**
	 * Creates the editor.
	 * 
	 * @param dlg Reference to the ScreenPatternDlg.
	 */
	public ShadeEditor(ScreenPatternDlg dlg) {
		super();
		this.dialog = dlg;
		shadeCombo = new JComboBox<String>(dialog.shadeList);
	}
	
	/** 
	 * Get the currently selected item. 
	 */
	public Object getCellEditorValue() {
		return shadeCombo.getSelectedIndex();
	}

	/** 
	 * Get the editor component.
	 */
	public Component getTableCellEditorComponent(JTable table,
			Object obj, boolean isSelected, int row, int column) {		
		
		ScreenSetup setup = dialog.selectedScreenSetup;
		ArrayList<ScreenData> data = new ArrayList<ScreenData>(setup.getData());
		
		// -1 means no shade level; the combo then keeps its previous selection.
		int index = data.get(row).getShades();
		if (index >= 0)
			shadeCombo.setSelectedIndex(data.get(row).getShades());	
		return shadeCombo;
	}
}
