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
import onyx.printer.IMode;
import onyx.printer.IPrinter;

/**
 * Library that manages updates when a mode change is asssigned.
 * 
 * 
 */
public class ModeUpdateManager
{
	/**
	 * Weakly held listeners; cleared references are skipped but stay in the list.
	 */
	@GuardedBy("listeners")
	private static final List<WeakReference<IModeUpdateListener>>	listeners	= Collections
																						.synchronizedList(new ArrayList<WeakReference<IModeUpdateListener>>());

	/**
	 * Adds a mode change listener to this manager.
	 * 
	 * @param listener - The listener to add to this manager
	 */
	public static void addListener(IModeUpdateListener listener)
	{
		synchronized (listeners)
		{
			for (WeakReference<IModeUpdateListener> ref : listeners)
			{
				if (ref.get() != null)
				{
					// Identity comparison prevents re-adding the same instance only.
					if (ref.get() == listener)
					{
						return;
					}
				}
			}

			// Check and add share one lock, so concurrent adds of one listener leave a single
			// entry.
			listeners.add(new WeakReference<IModeUpdateListener>(listener));
		}
	}
	/**
	 * Removes a mode change listener from this manager.
	 * 
	 * @param listener - The listener to remove from this manager
	 */
	public static void removeListener(IModeUpdateListener listener)
	{
		synchronized (listeners)
		{
			for (Iterator<WeakReference<IModeUpdateListener>> i = listeners.iterator(); i.hasNext();)
			{
				WeakReference<IModeUpdateListener> ref = i.next();
				if (ref.get() != null)
				{
					if (ref.get() == listener)
					{
						// Only a live matching entry is removed.
						i.remove();
					}
				}
			}
		}
	}
	/**
	 * Notifies all of the listeners added to this manager that the mode change has occurred.
	 * @param source The object that is causing the change.
	 * @param mode The parameter that contains the change information.
	 */
	public static void setMode(final Object source, final IMode mode)
	{
		synchronized (listeners)
		{
			if (mode != null)
			{
				IMedia media = mode.getMedia();
				// Each link of mode to media to group to printer may be null; a null link makes
				// the rest log as null.
				IMediaGroup mediaGroup = (media == null) ? null : media.getMediaGroup();
				IPrinter printer =  (mediaGroup == null) ? null : mediaGroup.getPrinter();
				ErrorLog.getInstance().logDebug("Processing Mode Change: [" + mode.getName() + "], Media: [" + ((media == null) ? null : media.getName()) + "], MediaGroup: [" + ((mediaGroup == null) ? null : mediaGroup.getName()) + "], Printer: [" + printer + "]");
				// Stack frames 2 and 3 are logged as the calling methods for tracing the origin of
				// a mode change.
				StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
				String caller = stackTrace[2].toString();
				ErrorLog.getInstance().logDebug("Called by " + caller);
				caller = stackTrace[3].toString();
				ErrorLog.getInstance().logDebug("Called by " + caller);
			}
			else
			{
				ErrorLog.getInstance().logDebug("Processing Mode Change: [null]");				
			}
			// Snapshot iteration allows listeners to add or remove listeners while being notified.
			for (Iterator<WeakReference<IModeUpdateListener>> i = (new LinkedList<WeakReference<IModeUpdateListener>> (listeners)).iterator(); i.hasNext();)
			{
				WeakReference<IModeUpdateListener> listener = i.next();
				IModeUpdateListener item;
				if (null != (item = listener.get()))
				{
					// Listeners run under the list lock, so one blocking listener stalls all mode
					// notifications.
					item.processModeChange(source, mode);
				}
			}
		}
	}
	
	
}
