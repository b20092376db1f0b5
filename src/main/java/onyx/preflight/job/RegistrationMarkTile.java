/*
 * Wraps a cutter registration mark as a placeable tile for a page manager. Size, moveability,
 * selectability and rendered images come from the mark, while zoom and preview mode come from the
 * page manager. At construction it subscribes to registration-mark-changed messages. When a
 * message's mark equals this tile's mark, it refreshes the proxies registered with its proxy
 * manager. Writes to placement and selection are serialized on a private lock object.
 */
package onyx.preflight.job;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;

import onyx.core.cutter.AbstractCutMark;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.core.cutter.CutterRegistrationMarkChangedMessage;
import onyx.core.page.PreviewMode;
import onyx.core.placement.PlacementLocation;
import onyx.core.process.IRipable;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.Resolution;
import onyx.preflight.source.TileCanvas;

public class RegistrationMarkTile extends AbstractCutMark implements
  ISubscriber, ICutterMarkTile
{
  private CutterRegistrationMark mark;

  private PlacementLocation location;
  private AtomicBoolean selected;
  private final RegistrationChangeLock lock;

  private VisualProxyManager proxyManager = new VisualProxyManager();
  
  private TileCanvas tileCanvas = null;

  private PageManager placementTarget;
  
  /**
   * Defaults: a placement with index -1 at the origin, and not selected.
   */
  private RegistrationMarkTile()
  {
    location = new PlacementLocation(-1, new Point(0, 0));
    selected = new AtomicBoolean(false);
    lock = new RegistrationChangeLock();
  }

  public RegistrationMarkTile(PageManager placementTarget,
      CutterRegistrationMark mark)
  {
    this();
    this.placementTarget = placementTarget;
    this.mark = mark;
    Messenger.subscribe(this, CutterRegistrationMarkChangedMessage.MESSAGE_CUTTER_REGISTRATION_MARK_CHANGED);

  }

  public CutterRegistrationMark getMark()
  {
    return mark;
  }

  public void setPlacement(PlacementLocation location)
  {
    synchronized (lock)
    {
      this.location = location;
    }
  }

  /**
   * Reads the location without taking the lock.
   */
  public PlacementLocation getPlacement()
  {
    return location;
  }

  public Dimension getSize()
  {
    return mark.getSize();
  }

  public boolean isMoveable()
  {
    return mark.isUserPlaceable();
  }

  public void setMoveable(boolean value)
  {
    mark.setUserPlaceable(value);
  }

  /**
   * Registration mark tiles never overlap other tiles.
   */
  public boolean isAbleToOverlap()
  {
    return false;
  }

  public PreviewMode getPreviewMode()
  {
    return placementTarget.getPreviewMode();
  }

  public double getCurrentZoom()
  {
    return placementTarget.getZoom();
  }

  public boolean isSelectable()
  {
    return mark.isUserPlaceable();
  }

  public boolean isSelected()
  {
    return selected.get();
  }

  /**
   * Ignored when the mark is not user-placeable, so a fixed mark keeps its current selection
   * state.
   */
  public void setSelected(boolean value)
  {
    synchronized (lock)
    {
      if (isSelectable())
        selected.set(value);
    }
  }

  public ISourceImage getPrintSourceImage(Resolution printRes)
  {
    return mark.getPrintImage(printRes, null);
  }

  /**
   * Preview and stub images are rendered at screen resolution scaled by the current zoom on both
   * axes; for example, zoom 2 doubles both.
   */
  public ISourceImage getPreviewSourceImage()
  {
    return mark.getPreviewImage(
        Resolution.getScreenResolution().getScaledInstance(
            placementTarget.getZoom(), placementTarget.getZoom()), null);
  }

  public ISourceImage getStubSourceImage()
  {
    return mark.getStubImage(
        Resolution.getScreenResolution().getScaledInstance(
            placementTarget.getZoom(), placementTarget.getZoom()), null);
  }

  public String getDescription()
  {
    return JobUtil.getString("reg_mark_description");
  }

  public void cleanup()
  {
    return;
  }

  public Rectangle getArea()
  {
    return new Rectangle(location.getLocation(), getSize());
  }

  /**
   * Every call returns the same canvas, created on first use. The property and type arguments do
   * not affect the result.
   */
  public JComponent createProxy(UIProperty property, UIType type)
  {
    if (tileCanvas == null)
      tileCanvas = new TileCanvas(this);
    
    // TODO - pay attention to the type parameter
    proxyManager.addProxy(tileCanvas);
    return tileCanvas;
  }

  public void receiveMessage(Object sender, Message message)
  {
    
    // Marks are matched with equals, so a message about an equal mark object also refreshes this
    // tile.
    if (message instanceof CutterRegistrationMarkChangedMessage)
    {      
      if (((CutterRegistrationMarkChangedMessage)message).mark.equals(mark))
      {
        proxyManager.updateProxies(true);
      }
    }    
  }

  @Override
  public Collection<IRipable> getAllRipables()
  {
    // The tile contributes exactly one ripable: its mark.
    List<IRipable> list = new LinkedList<IRipable>();
    list.add(mark);
    return list;
    
  }

  /**
   * Private monitor for the setters, distinct from the tile itself.
   */
  static class RegistrationChangeLock
  {
  }
}
