/*
 * Undoable change of the page's color correction data. The constructor keeps the requested data
 * and the page's current ccData; execute and unexecute each install a copy of one of them under
 * changeLock.
 */
package onyx.core.source;

import onyx.core.source.colormanagement.ICData;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.undomanager.ICommand;

class ColorCorrectCommand implements ICommand {

  final SourcePage page;

  private ICData oldData;
  private ICData newData;
  
  public ColorCorrectCommand(SourcePage page, ICData ccData) {
    this.page = page;
    newData = ccData;
    oldData = page.ccData;
  }
    
  public void execute() {
    synchronized (page.changeLock) {
      page.ccData = newData.copy();
      
    }    
    // refreshRenderings runs after the lock is released; it rebuilds the preview and print
    // renderings, notifies listeners and publishes a data-changed message.
    page.refreshRenderings();
  }

  public void unexecute()
  {
    synchronized (page.changeLock) {
      page.ccData = oldData.copy();
      
    }    
    page.refreshRenderings();
  }

  public String getCommandName()
  {
    return ResourceProvider.Factory.getInstance().getString(SourcePage.class, "set_color_correction");
  }


}
