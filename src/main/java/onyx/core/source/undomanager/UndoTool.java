/*
 * Shows the undo history of one source page and lets the user undo or redo on it. setSourcePages
 * tracks a page only when exactly one is given, and registers this panel as a listener on that
 * page and its source. Every change event for them, and every switch of page, runs updateProxy,
 * which rebuilds the list model and refreshes both labels and buttons from the UndoManager stacks.
 * The list, through UndoModel, shows every undo command except the newest, which sits in the label
 * beside the Undo button, while the label beside Redo shows the top of the redo stack.
 * actionPerformed only asks the UndoManager to undo or redo and does not call updateProxy itself.
 */
package onyx.core.source.undomanager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import onyx.core.source.ISource;
import onyx.core.source.ISourcePage;
import onyx.core.source.ISourcePageAccepter;
import onyx.core.source.SourceChangeListener;
import onyx.core.source.SourcePageChangeListener;
import onyx.core.util.ITool;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.undomanager.ICommand;
import onyx.framework.undomanager.UndoManager;
import onyx.framework.utils.ImageUtil;

/**
 * Tool panel for viewing and navigating the command stack used for the undo system. This panel is
 * based on commands listed in the undomanager project.
 */
@LanguageResourceKey("core/sourcetool/undo")
public class UndoTool extends JPanel implements ActionListener, ISourcePageAccepter, SourceChangeListener, SourcePageChangeListener, ITool {

	private static final long serialVersionUID = 550320412374917172L;

	/**
	 * Package-private because UndoModel and its rows read it; while null, UndoModel reports an
	 * empty list.
	 */
	ISourcePage									activeSourcePage;
	private JList<ICommand>						commandList;
	/**
	 * Takes a 1-based position and a command name, so position 3 with name "Move" gives "3. Move";
	 * CommandWrapper uses the same format, so list rows and the undo label match.
	 */
	String										undoCommandLabel	= "%d. %s";
	/**
	 * Takes only the command name, so redo entries carry no position number.
	 */
	private String								redoCommandLabel	= "%s";
	private JLabel								lastCommand;
	private JLabel								redoCommand;
	private JButton								undoButton;
	private JButton								redoButton;

	public UndoTool() {
		super();

		setLayout(new StackedBorderLayout());
		setOpaque(false);

		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		JLabel commandHistoryLabel = new JLabel(getString("change_history_colon"));

		commandList = new JList<ICommand>();
		// This selection model ignores setSelectionInterval, so clicking a row selects nothing.
		commandList.setSelectionModel(new NoSelectionListModel(this));
		// UndoModel reads the stacks live through activeSourcePage and fires no change events
		// itself.
		commandList.setModel(new UndoModel(this));

		JScrollPane undoScrollPane = new JScrollPane(commandList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER) {
			private static final long	serialVersionUID	= -898062101734191048L;

			// Keeps the scroll pane at least 100 pixels wide even when the list is empty or its
			// entries are short.
			public Dimension getPreferredSize() {
				Dimension d = super.getPreferredSize();
				if (d.width < 100)
					d.width = 100;
				return d;
			}
		};

		JPanel undoPanel = new JPanel();
		undoPanel.setLayout(new StackedBorderLayout(5, 5));

		lastCommand = new JLabel();
		// Reuses the scroll pane's border so the label is framed like the list.
		lastCommand.setBorder(undoScrollPane.getBorder());
		lastCommand.setOpaque(true);
		lastCommand.setBackground(Color.WHITE);
		Dimension labelSize = lastCommand.getPreferredSize();
		// Only the width is fixed at 100; the height stays the label's own preferred height.
		labelSize.width = 100;
		lastCommand.setPreferredSize(labelSize);

		undoButton = new JButton(getString("undo"), ImageUtil.createImageIcon(getClass(), "images/undo.png", new Dimension(14, 14)));
		// Stays disabled until updateProxy finds a command on the undo stack.
		undoButton.setEnabled(false);
		undoButton.setMargin(new Insets(2, 6, 2, 6));
		undoButton.setFocusable(false);
		undoButton.addActionListener(this);

		undoPanel.add(lastCommand, BorderLayout.CENTER);
		undoPanel.add(undoButton, BorderLayout.EAST);

		redoCommand = new JLabel();
		redoCommand.setBorder(undoScrollPane.getBorder());
		redoCommand.setOpaque(true);
		redoCommand.setBackground(Color.WHITE);
		labelSize = redoCommand.getPreferredSize();
		labelSize.width = 100;
		redoCommand.setPreferredSize(labelSize);
		redoButton = new JButton(getString("redo"), ImageUtil.createImageIcon(getClass(), "images/redo.png", new Dimension(14, 14)));
		redoButton.setEnabled(false);
		redoButton.setMargin(new Insets(2, 6, 2, 6));
		redoButton.setFocusable(false);
		redoButton.addActionListener(this);

		JPanel redoPanel = new TransPanel();
		redoPanel.setLayout(new StackedBorderLayout(5, 5));
		redoPanel.add(redoCommand, BorderLayout.CENTER);
		redoPanel.add(redoButton, BorderLayout.EAST);

		// Several components share the NORTH constraint, with 5-pixel vertical struts between the
		// groups; "NorthLeft" is a constraint of StackedBorderLayout, not of BorderLayout.
		add(commandHistoryLabel, "NorthLeft");
		add(undoScrollPane, BorderLayout.NORTH);
		add(Box.createVerticalStrut(5), BorderLayout.NORTH);
		add(undoPanel, BorderLayout.NORTH);
		add(Box.createVerticalStrut(5), BorderLayout.NORTH);
		add(redoPanel, BorderLayout.NORTH);
	}

	@Override
	public void setSourcePages(Collection<ISourcePage> sourcePages) {
		// Detaches from the previous page first, so its page events no longer refresh this panel.
		if (activeSourcePage != null)
			activeSourcePage.removeSourcePageChangeListener(this);

		// An empty collection, null, or several pages leave no tracked page.
		if (sourcePages != null && sourcePages.size() == 1) {
			activeSourcePage = sourcePages.iterator().next();
			activeSourcePage.addSourcePageChangeListener(this);
			activeSourcePage.getSource().addSourceChangeListener(this);
		} else {
			activeSourcePage = null;
		}
		// Refreshes at once so the view matches the new page, or its absence, without waiting for
		// an event.
		updateProxy(null);
	}

	@Override
	public void sourcePageChanged(ISourcePage sourcePage, boolean selectionChanged, boolean dataChanged) {
		// Ignores events from any page other than the tracked one.
		if (activeSourcePage != null && activeSourcePage.equals(sourcePage)) {
			updateProxy(null);
		}
	}

	@Override
	public void sourceChanged(ISource source, boolean metadataChanged, boolean sourcePagesChanged) {
		// A change to the tracked page's source, such as its set of pages changing, also refreshes
		// the view.
		if (activeSourcePage != null && activeSourcePage.getSource().equals(source)) {
			updateProxy(null);
		}
	}

	@Override
	public String getToolName() {
		return getString("undo_tool_name");
	}

	@Override
	public ImageIcon getToolIcon() {
		return ImageUtil.createImageIcon(UndoTool.class, "images/source_undo_tool.png");
	}

	@Override
	public JMenu getToolMenu() {
		return null;
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	public void updateProxy(Object arg) {
		// A fresh model makes the JList ask again for size and rows, because UndoModel never fires
		// change events.
		commandList.setModel(new UndoModel(this));
		Stack<ICommand> undoStack = UndoManager.getInstance().getUndoCommands(activeSourcePage);
		if (undoStack != null && undoStack.size() > 0) {
			// The newest command is the top of the stack and is labelled with the stack size, so a
			// stack of 4 shows "4. " plus its name while the list shows entries 1 to 3.
			int position = undoStack.size() - 1;
			String labelText = String.format(undoCommandLabel, position + 1, undoStack.get(position).getCommandName());
			lastCommand.setText(labelText);
			undoButton.setEnabled(true);
		} else {
			lastCommand.setText("");
			undoButton.setEnabled(false);
		}

		Stack<ICommand> redoStack = UndoManager.getInstance().getRedoCommands(activeSourcePage);
		if (redoStack != null && redoStack.size() > 0) {
			// Only the top of the redo stack is shown.
			int position = redoStack.size() - 1;
			String labelText = String.format(redoCommandLabel, redoStack.get(position).getCommandName());
			redoCommand.setText(labelText);
			redoButton.setEnabled(true);
		} else {
			redoCommand.setText("");
			redoButton.setEnabled(false);
		}
	}

	private String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(UndoTool.class, key);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Both buttons share this listener, so the event source decides which UndoManager call to
		// make.
		if (e.getSource().equals(undoButton)) {
			UndoManager.getInstance().undoCommand(activeSourcePage);
		} else if (e.getSource().equals(redoButton)) {
			UndoManager.getInstance().redoCommand(activeSourcePage);
		}
	}
}
