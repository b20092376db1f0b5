package onyx.framework.concurrency;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes threads of a given priority, named after the pool they serve.
 */
public class PriorityThreadFactory implements ThreadFactory {

	private final int priority;
	private final String name;
	private final boolean daemon;
	private final AtomicInteger count = new AtomicInteger();

	public PriorityThreadFactory(int priority) {
		this(priority, "PriorityThread");
	}

	public PriorityThreadFactory(int priority, String name) {
		this(priority, name, false);
	}

	/**
	 * @param priority the priority of the threads made
	 * @param name the name of the threads, numbered from 1
	 * @param daemon whether the threads are daemon threads
	 */
	public PriorityThreadFactory(int priority, String name, boolean daemon) {
		this.priority = priority;
		this.name = name;
		this.daemon = daemon;
	}

	@Override
	public Thread newThread(Runnable r) {
		Thread t = new Thread(r, name + " " + count.incrementAndGet());
		t.setPriority(priority);
		t.setDaemon(daemon);
		return t;
	}
}
