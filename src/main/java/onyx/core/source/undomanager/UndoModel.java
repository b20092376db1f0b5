package onyx.core.source.undomanager;

import java.util.Stack;

import javax.swing.DefaultListModel;

import onyx.framework.undomanager.ICommand;
import onyx.framework.undomanager.UndoManager;

/**
 * List Model containing commands from bottom of stack to top of stack, without the top command
 */
class UndoModel extends DefaultListModel<ICommand> {
	private static final long	serialVersionUID	= -1972346949847662124L;

	/** Tool model applies to */
	final UndoTool				tool;

	UndoModel(UndoTool tool) {
		this.tool = tool;
	}

	@Override
	/**
	 * Returns the number of stored commands.
	 * 
	 * @return number of commands
	 */
	public int getSize() {
		// Reads the stack on every call, so the size always reflects the current UndoManager
		// state.
		if (tool.activeSourcePage == null)
			return 0;
		Stack<ICommand> undoStack = UndoManager.getInstance().getUndoCommands(tool.activeSourcePage);
		// The top command is left out because UndoTool shows it in its own label; for example, a
		// stack of 3 lists 2 entries.
		if (undoStack == null || undoStack.size() <= 1)
			return 0;
		else
			return undoStack.size() - 1;
	}

	@Override
	/**
	 * Returns the command at the specified index.
	 * 
	 * @param e
	 *            index of command to return
	 * 
	 * @return wrapped command at that index in the undo stack, if any
	 */
	public ICommand getElementAt(int e) {
		Stack<ICommand> undoStack = UndoManager.getInstance().getUndoCommands(tool.activeSourcePage);
		if (undoStack == null)
			return null;
		if (e >= undoStack.size())
			return null;
		// The position is 1-based, so the bottom of the stack is shown as entry 1.
		return new CommandWrapper(tool, undoStack.get(e), e + 1);
	}
}
