package onyx.core.printer;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;

import onyx.printer.PrintUtils;

/**
 * Combo box which can be used to select system-supported and i18n'd 
 * PrintMethod enums
 *
 */
public class PrintMethodComboBox extends JComboBox<PrintMethodComboBox.ComboEntry>
{
	private static final long serialVersionUID = 3076613202285711240L;
	/**
	 * Maps each method to the entry object held in the model, so selecting and removing by
	 * PrintMethod finds that same entry.
	 */
	private Map<PrintMethod, ComboEntry> lookupMap;
	
	/**
	 * Create a newly initialized PrintMethodComboBox with items already
	 * added and selected
	 */
	public PrintMethodComboBox()
	{
		super();
		
		lookupMap = Collections.synchronizedMap(new HashMap<PrintMethod, ComboEntry>());
		
		Collection<PrintMethod> methods = PrintMethod.getSupportedPrintMethods();
		for(PrintMethod method : methods)
		{
			addPrintMethod(method);
		}

		//even with no supported methods, one should be added anyway 
		if(methods.size()==0)
		{
			addPrintMethod(PrintMethod.NONE);
		}
	}
	
	/**
	 * Create a newly initialized PrintMethodComboBox with methods already added
	 * and selected (if first)
	 * 
	 * @param methods	The collection of methods to add to the combo box
	 */
	public PrintMethodComboBox(Collection<PrintMethod> methods)
	{
		super();
		
		lookupMap = Collections.synchronizedMap(new HashMap<PrintMethod, ComboEntry>());
		
		for(PrintMethod method : methods)
		{
			addPrintMethod(method);
		}
	}
	
	/**
	 * Add a print method to this combo box, does nothing if the method
	 * already exists within this box 
	 * 
	 * @param method	The PrintMethod to add to this combo box
	 */
	public void addPrintMethod(PrintMethod method)
	{
		// Duplicates are ignored, so each method appears at most once.
		if(!lookupMap.containsKey(method))
		{
			ComboEntry entry = new ComboEntry(method);
			lookupMap.put(method, entry);
			addItem(entry);
		}
	}
	
	/**
	 * Remove the given print method from this combo box
	 * 
	 * @param method	The PrintMethod to be removed
	 */
	public void removePrintMethod(PrintMethod method)
	{
		if(lookupMap.containsKey(method))
		{
			// The model holds ComboEntry objects, not PrintMethods, so removal goes through the
			// mapped entry.
			removeItem(lookupMap.get(method));
			lookupMap.remove(method);
		}
	}

	/**
	 * If object is instanceof PrintMethod, get via lookup and set as selected;
	 * otherwise, just set as selected
	 * 
	 * @param obj	The object to select (either PrintMethod or other)
	 */
	public void setSelectedItem(Object obj)
	{
		// A PrintMethod that was never added, or any other object, is handed to the base class
		// unchanged.
		if(obj instanceof PrintMethod && lookupMap.containsKey( (PrintMethod)obj ))
		{
			super.setSelectedItem( lookupMap.get((PrintMethod)obj) );
		}
		else
		{
			super.setSelectedItem(obj);
		}
	}
	
	
	/**
	 * Gets the selected PrintMethod within this combo box, if any.
	 * 
	 * @return	The selected PrintMethod, or null if none is selected
	 */
	public PrintMethod getSelectedMethod()
	{
		Object selected = getSelectedItem();
		if(selected!=null)
		{
			// Every item added through this class is a ComboEntry.
			return ((ComboEntry)selected).getMethod();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Class to act as an entry in a combo box for PrintMethods.
	 */
	public static class ComboEntry
	{
		/**
		 * Final, so an entry always stands for the same method.
		 */
		private final PrintMethod method;
	
		/**
		 * Construct a new ComboEntry
		 * 
		 * @param method	The method the entry represents
		 */
		public ComboEntry(PrintMethod method)
		{
			this.method = method;
		}
	
		/**
		 * The label is the localized string for the method's key. The default branch returns the bare
		 * enum name for any constant without a case.
		 */
		public String toString()
		{
			switch(method)
			{
			case PRINT_DIRECT:
				return getString("print_method_direct");
			case RIP_QUEUE:
				return getString("print_method_ripqueue");
			case IMAGE_WRITER:
				return getString("print_method_imagewriter");
			case SCREEN_PRINTER:
				return getString("print_method_screenprinter");
			case SYSTEM_DRIVER:
				return getString("print_method_systemdriver");
			case NONE:
				return getString("print_method_none");
			default:
				return method.toString();	
			}
		}
	
		/**
		 * Gets the PrintMethod of this entry
		 * 
		 * @return	The PrintMethod of this entry
		 */
		public PrintMethod getMethod()
		{
			return method;
		}
    
		private String getString( String key ) 
	    {
	        return PrintUtils.getString( key );
	    }
	}
}
