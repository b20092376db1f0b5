/*
 * Undoable change of the page's tiling policy. The requested policy is copied at construction.
 * execute and unexecute each install a new TilingPolicy built from the new or the old policy under
 * changeLock, then notify listeners of a layout change.
 */
package onyx.core.source;

import onyx.core.source.tiling.TilingPolicy;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.undomanager.ICommand;

class TilingPolicyCommand implements ICommand {
  
  
  private TilingPolicy oldPolicy;
  private TilingPolicy newPolicy;
  final SourcePage page;
  
  public TilingPolicyCommand(SourcePage page, TilingPolicy policy) {
    this.page = page;
    newPolicy = new TilingPolicy(policy);
    // The page's current instance is kept as it is and is copied only when it is restored.
    oldPolicy = page.tilingPolicy;
  }
    
  public void execute()
  {
    synchronized (page.changeLock) {
      page.tilingPolicy = new TilingPolicy(newPolicy);
    }
    page.notifyListeners(true, false);
  }
  
  public void unexecute()
  {
    synchronized (page.changeLock) {
      page.tilingPolicy = new TilingPolicy(oldPolicy);
    }
    page.notifyListeners(true, false);
  }
  
  public String getCommandName()
  {
    return ResourceProvider.Factory.getInstance().getString(SourcePage.class, "set_tiling_policy");
  }
  
}
