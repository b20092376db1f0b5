/*
 * Creates daemon threads, named for the thumbnail scheduler, at one step above minimum priority.
 */
package onyx.core.thumbnails;

import java.util.concurrent.ThreadFactory;

/**
 * simple thread creator class for scheduling threads
 */
public class ThreadCreator implements ThreadFactory {
	public Thread newThread(Runnable r) {
		Thread result = new Thread(r);
		result.setPriority(Thread.MIN_PRIORITY + 1);
		// Daemon status lets the JVM exit while scheduled thumbnail work is still pending.
		result.setDaemon(true);
		result.setName("Thumbnail Scheduler Thread");
		return result;
	}
}
