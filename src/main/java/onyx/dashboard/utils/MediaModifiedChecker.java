package onyx.dashboard.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MediaModifiedChecker {

	private final ScheduledExecutorService scheduler =
		     Executors.newSingleThreadScheduledExecutor();
	private MediaModifiedChecker$MediaThread mediaThread;
	private long lastModifiedMedia = -1;
	long lastMediaChecksum = 0;
	boolean bGatheringData = false;
	
	public void activate() {
		mediaThread = new MediaModifiedChecker$MediaThread(this);
		this.scheduler.scheduleWithFixedDelay(this.mediaThread, 0, 3, TimeUnit.SECONDS);
	}
	
	public void deactivate() {
		this.scheduler.shutdown();
	}
	
	public long getLastModifiedMedia() {
		return this.lastModifiedMedia;
	}
	
	public void setLastModifiedMedia(long l) {
		this.lastModifiedMedia = l;
	}
}
