/*
 * Table model for the output table, with one row per entry in the first ink config's color order.
 * Column 0 is the one-based output number and column 1 the OutputChannel from the step's
 * outputChannelList. Only column 1 is editable: a chosen value is copied into a new OutputChannel,
 * and the process table is refreshed so its level columns show the new numbers.
 */
package onyx.mediamanager.flexinkconfig;

import javax.swing.table.DefaultTableModel;

import onyx.printer.InkConfig;

class FlexInkConfigOutputStep$OutputTableModel extends DefaultTableModel {
	private static final long serialVersionUID = 2010018781971642374L;
	private String[] columnNames;
	final FlexInkConfigOutputStep outer;
	
	public FlexInkConfigOutputStep$OutputTableModel(FlexInkConfigOutputStep step)
	{
		super();
		outer = step;
		columnNames = new String[] { outer.getString("output_channel"), outer.getString("process_channel") };
	}
	
	@Override
	public String getColumnName(int col) {
		// Valid only for col 0 and 1; any other index throws.
		return columnNames[col];
	}
	
	public int getColumnCount() {
		if (columnNames == null)
			return 0;
		else
			return columnNames.length;
	}
	
	public int getRowCount() {
		// outer is not yet set while the superclass constructor asks for the row count
		if (outer == null) return 0;
		if (outer.inkConfigs != null && outer.inkConfigs.size() > 0) {
			// get ink configuration for current step
			InkConfig currentInkConfig = outer.inkConfigs.get(0);
			
			return currentInkConfig.getColorOrder().size();
		} else {
			return 0;
		}
	}
	
	public Object getValueAt(int row, int col) {
		if (col == 0) {
			// output channel number
			return String.valueOf(row + 1);
		} else if (col == 1) {
			// output select combo box
			return outer.outputChannelList.get(row);
		} else {
			return "";
		}
	}
	
	public void setValueAt(Object value, int row, int col)
	{
		FlexInkConfigOutputStep$OutputChannel oc = (FlexInkConfigOutputStep$OutputChannel) value;
		FlexInkConfigOutputStep$OutputChannel ocTemp;
		
		// A null selection becomes an empty (-1, -1) slot. A copy is always stored, so the combo
		// item itself never enters the list and later in-place edits don't alter the combo
		// choices.
		if (oc == null) {
			ocTemp = new FlexInkConfigOutputStep$OutputChannel(outer, -1, -1);
		} else {
			ocTemp = new FlexInkConfigOutputStep$OutputChannel(outer, oc.getChannelId(), oc.getInkLevelId());
		}
		
		// set selected value to channel list
		if (row < outer.outputChannelList.size()) {
			outer.outputChannelList.set(row, ocTemp);
		}
		
		// update channels
		outer.processTableModel.fireTableDataChanged();
	}
	
	public boolean isCellEditable(int row, int col) {
		if (col == 1)
			return true;
		else
			return false;
	}
}
