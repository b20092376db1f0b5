/*
 * Undoable replacement of a Source's whole mark list. The constructor copies both the current
 * marks (read through getSourceMarks) and the requested ones into private lists. Execute and
 * unexecute clear the owner's sourceMarks under the change lock, refill it from the matching list,
 * then notify listeners with a relayout. Custom crop mark factories are kept by reference, while
 * every other factory is cloned.
 */
package onyx.core.source;

import java.util.ArrayList;
import java.util.Collection;

import onyx.core.marks.CustomCropMarkFactory;
import onyx.core.marks.ISourceMarkFactory;
import onyx.core.source.sourcemark.MarkCommandType;
import onyx.framework.undomanager.ICommand;

class MarksCommand implements ICommand {
	private final Collection<ISourceMarkFactory> oldSourceMarks;
	private final Collection<ISourceMarkFactory> newSourceMarks;
	private final MarkCommandType type;
	final Source owner;

	public MarksCommand(final Source owner, final Collection<ISourceMarkFactory> newMarkFactories, final MarkCommandType type) {
		this.owner = owner;
		oldSourceMarks = new ArrayList<ISourceMarkFactory>();
		// Custom crop marks stay the same instances because Source.receiveMessage matches update
		// and delete messages against its marks with ==. A clone would never match.
		ISourceMarkFactory factory;
		// getSourceMarks already returns its own list with non-custom factories cloned; those are
		// cloned once more here.
		for (final ISourceMarkFactory f: owner.getSourceMarks()) {
			if ((factory = f) instanceof CustomCropMarkFactory) {
				oldSourceMarks.add(factory);
			} else {
				oldSourceMarks.add(factory.clone());
			}
		}
		newSourceMarks = new ArrayList<ISourceMarkFactory>();
		// A null collection yields an empty list, so executing the command leaves the source with
		// no marks.
		if (newMarkFactories != null) {
			for (final ISourceMarkFactory f : newMarkFactories) {
				if ((factory = f) instanceof CustomCropMarkFactory) {
					newSourceMarks.add(factory);
				} else {
					newSourceMarks.add(factory.clone());
				}
			}
		}
		this.type = type;
	}

	@Override
	public void execute() {
		synchronized (owner.changeLock) {
			// Clears and refills the ArrayList the owner currently holds instead of assigning a
			// new list to the field.
			owner.sourceMarks.clear();
			owner.sourceMarks.addAll(newSourceMarks);
		}
		owner.notifyListeners(false, true);
	}

	@Override
	public void unexecute() {
		synchronized (owner.changeLock) {
			owner.sourceMarks.clear();
			owner.sourceMarks.addAll(oldSourceMarks);
		}
		owner.notifyListeners(false, true);
	}

	@Override
	public String getCommandName() {
		// Maps each MarkCommandType to its localized undo name. Unmatched types, including null,
		// use "set_marks".
		if (type == MarkCommandType.REGISTRATION) {
			return Source.getString("set_marks_registration");
		}
		if (type == MarkCommandType.CROP) {
			return Source.getString("set_marks_crop");
		}
		if (type == MarkCommandType.OUTLINE) {
			return Source.getString("set_marks_outline");
		}
		if (type == MarkCommandType.CUSTOM) {
			return Source.getString("set_marks_custom");
		}
		if (type == MarkCommandType.OVERLAP) {
			return Source.getString("set_marks_overlap");
		}
		if (type == MarkCommandType.ZERO_LINE) {
			return Source.getString("set_marks_zero_line");
		}
		if (type == MarkCommandType.DOTTED_OVERLAP) {
			return Source.getString("set_marks_dotted_overlap");
		}
		if (type == MarkCommandType.DOTTED_TOP) {
			return Source.getString("set_marks_dotted_top");
		}
		if (type == MarkCommandType.DOTTED_LEFT) {
			return Source.getString("set_marks_dotted_left");
		}
		if (type == MarkCommandType.DOTTED_BOTTOM) {
			return Source.getString("set_marks_dotted_bottom");
		}
		if (type == MarkCommandType.DOTTED_RIGHT) {
			return Source.getString("set_marks_dotted_right");
		}
		return Source.getString("set_marks");
	}
}
