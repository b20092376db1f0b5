/*
 * Undoable setting or removal of the page's generated cut file, where null means no cut path.
 * getAdjustedSourceImage and getUnRenderedSourceImage wrap the image with the cut file only when
 * one is set. Each direction assigns one stored cut file under changeLock, then rebuilds the
 * renderings, notifies listeners and publishes a data-changed message.
 */
package onyx.core.source;

import onyx.core.cutfile.CutFile;
import onyx.core.source.messages.SourcePageDataChangedMessage;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messenger.Messenger;
import onyx.framework.undomanager.ICommand;

class CutPathCommand implements ICommand {
  
  
  private CutFile  oldCutFile;
  private CutFile newCutFile;
  final SourcePage page;
  
  public CutPathCommand(SourcePage page, CutFile cutFile) {
    this.page = page;
    newCutFile = cutFile;
    oldCutFile = page.getGeneratedCutFile();
  }
    
  public void execute()
  {
    synchronized (page.changeLock) {
      page.generatedCutFile = newCutFile;
    }
    page.refreshRenderings();
    page.notifyListeners(false, true);
  	Messenger.publish(this, new SourcePageDataChangedMessage(this.page));
  }

  public void unexecute()
  {
    synchronized (page.changeLock) {
      page.generatedCutFile = oldCutFile;
    }
    page.refreshRenderings();
    page.notifyListeners(false, true);
  	Messenger.publish(this, new SourcePageDataChangedMessage(this.page));
  }

  public String getCommandName()
  {
    // The name depends only on the requested cut file: a null request gives the remove label, even
    // when undoing.
    if(newCutFile == null)
      return ResourceProvider.Factory.getInstance().getString(SourcePage.class, "remove_cut_path");

    return ResourceProvider.Factory.getInstance().getString(SourcePage.class, "set_cut_path");
  }

}
