package onyx.mediamanager.updates;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.jcip.annotations.GuardedBy;

import onyx.framework.utils.ErrorLog;
import onyx.printer.IMediaGroup;
import onyx.printer.IPrinter;

/**
 * Library that manages updates when a media group change is asssigned.
 * 
 * 
 */
public class MediaGroupUpdateManager
{
	/**
	 * Listeners are held weakly, so registering does not keep a listener alive; a collected
	 * listener leaves a cleared reference that is skipped but never pruned.
	 */
	@GuardedBy("listeners")
	private final static List<WeakReference<IMediaGroupUpdateListener>>	listeners	= Collections
																							.synchronizedList(new ArrayList<WeakReference<IMediaGroupUpdateListener>>());

	/**
	 * Adds a media group change listener to this manager.
	 * 
	 * @param listener - The listener to add to this manager
	 */
	public static void addListener(IMediaGroupUpdateListener listener)
	{
		synchronized (listeners)
		{
			for (WeakReference<IMediaGroupUpdateListener> ref : listeners)
			{
				if (ref.get() != null)
				{
					// Identity comparison, so an equal but distinct listener instance is still
					// added as a separate entry.
					if (ref.get() == listener)
					{
						return;
					}
				}
			}

			// The whole check-then-add runs under the list lock, so two threads cannot both add
			// the same listener.
			listeners.add(new WeakReference<IMediaGroupUpdateListener>(listener));
		}
	}
	
	/**
	 * Removes a media group change listener from this manager.
	 * 
	 * @param listener - The listener to remove from this manager
	 */
	public static void removeListener(IMediaGroupUpdateListener listener)
	{
		synchronized (listeners)
		{
			for (Iterator<WeakReference<IMediaGroupUpdateListener>> i = listeners.iterator(); i.hasNext();)
			{
				WeakReference<IMediaGroupUpdateListener> ref = i.next();
				if (ref.get() != null)
				{
					// Only the matching live entry is removed; cleared references stay in the
					// list.
					if (ref.get() == listener)
					{
						i.remove();
					}
				}
			}
		}
	}
	
	/**
	 * Notifies all of the listeners added to this manager that the media group change has occurred.
	 * @param source The object that is causing the change.
	 * @param mediaGroup The parameter that contains the change information.
	 */
	public static void setMediaGroup(final Object source, final IMediaGroup mediaGroup)
	{
		synchronized (listeners)
		{
			if (mediaGroup != null)
			{
				IPrinter printer = mediaGroup.getPrinter();
				ErrorLog.getInstance().logDebug("Processing MediaGroup Change: [" + mediaGroup.getName() + "], Printer: [" + printer + "]");
				// Frame 2 and frame 3 of the current stack are logged as the direct callers,
				// assuming the trace starts with getStackTrace and this method.
				StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
				String caller = stackTrace[2].toString();
				ErrorLog.getInstance().logDebug("Called by " + caller);
				caller = stackTrace[3].toString();
				ErrorLog.getInstance().logDebug("Called by " + caller);
			}
			else
			{
				ErrorLog.getInstance().logDebug("Processing MediaGroup Change: [null]");				
			}
			// Iterating a copy lets a listener add or remove listeners from inside its callback
			// without a ConcurrentModificationException.
			for (Iterator<WeakReference<IMediaGroupUpdateListener>> i = (new LinkedList<WeakReference<IMediaGroupUpdateListener>> (listeners)).iterator(); i.hasNext();)
			{
				WeakReference<IMediaGroupUpdateListener> listener = i.next();
				IMediaGroupUpdateListener item;
				// Read the referent once so it cannot be cleared between the null check and the
				// call.
				if (null != (item = listener.get()))
				{
					// Callbacks run while the list lock is held, so a listener that blocks stalls
					// every other register or notify call.
					item.processMediaGroupChange(source, mediaGroup);
				}
			}
		}
	}
	
}
