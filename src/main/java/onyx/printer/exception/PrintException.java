/*
 * Base checked exception for print failures: it keeps the key it was built with and turns it into
 * a localized string through PrintUtils, while getMessage shows the raw key behind a fixed prefix.
 */
package onyx.printer.exception;

import onyx.printer.PrintUtils;

public class PrintException extends Exception {
    private static final long serialVersionUID = 2762379758952363747L;
    private final String exceptionKey;
    public PrintException(String exceptionKey) {
         super("PrintFailedException: " + exceptionKey);
         this.exceptionKey = exceptionKey;
    }
    
    public String getLocalizedMessage() {
    	// A null key falls back to the detail message, which then reads "PrintFailedException:
    	// null".
    	if (exceptionKey == null) {
    		return super.getLocalizedMessage();
    	} else {
    		return PrintUtils.getString(exceptionKey);
    	}
    }
}
