package onyx.mediamanager.updates;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.jcip.annotations.GuardedBy;

import onyx.printer.PageSize;

/**
 * Keeps weakly held page size listeners and notifies them in registration order.
 */
public class PageSizeUpdateManager
{
	/**
	 * Weak references mean a listener must be kept reachable elsewhere to keep receiving changes.
	 */
	@GuardedBy("listeners")
	private final static List<WeakReference<PageSizeUpdateListener>>	listeners	= Collections
																							.synchronizedList(new ArrayList<WeakReference<PageSizeUpdateListener>>());

	/**
	 * Adds a page size change listener to this manager.
	 * 
	 * @param listener - The listener to add to this manager
	 */
	public static void addListener(PageSizeUpdateListener listener)
	{
		synchronized (listeners)
		{
			for (WeakReference<PageSizeUpdateListener> ref : listeners)
			{
				if (ref.get() != null)
				{
					// Identity comparison; distinct equal instances are each registered.
					if (ref.get() == listener)
					{
						return;
					}
				}
			}

			// Check and add run under one lock, so duplicates cannot slip in concurrently.
			listeners.add(new WeakReference<PageSizeUpdateListener>(listener));
		}
	}
	
	/**
	 * Removes a page size change listener from this manager.
	 * 
	 * @param listener - The listener to remove from this manager
	 */
	public static void removeListener(PageSizeUpdateListener listener)
	{
		synchronized (listeners)
		{
			for (Iterator<WeakReference<PageSizeUpdateListener>> i = listeners.iterator(); i.hasNext();)
			{
				WeakReference<PageSizeUpdateListener> ref = i.next();
				if (ref.get() != null)
				{
					if (ref.get() == listener)
					{
						// Cleared references are left behind; only the live match is removed.
						i.remove();
					}
				}
			}
		}
	}
	
	/**
	 * Notifies all of the listeners added to this manager that the page size change has occurred.
	 * @param source The object that is causing the change.
	 * @param pageSize The parameter that contains the change information.
	 */
	public static void setPageSize(final Object source, final PageSize pageSize)
	{
		synchronized (listeners)
		{
			// A snapshot is iterated so callbacks may modify the registration list safely. No
			// logging is done for page size changes.
			for (Iterator<WeakReference<PageSizeUpdateListener>> i = (new LinkedList<WeakReference<PageSizeUpdateListener>> (listeners)).iterator(); i.hasNext();)
			{
				WeakReference<PageSizeUpdateListener> listener = i.next();
				PageSizeUpdateListener item;
				if (null != (item = listener.get()))
				{
					// The lock is held during the callback, blocking other registrations until it
					// returns.
					item.processPageSizeChange(source, pageSize);
				}
			}
		}
	}
	
}
