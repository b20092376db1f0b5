/*
 * Undoable change of the page's scale factors, added to the undo manager by
 * SourcePage.setMagnification. The factors are given in displayed axes. execute and unexecute swap
 * them into image axes when the page is turned 90 or 270 degrees. They then pass them to
 * adjustMagnification, which may raise them to the minimum size and notifies listeners.
 */
package onyx.core.source;

import java.awt.geom.Point2D;

import onyx.core.sourceimage.Magnification;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.undomanager.ICommand;

class MagnificationCommand implements ICommand {
  
  private double magx, magy;
  private Point2D.Double oldMagnification;
  final SourcePage page;
  
  public MagnificationCommand(SourcePage page, double x, double y) {
    this.page = page;
    magx = x;
    magy = y;
    // getMagnification reports in displayed axes, so undo swaps the old value back the same way
    // execute swaps the new one.
    oldMagnification = page.getMagnification();
  }
  
  public void execute() {
    Magnification newMag;
    // Rotation is read when the command runs, not when it was built. For example, with a 90-degree
    // turn, x=2 and y=1 are stored as 1 by 2, and getMagnification then reports 2 by 1.
    synchronized (page.changeLock) {
      // Consider it rotated.
      if(page.rotateAndFlip.isRotated90_270())
        newMag = new Magnification(magy, magx);
      else
        newMag = new Magnification(magx, magy);
    }
    page.adjustMagnification(newMag); 
  }

  public void unexecute() {
    Magnification oldMag;
    synchronized (page.changeLock) {
      // Consider it rotated
      if(page.rotateAndFlip.isRotated90_270())
        oldMag = new Magnification(oldMagnification.y, oldMagnification.x);
      else
        oldMag = new Magnification(oldMagnification.x, oldMagnification.y);
    }
    page.adjustMagnification(oldMag);
  }

  public String getCommandName() {
	    return ResourceProvider.Factory.getInstance().getString(SourcePage.class, "set_magnification");
  }

  

}
