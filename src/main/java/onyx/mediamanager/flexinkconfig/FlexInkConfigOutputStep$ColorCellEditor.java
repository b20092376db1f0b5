/*
 * Edits the process-channel column by handing the table one reused ColorCellPanel. The panel's
 * "..." button changes the ProcessChannel in place, then calls stopCellEditing on this editor.
 */
package onyx.mediamanager.flexinkconfig;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class FlexInkConfigOutputStep$ColorCellEditor extends AbstractCellEditor implements TableCellEditor {
	private static final long serialVersionUID = 3591943028604226809L;
    private FlexInkConfigOutputStep$ColorCellPanel panel;
	private FlexInkConfigOutputStep$ProcessChannel processChannel;
	final FlexInkConfigOutputStep outer;
    
	public FlexInkConfigOutputStep$ColorCellEditor(FlexInkConfigOutputStep step)
	{
		super();
		outer = step;
		
		panel = new FlexInkConfigOutputStep$ColorCellPanel(step);
	}
	
	@Override
	public Object getCellEditorValue() {
		return this.processChannel;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// Keeps this row's channel so getCellEditorValue can hand the same object back when
		// editing stops.
		this.processChannel = (FlexInkConfigOutputStep$ProcessChannel) value;
		this.panel.configure(table, value, isSelected, row, column, this);
		return this.panel;
	}
}
