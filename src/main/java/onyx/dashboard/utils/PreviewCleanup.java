package onyx.dashboard.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PreviewCleanup {
	private final ScheduledExecutorService scheduler =
		     Executors.newSingleThreadScheduledExecutor();
	private PreviewCleanup$CleanupThread cleanThread;
	
	public void activate() {
		cleanThread = new PreviewCleanup$CleanupThread(this);
		this.scheduler.scheduleWithFixedDelay(this.cleanThread, 0, 12, TimeUnit.HOURS);
	}
	
	public void deactivate() {
		this.scheduler.shutdownNow();
	}
}
