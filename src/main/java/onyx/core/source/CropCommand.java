/*
 * Undoable change of the page's crop rectangle, given as fractions of the image. Each direction
 * assigns its rectangle only if it differs from the current crop. Only then does it rerun
 * adjustMagnification with the current factors, so the minimum size is checked against the newly
 * cropped size. An unchanged crop sends no notification.
 */
package onyx.core.source;

import onyx.framework.localization.ResourceProvider;
import onyx.framework.undomanager.ICommand;
import onyx.framework.utils.DoubleRect;

class CropCommand implements ICommand {

  private DoubleRect newCrop;
  private DoubleRect oldCrop;
  final SourcePage page;
  
  public CropCommand(SourcePage page, DoubleRect crop) {
    this.page = page;
    newCrop = crop;
    // getCrop returns a new rectangle, so the stored old crop is not the page's live instance.
    oldCrop = page.getCrop();
  }
    
  public void execute() {
    boolean changed = false;
  	synchronized (page.changeLock) { 
	    if(page.crop.equals(newCrop) == false) {
	      page.crop = newCrop;
	      changed = true;
	    }
    } // End of synchronized block.
    // Called after the lock is released; adjustMagnification takes changeLock itself and ends by
    // notifying listeners.
    if (changed) {
    	page.adjustMagnification(page.magnification);
    }
  }
  
  public void unexecute()
  {
  	boolean changed = false;
    synchronized (page.changeLock) {
	    if(page.crop.equals(oldCrop) == false) {
	      page.crop = oldCrop;
	      changed = true;
      }
    } // End of synchronized block.
    if (changed) {
    	page.adjustMagnification(page.magnification);
    }
  }
  
  public String getCommandName() {
    return ResourceProvider.Factory.getInstance().getString(SourcePage.class, "set_crop");
  }

}
