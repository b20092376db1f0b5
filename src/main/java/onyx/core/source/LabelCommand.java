/*
 * Undoable replacement of a Source's text label. The constructor keeps a clone of the current
 * label, or null, as the undo state. Execute stores the new label and unexecute stores the saved
 * one, each under the owner's change lock. Both then notify listeners with relayoutNeeded true and
 * reloaded false.
 */
package onyx.core.source;

import onyx.core.labels.ITextSourceLabel;
import onyx.core.source.sourcelabel.LabelCommandType;
import onyx.framework.undomanager.ICommand;

class LabelCommand implements ICommand {
	private final ITextSourceLabel oldSourceLabel;
	private final ITextSourceLabel newSourceLabel;
	private final LabelCommandType type;
	final Source owner;

	public LabelCommand(final Source owner, final ITextSourceLabel newSourceLabel, final LabelCommandType type) {
		this.owner = owner;
		this.type = type;
		// Cloning detaches the undo state from the live label. A missing label stays null, so
		// undoing a first label assignment removes the label again.
		oldSourceLabel = ((owner.sourceLabel == null) ? null : owner.sourceLabel.clone());
		this.newSourceLabel = newSourceLabel;
	}

	@Override
	public void execute() {
		synchronized (owner.changeLock) {
			// The new label is assigned as given, not cloned, so the caller's instance becomes the
			// source's label.
			owner.sourceLabel = newSourceLabel;
		}
		owner.notifyListeners(false, true);
	}

	@Override
	public void unexecute() {
		synchronized (owner.changeLock) {
			owner.sourceLabel = oldSourceLabel;
		}
		owner.notifyListeners(false, true);
	}

	@Override
	public String getCommandName() {
		// Maps each LabelCommandType to its localized undo name. Any unmatched type, including
		// null, gets the generic "set_label" text.
		if (type == LabelCommandType.FONT) {
			return Source.getString("set_label_font");
		}
		if (type == LabelCommandType.LOCATION) {
			return Source.getString("set_label_location");
		}
		if (type == LabelCommandType.DISTANCE) {
			return Source.getString("set_label_distance");
		}
		if (type == LabelCommandType.COMMENT) {
			return Source.getString("set_label_comment");
		}
		if (type == LabelCommandType.IMAGE_NAME) {
			return Source.getString("set_label_image_name");
		}
		if (type == LabelCommandType.DATE_TIME) {
			return Source.getString("set_label_date_time");
		}
		if (type == LabelCommandType.WIDTH_HEIGHT) {
			return Source.getString("set_label_width_height");
		}
		if (type == LabelCommandType.ROW_COLUMN) {
			return Source.getString("set_label_row_column");
		}
		if (type == LabelCommandType.COPY_COUNT) {
			return Source.getString("set_label_copy_count");
		}
		if (type == LabelCommandType.PROFILES) {
			return Source.getString("set_label_profiles");
		}
		if (type == LabelCommandType.PRINT_MODE) {
			return Source.getString("set_label_print_mode");
		}
		return Source.getString("set_label");
	}
}
