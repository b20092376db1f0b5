package onyx.framework.controls;

import java.util.LinkedList;

import javax.swing.SwingUtilities;

import net.jcip.annotations.GuardedBy;

/**
 * A class that determines whether the app should use high-resolution/the most
 * beautiful graphics, or lower resolution with less renders. This class will
 * ask Swing to notify registered listeners whenever the setting is actually
 * changed (and not just set).
 */
public class RenderLevel {

	/** True if high res required **/
	private static boolean doHighRes = true;

	// list of listeners with methods to call when the value is changed
	@GuardedBy("listeners")
	private static final LinkedList<RenderLevelListener> listeners = new LinkedList<RenderLevelListener>();

	/** True if high (most beautiful) resolution is required */
	public static boolean doHighRes() {
		return doHighRes;
	}

	/**
	 * Set the setting of hi-res. This call will notify Swing which will then
	 * asynchronously call callbacks registered via listeners.
	 * 
	 * @param doHighRes
	 *            - true if hi res is required
	 */
	public static void setDoHighRes(boolean doHighRes) {
		setDoHighRes(doHighRes, true);
	}

	/**
	 * Set the setting of hi-res. This call will notify Swing which will then
	 * asynchronously call callbacks registered via listeners.
	 * 
	 * @param doHighRes
	 *            - true if hi res is required
	 * @param notify
	 *            - If true, asynch call notifications of all listeners
	 **/
	public static void setDoHighRes(boolean doHighRes, boolean notify) {
		// Only a real change is stored and announced. Setting the current value again does
		// nothing, even with notify true.
		if (RenderLevel.doHighRes != doHighRes) {
			RenderLevel.doHighRes = doHighRes;
			if (notify)
				notifyListeners();
		}
	}

	/**
	 * Add a callback method for hi res required event.
	 * 
	 * @param listener
	 *            - listener to add
	 */
	public static void addListener(RenderLevelListener listener) {
		// contains uses equals, so a listener equal to one already registered is ignored and is
		// called once per change.
		synchronized (listeners) {
			// add only if didn't add alerady
			if (!listeners.contains(listener))
				listeners.add(listener);
		}
	}

	/**
	 * Remove a callback method for hi res required event.
	 * 
	 * @param listener
	 *            - listener to remove
	 */
	public static void removeListener(RenderLevelListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Notify all listeners on the value change. This method will be called only
	 * when the value was actually changed and Swing is notified of the change
	 * to deliver the notifications asynchronously.
	 */
	private static void notifyListeners() {
		final RenderLevelListener[] listeners;
		// The snapshot is copied under the lock, so registrations made during delivery don't
		// affect this round. Listeners run later on the event thread and should read doHighRes()
		// again, which may have changed since.
		synchronized (RenderLevel.listeners) {
			listeners = RenderLevel.listeners
					.toArray(new RenderLevelListener[0]);
		}
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public final void run() {
				for (RenderLevelListener listener : listeners)
					listener.renderLevelChanged();
			}
		});
	}

}
