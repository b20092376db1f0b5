/*
 * Measures a span of wall-clock time in milliseconds and writes it to the ErrorLog as an info
 * line, together with the current time of day and a caller prefix. Call startTime, then stopTime,
 * then formatToErrorLog.
 */
package onyx.framework.utils;

import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public  class TimeElapsed {
	 // start stop times
		long start, end;
		
		public TimeElapsed(boolean startImmediately) {
			super();
			reset();
			if (startImmediately) startTime();
		}

		private TimeElapsed() {
			super();
			reset();
		}
		
		public void startTime() {
				start = System.currentTimeMillis();
		}
		
		public void stopTime() {
				end = System.currentTimeMillis();
		}
		
		public long getStartTime() {
			return start;
		}
		
		/**
		 * -1 marks an unset time, and formatting then logs only the time of day and the prefix.
		 */
		public void  reset() {
			start = end = -1;
		}
		
		public void formatToErrorLog(String prefix, boolean includeMSe) {
			DateFormat timeFormat = DateFormat.getTimeInstance();
			String msg = null;
		
			if (start > 0 && end > 0) {
					
					long frmtHr = 0;
		
					// For 3723456 ms this gives 456 ms, 3 s, 1 h and 2 m, and totalT ends as 3723,
					// the whole seconds shown in the short form.
					long totalT = end - start;
					long frmtMS = totalT % 1000;
					totalT = totalT / 1000;
					long frmtS = totalT % 60;
					long frmtM = totalT / 60;
		
					if (frmtM >= 60 ) {
						frmtHr = frmtM / 60;
						frmtM = frmtM % 60;
					}
		
					// count then print
					Date frmtD = new GregorianCalendar().getTime();
					msg = timeFormat.format(frmtD) + ": " + prefix;
		
					if (!includeMSe) 
						msg += " - (h:m:s) [" + frmtHr + ":" + frmtM + ":" + 
						        frmtS + "] (" + totalT + "s)";
					else
						msg += " - (h:m:s:ms) [" + frmtHr + ":" + frmtM + ":" +
								frmtS + ":" + frmtMS + "]";
						        
			} else {
				// times not set correctly
				Date frmtD = new GregorianCalendar().getTime();
				msg = timeFormat.format(frmtD) + ": " + prefix;
			}
			
			ErrorLog.getInstance().logInfo(msg);		
		}
		
		public void formatToErrorLog(String prefix) {
			formatToErrorLog(prefix, false);
		}
}
