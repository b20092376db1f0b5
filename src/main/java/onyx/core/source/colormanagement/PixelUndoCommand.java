package onyx.core.source.colormanagement;

import java.util.Vector;

import onyx.core.source.ISourcePage;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.undomanager.ICommand;

/**
 * Adds (or removes) a picked pixel's colour replacement on a source page, and undoes it.
 */
class PixelUndoCommand implements ICommand {
	private final ISourcePage page;
	private final ColorReplacementPanel panel;
	private final ColorReplacement replacement;
	private final boolean adding;

	PixelUndoCommand(ISourcePage page, ColorReplacementPanel panel, ColorReplacement replacement, boolean adding) {
		this.page = page;
		this.panel = panel;
		this.replacement = replacement;
		this.adding = adding;
	}

	@Override
	public void execute() {
		apply(adding);
	}

	@Override
	public void unexecute() {
		apply(!adding);
	}

	private void apply(boolean add) {
		Vector<ColorReplacement> replacements = new Vector<ColorReplacement>(page.getColorReplacementData());
		if (add) {
			if (!replacements.contains(replacement)) {
				replacements.add(replacement);
			}
		} else {
			replacements.remove(replacement);
		}
		page.setColorReplacementData(replacements, true);
		panel.setReplacements(replacements);
		panel.refreshTable();
	}

	@Override
	public String getCommandName() {
		return ResourceProvider.Factory.getInstance().getString(ColorManagementTool.class,
				adding ? "add_replacement" : "remove_replacement");
	}
}
