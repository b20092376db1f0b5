/*
 * Presents a Swing panel and a matching menu for editing the page manager's layout settings:
 * auto-arrange, placement strategy (left, center or right justification, best fit via image
 * rotation, or vertical centring), tile spacing and page offsets. The panel holds its own copy of
 * the settings; each user edit changes that copy and then hands the whole copy to
 * pageManager.setLayoutSettings. Changes coming the other way arrive through updateTool,
 * updateProxy and messenger messages, and all end in updateControls, which writes the settings
 * into the controls. The updating flag keeps listener callbacks from treating that refresh as user
 * edits. previousStrategy remembers the justification so it can be restored when best fit or
 * vertical centring is switched off.
 */
package onyx.preflight.nest.tools.layout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.placement.IPlacementStrategy.PlacementStrategy;
import onyx.framework.controls.CompTitledPane;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.controls.spinners.InchEdit.DISPLAY_TYPE;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider.Factory;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.security.Definitions.LayoutFeature;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ImageUtil;
import onyx.preflight.job.PageManager;
import onyx.preflight.job.messages.AutoArrangeDisabledMessage;
import onyx.preflight.nest.LayoutSettings;
import onyx.preflight.nest.tools.INestTool;
import onyx.printer.PageType;

/**
 * The panel is its own action and change listener for every control and menu item. actionPerformed
 * and stateChanged tell sources apart by reference equality, so each control must be kept in its
 * field.
 */
@LanguageResourceKey("preflight/layout")
public class LayoutTool extends JPanel implements ActionListener, ChangeListener, ISubscriber, INestTool
{
	private static final long serialVersionUID = -6859937377454025194L;
	
	/**
	 * actionPerformed compares the combo selection by identity against these two instances. It
	 * maps ADDITIONAL_MODE to OffsetMode.ADDITIONAL and PAGE_EDGE_MODE to ABSOLUTE.
	 */
	private OffsetMode ADDITIONAL_MODE = new OffsetMode(getString("additional_ws"));
	private OffsetMode PAGE_EDGE_MODE = new OffsetMode(getString("dist_page_edge"));
	
	private PageManager pageManager;
	/**
	 * A working copy made with the copy constructor. Edits mutate it and then pass it to the page
	 * manager, and updateTool compares it with the manager's settings to decide whether to
	 * refresh.
	 */
	private LayoutSettings layoutSettings;
	/**
	 * Starts null, so the first setPageType call always gets past its equality check.
	 */
	private PageType pageType;
	private PlacementStrategy placementStrategy;
	/**
	 * Restored by setPreviousStrategy. It is overwritten only when best fit or vertical centring
	 * is switched on, and it falls back to AUTO_LEFT until then.
	 */
	private PlacementStrategy previousStrategy = PlacementStrategy.AUTO_LEFT;
	
	private InchEdit tileSpacingXInchEdit;
	private InchEdit tileSpacingYInchEdit;
	private InchEdit topOffsetInchEdit;
	private InchEdit leftOffsetInchEdit;
	private JComboBox<OffsetMode> offsetCombo;
	private JCheckBox autoArrangeCheckBox;
	private JCheckBox autoRotateImages;
	private JCheckBox autoRotateTiles;
	private JCheckBox centerVerticallyCheckBox;
	private JCheckBox disablePlacementCheckBox;
	private JRadioButton leftRadioButton;
	private JRadioButton centerRadioButton;
	private JRadioButton rightRadioButton;
	private JRadioButton dummyRadioButton;
	private JLabel justificationLabel;
	private JMenu menu;
	private JCheckBoxMenuItem autoArrangeItem;
	private JRadioButtonMenuItem leftRadioItem;
	private JRadioButtonMenuItem centerRadioItem;
	private JRadioButtonMenuItem rightRadioItem;
	private JRadioButtonMenuItem dummyRadioItem;
	
	/**
	 * True when the page type is SHEET. The center-vertically checkbox can only be enabled while
	 * this holds.
	 */
	private boolean usingSheets;
	/**
	 * When true, both tile spacing edits are disabled.
	 */
	private boolean overlapEnabled;
	/**
	 * The justification label is greyed by switching its foreground between fg and fgd, not by
	 * disabling it.
	 */
	private Color fg = UIManager.getDefaults().getColor("Label.foreground");
	private Color fgd = UIManager.getDefaults().getColor("Label.disabledForeground");
	private Color selectionColor = Customizer.getInstance().getColor("selection_color");
	/**
	 * Set for the length of updateControls. actionPerformed and stateChanged return at once while
	 * it is true.
	 */
	private boolean updating = false;
	
	public LayoutTool(PageManager pageManager)
	{
		this.pageManager = pageManager;
		layoutSettings = new LayoutSettings(pageManager.getLayoutSettings());
		// pageType itself stays null here; setPageType assigns it on the first updateProxy.
		usingSheets = (pageManager.getPageSize().getType() == PageType.SHEET);
		placementStrategy = layoutSettings.getStrategy();
		initializeUI();
		updateControls();
		enableAutoArrangeControls(autoArrangeCheckBox.isSelected());
		// Subscribes only after the controls exist, because receiveMessage reads and changes them.
		Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
		Messenger.subscribe(this, AutoArrangeDisabledMessage.MESSAGE_AUTO_ARRANGE_DISABLED);
	}
	
	private void initializeUI()
	{
		ToolPanelUI.setStackedBorderPanel(this);
		
		// Overlap needs both the licensed flatbed feature and the allow_source_tile_overlap
		// property, which defaults to false when absent.
		if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_FLATBED))
		{
			overlapEnabled = Boolean.parseBoolean(OnyxApp.getProperty("allow_source_tile_overlap", "false"));
		}
		else
		{
			overlapEnabled = false;
		}
		
		tileSpacingXInchEdit = ToolPanelUI.getInchEdit();
		tileSpacingXInchEdit.setStepSize(0.1);
		tileSpacingXInchEdit.addChangeListener(this);		
		tileSpacingYInchEdit = ToolPanelUI.getInchEdit();
		tileSpacingYInchEdit.setStepSize(0.1);
		tileSpacingYInchEdit.addChangeListener(this);
		
		tileSpacingXInchEdit.setEnabled(!overlapEnabled);
		tileSpacingYInchEdit.setEnabled(!overlapEnabled);
		
		// The auto-arrange content is built first, then wrapped in a titled pane whose title is
		// the auto-arrange checkbox itself. Sections are added in order: auto-arrange, spacing,
		// offset.
		JPanel panel = createAutoArrangePanel();
		
		autoArrangeCheckBox = ToolPanelUI.getCheckBox(getString("auto_arrange"));
		autoArrangeCheckBox.addActionListener(this);
		autoArrangeCheckBox.setBorder(null);
		CompTitledPane compPane = new CompTitledPane(autoArrangeCheckBox);
		compPane.setBorderSpacing(5, 5, 5, 5);
		compPane.getContentPane().add(panel);
		add(compPane, BorderLayout.NORTH);
		
		add(createSpacingPanel(), BorderLayout.NORTH);
		
		add(createOffsetPanel(), BorderLayout.NORTH);
		
		// Tool menu
		menu = new JMenu(getToolName());
		menu.setIcon(ImageUtil.createImageIcon(getClass(), "images/layout_icon.png", new Dimension(16, 16)));
		autoArrangeItem = new JCheckBoxMenuItem(getString("auto_arrange"));
		autoArrangeItem.addActionListener(this);
		leftRadioItem = new JRadioButtonMenuItem(getString("justify_left"));
		leftRadioItem.addActionListener(this);
		centerRadioItem = new JRadioButtonMenuItem(getString("justify_center"));
		centerRadioItem.addActionListener(this);
		rightRadioItem = new JRadioButtonMenuItem(getString("justify_right"));
		rightRadioItem.addActionListener(this);
		// hidden item, selected to clear the justification selection
		dummyRadioItem = new JRadioButtonMenuItem();
		// The hidden item belongs to the group but is never added to the menu, so getToolMenu can
		// select it to clear the three visible items.
		ButtonGroup grp = new ButtonGroup();
		grp.add(leftRadioItem);
		grp.add(centerRadioItem);
		grp.add(rightRadioItem);
		grp.add(dummyRadioItem);
		// The menu mirrors the auto-arrange checkbox and the justification radios. getToolMenu
		// copies their state into it each time it is requested.
		menu.add(autoArrangeItem);
		menu.addSeparator();
		menu.add(leftRadioItem);
		menu.add(centerRadioItem);
		menu.add(rightRadioItem);
	}
	
	private JPanel createAutoArrangePanel()
	{		
		JPanel panel = ToolPanelUI.getStackedBorderPanel();
		
		autoRotateImages = ToolPanelUI.getCheckBox(getString("rotate_images"));
		autoRotateImages.addActionListener(this);
		autoRotateTiles = ToolPanelUI.getCheckBox(getString("rotate_tiles"));
		autoRotateTiles.addActionListener(this);
		JCheckBox dummyCheckBox = new JCheckBox("");
		// Indents the rotate-tiles box beneath rotate-images by half an empty checkbox's width.
		// For example, a preferred width of 21 gives a 10 pixel strut, by integer division.
		int indentSpace = dummyCheckBox.getPreferredSize().width / 2;
		Component strut = Box.createHorizontalStrut(indentSpace);
		JPanel autoRotateTilesPanel = ToolPanelUI.getGlueLeftPanel(strut, autoRotateTiles);
		
		justificationLabel = new JLabel(getString("justification"));
		ButtonGroup bGroup = new ButtonGroup();
		
		leftRadioButton = ToolPanelUI.getRadioButton("", null, getIcon("justifyLeft.png"));
		leftRadioButton.setBorderPainted(true);
		leftRadioButton.addActionListener(this);
		leftRadioButton.setToolTipText(getString("justify_left"));
		leftRadioButton.setBorder(null);
		// Replaces the icon passed to getRadioButton with a padded normal image and a highlighted
		// selected image.
		setButtonIcons(leftRadioButton, getIcon("justifyLeft.png"));
		
		centerRadioButton = ToolPanelUI.getRadioButton("", null, getIcon("justifyCenter.png"));
		centerRadioButton.setBorderPainted(true);
		centerRadioButton.addActionListener(this);
		centerRadioButton.setToolTipText(getString("justify_center"));
		centerRadioButton.setBorder(null);
		setButtonIcons(centerRadioButton, getIcon("justifyCenter.png"));
		
		rightRadioButton = ToolPanelUI.getRadioButton("", null, getIcon("justifyRight.png"));
		rightRadioButton.setBorderPainted(true);
		rightRadioButton.addActionListener(this);
		rightRadioButton.setToolTipText(getString("justify_right"));
		rightRadioButton.setBorder(null);
		setButtonIcons(rightRadioButton, getIcon("justifyRight.png"));
		
		// hidden button, selected to clear the justification selection
		dummyRadioButton = new JRadioButton();
		
		// A ButtonGroup cannot deselect every member, so selecting the hidden button is how the
		// three visible buttons are all cleared. The hidden button is never added to a panel.
		bGroup.add(leftRadioButton);
		bGroup.add(centerRadioButton);
		bGroup.add(rightRadioButton);
		bGroup.add(dummyRadioButton);
		
		JPanel radioPanel = ToolPanelUI.getBoxLayoutXPanel();
		radioPanel.add(leftRadioButton);
		radioPanel.add(Box.createHorizontalStrut(5));
		radioPanel.add(centerRadioButton);
		radioPanel.add(Box.createHorizontalStrut(5));
		radioPanel.add(rightRadioButton);
		
		JPanel justificationPanel = ToolPanelUI.getGluePanel(justificationLabel, radioPanel);
		
		centerVerticallyCheckBox = ToolPanelUI.getCheckBox(getString("center_vertically"));
		centerVerticallyCheckBox.addActionListener(this);
		disablePlacementCheckBox = ToolPanelUI.getCheckBox(getString("disable_manual_placement"));		
		disablePlacementCheckBox.addActionListener(this);
		
		// The rotate checkboxes are shown only when use_best_fit parses as true. They are still
		// built and wired, so the other methods can use them either way.
		String bestFit = OnyxApp.getProperty("use_best_fit");
		panel.add(justificationPanel, BorderLayout.NORTH);
		if (bestFit != null && Boolean.parseBoolean(bestFit))
		{
			panel.add(autoRotateImages, BorderLayout.NORTH);
			panel.add(autoRotateTilesPanel, BorderLayout.NORTH);
		}
		panel.add(centerVerticallyCheckBox, BorderLayout.NORTH);
		panel.add(disablePlacementCheckBox, BorderLayout.NORTH);
		
		return panel;
	}
	
	/**
	 * Lays out the horizontal and vertical tile spacing edits made in initializeUI, each beside
	 * its label.
	 */
	private JPanel createSpacingPanel()
	{
		String title = getString("tile_spacing");
		TitledBorder border = BorderFactory.createTitledBorder(title);
		JPanel panel = ToolPanelUI.getStackedBorderTitledPanel(border);
		JLabel label = new JLabel(getString("horizontal"));
		JPanel p1 = ToolPanelUI.getGluePanel(label, tileSpacingXInchEdit);
		panel.add(p1, BorderLayout.NORTH);
		label = new JLabel(getString("vertical"));
		JPanel p2 = ToolPanelUI.getGluePanel(label, tileSpacingYInchEdit);
		panel.add(p2, BorderLayout.NORTH);
		return panel;
	}
	
	private JPanel createOffsetPanel()
	{
		offsetCombo = ToolPanelUI.getGenericComboBox();
		offsetCombo.setAlignmentX(Component.LEFT_ALIGNMENT);
		offsetCombo.addItem(ADDITIONAL_MODE);
		offsetCombo.addItem(PAGE_EDGE_MODE);
		// The listener is attached after the items are added, so selecting the first added item
		// does not reach actionPerformed.
		offsetCombo.addActionListener(this);
		
		topOffsetInchEdit = ToolPanelUI.getInchEdit();
		topOffsetInchEdit.setStepSize(0.1);
		topOffsetInchEdit.addChangeListener(this);
		leftOffsetInchEdit = ToolPanelUI.getInchEdit();
		leftOffsetInchEdit.setStepSize(0.1);
		leftOffsetInchEdit.addChangeListener(this);
		
		String title = getString("page_offset");
		TitledBorder border = BorderFactory.createTitledBorder(title);
		JPanel panel = ToolPanelUI.getStackedBorderTitledPanel(border);
		panel.add(offsetCombo, BorderLayout.NORTH);
		JLabel label = new JLabel(getString("top_offset"));
		JPanel p1 = ToolPanelUI.getGluePanel(label, topOffsetInchEdit);
		panel.add(p1, BorderLayout.NORTH);
		label = new JLabel(getString("left_offset"));
		JPanel p2 = ToolPanelUI.getGluePanel(label, leftOffsetInchEdit);
		panel.add(p2, BorderLayout.NORTH);	
		return panel;
	}
	
	/**
	 * Rereads the display properties and copies every stored value into the controls. It is called
	 * from the constructor, admin-setting messages, updateProxy and, through invokeLater,
	 * updateTool.
	 */
	final void updateControls()
	{
		if (layoutSettings == null)
		{
			return;
		}
		
		updating = true;
		
		// An absent metric property parses as false, so inches are shown.
		if (Boolean.parseBoolean(OnyxApp.getProperty("metric")))
		{
			tileSpacingXInchEdit.setDisplay(DISPLAY_TYPE.CENTIMETERS);
			tileSpacingYInchEdit.setDisplay(DISPLAY_TYPE.CENTIMETERS);
			topOffsetInchEdit.setDisplay(DISPLAY_TYPE.CENTIMETERS);
			leftOffsetInchEdit.setDisplay(DISPLAY_TYPE.CENTIMETERS);
		}
		else
		{
			tileSpacingXInchEdit.setDisplay(DISPLAY_TYPE.INCHES);
			tileSpacingYInchEdit.setDisplay(DISPLAY_TYPE.INCHES);
			topOffsetInchEdit.setDisplay(DISPLAY_TYPE.INCHES);
			leftOffsetInchEdit.setDisplay(DISPLAY_TYPE.INCHES);
		}
		
		// Defaults to one decimal place. A non-numeric property value makes Integer.parseInt
		// throw.
		int precision = Integer.parseInt(OnyxApp.getProperty("precision", "1"));
		tileSpacingXInchEdit.setPrecision(precision);
		tileSpacingYInchEdit.setPrecision(precision);
		topOffsetInchEdit.setPrecision(precision);
		leftOffsetInchEdit.setPrecision(precision);
		
		autoArrangeCheckBox.setSelected(layoutSettings.autoArrange());
		// With auto-arrange on, this reselects the control that matches the saved strategy through
		// initializeControls; with it off, it clears the sub-options.
		enableAutoArrangeControls(autoArrangeCheckBox.isSelected());
		
		// Settings hold whole millimetres; stateChanged truncates with an int cast when writing
		// them back.
		tileSpacingXInchEdit.setmmValue(layoutSettings.getTileSpacingX());
		tileSpacingYInchEdit.setmmValue(layoutSettings.getTileSpacingY());
		
		// Reread here as well as in initializeUI, so an admin change to the overlap property takes
		// effect.
		if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_FLATBED))
		{
			overlapEnabled = Boolean.parseBoolean(OnyxApp.getProperty("allow_source_tile_overlap", "false"));
		}
		else
		{
			overlapEnabled = false;
		}
		
		tileSpacingXInchEdit.setEnabled(!overlapEnabled);
		tileSpacingYInchEdit.setEnabled(!overlapEnabled);
		
		// Any other offset mode leaves the combo selection as it was.
		switch (layoutSettings.getOffsetMode())
		{
		case ADDITIONAL:
			offsetCombo.setSelectedItem(ADDITIONAL_MODE);
			break;
		case ABSOLUTE:
			offsetCombo.setSelectedItem(PAGE_EDGE_MODE);
			break;
		default:
			break;
		}
		
		leftOffsetInchEdit.setmmValue(layoutSettings.getLeftOffset());
		topOffsetInchEdit.setmmValue(layoutSettings.getTopOffset());
		
		updating = false;
	}
	
	/**
	 * Maps the saved strategy onto the controls, and does so only while auto-arrange is checked.
	 * BEST_FIT and CENTER_VERTICALLY tick their checkbox and grey the justification buttons.
	 * AUTO_LEFT and every unlisted value select the left button.
	 */
	private void initializeControls()
	{
		if (autoArrangeCheckBox.isSelected())
		{
			switch (layoutSettings.getStrategy())
			{
			case AUTO_CENTER:
				placementStrategy = PlacementStrategy.AUTO_CENTER;
				centerRadioButton.setSelected(true);
				break;
			case AUTO_RIGHT:
				placementStrategy = PlacementStrategy.AUTO_RIGHT;
				rightRadioButton.setSelected(true);
				break;
			case BEST_FIT:
				placementStrategy = PlacementStrategy.BEST_FIT;
				autoRotateImages.setSelected(true);
				enableBestFitControls(true);
				break;
			case CENTER_VERTICALLY:
				placementStrategy = PlacementStrategy.CENTER_VERTICALLY;
				centerVerticallyCheckBox.setSelected(true);
				enableCenterVerticallyControls(true);
				break;
			case AUTO_LEFT:
			default:
				placementStrategy = PlacementStrategy.AUTO_LEFT;
				leftRadioButton.setSelected(true);
			}
			// The checkbox is the inverse of areTilesMoveable.
			disablePlacementCheckBox.setSelected(!layoutSettings.areTilesMoveable());
		}
	}
	
	private void enableAutoArrangeControls(boolean enable)
	{
		autoRotateImages.setEnabled(enable);
		// Rotate-tiles starts disabled in both cases; only enableBestFitControls(true) enables it.
		autoRotateTiles.setEnabled(false);
		centerVerticallyCheckBox.setEnabled(enable && usingSheets);
		disablePlacementCheckBox.setEnabled(enable);
		leftRadioButton.setEnabled(enable);
		centerRadioButton.setEnabled(enable);
		rightRadioButton.setEnabled(enable);
		justificationLabel.setForeground(enable ? fg : fgd);
		
		// When switching off, locked tiles are first unlocked and pushed to the page manager, then
		// every sub-option is cleared. placementStrategy is left alone, so switching back on
		// restores the stored strategy through initializeControls.
		if (!enable)
		{
			if (disablePlacementCheckBox.isSelected())
			{
				setTilesMoveable(true);
			}
			
			autoRotateImages.setSelected(false);
			autoRotateTiles.setSelected(false);
			centerVerticallyCheckBox.setSelected(false);
			disablePlacementCheckBox.setSelected(false);
			dummyRadioButton.setSelected(true);
		}
		else
		{
			initializeControls();
		}
	}
	
	/**
	 * Rotate-images stays enabled in both branches. Switching best fit on greys and clears
	 * justification and vertical centring. Switching it off re-enables them and reselects the
	 * remembered justification.
	 */
	private void enableBestFitControls(boolean enable)
	{
		autoRotateImages.setEnabled(true);
		autoRotateTiles.setEnabled(enable);
		
		if (enable)
		{
			centerVerticallyCheckBox.setEnabled(false);
			leftRadioButton.setEnabled(false);
			centerRadioButton.setEnabled(false);
			rightRadioButton.setEnabled(false);
			justificationLabel.setForeground(fgd);			
			centerVerticallyCheckBox.setSelected(false);
			dummyRadioButton.setSelected(true);			
		}
		else
		{
			centerVerticallyCheckBox.setEnabled(usingSheets);
			leftRadioButton.setEnabled(true);
			centerRadioButton.setEnabled(true);
			rightRadioButton.setEnabled(true);
			justificationLabel.setForeground(fg);
			setPreviousStrategy();
		}
	}
	
	/**
	 * Mirrors enableBestFitControls for vertical centring. Its own checkbox stays enabled only
	 * while sheets are in use.
	 */
	private void enableCenterVerticallyControls(boolean enable)
	{
		centerVerticallyCheckBox.setEnabled(usingSheets);
		
		if (enable)
		{
			autoRotateImages.setEnabled(false);
			autoRotateTiles.setEnabled(false);
			leftRadioButton.setEnabled(false);
			centerRadioButton.setEnabled(false);
			rightRadioButton.setEnabled(false);
			justificationLabel.setForeground(fgd);
			autoRotateImages.setSelected(false);
			autoRotateTiles.setSelected(false);
			dummyRadioButton.setSelected(true);
		}
		else
		{
			autoRotateImages.setEnabled(true);
			// Rotate-tiles stays disabled until rotate-images is ticked again.
			autoRotateTiles.setEnabled(false);
			leftRadioButton.setEnabled(true);
			centerRadioButton.setEnabled(true);
			rightRadioButton.setEnabled(true);
			justificationLabel.setForeground(fg);
			setPreviousStrategy();
		}
	}
	
	/**
	 * For example, with AUTO_RIGHT remembered, ticking rotate-images sets BEST_FIT; unticking it
	 * calls this, which runs setAutoRight and pushes that to the page manager. Any remembered
	 * value other than center or right selects left. With auto-arrange off, only the field is
	 * restored and nothing is pushed.
	 */
	private void setPreviousStrategy()
	{
		if (autoArrangeCheckBox.isSelected())
		{
			switch (previousStrategy)
			{
			case AUTO_CENTER:
				setAutoCenter();
				break;
			case AUTO_RIGHT:
				setAutoRight();
				break;
			default:
				setAutoLeft();
				break;
			}
		}
		else
		{
			placementStrategy = previousStrategy;
		}
	}
	
	/**
	 * Each of the three setters keeps the panel radio, the menu radio, placementStrategy and the
	 * settings copy in step, then pushes the settings.
	 */
	private void setAutoLeft()
	{
		leftRadioButton.setSelected(true);
		leftRadioItem.setSelected(true);
		placementStrategy = PlacementStrategy.AUTO_LEFT;
		layoutSettings.setStrategy(placementStrategy);
		pageManager.setLayoutSettings(layoutSettings);
	}
	
	private void setAutoCenter()
	{
		centerRadioButton.setSelected(true);
		centerRadioItem.setSelected(true);
		placementStrategy = PlacementStrategy.AUTO_CENTER;
		layoutSettings.setStrategy(placementStrategy);
		pageManager.setLayoutSettings(layoutSettings);
	}
	
	private void setAutoRight()
	{
		rightRadioButton.setSelected(true);
		rightRadioItem.setSelected(true);
		placementStrategy = PlacementStrategy.AUTO_RIGHT;
		layoutSettings.setStrategy(placementStrategy);
		pageManager.setLayoutSettings(layoutSettings);
	}
	
	private void setTilesMoveable(boolean moveable)
	{
		layoutSettings.setAreTilesMoveable(moveable);
		pageManager.setLayoutSettings(layoutSettings);
	}
	
	/**
	 * Both images are 5 pixels wider and 4 taller than the icon, which is drawn at (2,2). For a
	 * 16x16 icon that gives 21x20 images with a 3 pixel right and 2 pixel bottom margin. The
	 * selected image is first filled with selectionColor, and its transparent icon pixels are
	 * drawn over that same colour.
	 */
	private void setButtonIcons(AbstractButton b, ImageIcon icon)
	{
		BufferedImage offScreenImage = ImageUtil.createOnscreenImage(icon.getIconWidth() + 5, icon.getIconHeight() + 4, Transparency.TRANSLUCENT);
		BufferedImage offScreenImageSelected = ImageUtil.createOnscreenImage(icon.getIconWidth() + 5, icon.getIconHeight() + 4, Transparency.TRANSLUCENT);
		Graphics g = offScreenImage.getGraphics();
		Graphics gSelected = offScreenImageSelected.getGraphics();
		
		g.drawImage(icon.getImage(), 2, 2, icon.getIconWidth(), icon.getIconHeight(), null);
		gSelected.setColor(selectionColor);
		gSelected.fillRect(0, 0, offScreenImageSelected.getWidth(), offScreenImageSelected.getHeight());
		gSelected.drawImage(icon.getImage(), 2, 2, icon.getIconWidth(), icon.getIconHeight(), selectionColor, null);
		
		g.dispose();
		gSelected.dispose();
		b.setIcon(new ImageIcon(offScreenImage));
		b.setSelectedIcon(new ImageIcon(offScreenImageSelected));
	}
	
	/**
	 * Acts only when the type changes. Leaving sheets while vertical centring is active restores
	 * the remembered justification: through enableCenterVerticallyControls when auto-arrange is
	 * on, which also re-enables the other controls, or through setPreviousStrategy otherwise,
	 * which only resets the field.
	 */
	private void setPageType(PageType t)
	{
		if (pageType == t)
		{
			return;
		}
		
		pageType = t;
		if (pageType == PageType.SHEET)
		{
			usingSheets = true;
			centerVerticallyCheckBox.setEnabled(autoArrangeCheckBox.isSelected());
		}
		else
		{
			usingSheets = false;
			centerVerticallyCheckBox.setEnabled(false);
			
			if (placementStrategy == PlacementStrategy.CENTER_VERTICALLY)
			{
				if (autoArrangeCheckBox.isSelected())
				{
					enableCenterVerticallyControls(false);
				}
				else
				{
					setPreviousStrategy();
				}
				
				centerVerticallyCheckBox.setSelected(false);
			}
		}
	}
	
	@Override
	public String getToolName()
	{
		return getString("layout_tool_name");
	}
	
	@Override
	public ImageIcon getToolIcon()
	{
		return ImageUtil.createImageIcon(getClass(), "images/layout_icon.png");
	}
	
	@Override
	public JComponent getComponent()
	{
		return this;
	}
	
	/**
	 * Resyncs the menu from the panel each time it is fetched. With auto-arrange off, the
	 * justification items are disabled and cleared through the hidden item.
	 */
	@Override
	public JMenu getToolMenu()
	{
		autoArrangeItem.setSelected(autoArrangeCheckBox.isSelected());
		boolean b = autoArrangeItem.isSelected();
		leftRadioItem.setEnabled(b);
		centerRadioItem.setEnabled(b);
		rightRadioItem.setEnabled(b);
		if (!b)
		{
			dummyRadioItem.setSelected(true);
		}
		else
		{
			leftRadioItem.setSelected(leftRadioButton.isSelected());
			centerRadioItem.setSelected(centerRadioButton.isSelected());
			rightRadioItem.setSelected(rightRadioButton.isSelected());
		}
		
		return menu;
	}
	
	@Override
	public JComponent getToolUI()
	{
		return this;
	}
	
	private ImageIcon getIcon(String filename)
	{
		return ImageUtil.createImageIcon(getClass(), "images/"+filename);
	}

	/**
	 * Admin changes trigger a full refresh so that units, precision and overlap follow the new
	 * properties. An auto-arrange-disabled message is acted on only when it comes from this tool's
	 * page manager and the box is still checked. In that case the copy is updated locally and
	 * nothing is pushed back.
	 */
	@Override
	public void receiveMessage(Object sender, Message m)
	{
		if (m instanceof AdminSettingsChangedMessage)
		{
			updateControls();
		}
		else if (m instanceof AutoArrangeDisabledMessage && m.sender.equals(pageManager) && autoArrangeCheckBox.isSelected())
		{
			autoArrangeCheckBox.setSelected(false);
			layoutSettings.setAutoArrange(false, placementStrategy);
			enableAutoArrangeControls(autoArrangeCheckBox.isSelected());
		}
	}

	/**
	 * Refreshes only when the manager's settings differ by equals. It takes its own copy, as the
	 * constructor does, and queues updateControls on the event dispatch thread. The assert is
	 * checked only when assertions are enabled.
	 */
	@Override
	public void updateTool()
	{
		LayoutSettings newLayoutSettings = pageManager.getLayoutSettings();
		assert(newLayoutSettings != null);
		
		if (!newLayoutSettings.equals(layoutSettings))
		{
			layoutSettings = new LayoutSettings(newLayoutSettings);
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					updateControls();
				}
			});
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Skips callbacks caused by updateControls writing values into the controls.
		if (updating)
		{
			return;
		}
		
		if (e.getSource() == autoArrangeCheckBox)
		{
			layoutSettings.setAutoArrange(autoArrangeCheckBox.isSelected(), placementStrategy);
			pageManager.setLayoutSettings(layoutSettings);
			enableAutoArrangeControls(autoArrangeCheckBox.isSelected());
			return;
		}
		else if (e.getSource() == autoArrangeItem)
		{
			autoArrangeCheckBox.setSelected(!autoArrangeCheckBox.isSelected());
			// The menu item flips the checkbox, then re-enters with an event whose source is the
			// checkbox, so both paths share the same settings update.
			actionPerformed(new ActionEvent(autoArrangeCheckBox, 0, ""));
			return;
		}
		
		if (e.getSource() == autoRotateImages)
		{
			// Runs before the strategy check. Unticking restores the previous justification inside
			// enableBestFitControls, and ticking it again while already BEST_FIT returns without a
			// push.
			enableBestFitControls(autoRotateImages.isSelected());
			
			if (placementStrategy == PlacementStrategy.BEST_FIT || !autoRotateImages.isSelected())
			{
				// do nothing
				return;
			}
			
			// set strategy
			previousStrategy = placementStrategy;
			// The replaced strategy is remembered so that unticking can restore it. This branch,
			// the center-vertically branch and the offset branch fall through to the shared push
			// at the end.
			placementStrategy = PlacementStrategy.BEST_FIT;
			layoutSettings.setStrategy(placementStrategy);
		}
		else if (e.getSource() == autoRotateTiles)
		{
			// do nothing
			return;
		}
		else if (e.getSource() == centerVerticallyCheckBox)
		{
			enableCenterVerticallyControls(centerVerticallyCheckBox.isSelected());
			
			if (placementStrategy == PlacementStrategy.CENTER_VERTICALLY || !centerVerticallyCheckBox.isSelected())
			{
				// do nothing
				return;
			}
			
			// set strategy
			previousStrategy = placementStrategy;
			placementStrategy = PlacementStrategy.CENTER_VERTICALLY;
			layoutSettings.setStrategy(placementStrategy);
		}
		else if (e.getSource() == disablePlacementCheckBox)
		{
			// The checkbox means placement is disabled, so the value is inverted.
			setTilesMoveable(!disablePlacementCheckBox.isSelected());
			return;
		}
		else if (e.getSource() == leftRadioButton || e.getSource() == leftRadioItem)
		{
			// Clicking the justification already in force pushes nothing. The same holds for
			// center and right below.
			if (placementStrategy == PlacementStrategy.AUTO_LEFT)
			{
				return;
			}
			
			setAutoLeft();
			return;
		}
		else if (e.getSource() == centerRadioButton || e.getSource() == centerRadioItem)
		{
			if (placementStrategy == PlacementStrategy.AUTO_CENTER)
			{
				return;
			}
			
			setAutoCenter();
			return;
		}
		else if (e.getSource() == rightRadioButton || e.getSource() == rightRadioItem)
		{
			if (placementStrategy == PlacementStrategy.AUTO_RIGHT)
			{
				return;
			}
			
			setAutoRight();
			return;
		}
		else if (e.getSource() == offsetCombo)
		{
			OffsetMode mode = (OffsetMode)offsetCombo.getSelectedItem();
			if (mode == ADDITIONAL_MODE)
			{
				layoutSettings.setOffsetMode(LayoutSettings.OffsetMode.ADDITIONAL);
			}
			else if (mode == PAGE_EDGE_MODE)
			{
				layoutSettings.setOffsetMode(LayoutSettings.OffsetMode.ABSOLUTE);
			}
		}
		else
		{
			// Sources not handled above leave the settings untouched.
			return;
		}
		
		pageManager.setLayoutSettings(layoutSettings);
	}

	/**
	 * Each committed edit writes whole millimetres and pushes at once. For example, 2.7 mm becomes
	 * 2. Events while a spinner reports isChanging are ignored.
	 */
	@Override
	public void stateChanged(ChangeEvent e)
	{
		if (updating)
		{
			return;
		}
		
		if (e.getSource() == tileSpacingXInchEdit && !tileSpacingXInchEdit.isChanging())
		{
			layoutSettings.setTileSpacingX((int)tileSpacingXInchEdit.getmmValue());
			pageManager.setLayoutSettings(layoutSettings);
		}
		else if (e.getSource() == tileSpacingYInchEdit && !tileSpacingYInchEdit.isChanging())
		{
			layoutSettings.setTileSpacingY((int)tileSpacingYInchEdit.getmmValue());
			pageManager.setLayoutSettings(layoutSettings);
		}
		else if (e.getSource() == topOffsetInchEdit && !topOffsetInchEdit.isChanging())
		{
			layoutSettings.setTopOffset((int)topOffsetInchEdit.getmmValue());
			pageManager.setLayoutSettings(layoutSettings);
		}
		else if (e.getSource() == leftOffsetInchEdit && !leftOffsetInchEdit.isChanging())
		{
			layoutSettings.setLeftOffset((int)leftOffsetInchEdit.getmmValue());
			pageManager.setLayoutSettings(layoutSettings);
		}
	}

	/**
	 * The page type is applied before refreshing, so the enablement that depends on sheets is
	 * current when updateControls runs.
	 */
	@Override
	public void updateProxy(Object proxy)
	{
		setPageType(pageManager.getPageSize().getType());
		updateControls();
	}
	
	/**
	 * Keys are looked up against LayoutTool.class through the shared resource provider.
	 */
	private String getString(String key)
	{
		return Factory.getInstance().getString(LayoutTool.class, key);
	}
	
	/**
	 * Wraps a localized label so the combo box shows it through toString. Instances are told apart
	 * by identity, not by text.
	 */
	static class OffsetMode
	{
		String string;
		
		public OffsetMode(String string)
		{
			this.string = string;
		}
		
		@Override
		public String toString()
		{
			return string;
		}
	}
}
