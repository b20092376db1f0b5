/*
 * Shows a Swing panel and a matching menu that edit how the shown source pages are tiled and which
 * tiling overlap marks their sources carry. setSources and setSourcePages register this object as
 * a change listener and call updateProxy. updateProxy reads page policies, overlap sizes, mark
 * colors and mark factories back into the controls, and shows a tristate "don't care" where pages
 * or sources disagree. actionPerformed and stateChanged write tiling modes, overlap size, mark
 * color and mark factories back to the pages and sources, whose change events then call
 * updateProxy again. The updatingUI flag keeps that refresh from being read as user input, and
 * each menu item re-enters actionPerformed as if its panel twin had fired.
 */
package onyx.core.source.tiling;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.marks.ISourceMarkFactory;
import onyx.core.marks.TileDottedOverlapMarkFactory;
import onyx.core.marks.ZeroLineTileMarkFactory;
import onyx.core.source.ISource;
import onyx.core.source.ISourceAccepter;
import onyx.core.source.ISourcePage;
import onyx.core.source.ISourcePageAccepter;
import onyx.core.source.ISourceToolUtilities;
import onyx.core.source.SourceChangeListener;
import onyx.core.source.SourcePageChangeListener;
import onyx.core.source.SourceState;
import onyx.core.source.sourcemark.MarkCommandType;
import onyx.core.source.tiling.TilingPolicy.TilingMode;
import onyx.core.util.ITool;
import onyx.framework.color.colorchooser.OnxColorChooserConfigureButton;
import onyx.framework.controls.CompTitledPane;
import onyx.framework.controls.WrappingEditorPane;
import onyx.framework.controls.checkboxes.TristateCheckBox;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.ImageUtil;

/**
 * The Tiling tool
 */
@LanguageResourceKey("core/sourcetool/tiling")
public class TilingTool extends JPanel implements ActionListener, ChangeListener, ISourceAccepter, ISourcePageAccepter,
		SourceChangeListener, SourcePageChangeListener, ITool, ISubscriber {
	private static final long serialVersionUID = -2667370066442189078L;
	
	/**
	 * Enabled and disabled label text colors taken from the look and feel; the overlap labels are
	 * recolored by hand with these because they are grayed separately from the controls beside
	 * them.
	 */
	private Color fg, fgd;

	// Tiling controls
	private WrappingEditorPane tilingDisabledLabel;
	/**
	 * Mode radio buttons act on the first page only, so updateProxy enables them just when exactly
	 * one page is shown.
	 */
	private JRadioButton autoBtn;
	private JRadioButton autoEvenBtn;
	private JRadioButton manualBtn;
	/**
	 * Opens the manual tiling dialog; updateProxy also turns it off when the single page has no
	 * preview image.
	 */
	private JButton setupBtn;
	private JLabel invalidTilingLabel;
	private CompTitledPane titledPane;
	/**
	 * Header checkbox of the overlap pane; its selected state decides whether page modes use their
	 * _OVERLAP variant.
	 */
	private TristateCheckBox enableOverlapCB;

	// Tiling Overlap controls
	private JLabel colorLabel;
	private OnxColorChooserConfigureButton markColorButton;
	private JLabel overlapLabel;
	/**
	 * Edited in the display unit chosen by setDisplayUnits, but read and written in millimeters
	 * through getmmValue and setmmValue.
	 */
	private InchEdit overlapSpinner;
	private TristateCheckBox enableZeroLineCB;
	private TristateCheckBox enableDottedOverlapCB;
	private TristateCheckBox topDottedOverlapCB;
	private TristateCheckBox bottomDottedOverlapCB;
	private TristateCheckBox leftDottedOverlapCB;
	private TristateCheckBox rightDottedOverlapCB;

	/**
	 * Color given to newly created zero line and dotted overlap marks; updateProxy and color picks
	 * keep it in step with markColorButton.
	 */
	private Color markColor;

	// Pages and Sources
	private ArrayList<ISourcePage> pages;
	/**
	 * Shown sources; the tristate mark checkboxes compare their mark counts against this list's
	 * size.
	 */
	private ArrayList<ISource> sources;

	// Passed to the manual tiling dialog
	private ISourceToolUtilities toolUtilities;

	// Tool menu and the guard against reacting to our own UI updates
	private JMenu menu;
	private JRadioButtonMenuItem autoItem;
	private JRadioButtonMenuItem autoEvenItem;
	private JRadioButtonMenuItem manualItem;
	private JCheckBoxMenuItem overlapItem;
	/**
	 * Held true for the whole of updateProxy so that events fired while controls are set
	 * programmatically return early in actionPerformed and stateChanged instead of being written
	 * back to the pages.
	 */
	private boolean updatingUI = false;

	/**
	 * Instantiates a new tiling.
	 */
	public TilingTool(ISourceToolUtilities toolUtilities) {
		this.fg = UIManager.getDefaults().getColor("Label.foreground");
		this.fgd = UIManager.getDefaults().getColor("Label.disabledForeground");
		this.markColor = Color.BLACK;
		this.toolUtilities = toolUtilities;
		this.sources = new ArrayList<ISource>();
		// initializeUI creates every control, so it must run before enableControls and
		// enableTilingControls, which dereference them; both start disabled until pages arrive.
		this.initializeUI();
		this.enableControls(false);
		this.enableTilingControls(false);
		// Created after the UI; getToolMenu reads this list without a null check, so it must not
		// be called before this line.
		this.pages = new ArrayList<ISourcePage>();
		
		// listen for admin setting changes to keep the units consistent
		Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
	}

	/**
	 * Initialize ui.
	 */
	private void initializeUI() {
		this.setLayout(new StackedBorderLayout());
		this.setOpaque(false);
		this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		this.enableOverlapCB = this.getCheckBox(this.getString("enable_overlap"));
		this.enableOverlapCB.setBorder(null);

		// The overlap checkbox becomes the title component of the pane that holds the size, color
		// and mark controls.
		this.titledPane = new CompTitledPane(this.enableOverlapCB);
		this.titledPane.setBorderSpacing(5, 5, 5, 5);
		this.titledPane.getContentPane().add(this.createOverlapPanel());

		this.add(this.createToolPanel(), "North");
		this.add(this.titledPane, "North");
 

		// Menu items mirror the mode radio buttons and the overlap checkbox; actionPerformed
		// re-dispatches their clicks with the matching panel control as the event source.
		this.menu = new JMenu(this.getToolName());
		this.menu.setIcon(ImageUtil.createImageIcon(this.getClass(), "images/source_tiling_tool.png", new Dimension(16, 16)));
		this.autoItem = new JRadioButtonMenuItem(this.getString("automatic_tiling"));
		this.autoItem.addActionListener(this);
		this.autoEvenItem = new JRadioButtonMenuItem(this.getString("auto_even_tiling"));
		this.autoEvenItem.addActionListener(this);
		this.manualItem = new JRadioButtonMenuItem(this.getString("manual_tiling_elipses"));
		this.manualItem.addActionListener(this);
		this.overlapItem = new JCheckBoxMenuItem(this.getString("enable_overlap"));
		this.overlapItem.addActionListener(this);

		// This group is separate from the panel's radio group, so getToolMenu syncs the menu
		// selection from the page policy rather than from the buttons.
		ButtonGroup bgMenu = new ButtonGroup();
		bgMenu.add(this.autoItem);
		bgMenu.add(this.autoEvenItem);
		bgMenu.add(this.manualItem);
		
		this.menu.add(this.autoItem);
		this.menu.add(this.autoEvenItem);
		this.menu.add(this.manualItem);
		this.menu.add(this.overlapItem);
	}

	/**
	 * Gets the check box.
	 * 
	 * @param text
	 *            the text
	 * @return the check box
	 */
	private TristateCheckBox getCheckBox(String text) {
		// Every tristate checkbox starts unselected and reports to actionPerformed, which tells
		// them apart by identity.
		TristateCheckBox cb = new TristateCheckBox(text, TristateCheckBox.NOT_SELECTED);
		cb.addActionListener(this);
		cb.setOpaque(false);
		return cb;
	}

	/**
	 * Gets the string from the language resource
	 * 
	 * @param key
	 *            the key to use in the language resource
	 * @return the resource string
	 */
	private String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
	}

	/**
	 * Sets the sources shown by the tool
	 */
	@Override
	public void setSources(Collection<ISource> sources) {
		// Listeners are detached from the previous sources first, so a source that is no longer
		// shown cannot trigger a refresh.
		for (ISource source : this.sources) {
			source.removeSourceChangeListener(this);
		}
		this.sources.clear();
		// A null collection leaves the tool with no sources; the mark checkboxes then have nothing
		// to count or edit.
		if (sources != null) {
			this.sources.addAll(sources);
			for (ISource source : this.sources) {
				source.addSourceChangeListener(this);
			}
		}
		// Refreshes the controls against the new source list.
		this.updateProxy(null);
	}

	/**
	 * Sets the SourcePages shown by the tool
	 */
	@Override
	public void setSourcePages(Collection<ISourcePage> pages) {
		// Detaches from the old pages before the list is replaced, for the same reason as in
		// setSources.
		for (ISourcePage page : this.pages) {
			page.removeSourcePageChangeListener(this);
		}
		this.pages.clear();
		// Unlike setSources, the argument is iterated without a null check, so callers must pass
		// an empty collection rather than null.
		for (ISourcePage page : pages) {
			ISourcePage p = page;
			p.addSourcePageChangeListener(this);
			this.pages.add(p);
		}
		// An empty collection makes updateProxy reset all controls to defaults and disable them.
		this.updateProxy(null);
	}

	/**
	 * Gets the tool name.
	 * 
	 * @return the tool name
	 */
	@Override
	public String getToolName() {
		return this.getString("tiling_tool_name");
	}

	/**
	 * Gets the tool icon.
	 * 
	 * @return the tool icon
	 */
	@Override
	public ImageIcon getToolIcon() {
		return ImageUtil.createImageIcon(TilingTool.class, "images/source_tiling_tool.png");
	}

	/**
	 * Gets the tool menu.
	 * 
	 * @return the tool menu
	 */
	@Override
	public JMenu getToolMenu() {
		// Syncs the menu from the first page's policy each time the menu is handed out; with no
		// pages the items keep their last state, and EQUAL or EVEN modes match none of the three
		// radio items, so the previous radio selection stays.
		if (this.pages.size() > 0) {
			TilingPolicy tp = this.pages.get(0).getTilingPolicy();
			if (tp.mode == TilingMode.AUTO || tp.mode == TilingMode.AUTO_OVERLAP) {
				this.autoItem.setSelected(true);
			}
			if (tp.mode == TilingMode.AUTO_EVEN || tp.mode == TilingMode.AUTO_EVEN_OVERLAP) {
				this.autoEvenItem.setSelected(true);
			}
			if (tp.mode == TilingMode.MANUAL || tp.mode == TilingMode.MANUAL_OVERLAP) {
				this.manualItem.setSelected(true);
			}
			// Only the AUTO, AUTO_EVEN and MANUAL overlap variants check this item; EQUAL_OVERLAP
			// and EVEN_OVERLAP leave it unchecked.
			if (tp.mode == TilingMode.AUTO_OVERLAP || tp.mode == TilingMode.AUTO_EVEN_OVERLAP
					|| tp.mode == TilingMode.MANUAL_OVERLAP) {
				this.overlapItem.setState(true);
			} else {
				this.overlapItem.setState(false);
			}
		}
		return this.menu;
	}

	/**
	 * Gets the tool component.
	 * 
	 * @return the tool component
	 */
	@Override
	public JComponent getComponent() {
		// The tool panel itself is the component shown by the host.
		return this;
	}

	/**
	 * Updates tool with current pages/sources properties
	 */
	public void updateProxy(Object proxy) {
		// Rebuilds every control from the pages and sources; listeners see updatingUI set and
		// ignore the events these programmatic changes fire.
		this.updatingUI = true;

		// Disable all tool controls if no pages are being shown
		if (this.pages == null || this.pages.size() == 0) {
			// No pages: everything is disabled and reset to defaults, meaning auto mode, no
			// overlap or marks, size 0 and black marks.
			this.enableControls(false);
			this.enableTilingControls(false);

			this.autoBtn.setSelected(true);
			this.enableOverlapCB.setSelected(false);
			this.enableZeroLineCB.setSelected(false);
			this.enableDottedOverlapCB.setSelected(false);
			this.topDottedOverlapCB.setSelected(false);
			this.leftDottedOverlapCB.setSelected(false);
			this.bottomDottedOverlapCB.setSelected(false);
			this.rightDottedOverlapCB.setSelected(false);
			this.overlapSpinner.setValue(0.0);

			this.invalidTilingLabel.setVisible(false);

			this.markColorButton.setColor(Color.BLACK);
			this.markColor = Color.BLACK;
		}
		else {
			// Check for image source page and disable
			// tool if there is one
			boolean imgPage = false;
			// Any page with an image template disables the whole tool and shows the red notice;
			// this check takes precedence over the source-state check below.
			for (ISourcePage page : this.pages) {
				if (page.hasImageTemplate()) {
					imgPage = true;
					break;
				}
			}
			this.tilingDisabledLabel.setVisible(imgPage);
			if (imgPage) {
				this.enableControls(false);
				this.enableTilingControls(false);
				// Cleared here because this early return skips the reset at the end; left set,
				// every later user action would be ignored.
				this.updatingUI = false;
				return;
			}
			// Check for uninterpreted sources and disable
			// tool if needed
			boolean enableTilingTool = true;
			// Any page whose source is still uninterpreted disables the controls.
			for (ISourcePage page : this.pages) {
				if (page.getSource().getSourceState().equals(SourceState.UNINTERPRETED)) {
					enableTilingTool = false;
					break;
				}
			}
			this.enableControls(enableTilingTool);

			// Disable Auto and Manual if there is more than one page
			boolean singlePage = this.pages.size() == 1;
			// Mode buttons and items act on pages.get(0) only, so with several pages they stay
			// disabled even when the tool itself is enabled.
			this.autoEvenBtn.setEnabled(singlePage && enableTilingTool);
			this.autoBtn.setEnabled(singlePage && enableTilingTool);
			this.manualBtn.setEnabled(singlePage && enableTilingTool);
			this.setupBtn.setEnabled(singlePage && enableTilingTool);
			this.autoItem.setEnabled(singlePage && enableTilingTool);
			this.autoEvenItem.setEnabled(singlePage && enableTilingTool);
			this.manualItem.setEnabled(singlePage && enableTilingTool);

			// Updated the should-be-selected tiling radio button (if possible)
			if (singlePage) {
				// The mode is matched by its enum name text: AUTO_EVEN and AUTO_EVEN_OVERLAP
				// select autoEvenBtn, AUTO and AUTO_OVERLAP select autoBtn, and anything else,
				// including EQUAL or EVEN from the dialog, selects manualBtn.
				if (this.pages.get(0).getTilingPolicy().mode.toString().contains("EVEN")
						&& this.pages.get(0).getTilingPolicy().mode.toString().contains("AUTO")) {
					this.autoEvenBtn.setSelected(true);
				}
				else if (this.pages.get(0).getTilingPolicy().mode.toString().contains("AUTO")) {
					this.autoBtn.setSelected(true);
				}
				else {
					this.manualBtn.setSelected(true);
				}
			}
 
			// Find the smallest height and width for all the pages
			// the overlap needs to be at most half of that
			double minimumHeightWidth = Double.MAX_VALUE;
			// Example: pages of 200x300 mm and 150x400 mm give min(100,150)=100, then
			// min(100,75)=75, so the spinner maximum becomes 75 mm.
			for (ISourcePage page : this.pages) {
				minimumHeightWidth = Math.min(minimumHeightWidth, Math.min(page.getSize().getWidthmm() * .5,
						page.getSize().getHeightmm() * .5));
			}
			this.overlapSpinner.setmmMaximum(minimumHeightWidth);

			// Find out if overlap should be selected or not or cant be trusted
			int numberOfTrues = 0;
			// Counts pages whose mode name contains OVERLAP: zero clears and disables the overlap
			// pane, all of them enables it, and any other count shows the header as don't care.
			for (ISourcePage page : this.pages) {
				if (page.getTilingPolicy().mode.toString().contains("OVERLAP")) {
					numberOfTrues++;
				}
			}
			if (numberOfTrues == 0) {
				this.enableOverlapCB.setSelected(false);

				this.enableZeroLineCB.setSelected(false);
				this.enableDottedOverlapCB.setSelected(false);
				this.topDottedOverlapCB.setSelected(false);
				this.leftDottedOverlapCB.setSelected(false);
				this.bottomDottedOverlapCB.setSelected(false);
				this.rightDottedOverlapCB.setSelected(false);
				this.overlapSpinner.setValue(0.0);
				this.overlapLabel.setForeground(this.fgd);
				this.colorLabel.setForeground(this.fgd);

				this.enableTilingControls(false);
				this.markColorButton.setColor(Color.BLACK);
				this.markColor = Color.BLACK;
			}
			else if (numberOfTrues == this.pages.size()) {
				this.enableOverlapCB.setSelected(true);
				this.enableOverlapCB.setEnabled(enableTilingTool);
				this.markColorButton.setEnabled(true);
				this.colorLabel.setForeground(this.fg);

				// Set the mark color to be the same as the
				// source page mark color if theyre all the same
				// otherwise set it to the default black
				boolean allSameColor = true;
				Color color = null;
				for (ISourcePage page : this.pages) {
					if (color == null) {
						color = page.getMarkColor();
					}
					else {
						if (!color.equals(page.getMarkColor())) {
							allSameColor = false;
							break;
						}
					}
				}
				if (allSameColor) {
					this.markColorButton.setColor(color);
					this.markColor = color;
				}
				else {
					this.markColorButton.setColor(Color.BLACK);
					this.markColor = Color.BLACK;
				}

				this.overlapSpinner.setEnabled(true);
				this.overlapLabel.setForeground(this.fg);

				// Sizes are compared exactly, and any difference yields -1. Example: 5.0 and 5.0
				// show 5 mm, while 5.0 and 3.0 blank the spinner through setNullDisplay.
				double overlapSize = this.pages.get(0).getTilingOverlapSize();
				for (ISourcePage page : this.pages) {
					if (page.getTilingOverlapSize() != overlapSize) {
						overlapSize = -1;
						break;
					}
				}
				if (overlapSize == -1) {
					this.overlapSpinner.setNullDisplay(true);
				}
				else {
					this.overlapSpinner.setNullDisplay(false);
					this.overlapSpinner.setmmValue(overlapSize);
				}

				this.enableZeroLineCB.setEnabled(true);
				this.enableDottedOverlapCB.setEnabled(true);

				// Zeroline, dotted line, top, bottom, left, right checkbox updates

				int numberOfZeroLineSources = 0;
				int numberOfDottedOverlapSources = 0;

				int numberOfTopDottedOverlap = 0;
				int numberOfBottomDottedOverlap = 0;
				int numberOfLeftDottedOverlap = 0;
				int numberOfRightDottedOverlap = 0;

				// Marks are counted over sources, not pages: a source counts once toward dotted
				// overlap if it holds any dotted factory, while each side counter counts dotted
				// factories that have that side flag set.
				if (this.sources != null && this.sources.size() > 0) {
					for (ISource source : this.sources) {
						boolean allDottedOverlapValuesTrue = false;
						ArrayList<ISourceMarkFactory> markFactories = new ArrayList<ISourceMarkFactory>(source
								.getSourceMarks());
						for (ISourceMarkFactory mf : markFactories) {
							if (mf instanceof TileDottedOverlapMarkFactory) {
								allDottedOverlapValuesTrue = true;
								TileDottedOverlapMarkFactory doMarkFactory = (TileDottedOverlapMarkFactory) mf;
								if (doMarkFactory.isTopMark()) {
									numberOfTopDottedOverlap++;
								}
								if (doMarkFactory.isBottomMark()) {
									numberOfBottomDottedOverlap++;
								}
								if (doMarkFactory.isLeftMark()) {
									numberOfLeftDottedOverlap++;
								}
								if (doMarkFactory.isRightMark()) {
									numberOfRightDottedOverlap++;
								}
							}
							else if (mf instanceof ZeroLineTileMarkFactory) {
								numberOfZeroLineSources++;
							}
						}
						if (allDottedOverlapValuesTrue) {
							numberOfDottedOverlapSources++;
						}
					}
				}

				// Zero line
				if (numberOfZeroLineSources == 0) {
					// Example with three sources: none with a zero line clears the box, all three
					// check it, and one or two show don't care; with no sources the count is 0 and
					// the box is cleared.
					this.enableZeroLineCB.setSelected(false);
				}
				else if (numberOfZeroLineSources == this.sources.size()) {
					this.enableZeroLineCB.setSelected(true);
				}
				else {
					this.enableZeroLineCB.setState(TristateCheckBox.DONT_CARE);
				}

				// Dotted Overlap
				if (numberOfDottedOverlapSources == 0) {
					// The side boxes follow the same none, all or mixed rule, but only when every
					// source has dotted marks; otherwise they are simply cleared.
					this.enableDottedOverlapCB.setSelected(false);

					this.topDottedOverlapCB.setSelected(false);
					this.leftDottedOverlapCB.setSelected(false);
					this.bottomDottedOverlapCB.setSelected(false);
					this.rightDottedOverlapCB.setSelected(false);
				}
				else if (numberOfDottedOverlapSources == this.sources.size()) {
					this.enableDottedOverlapCB.setSelected(true);

					// top, bottom, left, right

					if (numberOfTopDottedOverlap == 0) {
						this.topDottedOverlapCB.setSelected(false);
					}
					else if (numberOfTopDottedOverlap == this.sources.size()) {
						this.topDottedOverlapCB.setSelected(true);
					}
					else {
						this.topDottedOverlapCB.setState(TristateCheckBox.DONT_CARE);
					}

					if (numberOfBottomDottedOverlap == 0) {
						this.bottomDottedOverlapCB.setSelected(false);
					}
					else if (numberOfBottomDottedOverlap == this.sources.size()) {
						this.bottomDottedOverlapCB.setSelected(true);
					}
					else {
						this.bottomDottedOverlapCB.setState(TristateCheckBox.DONT_CARE);
					}

					if (numberOfLeftDottedOverlap == 0) {
						this.leftDottedOverlapCB.setSelected(false);
					}
					else if (numberOfLeftDottedOverlap == this.sources.size()) {
						this.leftDottedOverlapCB.setSelected(true);
					}
					else {
						this.leftDottedOverlapCB.setState(TristateCheckBox.DONT_CARE);
					}

					if (numberOfRightDottedOverlap == 0) {
						this.rightDottedOverlapCB.setSelected(false);
					}
					else if (numberOfRightDottedOverlap == this.sources.size()) {
						this.rightDottedOverlapCB.setSelected(true);
					}
					else {
						this.rightDottedOverlapCB.setState(TristateCheckBox.DONT_CARE);
					}
				}
				else {
					this.enableDottedOverlapCB.setState(TristateCheckBox.DONT_CARE);

					this.topDottedOverlapCB.setSelected(false);
					this.leftDottedOverlapCB.setSelected(false);
					this.bottomDottedOverlapCB.setSelected(false);
					this.rightDottedOverlapCB.setSelected(false);
				}

				// The side boxes are editable only when the dotted checkbox is fully selected;
				// don't care or unselected disables them.
				boolean dottedOverlapEnabled = this.enableDottedOverlapCB.getState().equals(
						TristateCheckBox.SELECTED);
				this.topDottedOverlapCB.setEnabled(dottedOverlapEnabled);
				this.bottomDottedOverlapCB.setEnabled(dottedOverlapEnabled);
				this.leftDottedOverlapCB.setEnabled(dottedOverlapEnabled);
				this.rightDottedOverlapCB.setEnabled(dottedOverlapEnabled);

			}
			else {
				// Mixed overlap across pages: the header shows don't care and the pane is
				// disabled, so size, color and marks cannot be edited until the pages agree.
				this.enableOverlapCB.setState(TristateCheckBox.DONT_CARE);
				this.enableOverlapCB.setEnabled(enableTilingTool);

				this.enableDottedOverlapCB.setSelected(false);
				this.topDottedOverlapCB.setSelected(false);
				this.leftDottedOverlapCB.setSelected(false);
				this.bottomDottedOverlapCB.setSelected(false);
				this.rightDottedOverlapCB.setSelected(false);
				this.overlapSpinner.setValue(0.0);
				this.overlapLabel.setForeground(this.fgd);

				this.enableTilingControls(false);
				this.markColorButton.setColor(Color.BLACK);
			}

			// Disable setup button if theres no preview (we need it to determine offsets)
			if (this.pages.size() == 1) {
				// This runs after the mode-button block above, so it can only turn setupBtn off,
				// never back on.
				if (!this.pages.get(0).hasPreviewImage()) {
					this.setupBtn.setEnabled(false);
				}
			}
			// Update invalid label visibility
			boolean policyValid = true;
			// The warning icon shows when any page reports an invalid tiling policy.
			for (ISourcePage page : this.pages) {
				if (!page.isTilingPolicyValid()) {
					policyValid = false;
					break;
				}
			}
			this.invalidTilingLabel.setVisible(!policyValid);
		}
		// Reached on every path except the image-template return, which clears the flag itself.
		this.updatingUI = false;
	}

	/**
	 * Enable controls.
	 * 
	 * @param enabled
	 *            the enabled
	 */
	private void enableControls(boolean enabled) {
		// Covers mode selection and the overlap header in both panel and menu;
		// enableTilingControls covers the contents of the overlap pane, and updateProxy narrows
		// both further afterwards.
		this.autoBtn.setEnabled(enabled);
		this.autoEvenBtn.setEnabled(enabled);
		this.manualBtn.setEnabled(enabled);
		this.setupBtn.setEnabled(enabled);
		this.titledPane.setEnabled(enabled);
		this.invalidTilingLabel.setEnabled(enabled);
		this.enableOverlapCB.setEnabled(enabled);

		this.autoItem.setEnabled(enabled);
		this.autoEvenItem.setEnabled(enabled);
		this.manualItem.setEnabled(enabled);
		this.overlapItem.setEnabled(enabled);
	}

	/**
	 * Enable tiling controls.
	 * 
	 * @param enabled
	 *            the enabled
	 */
	private void enableTilingControls(boolean enabled) {
		// Labels are recolored rather than disabled, using the look-and-feel colors read in the
		// constructor.
		this.overlapLabel.setForeground(enabled ? this.fg : this.fgd);
		this.colorLabel.setForeground(enabled ? this.fg : this.fgd);
		this.markColorButton.setEnabled(enabled);
		this.overlapSpinner.setEnabled(enabled);
		this.enableZeroLineCB.setEnabled(enabled);
		this.enableDottedOverlapCB.setEnabled(enabled);
		this.topDottedOverlapCB.setEnabled(enabled);
		this.leftDottedOverlapCB.setEnabled(enabled);
		this.bottomDottedOverlapCB.setEnabled(enabled);
		this.rightDottedOverlapCB.setEnabled(enabled);
	}

	/**
	 * Creates the tooll panel.
	 * 
	 * @return the j panel
	 */
	private JPanel createToolPanel() {
		JPanel toolPanel = ToolPanelUI.getStackedBorderPanel();

		// Always created, but only added to the panel when the image template feature is
		// supported; otherwise updateProxy's setVisible call has no visible effect.
		this.tilingDisabledLabel = ToolPanelUI.getWrappingEditorPane(this.getString("tiling_disabled"), this);
		this.tilingDisabledLabel.setForeground(Color.RED);
		this.tilingDisabledLabel.setVisible(false);

		this.autoBtn = ToolPanelUI.getRadioButton(this.getString("automatic_tiling"));
		this.autoBtn.addActionListener(this);
		this.autoEvenBtn = ToolPanelUI.getRadioButton(this.getString("auto_even_tiling"));
		this.autoEvenBtn.addActionListener(this);
		this.manualBtn = ToolPanelUI.getRadioButton(this.getString("manual_tiling"));
		this.manualBtn.addActionListener(this);

		ButtonGroup bg = new ButtonGroup();
		bg.add(this.autoBtn);
		bg.add(this.autoEvenBtn);
		bg.add(this.manualBtn);

		// Auto is the starting selection, matching the reset updateProxy applies when there are no
		// pages.
		this.autoBtn.setSelected(true);

		this.setupBtn = ToolPanelUI.getButton(this.getString("setup"), null);
		this.setupBtn.addActionListener(this);
		// The warning text lives only in the tooltip; the icon stays hidden until updateProxy
		// finds an invalid policy.
		this.invalidTilingLabel = new JLabel();
		this.invalidTilingLabel.setIcon(ImageUtil.createImageIcon(TilingTool.class,
				"images/red_warning_small.png"));
		this.invalidTilingLabel.setToolTipText(this.getString("invalid_tiling"));
		this.invalidTilingLabel.setVisible(false);

		if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(
				Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_IMAGE_TEMPLATES)) {
			toolPanel.add(this.tilingDisabledLabel, "North");
		}

		// Manual button, setup button and warning icon share one row.
		JPanel shiftPanel = new JPanel();
		shiftPanel.setLayout(new StackedBorderLayout(10, 10));
		shiftPanel.add(this.manualBtn, "West");
		shiftPanel.add(this.setupBtn, "West");
		shiftPanel.add(this.invalidTilingLabel, "West");
		toolPanel.add(this.autoBtn, "North");
		toolPanel.add(this.autoEvenBtn, "North");
		toolPanel.add(shiftPanel, "North");
		toolPanel.add(Box.createVerticalStrut(5), "North");

		return toolPanel;
	}

	/**
	 * Creates the overlap panel.
	 * 
	 * @return the j panel
	 */
	private JPanel createOverlapPanel() {
		ToolPanelUI.getStackedBorderPanel();
		JPanel olapPanel = new JPanel(new StackedBorderLayout());

		this.overlapLabel = ToolPanelUI.getLabel(this.getString("overlap_size"));
		this.overlapSpinner = ToolPanelUI.getInchEdit(0.0, 2.0, 0.1);
		// setDisplayUnits dereferences overlapSpinner, so it must come after the spinner is
		// created.
		this.setDisplayUnits();
		this.overlapSpinner.setValue(0.0);
		// The listener is added after the initial value is set, so that setValue is never reported
		// to stateChanged.
		this.overlapSpinner.addChangeListener(this);
		
		this.colorLabel = new JLabel(this.getString("color"));
		this.markColorButton = new OnxColorChooserConfigureButton(Color.BLACK, true, null, false, false, null);
		// Color picks are handled in actionPerformed, which pushes the color to pages and all
		// marks.
		this.markColorButton.addActionListener(this);

		this.enableZeroLineCB = this.getCheckBox(this.getString("enable_zero_line"));
		this.enableDottedOverlapCB = this.getCheckBox(this.getString("enable_dotted_overlap"));
		this.topDottedOverlapCB = this.getCheckBox(this.getString("top"));
		this.bottomDottedOverlapCB = this.getCheckBox(this.getString("bottom"));
		this.leftDottedOverlapCB = this.getCheckBox(this.getString("left"));
		this.rightDottedOverlapCB = this.getCheckBox(this.getString("right"));
		// The side checkboxes are indented by half the width of a plain checkbox to show that they
		// belong to the dotted overlap option.
		int width = new JCheckBox("").getPreferredSize().width;

		olapPanel.add(ToolPanelUI.getGluePanel(this.overlapLabel, this.overlapSpinner), "North");
		olapPanel.add(Box.createVerticalStrut(10), "North");
		olapPanel.add(ToolPanelUI.getGluePanel(this.colorLabel, this.markColorButton), "North");

		olapPanel.add(ToolPanelUI.getGlueLeftPanel(this.enableZeroLineCB, null), "North");
		olapPanel.add(ToolPanelUI.getGlueLeftPanel(this.enableDottedOverlapCB, null), "North");
		olapPanel.add(ToolPanelUI.getGlueLeftPanel(Box.createHorizontalStrut(width / 2), this.topDottedOverlapCB),
				"North");
		olapPanel.add(ToolPanelUI.getGlueLeftPanel(Box.createHorizontalStrut(width / 2), this.leftDottedOverlapCB),
				"North");
		olapPanel.add(ToolPanelUI.getGlueLeftPanel(Box.createHorizontalStrut(width / 2), this.bottomDottedOverlapCB),
				"North");
		olapPanel.add(ToolPanelUI.getGlueLeftPanel(Box.createHorizontalStrut(width / 2), this.rightDottedOverlapCB),
				"North");


		return olapPanel;
	}

	/**
	 * Action performed.
	 * 
	 * @param ae
	 *            the ae
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		// Return if the UI is currently being updated
		if (this.updatingUI) {
			// Drops events fired while updateProxy sets the controls.
			return;
		}

		// Check tool button
		if (ae.getSource() == this.autoBtn) {
			// Switching to auto picks the overlap variant that matches the header checkbox and
			// empties the column and row lists, discarding manual splits; clicking the mode the
			// page already has changes nothing.
			TilingPolicy policy = this.pages.get(0).getTilingPolicy();
			if (this.enableOverlapCB.isSelected()) {
				if (policy.mode != TilingMode.AUTO_OVERLAP) {
					policy.mode = TilingMode.AUTO_OVERLAP;
					policy.columnList = new ArrayList<>();
					policy.rowList = new ArrayList<>();
					this.pages.get(0).setTilingPolicy(policy);

				}
			}
			else {
				if (policy.mode != TilingMode.AUTO) {
					policy.mode = TilingMode.AUTO;
					policy.columnList = new ArrayList<>();
					policy.rowList = new ArrayList<>();
					this.pages.get(0).setTilingPolicy(policy);

				}
			}
			return;
		}

		if (ae.getSource() == this.autoEvenBtn) {
			// Same as the auto branch, for the even variant.
			TilingPolicy policy = this.pages.get(0).getTilingPolicy();
			if (this.enableOverlapCB.isSelected()) {
				if (policy.mode != TilingMode.AUTO_EVEN_OVERLAP) {
					policy.mode = TilingMode.AUTO_EVEN_OVERLAP;
					policy.columnList = new ArrayList<>();
					policy.rowList = new ArrayList<>();
					this.pages.get(0).setTilingPolicy(policy);
				}
			}
			else {
				if (policy.mode != TilingMode.AUTO_EVEN) {
					policy.mode = TilingMode.AUTO_EVEN;
					policy.columnList = new ArrayList<>();
					policy.rowList = new ArrayList<>();
					this.pages.get(0).setTilingPolicy(policy);

				}
			}
			return;
		}

		// Only the four auto modes are converted; a page already in a manual, equal or even mode
		// matches no later branch, so the click changes nothing. Unlike the auto branches, column
		// and row lists are kept.
		if (ae.getSource() == this.manualBtn) {
			// Disable setup button if theres no preview (we need it to
			// determine offsets)
			if (this.pages.get(0).getTilingPolicy().mode == TilingMode.AUTO
					|| this.pages.get(0).getTilingPolicy().mode == TilingMode.AUTO_OVERLAP
					|| this.pages.get(0).getTilingPolicy().mode == TilingMode.AUTO_EVEN
					|| this.pages.get(0).getTilingPolicy().mode == TilingMode.AUTO_EVEN_OVERLAP) {
				this.setupBtn.setEnabled(this.pages.get(0).hasPreviewImage());

				TilingPolicy policy = this.pages.get(0).getTilingPolicy();
				if (this.enableOverlapCB.isSelected()) {
					if (policy.mode != TilingMode.MANUAL_OVERLAP) {
						policy.mode = TilingMode.MANUAL_OVERLAP;
						this.pages.get(0).setTilingPolicy(policy);
					}
				}
				else {
					if (policy.mode != TilingMode.MANUAL) {
						policy.mode = TilingMode.MANUAL;
						this.pages.get(0).setTilingPolicy(policy);
					}
				}
				return;
			}
		}

		if (ae.getSource() == this.setupBtn) {
			// Setup first forces manual mode, with the overlap variant chosen by the header
			// checkbox, so the page is manual before the dialog opens.
			TilingPolicy policy = this.pages.get(0).getTilingPolicy();

			if (!this.manualBtn.isSelected()) {
				this.manualBtn.setSelected(true);
				policy.mode = this.enableOverlapCB.isSelected() ? TilingMode.MANUAL_OVERLAP : TilingMode.MANUAL;
				this.pages.get(0).setTilingPolicy(policy);;
			}

			// The dialog is seeded with the current policy and lists, and its result is read once
			// setVisible returns. On accept, its mode, lists and column and row size replace the
			// policy; on cancel the policy stays as set above.
			ManualTilingDialog tilingDialog = new ManualTilingDialog(this.pages.get(0), this.toolUtilities, true);
			tilingDialog.setMode(policy, policy.columnList, policy.rowList);
			tilingDialog.setVisible(true);

			if (tilingDialog.acceptPressed()) {
				policy.mode = tilingDialog.getTilingMode();
				policy.columnList = tilingDialog.getColumnList();
				policy.rowList = tilingDialog.getRowList();
				// evenColumnWidthRowHeight
				Dimension columnRowSize = tilingDialog.getColumnRowSize();

				policy.columnWidth = columnRowSize.width;
				policy.rowHeight = columnRowSize.height;

				// The dialog's mode is turned into its overlap variant when the header checkbox is
				// selected, for example EQUAL into EQUAL_OVERLAP.
				if (policy.mode == TilingMode.MANUAL && this.enableOverlapCB.isSelected()) {
					policy.mode = TilingMode.MANUAL_OVERLAP;
				}
				else if (policy.mode == TilingMode.EQUAL && this.enableOverlapCB.isSelected()) {
					policy.mode = TilingMode.EQUAL_OVERLAP;
				}
				else if (policy.mode == TilingMode.EVEN && this.enableOverlapCB.isSelected()) {
					policy.mode = TilingMode.EVEN_OVERLAP;
				}

				this.pages.get(0).setTilingPolicy(policy);
				tilingDialog.cleanup();
			}
			return;
		}

		if (ae.getSource() == this.enableOverlapCB) {

			// Maps every page's mode to its _OVERLAP twin or back; a mode already in the target
			// form passes through unchanged but is still written back.
			if (this.enableOverlapCB.isSelected()) {
				for (ISourcePage page : this.pages) {
					ISourcePage p = page;
					TilingPolicy tiling = p.getTilingPolicy();
					if (tiling.mode == TilingMode.AUTO) {
						tiling.mode = TilingMode.AUTO_OVERLAP;
					}
					else if (tiling.mode == TilingMode.AUTO_EVEN) {
						tiling.mode = TilingMode.AUTO_EVEN_OVERLAP;
					}
					else if (tiling.mode == TilingMode.MANUAL) {
						tiling.mode = TilingMode.MANUAL_OVERLAP;
					}
					else if (tiling.mode == TilingMode.EQUAL) {
						tiling.mode = TilingMode.EQUAL_OVERLAP;
					}
					else if (tiling.mode == TilingMode.EVEN) {
						tiling.mode = TilingMode.EVEN_OVERLAP;
					}
					p.setTilingPolicy(tiling);
				}
			}
			else {
				for (ISourcePage page : this.pages) {
					ISourcePage p = page;
					TilingPolicy tiling = p.getTilingPolicy();
					if (tiling.mode == TilingMode.AUTO_OVERLAP) {
						tiling.mode = TilingMode.AUTO;
					}
					else if (tiling.mode == TilingMode.AUTO_EVEN_OVERLAP) {
						tiling.mode = TilingMode.AUTO_EVEN;
					}
					else if (tiling.mode == TilingMode.MANUAL_OVERLAP) {
						tiling.mode = TilingMode.MANUAL;
					}
					else if (tiling.mode == TilingMode.EQUAL_OVERLAP) {
						tiling.mode = TilingMode.EQUAL;
					}
					else if (tiling.mode == TilingMode.EVEN_OVERLAP) {
						tiling.mode = TilingMode.EVEN;
					}
					p.setTilingPolicy(tiling);
				}

				// Since the overlap checkbox is not selected
				// get rid of the zero line and dotted overlap marks
				for (ISource source : this.sources) {
					// Turning overlap off also strips zero line and dotted marks from every
					// source; a source is rewritten only if the filtered list got shorter.
					ArrayList<ISourceMarkFactory> marks = new ArrayList<ISourceMarkFactory>();
					ArrayList<ISourceMarkFactory> allMarks = new ArrayList<ISourceMarkFactory>(
							source.getSourceMarks());
					for (ISourceMarkFactory mf : allMarks) {
						if (!(mf instanceof ZeroLineTileMarkFactory)
								&& !(mf instanceof TileDottedOverlapMarkFactory)) {
							marks.add(mf);
						}
					}
					if (marks.size() != allMarks.size()) {
						source.setSourceMarks(marks, MarkCommandType.OVERLAP);
					}
				}

			}
			return;
		}
		else if (ae.getSource() == this.enableZeroLineCB) {
			// Adds one zero line mark in the current markColor to each source that lacks one;
			// sources that already have one are skipped, so repeated clicks add no duplicates.
			if (this.enableZeroLineCB.isSelected()) {
				for (ISource source : this.sources) {
					ArrayList<ISourceMarkFactory> marks = new ArrayList<ISourceMarkFactory>(source.getSourceMarks());
					if (marks.stream().anyMatch(ZeroLineTileMarkFactory.class::isInstance)) {
						continue;
					}
					marks.add(new ZeroLineTileMarkFactory(this.markColor));
					source.setSourceMarks(marks, MarkCommandType.ZERO_LINE);
				}
			}
			else {
				// Removes every zero line mark and rewrites only sources that actually lost one.
				for (ISource source : this.sources) {
					ArrayList<ISourceMarkFactory> marks = new ArrayList<ISourceMarkFactory>();
					ArrayList<ISourceMarkFactory> allMarks = new ArrayList<ISourceMarkFactory>(
							source.getSourceMarks());
					for (ISourceMarkFactory mf : allMarks) {
						if (!(mf instanceof ZeroLineTileMarkFactory)) {
							marks.add(mf);
						}
					}
					if (marks.size() != allMarks.size()) {
						source.setSourceMarks(marks, MarkCommandType.ZERO_LINE);
					}
				}
			}
			return;
		}
		else if (ae.getSource() == this.enableDottedOverlapCB) {

			// Adds one dotted overlap mark per source that lacks one, in the same way as the zero
			// line branch.
			if (this.enableDottedOverlapCB.isSelected()) {
				for (ISource source : this.sources) {
					ArrayList<ISourceMarkFactory> marks = new ArrayList<ISourceMarkFactory>(source.getSourceMarks());
					if (marks.stream().anyMatch(TileDottedOverlapMarkFactory.class::isInstance)) {
						continue;
					}
					marks.add(new TileDottedOverlapMarkFactory(this.markColor));
					source.setSourceMarks(marks, MarkCommandType.DOTTED_OVERLAP);
				}
			}
			else {
				// Removes every dotted overlap mark and rewrites only sources that actually lost
				// one.
				for (ISource source : this.sources) {
					ArrayList<ISourceMarkFactory> marks = new ArrayList<ISourceMarkFactory>();
					ArrayList<ISourceMarkFactory> allMarks = new ArrayList<ISourceMarkFactory>(
							source.getSourceMarks());
					for (ISourceMarkFactory mf : allMarks) {
						if (!(mf instanceof TileDottedOverlapMarkFactory)) {
							marks.add(mf);
						}
					}
					if (marks.size() != allMarks.size()) {
						source.setSourceMarks(marks, MarkCommandType.DOTTED_OVERLAP);
					}
				}
			}
			return;
		}
		else if (ae.getSource() == this.topDottedOverlapCB) {

			// The copied list holds the same factory objects, since the ArrayList copy is shallow,
			// so setting the side flag changes the source's existing dotted marks. The list is
			// written back for every source, even one with no dotted mark.
			for (ISource source : this.sources) {
				ArrayList<ISourceMarkFactory> marks = new ArrayList<ISourceMarkFactory>(source.getSourceMarks());

				for (ISourceMarkFactory mf : marks) {
					if (mf instanceof TileDottedOverlapMarkFactory) {
						TileDottedOverlapMarkFactory dottedMark = (TileDottedOverlapMarkFactory) mf;
						dottedMark.setTopMark(this.topDottedOverlapCB.isSelected());
					}
				}
				source.setSourceMarks(marks, MarkCommandType.DOTTED_TOP);
			}
			return;
		}
		else if (ae.getSource() == this.leftDottedOverlapCB) {

			for (ISource source : this.sources) {
				ArrayList<ISourceMarkFactory> marks = new ArrayList<ISourceMarkFactory>(source.getSourceMarks());

				for (ISourceMarkFactory mf : marks) {
					if (mf instanceof TileDottedOverlapMarkFactory) {
						TileDottedOverlapMarkFactory dottedMark = (TileDottedOverlapMarkFactory) mf;
						dottedMark.setLeftMark(this.leftDottedOverlapCB.isSelected());
					}
				}
				source.setSourceMarks(marks, MarkCommandType.DOTTED_LEFT);
			}
			return;
		}
		else if (ae.getSource() == this.bottomDottedOverlapCB) {

			for (ISource source : this.sources) {
				ArrayList<ISourceMarkFactory> marks = new ArrayList<ISourceMarkFactory>(source.getSourceMarks());

				for (ISourceMarkFactory mf : marks) {
					if (mf instanceof TileDottedOverlapMarkFactory) {
						TileDottedOverlapMarkFactory dottedMark = (TileDottedOverlapMarkFactory) mf;
						dottedMark.setBottomMark(this.bottomDottedOverlapCB.isSelected());
					}
				}
				source.setSourceMarks(marks, MarkCommandType.DOTTED_BOTTOM);
			}
			return;
		}
		else if (ae.getSource() == this.rightDottedOverlapCB) {

			for (ISource source : this.sources) {
				ArrayList<ISourceMarkFactory> marks = new ArrayList<ISourceMarkFactory>(source.getSourceMarks());

				for (ISourceMarkFactory mf : marks) {
					if (mf instanceof TileDottedOverlapMarkFactory) {
						TileDottedOverlapMarkFactory dottedMark = (TileDottedOverlapMarkFactory) mf;
						dottedMark.setRightMark(this.rightDottedOverlapCB.isSelected());
					}
				}
				source.setSourceMarks(marks, MarkCommandType.DOTTED_RIGHT);
			}
			return;
		}
		else if (ae.getSource() == this.autoItem) {
			// Hands the click to the autoBtn branch by sending a synthetic event with that button
			// as the source, so the mode logic lives in one place.
			TilingPolicy policy = this.pages.get(0).getTilingPolicy();
			if (policy.mode != TilingMode.AUTO || policy.mode != TilingMode.AUTO_OVERLAP) {
				ActionEvent evt = new ActionEvent(this.autoBtn, 0, "");
				this.actionPerformed(evt);
			}
			return;
		}
		else if (ae.getSource() == this.autoEvenItem) {
			TilingPolicy policy = this.pages.get(0).getTilingPolicy();
			if (policy.mode != TilingMode.AUTO_EVEN || policy.mode != TilingMode.AUTO_EVEN_OVERLAP) {
				ActionEvent evt = new ActionEvent(this.autoEvenBtn, 0, "");
				this.actionPerformed(evt);
			}
			return;
		}
		else if (ae.getSource() == this.manualItem) {
			TilingPolicy policy = this.pages.get(0).getTilingPolicy();
			if (policy.mode != TilingMode.MANUAL || policy.mode != TilingMode.MANUAL_OVERLAP) {
				ActionEvent evt = new ActionEvent(this.manualBtn, 0, "");
				this.actionPerformed(evt);
			}
			// Show the manual tiling dialog
			ActionEvent evt = new ActionEvent(this.setupBtn, 0, "");
			// The manual item always goes on to the setup branch, which forces manual mode and
			// opens the dialog.
			this.actionPerformed(evt);
			return;
		}
		else if (ae.getSource() == this.overlapItem) {
			// The header is flipped first because the enableOverlapCB branch reads its selected
			// state to decide the direction.
			this.enableOverlapCB.setSelected(!this.enableOverlapCB.isSelected());
			ActionEvent evt = new ActionEvent(this.enableOverlapCB, 0, "");
			this.actionPerformed(evt);
			return;
		}
		else if (ae.getSource() == this.markColorButton) {
			// The color goes to every page and to every mark factory of every source, not only to
			// tiling marks; the list from getSourceMarks is changed in place and then passed back.
			this.markColor = this.markColorButton.getSelectedColor();
			for (ISourcePage page : this.pages) {
				page.setMarkColor(this.markColor);
			}
			for (ISource source : this.sources) {
				ArrayList<ISourceMarkFactory> marks = source.getSourceMarks();
				for (ISourceMarkFactory mf : marks) {
					mf.setMarkColor(this.markColor);
				}
				source.setSourceMarks(marks, MarkCommandType.DOTTED_OVERLAP);
			}
		}

	}

	/**
	 * State changed.
	 * 
	 * @param ce
	 *            the ce
	 */
	@Override
	public void stateChanged(ChangeEvent ce) {
		// Ignores change events fired while updateProxy sets the spinner.
		if (this.updatingUI) {
			return;
		}

		if (ce.getSource().equals(this.overlapSpinner)) {
			// Skipped while the spinner is still changing, so only the settled value is written.
			if (this.overlapSpinner.isChanging()) {
				return;
			}
			double overlapSize = this.overlapSpinner.getmmValue();

			for (ISourcePage page : this.pages) {
				ISourcePage p = page;
				// Written only while overlap is enabled, and only to pages whose size differs from
				// the new value.
				if (this.enableOverlapCB.isSelected() && p.getTilingOverlapSize() != overlapSize) {
					p.setTilingOverlapSize(overlapSize);
				}
			}
		}

	}

	/**
	 * An Administrator's settings have been changed. Simply set display units again
	 * since there was a change in the Admin Settings.
	 */
	public void receiveMessage(Object sender, Message message) {
		// Reapplies units and precision whenever admin settings change.
		if (message instanceof AdminSettingsChangedMessage) {
			this.setDisplayUnits();
		}
	}

	/**
	 * Sets the display units based on properties file
	 */
	private void setDisplayUnits() {
		// Get property for Display of metric or imperial and set things accordingly
		if (Boolean.parseBoolean(OnyxApp.getProperty("metric"))) {
			this.overlapSpinner.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
		}
		else {
			// Reached when the metric property is absent or anything other than true, because
			// Boolean.parseBoolean returns false for those.
			this.overlapSpinner.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
		}
		// Property for decimal places
		String precisionStr = OnyxApp.getProperty("precision");
		// A missing precision defaults to one decimal place and is stored back so later reads find
		// it; a non-numeric value makes parseInt throw NumberFormatException.
		int precision = 1;
		if (precisionStr != null) {
			precision = Integer.parseInt(precisionStr);
		}
		else {
			OnyxApp.setProperty("precision", "1");
		}
		this.overlapSpinner.setPrecision(precision);
	}

	/**
	 * Source page has been changed
	 * 
	 * @param sp
	 *            the source page that has been changed
	 * @param szChanged
	 *            flag that indicates whether the size has changed
	 * @param bgChanged
	 *            flag that indicates whether the bg image has changed
	 */
	@Override
	public void sourcePageChanged(ISourcePage sp, boolean szChanged, boolean bgChanged) {
		// Any page change, whatever its flags, triggers a full refresh.
		this.updateProxy(null);
	}

	/**
	 * Source has been changed
	 * 
	 * @param s
	 *            the source that has been changed
	 * @param stateChanged
	 *            flag that indicates whether the state has changed
	 * @param lockChanged
	 *            flag that indicates whether the lock has changed
	 */
	@Override
	public void sourceChanged(ISource s, boolean stateChanged, boolean lockChanged) {
		// Any source change, including state and lock changes, triggers a full refresh.
		this.updateProxy(null);
	}
}
