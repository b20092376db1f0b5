package onyx.core.process;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import net.jcip.annotations.GuardedBy;

import onyx.core.sourceimage.ISourceImage;
import onyx.framework.concurrency.NamedThreadFactory;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;

/**
 * Runs rip requests, at most as many at a time as the licence allows. A request is ripped by the
 * native RIP when its library is loaded, else by the Java (JAI) ripper.
 */
public class RipManager
{
	@GuardedBy("RipManager.class")
	private static RipManager instance;

	private final ExecutorService executor;

	/**
	 * The limit is the licensed number of rips; the "override_rip_limit_num" property may lower it.
	 */
	public static synchronized RipManager getInstance()
	{
		if (instance == null)
		{
			int limit = OnyxApp.getInstance().getNumRips();

			String value = OnyxApp.getProperty("override_rip_limit_num");
			if (value != null)
				limit = Math.min(limit, Integer.parseInt(value));

			instance = new RipManager(limit);
		}
		return instance;
	}

	private RipManager(int limit)
	{
		this.executor = (limit > 0) ? Executors.newFixedThreadPool(limit, new NamedThreadFactory("RipManager Thread")) : null;
	}

	/**
	 * @return true when rips go through the Java ripper, as the native RIP is not loaded
	 */
	public static boolean useJavaRip()
	{
		return OnyxApp.runJavaOnly() || !RipObject.isLoaded();
	}

	/**
	 * Queues a request.
	 * @param request the request to rip
	 * @param listener told about progress and completion; may be null
	 * @return the future of the ripped pages (null pages when the rip failed)
	 */
	public Future<ISourceImage[]> submitRequest(RipRequest request, final RipStatus.Listener listener)
	{
		final IRipService service = useJavaRip() ? new JAIRipService(request) : new NativeRipService(request);
		if (listener != null)
			service.addStatusListener(listener);

		RipTask task = new RipTask(service, listener);
		if (executor == null)
		{
			// no rip is licensed: the request ends without images
			ErrorLog.getInstance().logError("No RIP available for " + request);
			task.refuse();
			return task;
		}
		executor.execute(task);
		return task;
	}

	/**
	 * The future of one rip; cancelling it cancels the rip.
	 */
	private static class RipTask extends FutureTask<ISourceImage[]>
	{
		private final IRipService service;
		private final RipStatus.Listener listener;

		RipTask(final IRipService service, RipStatus.Listener listener)
		{
			super(new Callable<ISourceImage[]>() {
				public ISourceImage[] call()
				{
					return service.process();
				}
			});
			this.service = service;
			this.listener = listener;
		}

		/**
		 * Ends the task without ripping.
		 */
		void refuse()
		{
			set(null);
		}

		@Override
		public boolean cancel(boolean mayInterruptIfRunning)
		{
			boolean result = super.cancel(mayInterruptIfRunning);
			service.cancel();
			return result;
		}

		@Override
		protected void done()
		{
			if (listener != null)
				listener.ripComplete();
		}
	}
}
