/*
 * A tabbed pane where each regular tab gets a ButtonTabComponent that shows the tab's title next
 * to a close button, with the selected tab's title in bold. Inserting a JButton adds it as a plain
 * child rather than a tab. The constructor creates one such "add" button, kept in buttons for
 * getButtons and the size helpers. The add and close buttons both report to the single
 * ButtonPressedListener. The close button passes the tab's current index and removes nothing
 * itself. stateChanged, registered on the pane itself, moves the bold font from the tab recorded
 * in selectedTab to the newly selected one.
 */
package onyx.framework.controls.tabbedpane;

import com.incors.plaf.alloy.AlloyLookAndFeel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.ImageUtil;

@LanguageResourceKey("framework/controls/tabbedpane")
public class OpenCloseTabbedPane extends JTabbedPane implements ChangeListener {
	private static final long serialVersionUID = -6324854744774177528L;

	/**
	 * Null until setListener is called; both button handlers check for null, so presses are
	 * ignored until a listener is set.
	 */
	ButtonPressedListener listener;

	private ButtonPlacement buttonPlacement;

	private ArrayList<JButton> buttons;

	ImageIcon closeIcon;

	ImageIcon closeIconPressed;

	/**
	 * Default label font, and the bold variant derived from it, shared by every tab component
	 * through setBoldedText.
	 */
	Font normalFont;

	Font boldFont;

	/**
	 * Index of the tab last made bold; stateChanged checks it against the tab count before
	 * unbolding.
	 */
	private int selectedTab = 0;

	public OpenCloseTabbedPane() {
		this(JTabbedPane.TOP, ButtonPlacement.LEFT);
	}

	public OpenCloseTabbedPane(int tabPlacement) {
		this(tabPlacement, ButtonPlacement.LEFT);
	}

	public OpenCloseTabbedPane(
			int tabPlacement,
			ButtonPlacement buttonPlacement) {
		super(tabPlacement);
		this.buttonPlacement = buttonPlacement;
		this.closeIcon = ImageUtil.createImageIcon(OpenCloseTabbedPane.class, "images/closeTab.png");
		this.closeIconPressed = ImageUtil.createImageIcon(OpenCloseTabbedPane.class, "images/closeTabPressed.png");
		this.normalFont = new JLabel().getFont();
		this.boldFont = this.normalFont.deriveFont(Font.BOLD);
		createButtons();

		// The UI delegate is picked from the look and feel active when the pane is constructed.
		if ((UIManager.getLookAndFeel() instanceof AlloyLookAndFeel)) {
			this.setUI(new OpenCloseTabbedPaneUIAlloy());
		} else {
			this.setUI(new OpenCloseTabbedPaneUIBasic());
		}
		this.addChangeListener(this);

	}

	public void setListener(
			ButtonPressedListener listener) {
		this.listener = listener;
	}

	public ArrayList<JButton> getButtons() {
		return this.buttons;
	}

	public int getButtonCount() {
		return buttons.size();
	}

	/**
	 * Width and height maxima are taken separately. For example, buttons of 16x20 and 24x12 give
	 * 24x20, and an empty list gives 0x0.
	 */
	public Dimension getButtonPreferredSize() {
		int x = 0;
		int y = 0;

		for (JButton b : buttons) {
			x = Math.max(x,
					b.getPreferredSize().width);
			y = Math.max(y,
					b.getPreferredSize().height);
		}
		return new Dimension(
				x,
				y);
	}

	public ButtonPlacement getButtonPlacement() {
		return buttonPlacement;
	}

	private ArrayList<JButton> createButtons() {
		buttons = new ArrayList<JButton>();

		JButton button = createButton("images/addTab.png",
				"images/addTabPressed.png",
				getString("add_job"));
		// Sizing the button to its icon keeps borders and insets from enlarging it.
		button.setPreferredSize(new Dimension(
				button.getIcon().getIconWidth(),
				button.getIcon().getIconHeight()));
		button.addActionListener(new ActionListener() {
			/**
			 * Called when the user presses the "add" button
			 */
			@Override
			public void actionPerformed(
					ActionEvent e) {
				if (listener != null) {
					listener.addPressed();
				}
			}
		});
		buttons.add(button);
		return buttons;
	}

	private static JButton createButton(
			String imageLocation,
			String pressedImageLocation,
			String toolTip) {
		JButton button = new JButton(ImageUtil.createImageIcon(OpenCloseTabbedPane.class, imageLocation));
		button.setPressedIcon(ImageUtil.createImageIcon(OpenCloseTabbedPane.class, pressedImageLocation));
		button.setContentAreaFilled(false);
		button.setFocusPainted(false);
		button.setToolTipText(toolTip);
		return button;
	}

	@Override
	public void insertTab(
			String title,
			Icon icon,
			Component component,
			String tip,
			int index) {
		// A JButton is appended through addImpl, bypassing tab creation, so it gets no tab, title
		// or tab component.
		if (component instanceof JButton) {
			component.setVisible(true);
			this.addImpl(component, null, -1);
		} else {
			super.insertTab(title,
					icon,
					component,
					tip,
					index);
			if (!(component instanceof JButton)) {
				// Uses the new tab's position, which differs from index when the component was already a tab.
				setTabComponentAt(
						indexOfComponent(component),
						new ButtonTabComponent(this, this));
				// When the first tab is inserted, the selection event fires inside super.insertTab
				// before the tab component exists. This direct call bolds the label once it does.
				stateChanged(new ChangeEvent(this));
			}
		}
	}

	@Override
	public void setTitleAt(
			int index,
			String title) {
		super.setTitleAt(
				index,
				title);
		// The label reads its text from the pane, so only the font and layout of the tab component
		// need updating here.
		Component c = getTabComponentAt(index);
		if (c instanceof ButtonTabComponent) {
			((ButtonTabComponent) c).setBoldedText(index == getSelectedIndex());
		}
		// Only a tab with a custom component needs invalidating.
		if (c != null) {
			c.invalidate();
		}
	}

	@Override
	public void stateChanged(
			ChangeEvent e) {
		if (getSelectedIndex() < 0) {
			return;
		}

		// Tab components are cast to ButtonTabComponent; a tab without a component yields null and
		// is skipped.
		if (this.selectedTab >= 0 && this.getTabCount() > this.selectedTab) {
			// reset the previously modified tab...
			ButtonTabComponent c = (ButtonTabComponent) getTabComponentAt(this.selectedTab);
			if (c != null) {
				c.setBoldedText(false);
			}
		}
		this.selectedTab = getSelectedIndex();
		ButtonTabComponent c = (ButtonTabComponent) getTabComponentAt(this.selectedTab);
		if (c != null) {
			c.setBoldedText(true);
		}
	}

	final String getString(
			String key) {
		// Looks up localized text registered for this class, such as "add_job" and "delete_job".
		return ResourceProvider.Factory.getInstance().getString(OpenCloseTabbedPane.class,
				key);
	}

	public enum ButtonPlacement {
		LEFT,
		RIGHT
	}

	public interface ButtonPressedListener {
		/** Generic "add" button was pressed */
		void addPressed();
		/** "Close" button was pressed at the specified index. */
		void closePressed(int index);
	}

	/** Tab component showing the tab title and a close button */
	static class ButtonTabComponent extends JPanel {
		private static final long serialVersionUID = 7401270506619332638L;
		final JTabbedPane pane;
		private final JLabel label;

		final OpenCloseTabbedPane owner;

		public ButtonTabComponent(OpenCloseTabbedPane owner,
								  final JTabbedPane pane) {
			this.owner = owner;

			if (pane == null) {
				throw new NullPointerException("TabbedPane is null");
			}

			// unset default FlowLayout' gaps
			this.setLayout(new FlowLayout(FlowLayout.LEADING,
					0,
					0));

			this.pane = pane;
			setOpaque(false);
			// make JLabel read titles from JTabbedPane
			label = new JLabel() {
				private static final long serialVersionUID = -8255080120588779457L;

				@Override
				public String getText() {
					// The index is found on every call, so the text follows the tab after other
					// tabs are inserted or removed; a detached component shows null.
					int i = pane.indexOfTabComponent(ButtonTabComponent.this);
					if (i != -1) {
						return pane.getTitleAt(i);
					}
					return null;
				}
			};

			this.add(label);

			label.setBorder(BorderFactory.createEmptyBorder(0,
					0,
					0,
					5));

			// FlowLayout with zero gaps makes the label's 5-pixel right border the only space
			// before the close button.
			add(new TabButton(this));
			// add more space to the top of the component
			setBorder(BorderFactory.createEmptyBorder(2,
					0,
					0,
					0));
		}

		public void setBoldedText(
				boolean bold) {
			if (bold) {
				label.setFont(owner.boldFont);
			} else {
				label.setFont(owner.normalFont);
			}
		}

		/** Button that requests closing of the tab */
		static class TabButton extends JButton implements ActionListener {
			private static final long serialVersionUID = -1369701675153806860L;
			final ButtonTabComponent tabComponent;

			public TabButton(ButtonTabComponent tabComponent) {
				this.tabComponent = tabComponent;
				setContentAreaFilled(false);
				setFocusPainted(false);

				setIcon(tabComponent.owner.closeIcon);
				setPressedIcon(tabComponent.owner.closeIconPressed);

				setPreferredSize(new Dimension(tabComponent.owner.closeIcon.getIconWidth(),
						tabComponent.owner.closeIcon.getIconHeight()));

				setToolTipText(tabComponent.owner.getString("delete_job"));
				addActionListener(this);

			}

			@Override
			public void actionPerformed(ActionEvent e) {
				// The index is looked up at click time, so it stays correct after tabs move; -1
				// means the component has left the pane and the click is ignored.
				int i = tabComponent.pane.indexOfTabComponent(tabComponent);
				if (i != -1) {
					if (tabComponent.owner.listener != null) {
						tabComponent.owner.listener.closePressed(i);
					}

				}
			}
		}
	}
}
