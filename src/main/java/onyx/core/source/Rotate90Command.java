/*
 * Undoable quarter turn of the page. execute calls rotateAndFlip.rotate and unexecute calls
 * unrotate, each under changeLock. Both then rebuild the renderings and notify listeners that the
 * layout changed.
 */
package onyx.core.source;

import onyx.framework.localization.ResourceProvider;
import onyx.framework.undomanager.ICommand;

class Rotate90Command implements ICommand {
  
  final SourcePage page;
  
  Rotate90Command(SourcePage page) {
    this.page = page;
  }
    
  public void execute()
  {
    synchronized (page.changeLock) {
      page.rotateAndFlip.rotate();
    }
    page.refreshRenderings();
    page.notifyListeners(true, false);
  }

  public void unexecute()
  {
    synchronized (page.changeLock) {
      page.rotateAndFlip.unrotate();
    }
    page.refreshRenderings();
    page.notifyListeners(true, false);
  }

  public String getCommandName()
  {
    return ResourceProvider.Factory.getInstance().getString(SourcePage.class, "rotate90");
  }

}
