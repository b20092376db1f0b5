/*
 * Latches a flag when respond is called; callers poll isTriggered and can call resetTrigger to
 * reuse the same instance.
 */
package onyx.framework.activeobject;

import net.jcip.annotations.GuardedBy;

/**
 * Sets a flag when it receives a response.
 *
 */
public class TriggerResponse implements IResponse {
	@GuardedBy("this") boolean triggered;
	
	public TriggerResponse() {
		this.triggered = false;
	}
	
	@Override
	public synchronized void respond() {
		this.triggered = true;
	}
	
	public synchronized boolean isTriggered() {
		return this.triggered;
	}
	
	public synchronized void resetTrigger() {
		this.triggered = false;
	}
	
}
