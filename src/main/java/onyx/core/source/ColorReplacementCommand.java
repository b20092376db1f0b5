/*
 * Undoable replacement of the page's list of color replacements. The constructor clones each entry
 * of the requested list and of the page's current list, so both states are held as separate
 * entries. execute and unexecute clear the page's vector and refill it from one of these lists
 * under changeLock. They can optionally rebuild the renderings, and both always notify listeners
 * that image content changed.
 */
package onyx.core.source;

import java.util.Vector;

import onyx.core.source.colormanagement.ColorReplacement;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.undomanager.ICommand;

class ColorReplacementCommand implements ICommand {

  final SourcePage page;

  private Vector<ColorReplacement> oldReplacements;
  private Vector<ColorReplacement> newReplacements;
  private boolean refreshImages;

  public ColorReplacementCommand(SourcePage page, Vector<ColorReplacement> colorReplacement, boolean refreshImages) {
    this.page = page;
    
    newReplacements = new Vector<ColorReplacement>();
	  // A null list is kept as an empty one. SourcePage.invalidateImages passes null to reset the
	  // replacements.
	  if (colorReplacement != null) {
		  for (ColorReplacement replacement : colorReplacement) {
		  	final ColorReplacement newReplacement = replacement.clone();
		  	newReplacements.add(newReplacement);
	    }
	  }
	  this.refreshImages = refreshImages;
    
    // Store the old replacements here.
    oldReplacements = new Vector<ColorReplacement>();
    if (page.colorReplacement != null) {
	    for (ColorReplacement replacement : page.colorReplacement) {
	    	final ColorReplacement oldReplacement = replacement.clone();
	    	oldReplacements.add(oldReplacement);
	    }
    }
  }
    
  public void execute() {
    synchronized (page.changeLock) {
      // The page's own Vector instance is kept and refilled rather than replaced by the command's
      // list.
      page.colorReplacement.clear();
      if (newReplacements != null) {
        page.colorReplacement.addAll(newReplacements);
      }
    }
    // With refreshImages false the renderings stay as they are, but listeners are still told that
    // image content changed.
    if (this.refreshImages) {
    	page.refreshRenderings();
    }
    page.notifyListeners(false, true);
  }
  
  public void unexecute()
  {
    synchronized (page.changeLock) {
      page.colorReplacement.clear();
      if (oldReplacements != null) {
        page.colorReplacement.addAll(oldReplacements);
      }
    }
    if (this.refreshImages) {
    	page.refreshRenderings();
    }
    page.notifyListeners(false, true);
  }
  
  public String getCommandName()
  {
    return ResourceProvider.Factory.getInstance().getString(SourcePage.class, "set_color_replacement");
  }

}
