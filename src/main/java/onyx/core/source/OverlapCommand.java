/*
 * Undoable change of the tiling overlap in mm, which getTilingOverlapSize reads back. Each
 * direction assigns one stored size under changeLock and then notifies listeners of a layout
 * change only; the renderings are not rebuilt.
 */
package onyx.core.source;

import onyx.framework.localization.ResourceProvider;
import onyx.framework.undomanager.ICommand;

class OverlapCommand implements ICommand {
  
  
  private double oldSize;
  private double newSize;
  final SourcePage page;
  
  public OverlapCommand(SourcePage page, double overlapSize) {
    this.page = page;
    newSize = overlapSize;
    oldSize = page.overlapSize;
  }
    
  public void execute()
  {
    synchronized (page.changeLock) {
      page.overlapSize = newSize;
    }
    page.notifyListeners(true, false);
  }
  
  public void unexecute()
  {
    synchronized (page.changeLock) {
      page.overlapSize = oldSize;
    }
    page.notifyListeners(true, false);
  }

  public String getCommandName()
  {
    return ResourceProvider.Factory.getInstance().getString(SourcePage.class, "set_overlap_size");
  }
  
}
