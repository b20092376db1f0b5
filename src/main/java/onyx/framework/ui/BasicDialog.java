package onyx.framework.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

/**
 * A dialog that shows a view above a row of accept, cancel and help buttons and tells its
 * {@link DialogListener} which button was pressed. Unless told otherwise the dialog disposes
 * itself after the listener has handled the button; closing the window counts as cancel.
 */
@LanguageResourceKey("framework/ui")
public class BasicDialog extends JDialog implements ActionListener {

	/**
	 * Told which of the dialog's buttons was pressed.
	 */
	public interface DialogListener {
		public void accept();

		public void cancel();

		public void help();
	}

	/**
	 * Where the dialog is placed when shown: centred on the screen, or centred over its owner
	 * window.
	 */
	public enum WindowPosition {
		CENTER,
		CENTERWINDOW
	}

	private final JPanel viewPanel = new JPanel(new BorderLayout());
	private final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
	private JButton acceptButton = new JButton();
	private final JButton cancelButton = new JButton();
	private final JButton helpButton = new JButton();
	private final Icon acceptIcon = UIManager.getIcon("OptionPane.informationIcon");
	private final Icon cancelIcon = UIManager.getIcon("OptionPane.errorIcon");
	private final Icon helpIcon = UIManager.getIcon("OptionPane.questionIcon");

	/** The dialog window itself, for subclasses that use it as the parent of message boxes. */
	protected final JDialog dialog = this;

	private DialogListener listener;
	private boolean disposeOnAction = true;
	private WindowPosition position = WindowPosition.CENTERWINDOW;
	private WindowListener windowListener;
	/** The component the dialog was made for (its owner, or a component inside the owner); may be null. */
	protected Component parent;

	public BasicDialog() {
		this(OnyxApp.getOwningFrame(), true);
	}

	public BasicDialog(boolean modal) {
		this(OnyxApp.getOwningFrame(), modal);
	}

	/**
	 * A modal dialog over the given owner.
	 */
	public BasicDialog(Component owner) {
		this(owner, true);
	}

	/**
	 * @param owner the owner window, or a component inside it; may be null
	 * @param modal true to block input to other windows while shown
	 */
	public BasicDialog(Component owner, boolean modal) {
		super(owner == null || owner instanceof Window ? (Window) owner : SwingUtilities.getWindowAncestor(owner),
				modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		this.parent = owner;

		acceptButton.setText(getString("ok"));
		cancelButton.setText(getString("cancel"));
		helpButton.setText(getString("help"));
		for (JButton button : new JButton[] { acceptButton, cancelButton, helpButton }) {
			button.addActionListener(this);
			buttonPanel.add(button);
		}
		// Only the buttons a dialog asks for are shown.
		acceptButton.setVisible(false);
		cancelButton.setVisible(false);
		helpButton.setVisible(false);
		setIconsOnButtons(true);

		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(viewPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				if (getDefaultCloseOperation() != WindowConstants.DO_NOTHING_ON_CLOSE && listener != null) {
					listener.cancel();
				}
			}
		});
		// Escape works as the cancel button while it is shown and enabled.
		getRootPane().registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (cancelButton.isVisible() && cancelButton.isEnabled()) cancelButton.doClick();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	/**
	 * @return the window of this dialog, for use as the parent of message boxes
	 */
	public JDialog getDialog() {
		return this;
	}

	/**
	 * Sets the component shown above the buttons, replacing any earlier one.
	 */
	public void setView(JComponent view) {
		viewPanel.removeAll();
		if (view != null) viewPanel.add(view, BorderLayout.CENTER);
		viewPanel.revalidate();
		viewPanel.repaint();
	}

	public void setListener(DialogListener listener) {
		this.listener = listener;
	}

	/**
	 * @param dispose false to leave the dialog open after a button is handled (the listener then
	 *            closes it)
	 */
	public void setDisposeOnAction(boolean dispose) {
		this.disposeOnAction = dispose;
	}

	public void setAcceptVisible(boolean visible) {
		acceptButton.setVisible(visible);
	}

	public void setCancelVisible(boolean visible) {
		cancelButton.setVisible(visible);
	}

	public void setHelpVisible(boolean visible) {
		helpButton.setVisible(visible);
	}

	public void setAcceptText(String text) {
		acceptButton.setText(text);
	}

	public void setCancelText(String text) {
		cancelButton.setText(text);
	}

	public void setHelpText(String text) {
		helpButton.setText(text);
	}

	/**
	 * Puts the given button in the place of the accept button.
	 */
	public void setAcceptButton(JButton button) {
		int index = buttonPanel.getComponentZOrder(acceptButton);
		boolean visible = acceptButton.isVisible();
		boolean isDefault = getRootPane().getDefaultButton() == acceptButton;
		acceptButton.removeActionListener(this);
		buttonPanel.remove(acceptButton);
		acceptButton = button;
		acceptButton.addActionListener(this);
		acceptButton.setVisible(visible);
		buttonPanel.add(acceptButton, index);
		if (isDefault) getRootPane().setDefaultButton(acceptButton);
		buttonPanel.revalidate();
	}

	public void enableAcceptButton(boolean enable) {
		acceptButton.setEnabled(enable);
	}

	public void enableCancelButton(boolean enable) {
		cancelButton.setEnabled(enable);
	}

	public void setIconsOnButtons(boolean icons) {
		acceptButton.setIcon(icons ? acceptIcon : null);
		cancelButton.setIcon(icons ? cancelIcon : null);
		helpButton.setIcon(icons ? helpIcon : null);
	}

	/**
	 * @param button 0 accept, 1 cancel, 2 help; any other value leaves no default button
	 */
	public void setDefaultButton(int button) {
		JButton b = null;
		switch (button) {
		case 0:
			b = acceptButton;
			break;
		case 1:
			b = cancelButton;
			break;
		case 2:
			b = helpButton;
			break;
		}
		getRootPane().setDefaultButton(b);
	}

	/**
	 * Adds a button of the caller's own to the button row, before the standard buttons.
	 */
	public void addButton(JButton button) {
		buttonPanel.add(button, 0);
		buttonPanel.revalidate();
	}

	public void setButtonPanelColor(Color color) {
		buttonPanel.setBackground(color);
	}

	/**
	 * Sets the window listener of this dialog, replacing the one set before.
	 */
	public void setWindowListener(WindowListener windowListener) {
		if (this.windowListener != null) removeWindowListener(this.windowListener);
		this.windowListener = windowListener;
		if (windowListener != null) addWindowListener(windowListener);
	}

	/**
	 * @param operation one of the WindowConstants close operations
	 */
	public void setCloseOperation(int operation) {
		setDefaultCloseOperation(operation);
	}

	public void setPosition(WindowPosition position) {
		this.position = position;
	}

	/**
	 * Sets the frame the dialog is placed over when positioned with CENTERWINDOW. (The owner of a
	 * window is fixed when it is made; this changes only the placement.)
	 */
	public void setParent(Frame parent) {
		this.parent = parent;
	}

	/**
	 * Places the dialog as set by setPosition.
	 */
	public void setWindowPosition() {
		placeWindow();
	}

	/**
	 * Shows or hides the dialog. Showing packs it if it has no size yet and places it as set by
	 * setPosition; for a modal dialog the call returns when the dialog is closed.
	 */
	public void showDialog(boolean show) {
		if (show) {
			if (getWidth() == 0 || getHeight() == 0) pack();
			placeWindow();
		}
		setVisible(show);
	}

	/**
	 * Shows or hides the dialog like showDialog(boolean), centred over the given component when
	 * shown.
	 */
	public void showDialog(Component over, boolean show) {
		if (show) {
			if (getWidth() == 0 || getHeight() == 0) pack();
			if (over != null && over.isShowing()) setLocationRelativeTo(over);
			else placeWindow();
		}
		setVisible(show);
	}

	private void placeWindow() {
		Component owner = parent != null ? parent : getOwner();
		if (position == WindowPosition.CENTERWINDOW && owner != null && owner.isShowing()) {
			setLocationRelativeTo(owner);
		} else {
			Rectangle screen = getGraphicsConfiguration().getBounds();
			Dimension size = getSize();
			setLocation(screen.x + (screen.width - size.width) / 2, screen.y + (screen.height - size.height) / 2);
		}
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source != acceptButton && source != cancelButton && source != helpButton) return;
		if (listener != null) {
			if (source == acceptButton) listener.accept();
			else if (source == cancelButton) listener.cancel();
			else listener.help();
		}
		// Help leaves the dialog open.
		if (disposeOnAction && source != helpButton) dispose();
	}

	private static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(BasicDialog.class, key);
	}
}
