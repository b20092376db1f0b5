/*
 * Draws each entry of the media panel's group combo box as a padded text label, except an entry
 * whose text equals the panel's SEPARATOR string, which is drawn as a horizontal line instead.
 */
package onyx.mediamanager.steps;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

// This class is used to render the elements in the combobox's list.
class ComboBoxRenderer extends JLabel 
implements ListCellRenderer<Object> {
    private static final long serialVersionUID = 2082184722766338155L;

    /**
     * Built once and returned for every separator entry, so each one shares the same component.
     */
    JSeparator separator;

    final MediaPanel panel;

    public ComboBoxRenderer( MediaPanel parent ) 
    {
        super();
        this.panel = parent;
        // A JLabel paints no background unless opaque, so without this the selection colours set
        // below would not show.
        setOpaque(true);
        setBorder(new EmptyBorder(2, 2, 2, 2));
        separator = new JSeparator(JSeparator.HORIZONTAL);
    }

    public Component getListCellRendererComponent(
                                           JList<? extends Object> list,
                                           Object value,
                                           int index,
                                           boolean isSelected,
                                           boolean cellHasFocus)
    {
        // A null value becomes empty text, so the equality check and setText never receive null.
        String item = (value == null) ? "" : value.toString();
        
        // this is the string we will use to determine if it's a separator
        if (panel.SEPARATOR.equals(item)) 
        {
            return separator;
        }

        // Highlight the selected entry
        if (isSelected)
        {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        }
        else 
        {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }
        
	
	    setFont(list.getFont());
	    setText(item);
	
	    // This one label is reused for every cell, so its colours, font and text must be set on
	    // each call.
	    return this;
    }

}
