package onyx.framework.controls.checkboxes;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * CheckboxList is a dual (single or multiple) selection control which
 * uses JCheckBox elements to make multiple selections.  This replaces
 * JList as the standard multiple selection control, however it has the
 * added benefit of being a visually intuitive checkbox representation
 * of a selection.
 * <br/><br/>
 * There are two selection modes, SINGLE_CHECK (only one checkbox can be
 * on, similar to radio button and setSelectedIndex method) and MULTI_CHECK
 * (multiple checkbox selections).
 */
public class CheckboxList extends JList<Object> {
	
	private static final long serialVersionUID = 5781823356798775353L;
	
	/**
	 * Border used for cells that are not selected.
	 */
    protected static final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);
    
    /**
     * Can only check one.
     */
    public static final int SINGLE_CHECK = 0;
    
    /**
     * Can check multiple items.
     */
    public static final int MULTI_CHECK = 1;
    
    /**
     * Determines checkbox selection mode (single or multiple).
     * <br/><br/>
     * Default mode is MULTI_CHECK.
     */
    protected int checkMode = MULTI_CHECK;
    
    /**
     * Default constructor.
     */
    public CheckboxList() {
    	init();
    }
    
    /**
     * Constructs a CheckboxList that displays the elements in the specified array.
     * 
     * @param data  the array of Objects to be loaded into the data model.
     */
    public CheckboxList(Object [] data) {
    	// Elements that are not already JCheckBox instances are wrapped as new checkboxes by the
    	// overridden setListData, so the model always holds checkboxes for the mouse handler and
    	// renderer to cast.
    	setListData(data);
    	init();
    }
    
    /**
     * Constructs a CheckboxList that displays the elements in the specified Vector.
     * 
     * @param listData  the Vector to be loaded into the ListModel.
     */
    public CheckboxList(Vector<Object> listData) {
    	// The Vector is copied to an array so it goes through the same checkbox conversion as the
    	// array constructor.
    	this (listData.toArray());
    }
    
    /**
     * Constructs a CheckboxList that displays the elements in the specified, non-null model.
     * 
     * @param lm  the data model for this list
     */
    public CheckboxList(ListModel<Object> lm) {
    	// A supplied model is used as is; every element must already be a JCheckBox, or the cell
    	// renderer's cast fails when it paints.
    	super(lm);
    	init();
    }
	
	/**
	 * Initializes list defaults.
	 */
	protected void init() {
		this.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		this.setCellRenderer(new CellRenderer());
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				int index;
				Object o;
				// The list is read from the event source, not from this, so the handler only
				// depends on the component it is attached to.
				JList list = (JList)e.getSource();
	            // A press below the last row maps to the nearest row, so only -1 from an empty
	            // list is skipped here.
	            if ((index = list.locationToIndex(e.getPoint())) != -1 && (o = ((list).getModel().getElementAt(index))) instanceof JCheckBox) {
	            	
	            	JCheckBox checkbox = (JCheckBox)o;
	            	
	            	Icon checkIcon;
	            	// The toggle needs the look-and-feel check icon width; without that icon a
	            	// press only selects the row and gives it focus.
	            	if((checkIcon = UIManager.getIcon("CheckBox.icon")) != null) {
	            		// have the checkbox icon
		                if (2 <= e.getX() && e.getX() <= 2 + checkIcon.getIconWidth()) {
		                    checkbox.setSelected(!checkbox.isSelected());
		                    if(checkMode == SINGLE_CHECK && checkbox.isSelected()) {
		                    	// set all other checkboxes to off
			                	for(int i = 0; i < ((JList)e.getSource()).getModel().getSize(); i++) {
			                		// In single mode every element is cast to JCheckBox, so every
			                		// element must be a checkbox.
			                		JCheckBox cb = (JCheckBox)((JList)e.getSource()).getModel().getElementAt(i);
			                		// only the clicked checkbox stays checked
			                		if(cb != checkbox) {
			                			cb.setSelected(false);
			                		} else {
			                			cb.setSelected(true);
			                		}
		                        }
		                    }
		                    // The checkboxes are only rubber stamps for the renderer, so the list
		                    // has to repaint to show the new state.
		                    list.repaint();
		                }
	            	}
	            	
	            	// auto focus the checkbox for user
	            	checkbox.grabFocus();	            	
	            }
			}
		});
		// Row selection is always single, whatever the check mode; checked state is held by the
		// checkboxes, not by the selection model.
		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
	
	/**
	 * Sets the contents of the list with the given array.
	 * 
	 * @param data  the list of Objects to be loaded into the list.
	 */
	@Override
	public void setListData(Object [] data) {
		
		// A null array is ignored and the current model is kept.
		if(data != null) {
			int length = data.length;
			
			// elements are not checkboxes yet
			if(length > 0 && !(data[0] instanceof JCheckBox)) {
				// convert to checkboxes and store as model data
				JCheckBox checkboxes[] = new JCheckBox[length];
				for(int i = 0; i < length; i++) {
					// Each checkbox takes its text from toString, so a null element throws
					// NullPointerException.
					checkboxes[i] = new JCheckBox(data[i].toString());
				}
				super.setListData(checkboxes);
			} else {
				super.setListData(data);
			}
		}
	}
	
	/**
	 * Sets the contents of the list with the given vector.
	 * This method uses the setListData(Object[]) method.
	 * 
	 * @param data  the vector of data values to be loaded into the list.
	 */
	@Override
	public void setListData(Vector<?> data) {
		setListData(data.toArray());
	}
	
	/**
	 * Sets checkbox selection mode (checking one or multiple checkboxes).
	 * 
	 * @param checkMode  the checkbox selection mode.
	 */
	public void setCheckSelectionMode(int checkMode) {
		// The value is not checked; any value other than SINGLE_CHECK acts as multi-check in the
		// mouse handler.
		this.checkMode = checkMode;
	}
	
	/**
	 * Sets the checkbox status at an index.
	 * 
	 * @param index  the index of the list to check.
	 * @param checked  whether to check on or off.
	 */
	public void setChecked(int index, boolean checked) {
		ListModel model;
		if((model = this.getModel()) != null) {
			if(index < 0 || index >= model.getSize()) {
	    		throw new IndexOutOfBoundsException();
	    	}
			JCheckBox checkbox;
			// A cast failure on a non-checkbox element throws ClassCastException; a null element
			// is skipped.
			if((checkbox = (JCheckBox)model.getElementAt(index)) != null) {
				checkbox.setSelected(checked);
			}
		}
	}
	
	/**
	 * Sets the checkbox status at the location where the object is found.
	 * 
	 * @param object  the object to search for
	 * @param checked  whether to check on or off.
	 */
	public void setChecked(Object object, boolean checked) {
		ListModel model;
		if((model = this.getModel()) != null) {
			int size = model.getSize();
	    	for(int i = 0; i < size; i++) {
	    		JCheckBox checkbox;
	    		if((checkbox = (JCheckBox)model.getElementAt(i)) != null) {
	    			// Only String arguments match, by exact checkbox text; any other type changes
	    			// nothing. Only the first matching row changes, so duplicate texts after it
	    			// stay as they were.
	    			if(object instanceof String) {
	    				if(checkbox.getText().equals(object)) {
	    					checkbox.setSelected(checked);
	    					break;
	    				}
	    			}
	    		}
	    	}
		}
	}
    
    /**
     * Returns whether a checkbox is selected.
     * 
     * @param index  index to check.
     * @return  selected mode for index.
     */
    public boolean isChecked(int index) {
    	ListModel model;
    	if((model = this.getModel()) != null) {
	    	if(index < 0 || index >= model.getSize()) {
	    		throw new IndexOutOfBoundsException();
	    	}
	    	
	    	JCheckBox checkbox;
	    	if((checkbox = (JCheckBox)model.getElementAt(index)) != null) {
	    		return checkbox.isSelected();
	    	}
    	}
    	// This is reached only when the element at the index is null.
    	return false;
    }
    
    /**
     * Returns the number of rows in list.
     * 
     * @return  the number of rows in the list.
     */
    public int getRowCount() {
    	ListModel model;
    	if((model = this.getModel()) == null) {
    		return 0;
    	}
    	return model.getSize();
    }
    
    /**
     * Returns the number of selected checkboxes in list.
     * 
     * @return  the number of checked checkboxes in the list.
     */
    public int getCheckedCount() {
    	
    	ListModel model;
    	
    	int count = 0;
    	if((model = this.getModel()) != null) {
    		int size = model.getSize();
	    	for(int i = 0; i < size; i++) {
	    		JCheckBox checkbox;
	    		if((checkbox = (JCheckBox)model.getElementAt(i)) != null) {
	    			if(checkbox.isSelected()) {
	    				count++;
	    			}
	    		}
	    	}
    	}
    	return count;
    }
    
    /**
     * This ListCellRenderer custom cell renderer which displays JCheckbox objects.
     * This supports multiple and single selection modes.
     */
    public static class CellRenderer implements ListCellRenderer<Object>
    {
        protected CellRenderer() {}

        /**
         * Styles the checkbox element after the list and returns it as the cell component.
         * 
         * @return The checkbox to render for the cell.
         */
        @Override
        public Component getListCellRendererComponent(JList<? extends Object> list, Object value, 
    	int index, boolean isSelected, boolean cellHasFocus)
        {
        	
        	// The value is the model's own checkbox, restyled on each paint; the renderer relies
        	// on every element being a JCheckBox.
        	JCheckBox checkbox = (JCheckBox)value;
            
        	checkbox.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
            checkbox.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
            checkbox.setEnabled(list.isEnabled());
            checkbox.setFont(list.getFont());
            checkbox.setFocusPainted(false);
            checkbox.setBorderPainted(true);
            checkbox.setBorderPaintedFlat(true);
            // The focus-highlight border is used for the selected row rather than the focused one,
            // and a one-pixel empty border keeps other rows the same size.
            checkbox.setBorder(isSelected ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);
            
            return checkbox;
        }
    }
}
