/*
 * Undoable change of a Source's border. The constructor snapshots the current border; execute
 * installs the new border and unexecute restores the snapshot. Both write a fresh SourceBorder
 * into the owner under its change lock, then notify listeners, asking for a relayout when either
 * border has padding.
 */
package onyx.core.source;

import onyx.core.source.sourcebleed.BleedCommandType;
import onyx.framework.undomanager.ICommand;

class BleedCommand implements ICommand {
	private final SourceBorder oldBorder;
	private final SourceBorder newBorder;
	private BleedCommandType type;
	final Source owner;

	public BleedCommand(final Source owner, final SourceBorder newBorder, final BleedCommandType type) {
		this.owner = owner;
		// Captured when the command is built, so undo returns to the border current at
		// construction, not at execution.
		oldBorder = owner.getSourceBorder();
		this.newBorder = newBorder;
		this.type = type;
	}

	@Override
	public void execute() {
		// Padding on either the old or the new border makes listeners receive relayoutNeeded true;
		// otherwise it is false.
		if (newBorder.getPadding().hasPadding() || oldBorder.getPadding().hasPadding()) {
			setBorder(newBorder, true);
		} else {
			setBorder(newBorder, false);
		}
	}

	@Override
	public void unexecute() {
		if (newBorder.getPadding().hasPadding() || oldBorder.getPadding().hasPadding()) {
			setBorder(oldBorder, true);
		} else {
			setBorder(oldBorder, false);
		}
	}

	private void setBorder(final SourceBorder newBorder, final boolean layoutChanged) {
		synchronized (owner.changeLock) {
			// Stores a new SourceBorder built from the given one rather than the instance itself.
			owner.sourceBorder = new SourceBorder(newBorder);
		}
		if (layoutChanged) {
			// Listeners run after the lock is released, so their code does not execute while
			// changeLock is held.
			owner.notifyListeners(false, true);
		} else {
			owner.notifyListeners(false, false);
		}
	}

	@Override
	public String getCommandName() {
		// Picks the localized undo name from the command type; any other type, including null,
		// falls back to the generic bleed name.
		if (type == BleedCommandType.TYPE) {
			return Source.getString("set_image_bleed_type");
		}
		if (type == BleedCommandType.COLOR) {
			return Source.getString("set_image_bleed_color");
		}
		if (type == BleedCommandType.SIZE) {
			return Source.getString("set_image_bleed_size");
		}
		if (type == BleedCommandType.PLACEMENT) {
			return Source.getString("set_image_bleed_placement");
		}
		return Source.getString("set_image_bleed");
	}
}
