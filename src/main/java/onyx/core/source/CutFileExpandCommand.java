/*
 * Undoable change of the page's cut file expansion in mm. getAdjustedSourceImage passes this
 * amount to ExpandCutFileSourceImage. Each direction assigns one stored amount under changeLock,
 * then rebuilds the renderings, notifies listeners and publishes a SourcePageDataChangedMessage.
 */
package onyx.core.source;

import onyx.core.source.messages.SourcePageDataChangedMessage;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messenger.Messenger;
import onyx.framework.undomanager.ICommand;

class CutFileExpandCommand implements ICommand {
  
  
  private int  oldAmount;
  private int newAmount;
  final SourcePage page;
  
  public CutFileExpandCommand(SourcePage page, int amount) {
    this.page = page;
    oldAmount = page.cutFileExpansion;
    newAmount = amount;
  }
    
  public void execute()
  {
    synchronized (page.changeLock) {
      page.cutFileExpansion = newAmount;
    }
    page.refreshRenderings();
    page.notifyListeners(false, true);
  	// This message has the command as sender, in addition to the one refreshRenderings publishes
  	// with the page as sender.
  	Messenger.publish(this, new SourcePageDataChangedMessage(this.page));
  }

  public void unexecute()
  {
    synchronized (page.changeLock) {
      page.cutFileExpansion = oldAmount;
    }
    page.refreshRenderings();
    page.notifyListeners(false, true);
  	Messenger.publish(this, new SourcePageDataChangedMessage(this.page));
  }

  public String getCommandName()
  {
    return ResourceProvider.Factory.getInstance().getString(SourcePage.class, "set_cut_expansion");
  }

}
