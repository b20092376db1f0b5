package onyx.cutter;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JLabel;

import onyx.cutfile.ICutFile;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

/**
 * This class represents the various constraints that affect the use of a cutter for cutting.
 * These constraints specify where the cutter can place its cut marks, and how they
 * should be placed within the cutter's physical bounding box.
 */
public abstract class CutterConstraints implements IVisualProxyProvider {
	
	/**
	 * Specifies where the material will be loaded on the cutter, relative to the physical bounding box
	 * of the cutter itself.
	 */
	public final int topPhysicalMargin, bottomPhysicalMargin, leftPhysicalMargin, rightPhysicalMargin;
	
	/**
	 * These values represent how much we should retract the media from each side.
	 * They are mutable, unlike the physical margins.
	 */
	public int topMarkGutter, bottomMarkGutter, leftMarkGutter, rightMarkGutter;
	
	/**
	 * Synchronised because listeners may be added or removed from threads other than the event
	 * thread.
	 */
	private Collection<CutterConstraintsChangeListener> listeners;
	
	protected CutterConstraints(int topMargin, int bottomMargin, int leftMargin, int rightMargin, int topGutter, int bottomGutter, int leftGutter, int rightGutter) {
		this.topPhysicalMargin = topMargin;
		this.bottomPhysicalMargin = bottomMargin;
		this.leftPhysicalMargin = leftMargin;
		this.rightPhysicalMargin = rightMargin;
		this.topMarkGutter = topGutter;
		this.bottomMarkGutter = bottomGutter;
		this.leftMarkGutter = leftGutter;
		this.rightMarkGutter = rightGutter;
	    // LinkedList keeps registration order, so notification follows it.
	    this.listeners = Collections.synchronizedCollection(new LinkedList<CutterConstraintsChangeListener>());
	}
	
	/**
	 * Does nothing here; subclasses may override.
	 */
	public void setZoom(double zoom) {
		
	}
	
	/**
	 * Takes information about the material being cut and the paths to be cut, and returns the absolute
	 * positions of where to place the various registration marks into the Cut File.
	 * @param mediaSize the size of the media being loaded into the cutter
	 * @param cutSize the size of the paths to be cut
	 * @param cutFile the Cut File the marks are placed for
	 * @return a Collection of locations and marks that this device wants to place in the Cut File
	 */
	public abstract Collection<CutterMarkToPlace> getMarks(Rectangle mediaSize, Rectangle cutSize, ICutFile cutFile);

	/**
	 * Incrementally increase the last bit of the barcode ID
	 */
	public void incrementBarcodeID() {
		
	}

	/**
	 * Get the current barcode ID
	 * @return A string with the barcode's ID
	 */
	public String getBarcodeID() {
		// Empty by default for cutters without barcodes.
		return "";
	}
	
	public boolean isICut() {
		return false;
	}
	
	/**
	 * Returns true if this device type is a flatbed - if it doesn't scoot left/right/forward/back and just moves up and down in its original place
	 * @return true, if this is a flatbed
	 */
	public boolean isFlatbed() {
		return false;
	}
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public JComponent createProxy(UIProperty uiProperty, UIType uiType)
	{
		return new JLabel(CutProvider.getString("no_cutter_marks"));
	}
	
	/**
	 * Returns the proxy that was initially built; null by default.
	 */
	public JComponent getProxy()
	{
		return null;
	}
	
	/**
	 * Adds a listener to the list of listeners currently being notified when this constraint is changed
	 */
	public void addCutterConstraintsChangeListener(CutterConstraintsChangeListener listener)
	{
		// Ignores a listener already registered, so it is never notified twice.
		if (!listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}

	/**
	 * Removes a listener from the list of listeners currently being notified when this constraint is changed.
	 */
	public void removeCutterConstraintsChangeListener(CutterConstraintsChangeListener listener)
	{
		listeners.remove(listener);		
	}
	
	protected void notifyListeners(final CutterConstraints constraints) {
		// Snapshot taken now, so listeners added or removed before the event runs do not affect
		// this notification.
		final CutterConstraintsChangeListener[] list = listeners.toArray(new CutterConstraintsChangeListener[0]);
		// Dispatched on the AWT event thread because listeners update Swing proxies.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				for (CutterConstraintsChangeListener listener : list) {
					// The argument is the constraints passed in, whose fields have already been
					// changed by the caller.
					listener.cutterConstraintsChanged(constraints);
				}				
			}
		});
	}
	
	/** 
	 * {@inheritDoc} 
	 */ 
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Exact class match, so two subclasses with equal margins are never equal.
		if (o == null || getClass() != o.getClass()) return false;
		CutterConstraints that = (CutterConstraints) o;
		if (bottomMarkGutter != that.bottomMarkGutter) return false;
		if (bottomPhysicalMargin != that.bottomPhysicalMargin) return false;
		if (leftMarkGutter != that.leftMarkGutter) return false;
		if (leftPhysicalMargin != that.leftPhysicalMargin) return false;
		if (rightMarkGutter != that.rightMarkGutter) return false;
		if (rightPhysicalMargin != that.rightPhysicalMargin) return false;
		if (topMarkGutter != that.topMarkGutter) return false;
		if (topPhysicalMargin != that.topPhysicalMargin) return false;
		// Note we don't check the listeners, because those are used to notify binding proxies, not for the inherent value of this class to be equal
		return true;
	}

	/** 
	 * {@inheritDoc} 
	 */ 
	@Override
	public int hashCode() {
		// We're not hashing the listeners here -- see equals()
		int result;
		// Uses the same eight fields as equals(); since the gutters are mutable, a changed
		// instance used as a hash key will no longer be found.
		result = topPhysicalMargin;
		result = 31 * result + bottomPhysicalMargin;
		result = 31 * result + leftPhysicalMargin;
		result = 31 * result + rightPhysicalMargin;
		result = 31 * result + topMarkGutter;
		result = 31 * result + bottomMarkGutter;
		result = 31 * result + leftMarkGutter;
		result = 31 * result + rightMarkGutter;
		return result;
	}
	
	/**
	 * Simple class to hold information about where a mark should be placed on the media
	 */
	public static class CutterMarkToPlace {
		public ICutterMark mark;
		
		public Point location;
		
		public CutterMarkToPlace(ICutterMark mark, Point location) {
			this.mark = mark;
			this.location = location;
		}
		
		public CutterMarkToPlace(ICutterMark mark, int x, int y) {
			this(mark, new Point(x, y));
		}
		
		@Override
		public String toString() {
			// Throws NullPointerException if mark or location is null.
			return mark.toString() + ": " + location.x + "," + location.y;
		}
	}
}
