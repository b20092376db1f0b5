package onyx.framework.activeobject;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A special response that allows blocking for a thread that does not want to run as an active object.
 */
public class BlockingResponse implements IResponse {
   
	private final IResponse response;
	private AtomicBoolean responseReceived = new AtomicBoolean(false);
	
	public BlockingResponse(final IResponse response) {
		this.response = response;
	}
	
	/**
	 * Call from non active-object thread to wait for a response.
	 */
	public boolean waitForResponse(long timeout) throws InterruptedException {

		// No timeout given or already received: nothing to wait for.
		if (timeout == 0 || responseReceived.get()) {
			return responseReceived.get();
		}
		
		// A negative timeout makes timeMax already past, so the loop throws on its first check
		// unless a response has arrived.
		long timeMax = System.currentTimeMillis() + timeout;
		
		while (!responseReceived.get()) {
			long timeCurrent = System.currentTimeMillis();
			
			if (timeMax - timeCurrent <= 0) {
				throw new InterruptedException("Timeout Exceeded.");
			}
			
			// Polls every 50 ms, so a response may be noticed up to that much late.
			Thread.sleep(50);
		}
		
		if (!responseReceived.get()) {
			throw new InterruptedException("Timeout Exceeded");
		}
		
		return responseReceived.get();
	}

	/**
	 * This call is thread-safe.
	 */
	@Override
	public void respond() {
		// Set before the child runs, so waiters may return before the child response finishes.
		responseReceived.set(true);
		
		if (this.response != null) {
			this.response.respond();
		}
	}
}
