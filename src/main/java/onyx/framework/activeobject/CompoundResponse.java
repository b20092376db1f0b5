/*
 * Fans one respond call out to a fixed list of responses, calling each in the order added while
 * holding the object's monitor.
 */
package onyx.framework.activeobject;

import java.util.Collection;
import java.util.LinkedList;

import net.jcip.annotations.GuardedBy;

/**
 * Wraps several other responses into a single special response.
 *
 */
public class CompoundResponse implements IResponse {
	@GuardedBy("this") private final Collection<IResponse> responses;
	
	private CompoundResponse() {
		this.responses = new LinkedList<IResponse>();
	}
	
	public CompoundResponse(final IResponse first, 
			final IResponse second) {
		this();
		
		// Null arguments are skipped here, so either one may be left out.
		if (first != null) this.responses.add(first);
		if (second != null) this.responses.add(second);
	}
	
	public CompoundResponse(final Collection<? extends IResponse> responses) {
		this();
		
		if (responses != null) this.responses.addAll(responses);
	}
	
	@Override
	public synchronized void respond() {
		for (IResponse response : this.responses) {
			response.respond();
		}
	}
}
