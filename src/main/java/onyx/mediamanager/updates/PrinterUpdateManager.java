package onyx.mediamanager.updates;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.jcip.annotations.GuardedBy;

import onyx.framework.utils.ErrorLog;
import onyx.printer.IPrinter;

/**
 * Library that manages updates when a printer change is asssigned.
 * 
 * 
 */
public class PrinterUpdateManager
{
	/**
	 * Listeners are weakly held; collected ones leave cleared entries that are skipped but not
	 * removed.
	 */
	@GuardedBy("listeners")
	private static final List<WeakReference<IPrinterUpdateListener>>	listeners	= Collections
																						.synchronizedList(new ArrayList<WeakReference<IPrinterUpdateListener>>());

	/**
	 * Adds a printer change listener to this manager.
	 * 
	 * @param listener - The listener to add to this manager
	 */
	public static void addListener(IPrinterUpdateListener listener)
	{
		synchronized (listeners)
		{
			for (WeakReference<IPrinterUpdateListener> ref : listeners)
			{
				if (ref.get() != null)
				{
					// Identity comparison decides duplicates.
					if (ref.get() == listener)
					{
						return;
					}
				}
			}

			// The duplicate check and add are one atomic step under the list lock.
			listeners.add(new WeakReference<IPrinterUpdateListener>(listener));
		}
	}
	
	/**
	 * Removes a printer change listener from this manager.
	 * 
	 * @param listener - The listener to remove from this manager
	 */
	public static void removeListener(IPrinterUpdateListener listener)
	{
		synchronized (listeners)
		{
			for (Iterator<WeakReference<IPrinterUpdateListener>> i = listeners.iterator(); i.hasNext();)
			{
				WeakReference<IPrinterUpdateListener> ref = i.next();
				if (ref.get() != null)
				{
					if (ref.get() == listener)
					{
						// Only the live matching reference is removed.
						i.remove();
					}
				}
			}
		}
	}
	
	/**
	 * Notifies all of the listeners added to this manager that the printer change has occurred.
	 * @param source The object that is causing the change.
	 * @param printer The parameter that contains the change information.
	 */
	public static void setPrinter(final Object source, final IPrinter printer)
	{
		synchronized (listeners)
		{
			if (printer != null)
			{
				// Relies on the printer's toString for the log text; no caller frames are logged
				// here, unlike the other managers.
				ErrorLog.getInstance().logDebug("Processing Printer Change: [" + printer + "]");
			}
			else
			{
				ErrorLog.getInstance().logDebug("Processing Printer Change: [null]");				
			}
			// Iterating a copy lets a listener register or unregister from inside its callback.
			for (Iterator<WeakReference<IPrinterUpdateListener>> i = (new LinkedList<WeakReference<IPrinterUpdateListener>> (listeners)).iterator(); i.hasNext();)
			{
				WeakReference<IPrinterUpdateListener> listener = i.next();
				IPrinterUpdateListener item;
				// The referent is read once so a concurrent collection cannot clear it between
				// check and call.
				if (null != (item = listener.get()))
				{
					// Called with the lock held, so every listener runs serially and a blocking
					// one stalls other notifications.
					item.processPrinterChange(source, printer);
				}
			}
		}
	}

}
