package onyx.core.printer;

import java.util.Collection;
import java.util.LinkedList;

import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;

/**
 * Represents the methods of printing available to the Onyx (for all applications)
 *
 */

public enum PrintMethod 
{
	NONE,
	PRINT_DIRECT,
	RIP_QUEUE,
	IMAGE_WRITER,
	SYSTEM_DRIVER,
	SCREEN_PRINTER;
	
	/**
	 * Gets all print methods available to the Onyx using the current security context
	 * 
	 * @return	The collection of supported print methods
	 */
	public static Collection<PrintMethod> getSupportedPrintMethods()
	{
		// The insertion order below matters: getAppPrintMethod falls back to the first entry. The
		// order is PRINT_DIRECT, RIP_QUEUE, SCREEN_PRINTER, SYSTEM_DRIVER, IMAGE_WRITER.
		LinkedList<PrintMethod> printMethods = new LinkedList<PrintMethod>();
		
		/*
		 * if we are within Layout application and the context has printing
		 * or if we are outside Layout and the context has printing
		 */
		if ((OnyxSecurityManager.getApplication().equals(OnyxSecurityManager.Application.LAYOUT) && OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_PRINT))
			|| (!OnyxSecurityManager.getApplication().equals(OnyxSecurityManager.Application.LAYOUT) && OnyxSecurityManager.getProvider().isServerFeatureSupported(Definitions.ServerFeature.SERVERFEATURE_PRINT)))
		{
			printMethods.add(PRINT_DIRECT);
		}

		/*
		 * if we are within Layout application and the context has print to RIP
		 * or if we are outside Layout and the context has RIP
		 */
		if ((OnyxSecurityManager.getApplication().equals(OnyxSecurityManager.Application.LAYOUT) && OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_PRINT_TO_RIPQUEUE))
			|| (!OnyxSecurityManager.getApplication().equals(OnyxSecurityManager.Application.LAYOUT) && OnyxSecurityManager.getProvider().isApplicationSupported(Definitions.Application.APPLICATION_RIP)))
		{
			printMethods.add(RIP_QUEUE);
		}
		
		//only add the screen printer if allowed in property
		String isAllowed = OnyxApp.getProperty("allow_print_method_screen");
		// In Java-only mode the property is ignored. Otherwise Boolean.valueOf is true only for
		// "true", in any letter case.
		if(OnyxApp.runJavaOnly() || (isAllowed != null && Boolean.valueOf(isAllowed)))
		{
			printMethods.add(SCREEN_PRINTER);
		}
		//add the system driver if allowed
		String systemDriverAllowed = OnyxApp.getProperty("allow_print_method_systemdriver");
		if(OnyxApp.runJavaOnly() || (systemDriverAllowed!=null && Boolean.valueOf(systemDriverAllowed)))
		{
			printMethods.add(SYSTEM_DRIVER);
		}
		//add the image writer if allowed
		String imageWriterAllowed = OnyxApp.getProperty("allow_image_writer");
		if(OnyxApp.runJavaOnly() || (imageWriterAllowed!=null && Boolean.valueOf(imageWriterAllowed)))
		{
			printMethods.add(IMAGE_WRITER);
		}

		return printMethods;
	}

	/**
	 * Gets the print method to use for the application
     * Returns NONE if no printer is supported
	 * 
	 * @return	The print method to use for printing in this application
	 */
	public static PrintMethod getAppPrintMethod() 
	{
		// The stored value must exactly match a constant name, or valueOf throws
		// IllegalArgumentException. RIP_QUEUE is used when the property is unset.
		PrintMethod appMethod = PrintMethod.valueOf( OnyxApp.getProperty("print_method", PrintMethod.RIP_QUEUE.toString()) );
		
		Collection<PrintMethod> supportedMethods = PrintMethod.getSupportedPrintMethods();
		
		// no print methods are supported, invalid configuration, return NONE
		if (supportedMethods.size() == 0)
			return PrintMethod.NONE;

		// if the method currently set is not supported, default to the first supported method
		if(!supportedMethods.contains(appMethod))	
		{
			// For example, if only SCREEN_PRINTER and IMAGE_WRITER are supported, SCREEN_PRINTER
			// is chosen.
			appMethod =  supportedMethods.iterator().next();
		}

		/*
		 * Fall back to PRINT_DIRECT (or IMAGE_WRITER) when the chosen method is not permitted
		 */
		boolean hasDirectMethod = supportedMethods.contains(PrintMethod.PRINT_DIRECT);
		
		// NONE and IMAGE_WRITER have no case and are returned unchanged. The SCREEN_PRINTER and
		// SYSTEM_DRIVER cases check only their property, not Java-only mode.
		switch(appMethod)
		{
		case PRINT_DIRECT:	
			break;
		case RIP_QUEUE:
			// Outside Layout, RIP_QUEUE is kept as is.
			if(!OnyxSecurityManager.getApplication().equals(OnyxSecurityManager.Application.LAYOUT) || OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_PRINT_TO_RIPQUEUE))
				break;
			else if(hasDirectMethod)
				appMethod = PrintMethod.PRINT_DIRECT;
			else 
				appMethod = PrintMethod.IMAGE_WRITER;
			break;
		case SCREEN_PRINTER:
			String isAllowed = OnyxApp.getProperty("allow_print_method_screen");
			if (isAllowed != null && Boolean.valueOf(isAllowed))
				break;
			else if (hasDirectMethod)
				appMethod = PrintMethod.PRINT_DIRECT;
			else
				appMethod = PrintMethod.IMAGE_WRITER;
			break;
		case SYSTEM_DRIVER:
			String isAllowed2 = OnyxApp.getProperty("allow_print_method_systemdriver");
			if (isAllowed2 != null && Boolean.valueOf(isAllowed2))
				break;
			else if (hasDirectMethod)
				appMethod = PrintMethod.PRINT_DIRECT;
			else
				appMethod = PrintMethod.IMAGE_WRITER;
			break;
		}
		
		return appMethod;
	}
	
	/**
	 * Store this app's print method
	 * 
	 * @param method	The method to store
	 */
	public static void setAppPrintMethod(PrintMethod method)
	{
		// The enum name is stored, which is the form valueOf reads back in getAppPrintMethod.
		OnyxApp.setProperty("print_method", method.toString());
	}
}
