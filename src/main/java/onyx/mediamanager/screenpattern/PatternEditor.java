package onyx.mediamanager.screenpattern;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import onyx.printer.ScreenData;
import onyx.printer.ScreenSetup;

/**
 * Provides pattern selection choices as a combo box.
 */
class PatternEditor extends AbstractCellEditor implements TableCellEditor {
	private static final long serialVersionUID = -8363857472038333528L;
	JComboBox<String> patternCombo;
	final ScreenPatternDlg dialog;

	/**
	 * Creates the editor.
	 * 
	 * @param dlg Reference to the ScreenPatternDlg.
	 */
	public PatternEditor(ScreenPatternDlg dlg) {
		super();
		this.dialog = dlg;
		// Its entries are in list order, so the selected index is the list index, not the ink
		// function.
		patternCombo = new JComboBox<String>(dialog.dotPatternList);
		patternCombo.addActionListener(new ActionListener(){ 
		    public void actionPerformed(ActionEvent e) { 
		       // Stops editing as soon as a choice is made, which passes the index to setValueAt.
		       fireEditingStopped();
		    }});
	}
	
	/** 
	 * Get the currently selected item. 
	 */
	public Object getCellEditorValue() {
		return patternCombo.getSelectedIndex();
	}

	/** 
	 * Get the editor component. 
	 */
	public Component getTableCellEditorComponent(JTable table,
			Object obj, boolean isSelected, int row, int column) {		
		
		ScreenSetup setup = dialog.selectedScreenSetup;
		ArrayList<ScreenData> data = new ArrayList<ScreenData>(setup.getData());
		ScreenData screenData = data.get(row);
		
		// Map the ink function to its index in the dot pattern list
		int temp = screenData.getFunction();
		if (temp == 1) 
			patternCombo.setSelectedIndex(3);		
		else if (temp == 2)
			patternCombo.setSelectedIndex(0);						
		else if (temp == 3)
			patternCombo.setSelectedIndex(1);		
		else if (temp == 4)
			patternCombo.setSelectedIndex(4);		
		else // Default to halftone								
			patternCombo.setSelectedIndex(2);		
		
		return patternCombo;
	}
}
