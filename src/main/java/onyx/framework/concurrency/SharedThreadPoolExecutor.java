package onyx.framework.concurrency;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool shared by many owners (for example the tiles of a page), each submitting tasks
 * under its own key.
 */
public class SharedThreadPoolExecutor extends ThreadPoolExecutor {

	public SharedThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, new LinkedBlockingQueue<Runnable>(),
				new NamedThreadFactory("SharedThreadPool Thread"));
	}

	/**
	 * Queues the task of the owner. With replacePending, tasks of the same kind that the owner
	 * queued before and that have not started yet are dropped: the newer task supersedes them.
	 */
	public void submitRunnable(Object owner, Runnable task, boolean replacePending) {
		if (replacePending) {
			for (Runnable queued : getQueue()) {
				if (queued instanceof OwnedTask && ((OwnedTask) queued).owner == owner
						&& ((OwnedTask) queued).task.getClass() == task.getClass()) {
					remove(queued);
				}
			}
		}
		execute(new OwnedTask(owner, task));
	}

	/**
	 * A queued task with the key of its owner.
	 */
	private static class OwnedTask implements Runnable {
		final Object owner;
		final Runnable task;

		OwnedTask(Object owner, Runnable task) {
			this.owner = owner;
			this.task = task;
		}

		@Override
		public void run() {
			task.run();
		}
	}
}
