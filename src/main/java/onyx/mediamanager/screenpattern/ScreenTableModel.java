package onyx.mediamanager.screenpattern;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.AbstractTableModel;

import onyx.printer.ScreenData;
import onyx.printer.ScreenSetup;

/**
 * Table model listing the screen data of a screen setup.
 */
class ScreenTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 419818558020742094L;
	private String[] colNames;	
	private ArrayList<ScreenData> dataList;	
	final ScreenPatternDlg dialog;
	
	/**
	 * Creates the model.
	 *
	 * @param dlg Reference to the ScreenPatternDlg.
	 * @param setup The screen setup to show.
	 */
	public ScreenTableModel(ScreenPatternDlg dlg, ScreenSetup setup) {
		super();
		this.dialog = dlg;
		
		colNames = new String[] {dialog.getString("plate"), dialog.getString("pattern_shape"), 
				dialog.getString("frequency"), dialog.getString("angle"), dialog.getString("placement_pattern"), 
				dialog.getString("shade_level")};		
		// Stays null with no setup, so getRowCount would fail; reloadTable only builds the model
		// once a setup is selected.
		dataList = null;
		if (setup != null) {
			Collection<ScreenData> c = setup.getData();
			if (c == null)
				dataList = new ArrayList<ScreenData>();
			else
				dataList = new ArrayList<ScreenData>(c);
		}
	}

	/** 
	 * Return number of rows. 
	 */
	public int getRowCount() {
		return dataList.size();
	}

	/** 
	 * Returns number of columns (pattern properties). 
	 */
	public int getColumnCount() {
		return colNames.length;
	}

	/** 
	 * Get name of the specified column. 
	 */
	public String getColumnName(int col) {
		return colNames[col];
	}
	
	/** 
	 * Determine if a particular cell is editable. 
	 */
	public boolean isCellEditable(int row, int col) {
		// Placement and shade are editable only for screen, line screen and smooth screen.
		if (col == 4 || col == 5) {
			ScreenData data = dataList.get(row);
			// Halftone (0) and ordered dither (1) have no placement or shade level
			if (data.getFunction() == 0 || data.getFunction() == 1)
				return false;
		}
		return true;
	}

	/** 
	 * Get value at the specified column of the specified row. 
	 */
	public Object getValueAt(int row, int col) {		
		Object function = null;
		ScreenData data = dataList.get(row);
		
		switch (col){
		case 0: // Color of plate
			String name = data.getName();
			// Shows the localized plate name; a custom name not in plateMap is shown as stored.
			function = dialog.plateMap.get(name);
			if (function == null)
				function = data.getName();
			break;
		case 1: // Ink function, mapped to its index in the dot pattern list
			// Same function to index mapping as PatternEditor.
			int index = 2;
			int value = data.getFunction();
			if (value == 1)
				index = 3;
			else if (value == 2)
				index = 0;
			else if (value == 3)
				index = 1;
			else if (value == 4)
				index = 4;
			function = dialog.dotPatternList.get(index); 
			break;
		case 2: // Frequency (LPI)
			function = data.getLPI();
			break;
		case 3: // Angle of pattern
			function = data.getAngle();
			break;
		case 4: // Placement pattern
			// Reading a screen-type row with no placement stores placement 0 in the data, so
			// displaying the cell changes the row.
			if (data.getPlacement() == -1) {
				if (data.getFunction() == 4 || data.getFunction() == 3
						|| data.getFunction() == 2)				
					data.setPlacement(0);
			}
			if (data.getPlacement() != -1) {
				if (data.getFunction() == 4)
					function = dialog.smoothPlacementList.get(data.getPlacement());
				else if (data.getFunction() == 3)
					function = dialog.linePlacementList.get(data.getPlacement());
				else
					function = dialog.placementList.get(data.getPlacement());
			}
			break;
		case 5: // Shade level of pattern
			if (data.getShades() == -1) {
				if (data.getFunction() == 4 || data.getFunction() == 3
						|| data.getFunction() == 2)
					data.setShades(0);
			}
			if (data.getShades() != -1)
				function = dialog.shadeList.get(data.getShades());
			break;			
		}
		return function;
	}
	
	/** 
	 * Set the value of the specified column of the specified row. 
	 */
	public void setValueAt(Object obj, int row, int col) {
		ScreenData data = dataList.get(row);
		
		if (col == 0) {
			String temp = (String)obj;
			// Looks up the chosen text as a plateMap key and stores the value found; text that is
			// not a key leaves the name unchanged.
			String value = (String) dialog.plateMap.get(temp);
			if (value != null)
				data.setName(value);
		}
		else if (col == 1) {
			// Map the dot pattern list index to the ink function
			int value = 0;
			int temp = (Integer)obj;
			if (temp == 0)
				value = 2;
			else if (temp == 1)
				value = 3;
			else if (temp == 3)
				value = 1;
			else if (temp == 4)
				value = 4;
			boolean modified = false;
			if (value != data.getFunction())
				modified = true;
			data.setFunction(value);
			
			// These two options do not care about placement the others do
			if (value == 0 || value == 1) {
				// Halftone and ordered dither use -1 for no placement and no shade level.
				data.setPlacement(-1);
				data.setShades(-1);
				dialog.screenTable.updateUI();				
			}
			else if (modified){ 
				// Placement resets only when the function really changes, since the old index may
				// not fit the new placement list.
				data.setPlacement(0);	
				dialog.screenTable.updateUI();
			}
		}
		else if (col == 2) {
			data.setLPI((Integer)obj);				
		}
		else if (col == 3) {
			data.setAngle((Integer)obj);
		}
		else if (col == 4) {
			data.setPlacement((Integer)obj);
		}
		else if (col == 5) {
			data.setShades((Integer)obj);
		}
	}
}
