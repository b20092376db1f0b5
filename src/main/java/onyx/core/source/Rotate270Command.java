/*
 * Undoable 270-degree turn of the page. execute calls rotateAndFlip.rotate three times and
 * unexecute calls it once more, so execute plus undo make four rotate calls. Both directions then
 * rebuild the renderings and notify listeners that the layout changed.
 */
package onyx.core.source;

import onyx.framework.localization.ResourceProvider;
import onyx.framework.undomanager.ICommand;

class Rotate270Command implements ICommand {
  
  final SourcePage page;
  
  Rotate270Command(SourcePage page) {
    this.page = page;
  }
    
  public void execute()
  {
    synchronized (page.changeLock) {
      page.rotateAndFlip.rotate();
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
    }
    page.refreshRenderings();
    page.notifyListeners(true, false);
  }

  public String getCommandName()
  {
    return ResourceProvider.Factory.getInstance().getString(SourcePage.class, "rotate270");
  }

}
