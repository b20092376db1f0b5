/*
 * Undoable toggle of the source's cut-image-border flag on behalf of one page. The previous value
 * is read at construction. Execute and unexecute write the flag under the owner's change lock and
 * then have that page update its image border.
 */
package onyx.core.source;

import onyx.framework.undomanager.ICommand;

class WeedBorderCommand implements ICommand {
	private final boolean oldEnabled;
	private final boolean newEnabled;
	private final ISourcePage sourcePage;
	final Source owner;

	public WeedBorderCommand(final Source owner, final ISourcePage sourcePage, final boolean newEnabled) {
		this.owner = owner;
		this.sourcePage = sourcePage;
		oldEnabled = owner.cutImageBorder;
		this.newEnabled = newEnabled;
	}

	@Override
	public void execute() {
		synchronized (owner.changeLock) {
			owner.cutImageBorder = newEnabled;
		}
		sourcePage.updateImageBorder();
	}

	@Override
	public void unexecute() {
		synchronized (owner.changeLock) {
			owner.cutImageBorder = oldEnabled;
		}
		sourcePage.updateImageBorder();
	}

	@Override
	public String getCommandName() {
		return Source.getString("set_weed_border");
	}
}
