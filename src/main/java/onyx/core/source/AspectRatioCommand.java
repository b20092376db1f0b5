/*
 * Undoable toggle of the page's disproportionate-scaling flag, added to the undo manager by
 * SourcePage.toggleDisproportionateScaling. The constructor keeps the magnification as
 * getMagnification reports it. Each direction flips the flag under changeLock and then either
 * resets the magnification or only rebuilds the renderings.
 */
package onyx.core.source;

import java.awt.geom.Point2D;

import onyx.core.sourceimage.Magnification;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.undomanager.ICommand;

class AspectRatioCommand implements ICommand {
  
  
  private Point2D.Double oldMagnification;
  final SourcePage page;
  
  public AspectRatioCommand(SourcePage page) {
    this.page = page;
    oldMagnification = page.getMagnification();
  }
    
  public void execute()
  {
    synchronized (page.changeLock) {
      page.allowDisproScaling = !page.allowDisproScaling;
    }
    
    
    // The flag is read again outside the lock. Switching to proportional scaling uses the stored x
    // factor for both axes, so a stored 1.5 by 0.8 becomes 1.5 by 1.5.
    if(page.allowDisproScaling == false) {
      // Apply the scaling to make it fit the new proportions.
      page.magnification = new Magnification(oldMagnification.x, oldMagnification.x);
      page.adjustMagnification(page.magnification);
    } else {
      page.refreshRenderings();
    }
  }

  public void unexecute()
  {
    synchronized (page.changeLock) {
      page.allowDisproScaling = !page.allowDisproScaling;
    }

    // Undo back into disproportionate mode restores the stored x and y separately; undo out of it
    // only rebuilds the renderings.
    if(page.allowDisproScaling) {
      // Apply the old scaling settings.
      page.magnification = new Magnification(oldMagnification.x, oldMagnification.y);
      page.adjustMagnification(page.magnification);
    } else {
      page.refreshRenderings();
    }
  }

  public String getCommandName()
  {
    return ResourceProvider.Factory.getInstance().getString(SourcePage.class, "scale_proportionately");
  }

}
