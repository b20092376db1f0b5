package onyx.framework.undomanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.AbstractToolBar.ToolbarButton;
import onyx.framework.utils.SwingExecutor;

/**
 * Keeps an undo and a redo stack of commands for each owner object. A command added for an owner
 * is executed, pushed on the owner's undo stack and clears the owner's redo stack. The undo and
 * redo buttons act on the active owner and are enabled only while it has something to undo or
 * redo.
 */
@LanguageResourceKey("framework/undomanager")
public class UndoManager {

	private static UndoManager instance = null;

	private final Map<Object, Stack<ICommand>> undoCommands = new HashMap<Object, Stack<ICommand>>();
	private final Map<Object, Stack<ICommand>> redoCommands = new HashMap<Object, Stack<ICommand>>();
	private Object activeObject = null;
	private ToolbarButton undoButton = null;
	private ToolbarButton redoButton = null;

	public static synchronized UndoManager getInstance() {
		if (instance == null) instance = new UndoManager();
		return instance;
	}

	private UndoManager() {
	}

	/**
	 * Executes the command and records it as the last change of the owner.
	 */
	public void addCommand(Object owner, ICommand command) {
		command.execute();
		synchronized (this) {
			Stack<ICommand> undo = undoCommands.get(owner);
			if (undo == null) {
				undo = new Stack<ICommand>();
				undoCommands.put(owner, undo);
			}
			undo.push(command);
			redoCommands.remove(owner);
		}
		updateButtons();
	}

	/**
	 * Reverts the owner's last change and moves it to the owner's redo stack.
	 */
	public void undoCommand(Object owner) {
		ICommand command;
		synchronized (this) {
			Stack<ICommand> undo = undoCommands.get(owner);
			if (undo == null || undo.isEmpty()) return;
			command = undo.pop();
			Stack<ICommand> redo = redoCommands.get(owner);
			if (redo == null) {
				redo = new Stack<ICommand>();
				redoCommands.put(owner, redo);
			}
			redo.push(command);
		}
		command.unexecute();
		updateButtons();
	}

	/**
	 * Executes the owner's last undone change again and moves it back to the undo stack.
	 */
	public void redoCommand(Object owner) {
		ICommand command;
		synchronized (this) {
			Stack<ICommand> redo = redoCommands.get(owner);
			if (redo == null || redo.isEmpty()) return;
			command = redo.pop();
			undoCommands.get(owner).push(command);
		}
		command.execute();
		updateButtons();
	}

	/**
	 * @return the owner's undo stack, the last change on top; null when it has none
	 */
	public synchronized Stack<ICommand> getUndoCommands(Object owner) {
		return undoCommands.get(owner);
	}

	/**
	 * @return the owner's redo stack, the last undone change on top; null when it has none
	 */
	public synchronized Stack<ICommand> getRedoCommands(Object owner) {
		return redoCommands.get(owner);
	}

	/**
	 * Forgets every command of the owner, for example when the owner is deleted.
	 */
	public void removeOwnerCommands(Object owner) {
		synchronized (this) {
			undoCommands.remove(owner);
			redoCommands.remove(owner);
			if (activeObject == owner) activeObject = null;
		}
		updateButtons();
	}

	/**
	 * Sets the owner the undo and redo buttons act on; null for none.
	 */
	public void setActiveObject(Object owner) {
		synchronized (this) {
			activeObject = owner;
		}
		updateButtons();
	}

	public synchronized ToolbarButton getUndoButton() {
		if (undoButton == null) {
			undoButton = new ToolbarButton(getString("undo"));
			undoButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					undoCommand(activeObject);
				}
			});
			updateButtons();
		}
		return undoButton;
	}

	public synchronized ToolbarButton getRedoButton() {
		if (redoButton == null) {
			redoButton = new ToolbarButton(getString("redo"));
			redoButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					redoCommand(activeObject);
				}
			});
			updateButtons();
		}
		return redoButton;
	}

	private void updateButtons() {
		final boolean canUndo;
		final boolean canRedo;
		synchronized (this) {
			Stack<ICommand> undo = activeObject == null ? null : undoCommands.get(activeObject);
			Stack<ICommand> redo = activeObject == null ? null : redoCommands.get(activeObject);
			canUndo = undo != null && !undo.isEmpty();
			canRedo = redo != null && !redo.isEmpty();
		}
		new SwingExecutor() {
			@Override
			public void performOnSwingThread() {
				if (undoButton != null) undoButton.setEnabled(canUndo);
				if (redoButton != null) redoButton.setEnabled(canRedo);
			}
		};
	}

	private static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(UndoManager.class, key);
	}
}
