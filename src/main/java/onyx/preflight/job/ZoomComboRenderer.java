package onyx.preflight.job;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * The Class ZoomComboRenderer.
 */
class ZoomComboRenderer extends BasicComboBoxRenderer implements ListCellRenderer<Object>
{		  
	private static final long serialVersionUID = -6955954442315214L;

	/**
     * This method is sent to the renderer by the comboBox.
     * @param list The JList we're painting.
     * @param value The value returned by list.getModel().getElementAt(index).
     * @param index The cell's index.
     * @param isSelected True if the specified cell was selected.
     * @param cellHasFocus True if the specified cell has the focus.
     * @return A component that renders the specified value.
     */
    @Override
    public Component getListCellRendererComponent(JList list, Object value,
        int index, boolean isSelected, boolean cellHasFocus)
    {      
    	// if this is a separator then return the panel
    	if (value instanceof SeparatorPanel)
    	{
    		// The panel itself is the cell, so no selection colours apply to it.
    		return (SeparatorPanel)value;
    	}
    	    	
    	JLabel component = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    	// Example: 0.25 is shown as "25%".
    	if (value instanceof Double)
    	{
    		DecimalFormat decimalFormat = new DecimalFormat();
			decimalFormat.setMaximumFractionDigits(BasicPreview.precision);
			double pct = ((Double)value) * 100;
			component.setText(decimalFormat.format(pct) + '%');
    	}
    	
    	if (isSelected)
    		setForeground(Color.WHITE);
    	
        return component;
    }
}
