/*
 * Undoable combined change of crop and magnification, so that one undo step restores both for
 * SourcePage.setFitNCrop. The constructor keeps the requested crop and factors along with the
 * current ones. Each direction sets its crop under changeLock and then passes the matching
 * magnification to adjustMagnification, which may enlarge it to reach the minimum size and
 * notifies listeners.
 */
package onyx.core.source;

import java.awt.geom.Point2D;

import onyx.core.sourceimage.Magnification;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.undomanager.ICommand;
import onyx.framework.utils.DoubleRect;

class FitNCropCommand implements ICommand {
  
  
  private DoubleRect oldCrop, newCrop;
  private Magnification oldMagnification, newMagnification;
  final SourcePage page;
  
  public FitNCropCommand(SourcePage page, DoubleRect crop, double mx, double my) {
    this.page = page;
    newCrop = crop;
    oldCrop = page.getCrop();
    // The requested factors are stored as given, with no axis swap for rotation.
    newMagnification = new Magnification(mx, my);
     
    Point2D.Double mag = page.getMagnification();
    // getMagnification swaps the axes when the page is rotated 90 or 270 degrees; they are swapped
    // back here, since the old magnification is restored in image axes.
    oldMagnification = page.isRotated() ? new Magnification(mag.getY(), mag.getX()) : new Magnification(mag.getX(), mag.getY());
  }
    
  public void execute()
  {
    synchronized (page.changeLock) {
      // The crop must be in place first, because adjustMagnification computes the scaled size from
      // the current crop.
      page.crop = newCrop;
    }
    page.adjustMagnification(newMagnification);
  }

  public void unexecute()
  {
    synchronized (page.changeLock) {
      page.crop = oldCrop;
    }
    page.adjustMagnification(oldMagnification);
  }

  public String getCommandName()
  {
    return ResourceProvider.Factory.getInstance().getString(SourcePage.class, "set_fitncrop");
    
  }

}
