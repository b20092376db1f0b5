package onyx.mediamanager.updates;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.jcip.annotations.GuardedBy;

import onyx.framework.utils.ErrorLog;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IPrinter;

/**
 * Library that manages updates when a media change is asssigned.
 * 
 * 
 */
public class MediaUpdateManager
{
	/**
	 * Listeners are held weakly; a collected listener leaves a cleared reference that is skipped
	 * on notify but never removed.
	 */
	@GuardedBy("listeners")
	private static final List<WeakReference<IMediaUpdateListener>>	listeners	= Collections
																						.synchronizedList(new ArrayList<WeakReference<IMediaUpdateListener>>());

	/**
	 * Adds a media change listener to this manager.
	 * 
	 * @param listener - The listener to add to this manager
	 */
	public static void addListener(IMediaUpdateListener listener)
	{
		synchronized (listeners)
		{
			for (WeakReference<IMediaUpdateListener> ref : listeners)
			{
				if (ref.get() != null)
				{
					// Identity comparison: a second distinct but equal listener is still added.
					if (ref.get() == listener)
					{
						return;
					}
				}
			}

			// Check and add happen under one lock, so a listener is never registered twice.
			listeners.add(new WeakReference<IMediaUpdateListener>(listener));
		}
	}
	
	/**
	 * Removes a media change listener from this manager.
	 * 
	 * @param listener - The listener to remove from this manager
	 */
	public static void removeListener(IMediaUpdateListener listener)
	{
		synchronized (listeners)
		{
			for (Iterator<WeakReference<IMediaUpdateListener>> i = listeners.iterator(); i.hasNext();)
			{
				WeakReference<IMediaUpdateListener> ref = i.next();
				if (ref.get() != null)
				{
					if (ref.get() == listener)
					{
						// Cleared references are left in place; only the live matching entry goes.
						i.remove();
					}
				}
			}
		}
	}
	
	/**
	 * Notifies all of the listeners added to this manager that the media change has occurred.
	 * @param source The object that is causing the change.
	 * @param media The parameter that contains the change information.
	 */
	public static void setMedia(final Object source, final IMedia media)
	{
		synchronized (listeners)
		{
			if (media != null)
			{
				IMediaGroup mediaGroup = media.getMediaGroup();
				// A media without a group, or a group without a printer, is logged as null rather
				// than failing.
				IPrinter printer =  (mediaGroup == null) ? null : mediaGroup.getPrinter();
				ErrorLog.getInstance().logDebug("Processing Media Change: [" + media.getName() + "], MediaGroup: [" + ((mediaGroup == null) ? null : mediaGroup.getName()) + "], Printer: [" + printer + "]");
				// Stack frames 2 and 3 are logged as the immediate callers for tracing where a
				// change came from.
				StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
				String caller = stackTrace[2].toString();
				ErrorLog.getInstance().logDebug("Called by " + caller);
				caller = stackTrace[3].toString();
				ErrorLog.getInstance().logDebug("Called by " + caller);
			}
			else
			{
				ErrorLog.getInstance().logDebug("Processing Media Change: [null]");				
			}
			// A copy is iterated so listeners may register or unregister during their own
			// callback.
			for (Iterator<WeakReference<IMediaUpdateListener>> i = (new LinkedList<WeakReference<IMediaUpdateListener>> (listeners)).iterator(); i.hasNext();)
			{
				WeakReference<IMediaUpdateListener> listener = i.next();
				IMediaUpdateListener item;
				if (null != (item = listener.get()))
				{
					// Called with the lock held; a slow listener delays all other notifications
					// and registrations.
					item.processMediaChange(source, media);
				}
			}
		}
	}
	
}
