package onyx.core.printer;

import onyx.printer.PrintUtils;

/**
 * Class to act as an entry in a combo box for PrintMethods.
 */
public class PrintMethodComboBox$ComboEntry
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
	public PrintMethodComboBox$ComboEntry(PrintMethod method)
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
