package onyx.framework.utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class PageIDGenerator
{
	public static int count = 0;
	
	/**
	 * The singleton instance of the PageIDGenerator
	 */
	private static PageIDGenerator theInstance = null;
	
	private NumberFormat nf = new DecimalFormat("000000000");
	
	/**
	 * Gets the singleton instance of this class
	 * @return the singleton instance of this class
	 */
	public static PageIDGenerator instance()
	{
		// Lazy creation is not synchronized, so two threads could each create an instance.
		if (theInstance == null) theInstance = new PageIDGenerator();
		return theInstance;
	}
	
	/**
	 * Private constructor used by singleton design pattern
	 */
	private PageIDGenerator()
	{
		
	}
	
	public String getID()
	{
		// The public static count is shared and not synchronized. IDs are zero-padded to nine
		// digits, so 42 becomes 000000042.
		String result = nf.format(count);
		count++;
		return result;
	}
}
