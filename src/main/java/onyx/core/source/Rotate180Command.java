/*
 * Undoable half turn of the page, made of two rotateAndFlip.rotate calls under changeLock.
 * unexecute repeats the same two calls rather than calling unrotate. Both directions then rebuild
 * the renderings and notify listeners that the layout changed.
 */
package onyx.core.source;

import onyx.framework.localization.ResourceProvider;
import onyx.framework.undomanager.ICommand;

class Rotate180Command implements ICommand {
  
  final SourcePage page;
  
  Rotate180Command(SourcePage page) {
    this.page = page;
  }
    
  public void execute()
  {
    synchronized (page.changeLock) {
      page.rotateAndFlip.rotate();
      page.rotateAndFlip.rotate();
    }
    page.refreshRenderings();
    page.notifyListeners(true, false);
  }

  public void unexecute()
  {
    synchronized (page.changeLock) {
      page.rotateAndFlip.rotate();
      page.rotateAndFlip.rotate();
    }
    page.refreshRenderings();
    page.notifyListeners(true, false);
  }
  
  public String getCommandName()
  {
    return ResourceProvider.Factory.getInstance().getString(SourcePage.class, "rotate180");
  }

}
