package onyx.framework.undomanager;

/**
 * An undoable change. The {@link UndoManager} executes it when it is added, unexecutes it on undo
 * and executes it again on redo.
 */
public interface ICommand {

	public void execute();

	public void unexecute();

	/**
	 * @return the name of the change, as shown to the user in the undo list
	 */
	public String getCommandName();
}
