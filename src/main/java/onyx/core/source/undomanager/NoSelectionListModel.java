package onyx.core.source.undomanager;

import javax.swing.DefaultListSelectionModel;

/**
 * List selection model disabling selection of anything in the lists produced by this tool. This allows the displayed lists to
 * function more as a history than an interactive list of options.
 */
class NoSelectionListModel extends DefaultListSelectionModel {
	private static final long	serialVersionUID	= 4209568852724906174L;

	final UndoTool				tool;

	NoSelectionListModel(UndoTool tool) {
		this.tool = tool;
	}

	/**
	 * Left empty so that clicks never select anything; other selection methods are inherited
	 * unchanged.
	 */
	public void setSelectionInterval(int index0, int index1) {
	}
}
