/*
 * Table model for the process table: one row per processChannelList entry, with column 0 the
 * ProcessChannel and one column per ink level. Each level column holds the output numbers mapped
 * to that channel and level, derived on every call by scanning outputChannelList. setValueAt
 * writes assignments back into that shared list and refreshes both tables.
 */
package onyx.mediamanager.flexinkconfig;

import javax.swing.table.DefaultTableModel;

class FlexInkConfigOutputStep$ProcessTableModel extends DefaultTableModel {
	private static final long serialVersionUID = 4075964503654756864L;
	final FlexInkConfigOutputStep outer;
	
	public FlexInkConfigOutputStep$ProcessTableModel(FlexInkConfigOutputStep step) {
		super();
		outer = step;
	}
	
	public String getColumnName(int col) 
	{
		if (col == 0)
		{
			return outer.getString("process_channel");
		}
		else if (col > outer.inkLevelNames.size())
		{
			return "";
		}
		else if (col == 2 && getColumnCount() == 3)
		{
			return outer.inkLevelNames.get(2);
		}
		else
		{
			return outer.inkLevelNames.get(col - 1);
		}
	}
	
	public int getColumnCount() {
		return 1 + outer.flexWizard.getNumInkLevels();
	}
	
	public int getRowCount() {
		// outer is not yet set while the superclass constructor asks for the row count
		if (outer == null) return 0;
		return outer.processChannelList.size();
	}
	
	public Object getValueAt(int row, int col) {
		if (col == 0) {
			return outer.processChannelList.get(row);
		} else {
			String result = "";
			
			for (int i = 0; i < outer.outputChannelList.size(); i++)
			{
				FlexInkConfigOutputStep$OutputChannel oc = outer.outputChannelList.get(i);
				// Example: if slots at indices 1 and 4 hold row 0 at level 0, column 1 reads "2,
				// 5".
				if (oc.processChannelId == row && oc.inkLevelId == col - 1)
				{
					// output channel numbers are one-based
					int outputNumber = i + 1;
					if (result.length() > 0) 
					{
						result = result + ", " + outputNumber;
					}
					else
					{
						result = result + outputNumber;
					}
				}
			}
			return result;
		}
	}
	
	public void setValueAt(Object value, int row, int col)
	{
		if (col > 0) {
			// An Integer is the one-based output number picked in the level combo; any other
			// value, such as the not-used entry, only clears.
			if (value instanceof Integer) {
				// Clears every slot holding this channel and level first, so afterwards the pair
				// sits on exactly the chosen output.
				for (int i = 0; i < outer.outputChannelList.size(); i++)
				{
					FlexInkConfigOutputStep$OutputChannel oc = outer.outputChannelList.get(i);
					if (oc.processChannelId == row && oc.inkLevelId == col - 1)
					{
						oc.processChannelId = -1;
						oc.inkLevelId = -1;
						outer.outputChannelList.set(i, oc);
					}
				}
				
				// set the new one
				FlexInkConfigOutputStep$OutputChannel oc = outer.outputChannelList.get((Integer)value - 1);
				oc.processChannelId = row;
				oc.inkLevelId = col - 1;
				outer.outputChannelList.set((Integer)value - 1, oc);
			} else {
				// unset the output channels assigned to this process channel and level
				for (int i = 0; i < outer.outputChannelList.size(); i++)
				{
					FlexInkConfigOutputStep$OutputChannel oc = outer.outputChannelList.get(i);
					if (oc.processChannelId == row && oc.inkLevelId == col - 1)
					{
						oc.processChannelId = -1;
						oc.inkLevelId = -1;
						outer.outputChannelList.set(i, oc);
					}
				}
			}
		
		}
		
		// update UI
		outer.processTableModel.fireTableDataChanged();
		outer.outputTableModel.fireTableDataChanged();
	}
	
	public boolean isCellEditable(int row, int col) {
		// Column 0 is editable only for spot rows, so the fixed process colors can't be
		// reconfigured.
		if (col == 0 && row >= outer.flexWizard.getColorInfo().getNumColors())
			return true;
		else if (col > 0)
			return true;
		else
			return false;
	}
}
