package onyx.mediamanager.screenpattern;

import java.awt.Component;
import java.text.ParseException;
import java.util.ArrayList;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import onyx.framework.controls.spinners.IntegerEdit;
import onyx.printer.ScreenData;
import onyx.printer.ScreenSetup;

/**
 * Allows the user to edit the cell corresponding to a spinner value.
 */
class SpinnerEditor extends AbstractCellEditor implements TableCellEditor {
	private static final long serialVersionUID = 296227913213493325L;
	private static final int FREQUENCY = 0;
	private static final int ANGLE = 1;
	private int type;
	IntegerEdit spinner;
	final ScreenPatternDlg dialog;
	
	/**
	 * Creates the editor.
	 * 
	 * @param dlg Reference to the ScreenPatternDlg.
	 * @param type The value edited: 0 for frequency, 1 for angle.
	 */
	public SpinnerEditor(ScreenPatternDlg dlg, int type) {
		super();
		this.dialog = dlg;
		this.type = type;
		// Wide range because the one editor type serves both frequency and angle, and angles can
		// be below 1.
		spinner = new IntegerEdit(75, Integer.MIN_VALUE, Integer.MAX_VALUE, 1);
	}
	
	/** 
	 * Get the value from the currently selected spinner.
	 */
	public Object getCellEditorValue() {
		try {
			spinner.commitEdit();
		} catch (ParseException pe) {
			return spinner.getValue();
		}		
		return spinner.getValue();
	}

	/** 
	 * Get the editor component. 
	 */
	public Component getTableCellEditorComponent(JTable table,
			Object obj, boolean isSelected, int row, int column) {
		
		ScreenSetup setup = dialog.selectedScreenSetup;
		ArrayList<ScreenData> data = new ArrayList<ScreenData>(setup.getData());
		if (type == FREQUENCY) {
			// Loads the row's current value into the spinner before it is shown for editing.
			spinner.setValue((int)data.get(row).getLPI());
		} else if (type == ANGLE) {
			spinner.setValue((int)data.get(row).getAngle());
		}
		return spinner;
	}

}
