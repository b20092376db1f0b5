package onyx.core.source.undomanager;

import onyx.framework.undomanager.ICommand;

/**
 * Wrapper for command objects
 */
class CommandWrapper implements ICommand {
	/** Wrapped command */
	private ICommand	command;

	/** Position of the command shown in its label */
	private int			index;

	/** Tool object containing this wrapper */
	final UndoTool		tool;

	/**
	 * Creates a new instance with the specified command and tool.
	 * 
	 * @param tool
	 *            tool providing the label format
	 * @param command
	 *            command to wrap
	 * @param index
	 *            position of the command
	 */
	protected CommandWrapper(UndoTool tool, ICommand command, int index) {
		this.tool = tool;
		this.command = command;
		this.index = index;
	}

	@Override
	public void execute() {
		command.execute();
	}

	@Override
	public void unexecute() {
		command.unexecute();
	}

	@Override
	public String getCommandName() {
		return command.getCommandName();
	}

	/**
	 * Returns the command name together with its position, formatted with the tool's undo label.
	 */
	@Override
	public String toString() {
		// index is already 1-based, so it matches the number shown for the top command in
		// UndoTool.
		return String.format(tool.undoCommandLabel, index, command.getCommandName());
	}
}
