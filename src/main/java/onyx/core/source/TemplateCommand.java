/*
 * Undoable setting or removal of the page's image template. The constructor reads the current
 * template under changeLock and keeps it next to the requested one. execute and unexecute each
 * assign one of them and notify listeners that both layout and image content changed. A null
 * template means none, and SourcePage.adjustSize then sizes the page from crop, magnification and
 * rotation instead of from the template.
 */
package onyx.core.source;

import onyx.core.template.IImageTemplate;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.undomanager.ICommand;

class TemplateCommand implements ICommand {

	//////////////////////////////////////////////////////////////////////
	//                         Data Members                             //
	//////////////////////////////////////////////////////////////////////
	
	/** Reference to the parent (calling source) */
	final SourcePage page;
	
	/** Reference to the old template */
	private final IImageTemplate oldTemplate;
	
	/** Reference to the new template */
	private final IImageTemplate newTemplate;
	
	//////////////////////////////////////////////////////////////////////
	//                          Constructors                            //
	//////////////////////////////////////////////////////////////////////
	
	/**
	 * Constructor
	 * 
	 * @param template the new template
	 */
	public TemplateCommand(SourcePage page, IImageTemplate template) {
	  this.page = page;
	  // SourcePage.setImageTemplate passes either a clone of the caller's template or null.
	  newTemplate = template;
	  synchronized (page.changeLock) {
	  	oldTemplate = page.imageTemplate;
	  }
	}
	
	//////////////////////////////////////////////////////////////////////
	//                         ICommand Methods                         //
	//////////////////////////////////////////////////////////////////////
  public void execute() {
    synchronized (page.changeLock) {
    	page.imageTemplate = this.newTemplate;
    }
    // No renderings are rebuilt here; listeners are only told of the change.
    page.notifyListeners(true, true);
  }

  public String getCommandName() {
    return ResourceProvider.Factory.getInstance().getString(SourcePage.class, "set_image_template");
  }

  public void unexecute() {
    synchronized (page.changeLock) {
    	page.imageTemplate = this.oldTemplate;
    }
    page.notifyListeners(true, true);
  }
}
