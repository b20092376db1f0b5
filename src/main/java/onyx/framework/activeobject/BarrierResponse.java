/*
 * Counts incoming responses and fires one wrapped response when the count reaches a fixed target,
 * unless cancel was called first. All counting and cancelling happen under the object's monitor,
 * so respond may be called from several threads.
 */
package onyx.framework.activeobject;

import net.jcip.annotations.GuardedBy;

import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;

public class BarrierResponse implements IResponse {

	private final IResponse response;
	private final int expectedCount;
	private String name;

	@GuardedBy("this") private int currentCount;
	@GuardedBy("this") private boolean cancel;
	
	public BarrierResponse(final IResponse response, 
			final int expectedCount) {
		
		this.response = response;
		
		this.expectedCount = expectedCount;
		
		this.name = "BarrierResponse";
		this.currentCount = 0;
		
		this.cancel = false;
		
		if (OnyxApp.debugMode()) ErrorLog.getInstance().logVerbose("Setting up BarrierResponse: ExpectedCount [" + this.expectedCount + "]");
	}
	
	public BarrierResponse(final String name,
			               final IResponse response, 
						   final int expectedCount) {
		
		this(response, expectedCount);
		
		if (name != null) this.name = name;
	}
	
	@Override
	public synchronized void respond() {
		
		if (this.cancel) {
			return;
		}
		
		// The test is equality, not at-least, so the child fires only once. With expectedCount 3,
		// the third call fires it and a fourth call leaves currentCount at 4 without firing. An
		// expectedCount of 0 or below is never reached, since the count is at least 1 here.
		this.currentCount++; 
		
		if (OnyxApp.debugMode()) ErrorLog.getInstance().logVerbose(name + ": received response [" + this.currentCount + "/" + this.expectedCount + "].");
				
		if (this.currentCount == this.expectedCount) {
			
			if (this.response != null) {
				
				if (OnyxApp.debugMode()) ErrorLog.getInstance().logVerbose(name + ": reached expected count.  Triggering Response.");
				
				this.response.respond();
			}
		}
	}
	
	/**
	 * Cancel the response; once cancelled, further responses are ignored
	 * and the child response is never called.
	 */
	public synchronized void cancel() {	
		this.cancel = true;
	}
}
