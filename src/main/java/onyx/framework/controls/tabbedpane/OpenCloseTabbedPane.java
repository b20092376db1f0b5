package onyx.framework.controls.tabbedpane;

import com.incors.plaf.alloy.AlloyLookAndFeel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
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

	OpenCloseTabbedPane$ButtonPressedListener listener;

	private OpenCloseTabbedPane$ButtonPlacement buttonPlacement;

	private ArrayList<JButton> buttons;

	ImageIcon closeIcon;

	ImageIcon closeIconPressed;

	Font normalFont;

	Font boldFont;

	/**
	 * Starting at 0 means the first insert treats tab 0 as previously selected.
	 */
	private int selectedTab = 0;

	public OpenCloseTabbedPane() {
		this(JTabbedPane.TOP, OpenCloseTabbedPane$ButtonPlacement.LEFT);
	}

	public OpenCloseTabbedPane(int tabPlacement) {
		this(tabPlacement, OpenCloseTabbedPane$ButtonPlacement.LEFT);
	}

	public OpenCloseTabbedPane(
			int tabPlacement,
			OpenCloseTabbedPane$ButtonPlacement buttonPlacement) {
		super(tabPlacement);
		this.buttonPlacement = buttonPlacement;
		// These icons are shared by every close button and also set each button's size.
		this.closeIcon = ImageUtil.createImageIcon(OpenCloseTabbedPane.class, "images/closeTab.png");
		this.closeIconPressed = ImageUtil.createImageIcon(OpenCloseTabbedPane.class, "images/closeTabPressed.png");
		this.normalFont = new JLabel().getFont();
		this.boldFont = this.normalFont.deriveFont(Font.BOLD);
		createButtons();

		// The UI delegate is chosen from the look and feel active at construction; later
		// look-and-feel changes do not switch it.
		if ((UIManager.getLookAndFeel() instanceof AlloyLookAndFeel)) {
			this.setUI(new OpenCloseTabbedPaneUIAlloy());
		} else {
			this.setUI(new OpenCloseTabbedPaneUIBasic());
		}
		this.addChangeListener(this);

	}

	public void setListener(
			OpenCloseTabbedPane$ButtonPressedListener listener) {
		this.listener = listener;
	}

	public ArrayList<JButton> getButtons() {
		return this.buttons;
	}

	public int getButtonCount() {
		return buttons.size();
	}

	/**
	 * Takes the widest and tallest of the buttons, so the UI can reserve one slot that fits any of
	 * them.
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

	public OpenCloseTabbedPane$ButtonPlacement getButtonPlacement() {
		return buttonPlacement;
	}

	private ArrayList<JButton> createButtons() {
		buttons = new ArrayList<JButton>();

		JButton button = createButton("images/addTab.png",
				"images/addTabPressed.png",
				getString("add_job"));
		// The button is sized to its icon so it has no extra padding around the image.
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
		// Button components are added as plain children, not as tabs, so the tab count covers only
		// real tabs.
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
						new OpenCloseTabbedPane$ButtonTabComponent(this, this));
				// Reapplies the bold styling after each insertion so the selected tab stays bold.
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
		Component c = getTabComponentAt(index);
		if (c instanceof OpenCloseTabbedPane$ButtonTabComponent) {
			((OpenCloseTabbedPane$ButtonTabComponent) c).setBoldedText(index == getSelectedIndex());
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

		// The casts assume every tab component is a ButtonTabComponent, which insertTab sets up.
		if (this.selectedTab >= 0 && this.getTabCount() > this.selectedTab) {
			// reset the previously modified tab...
			OpenCloseTabbedPane$ButtonTabComponent c = (OpenCloseTabbedPane$ButtonTabComponent) getTabComponentAt(this.selectedTab);
			if (c != null) {
				c.setBoldedText(false);
			}
		}
		this.selectedTab = getSelectedIndex();
		OpenCloseTabbedPane$ButtonTabComponent c = (OpenCloseTabbedPane$ButtonTabComponent) getTabComponentAt(this.selectedTab);
		if (c != null) {
			c.setBoldedText(true);
		}
	}

	final String getString(
			String key) {
		// Keys are resolved under this class's resource path from LanguageResourceKey.
		return ResourceProvider.Factory.getInstance().getString(OpenCloseTabbedPane.class,
				key);
	}
}
