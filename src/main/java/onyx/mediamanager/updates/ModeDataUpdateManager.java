package onyx.mediamanager.updates;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.jcip.annotations.GuardedBy;

import onyx.printer.CMSType;
import onyx.printer.IModeData;

/**
 * Library that manages updates when a mode data is changed.
 * 
 * 
 */
public class ModeDataUpdateManager
{
	/**
	 * Weak references: registration does not keep a listener reachable, and cleared entries are
	 * skipped on notify.
	 */
	@GuardedBy("listeners")
	private final static List<WeakReference<IModeDataUpdateListener>>	listeners	= Collections
																							.synchronizedList(new ArrayList<WeakReference<IModeDataUpdateListener>>());

	/**
	 * Adds a mode data change listener to this manager.
	 * 
	 * @param listener - The listener to add to this manager
	 */
	public static void addListener(IModeDataUpdateListener listener)
	{
		synchronized (listeners)
		{
			for (WeakReference<IModeDataUpdateListener> ref : listeners)
			{
				if (ref.get() != null)
				{
					// Identity, not equals, decides whether a listener is already registered.
					if (ref.get() == listener)
					{
						return;
					}
				}
			}

			// Done inside the lock so the duplicate check and the add are atomic.
			listeners.add(new WeakReference<IModeDataUpdateListener>(listener));
		}
	}
	
	/**
	 * Removes a mode data change listener from this manager.
	 * 
	 * @param listener - The listener to remove from this manager
	 */
	public static void removeListener(IModeDataUpdateListener listener)
	{
		synchronized (listeners)
		{
			for (Iterator<WeakReference<IModeDataUpdateListener>> i = listeners.iterator(); i.hasNext();)
			{
				WeakReference<IModeDataUpdateListener> ref = i.next();
				if (ref.get() != null)
				{
					if (ref.get() == listener)
					{
						// Cleared references are not pruned here.
						i.remove();
					}
				}
			}
		}
	}
	
	/**
	 * Notifies all of the listeners added to this manager that the mode data change has occurred.
	 * @param source The object that is causing the change.
	 * @param modeData The parameter that contains the change information.
	 */
	public static void setModeData(final Object source, final CMSType cmsType, final IModeData modeData)
	{
		synchronized (listeners)
		{
			// Iterates a snapshot, so listeners may change the registration list from their
			// callback. Unlike the other managers, nothing is logged here.
			for (Iterator<WeakReference<IModeDataUpdateListener>> i = (new LinkedList<WeakReference<IModeDataUpdateListener>> (listeners)).iterator(); i.hasNext();)
			{
				WeakReference<IModeDataUpdateListener> listener = i.next();
				IModeDataUpdateListener item;
				if (null != (item = listener.get()))
				{
					// The lock stays held during each callback; a listener that waits on another
					// thread notifying here can deadlock.
					item.processModeDataChange(source, cmsType, modeData);
				}
			}
		}
	}
	
}
