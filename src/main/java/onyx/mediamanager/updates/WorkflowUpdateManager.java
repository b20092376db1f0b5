package onyx.mediamanager.updates;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.jcip.annotations.GuardedBy;

import onyx.mediamanager.workflow.CustomWorkflow;

/**
 * Library that manages updates when a workflow change is assigned.
 * 
 * 
 */
public class WorkflowUpdateManager
{
	/**
	 * Weakly held workflow listeners; cleared entries remain in the list and are skipped.
	 */
	@GuardedBy("listeners")
	private static final List<WeakReference<IWorkflowUpdateListener>>	listeners	= Collections
																							.synchronizedList(new ArrayList<WeakReference<IWorkflowUpdateListener>>());

	/**
	 * Adds a workflow change listener to this manager.
	 * 
	 * @param listener - The listener to add to this manager
	 */
	public static void addListener(IWorkflowUpdateListener listener)
	{
		synchronized (listeners)
		{
			for (WeakReference<IWorkflowUpdateListener> ref : listeners)
			{
				if (ref.get() != null)
				{
					// Identity comparison; an equal but distinct instance is added again.
					if (ref.get() == listener)
					{
						return;
					}
				}
			}

			// Check and add run under one lock so one listener is never registered twice.
			listeners.add(new WeakReference<IWorkflowUpdateListener>(listener));
		}
	}
	/**
	 * Removes a workflow change listener from this manager.
	 * 
	 * @param listener - The listener to remove from this manager
	 */
	public static void removeListener(IWorkflowUpdateListener listener)
	{
		synchronized (listeners)
		{
			for (Iterator<WeakReference<IWorkflowUpdateListener>> i = listeners.iterator(); i.hasNext();)
			{
				WeakReference<IWorkflowUpdateListener> ref = i.next();
				if (ref.get() != null)
				{
					if (ref.get() == listener)
					{
						// Only the matching live entry is removed.
						i.remove();
					}
				}
			}
		}
	}
	/**
	 * Notifies all of the listeners added to this manager that the workflow change has occurred.
	 * @param source The object that is causing the change.
	 * @param selectedWorkflow The parameter that contains the change information.
	 */
	public static void setWorkflow(final Object source, final CustomWorkflow selectedWorkflow)
	{
		synchronized (listeners)
		{
			// A copy of the list is iterated, so a listener may add or remove a listener
			// during its callback.
			for (Iterator<WeakReference<IWorkflowUpdateListener>> i = new ArrayList<WeakReference<IWorkflowUpdateListener>>(listeners).iterator(); i.hasNext();)
			{
				WeakReference<IWorkflowUpdateListener> listener = i.next();
				IWorkflowUpdateListener item;
				if (null != (item = listener.get()))
				{
					// Listeners are called in registration order while the lock is held.
					item.processWorkflowChange(source, selectedWorkflow);
				}
			}
		}
	}
	
}
