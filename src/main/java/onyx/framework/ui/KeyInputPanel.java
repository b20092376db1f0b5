/*
 * Builds a read-only, two-column Swing table listing each displayed key binding's name and its key
 * strokes, inside a scroll pane. The constructor takes a snapshot of
 * `BasicInputMap.getKeyBindings()`, keeping only entries whose `isDisplayed()` is true, into
 * `keyItem`. The table model, the cell renderer and the tooltip all index that vector by row
 * number, so table rows and vector entries stay aligned. Column headers come from `getString`, and
 * the row height follows the application's font-size properties.
 */
package onyx.framework.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ImageUtil;

/**
 * This class displays a table showing the mapping from action names to
 * the keyboard shortcuts or "key strokes" that execute them.
 */

@LanguageResourceKey( "framework/ui" )
public class KeyInputPanel extends JPanel implements ActionListener
{
    private static final long serialVersionUID = 7327482213030403542L;

    /**
    * This class renders a cell of the key binding table: either the
    * action name, or the action's key strokes, each shown with a key icon.
    */
    class KeyLabel extends JComponent implements TableCellRenderer
    {
        private static final long serialVersionUID = 6386679655102082833L;
        
        /**
         * Set on each render call and read by `paint`, so it always holds the colour for the cell
         * most recently rendered.
         */
        private Color background;

	    public KeyLabel()
	    {
	        super();
	        setOpaque(true);
	        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
	        setBorder(new EmptyBorder(0, 2, 0, 2));
	    }

	    public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column)
	    {
	        // Highlighting follows the table's selected row rather than the `isSelected` flag, so
	        // every cell of the selected row gets the selection colour, including the name column.
	        if (table.getSelectedRow() == row) {
	            background = table.getSelectionBackground();
	        } else {        
		        background = table.getBackground();
		    }
		    // remove the existing label and swap in a new one
	        BasicInputMap.KeyBinding shortcut = keyItem.get(row);
	        Vector<KeyStroke> bindings = shortcut.getStrokes();
		    // A single renderer instance is reused for every cell in its column, so the previous
		    // cell's labels must be removed first; otherwise they would pile up.
		    removeAll();
	        if (column == KeyTableModel.NAME_COL) {
	            add(new JLabel(shortcut.getName()));
	        } else if (column == KeyTableModel.SHORTCUT_COL) {
	            for (KeyStroke binding : bindings) {
	                JLabel keyIcon = new JLabel(BasicInputMap.getBindingString(binding));
	                keyIcon.setIcon(ImageUtil.createImageIcon(getClass(), "images/key.png"));
	                add(keyIcon);
	                // This compares references, so no strut follows the last stroke; three strokes
	                // get two 30-pixel gaps.
	                if (binding != bindings.lastElement()) {
	                   add(Box.createHorizontalStrut(30));
	                }
	            }
	        }
	        return this;
	    }

	    /**
	     * Fills the background by hand before painting the child labels, using the colour picked
	     * in the latest render call.
	     */
	    public void paint(Graphics g)
	    {
		    // fill with the row's background color before painting the labels
	        Rectangle r = getBounds();
	        g.setColor(background);
	        g.fillRect(0, 0, r.width, r.height);
	        super.paint(g);
	    }
    }

    /** 
	 * This is the table model. It extends abstract table model and specifies 
	 * the behavior.
	 */
	class KeyTableModel extends AbstractTableModel 
	{
		private static final long serialVersionUID = -5258713516193912344L;
		
		/**
		 * The renderer and the model share these column indices, and they must match the column
		 * order the constructor uses when it installs renderers.
		 */
		private static final int NAME_COL = 0;
	    private static final int SHORTCUT_COL = 1;
    
	    KeyTableModel()
	    {
	        super();
	    }

	    public int getRowCount()
	    {
		    return keyItem.size();
	    }

	    public int getColumnCount()
	    {
	        return 2;
	    }

	    public String getColumnName(int column)
	    {
	        if (column == NAME_COL) {
	            return getString("action");
	        } else if (column == SHORTCUT_COL) {
	            return getString("shortcuts");
	        } else {
	            return null;
	        }
	    }

	    public Object getValueAt(int row, int column)
	    {
		    // The renderer ignores this value and reads `keyItem` directly, but this text is what
		    // sorting or copying would see.
		    BasicInputMap.KeyBinding binding = keyItem.elementAt(row);
	        if (binding == null) {
                return null;
            }

	        if (column == NAME_COL) {
	            return binding.getName();
	        } else if (column == SHORTCUT_COL) {
	            Vector<KeyStroke> bindings = binding.getStrokes();
	            String result = ""; 
	        	if (bindings != null) {
			        for (KeyStroke shortcut : bindings)
			        {
		                // Strokes are joined with five spaces; strokes "A" and "B" give "A     B".
		                // A null stroke list gives "".
		                result += BasicInputMap.getBindingString(shortcut);
		                if (shortcut != bindings.lastElement()) {
				 		   result += "     ";
			        	}
	                }
			    }
			    return result;
	        } else {
	            return null;
	        }
	    }
    }
    
    /**
     * Filled once in the constructor and never changed afterwards; the row index into this vector
     * is the table row.
     */
    Vector<BasicInputMap.KeyBinding> keyItem;

    public KeyInputPanel()
    {
		setLayout(new BorderLayout());
        keyItem = new Vector<BasicInputMap.KeyBinding>();
        
	    // loop through all the actions and add their name and bindings to this panel
	    for (BasicInputMap.KeyBinding binding : BasicInputMap.getKeyBindings()) {
	        if (binding.isDisplayed()) {
		        keyItem.add(binding);
		    }
	    }
    
	    // setup the visible table
	    JTable jtab = new JTable(new KeyTableModel()) {
            private static final long serialVersionUID = -717336975663439471L;
    		
            /** 
             * Shows the description of the key binding under the mouse.
             */
		    public String getToolTipText(MouseEvent ev)
		    {
		        int row = rowAtPoint(ev.getPoint());
		        // `rowAtPoint` returns -1 when the mouse is below the last row, so no tooltip is
		        // shown.
		        if (row == -1) {
                   return null;
                }
                Object name = keyItem.elementAt(row);
                if (name == null) {
                   return null;
                }
                return ((BasicInputMap.KeyBinding)name).getDescription();
            }
        };
        
        // The row height changes only when `use_default_font_size` is set to something other than
        // "true" and `font_size` exceeds 12; for example, `font_size` 16 gives rows 20 pixels
        // high. A non-numeric `font_size` makes `parseInt` throw from the constructor.
        int size = 0;
        String nonDefaultFont = OnyxApp.getProperty("use_default_font_size");
        if (nonDefaultFont != null && !Boolean.valueOf(nonDefaultFont)) {
            String fontSize = OnyxApp.getProperty("font_size");
            if (fontSize != null) {
               size = Integer.parseInt(fontSize);
            }
        }
        if (size > 12) {
            jtab.setRowHeight(size+4);
        }
        
        jtab.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jtab.getTableHeader().setVisible(true);
        jtab.getTableHeader().setReorderingAllowed(false);
        // Each column gets its own `KeyLabel`, so the two columns never share the `background`
        // state.
        jtab.getColumnModel().getColumn(0).setCellRenderer(new KeyLabel());
	    jtab.getColumnModel().getColumn(1).setCellRenderer(new KeyLabel());
    	jtab.setDragEnabled(false);
    	// The tiny preferred viewport size lets the surrounding `BorderLayout` decide the scroll
    	// pane's size, instead of the table's natural size.
    	jtab.setPreferredScrollableViewportSize(new Dimension(10, 10));

    	JScrollPane viewport = new JScrollPane(jtab);
    	viewport.getViewport().setBackground(Customizer.getInstance().getColor("standard_color"));
    	add(viewport, BorderLayout.CENTER);
    }
    
	/** 
	 * Does nothing.
	 * @param kb
	 */
	public void setInputMap(BasicInputMap kb)
	{}
	
	/** 
	 * Does nothing.
	 * @param ae
	 */
	public void actionPerformed(ActionEvent ae)
	{}

	/** 
	 * This is a shortcut for accessing resources.
	 *
	 * @param key  language key to get
	 */
	public static String getString(String key)
	{
		// Keys are resolved relative to `KeyInputPanel.class`; the model uses "action" and
		// "shortcuts" for the column headers.
		return ResourceProvider.Factory.getInstance().getString(KeyInputPanel.class, key);
	}


}
