/*
 * Shows and edits the size, magnification, copy count, orientation and proportional-scaling lock
 * of the selected source pages, and flips the selected tiles. setSourcePages and setSourceTiles
 * move this tool's change listeners onto the new selection and call updateProxy, which reads every
 * page and fills the spinners; a spinner whose value differs between pages is shown empty. Spinner
 * edits come back through stateChanged, which writes new magnifications or copy counts to each
 * page. Buttons, menu items, the lock button and the units combo all go through actionPerformed.
 * Two flags break feedback loops: updating keeps programmatic spinner changes from being written
 * back, and updatingSizes keeps this tool's own page writes from triggering sourcePageChanged.
 */
package onyx.core.source.sizecrop;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.marks.ISourceMarkFactory;
import onyx.core.padding.Padding;
import onyx.core.source.ISource;
import onyx.core.source.ISourcePage;
import onyx.core.source.ISourcePageAccepter;
import onyx.core.source.ISourceTile;
import onyx.core.source.ISourceTileAccepter;
import onyx.core.source.ISourceToolUtilities;
import onyx.core.source.SourceBorder;
import onyx.core.source.SourceBorder.BorderType;
import onyx.core.source.SourcePageChangeListener;
import onyx.core.source.SourceRenderHint;
import onyx.core.source.SourceTileChangeListener;
import onyx.core.util.ITool;
import onyx.framework.controls.comboboxes.UnitsComboBox;
import onyx.framework.controls.comboboxes.UnitsComboBox.Units;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.controls.spinners.PercentEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.Resolution;

/**
 * A tool to modify SourcePage attributes such as size, magnification and the number of copies
 */
@LanguageResourceKey("core/sourcetool/sizecrop")
public class SizeCropTool extends JPanel implements ActionListener, ChangeListener, ISourcePageAccepter, ISourceTileAccepter, SourcePageChangeListener, SourceTileChangeListener, ITool, ISubscriber {
	private static final long serialVersionUID = 6859163606728877833L;

	/**
	 * Lock states use the same 0/1/2 values as LockButton.setState, so actionPerformed compares
	 * lockButton.getState() with these constants directly.
	 */
	private static final int ALLOW_DIS_SCALING = 0;
	private static final int DONT_ALLOW_DIS_SCALING = 1;
	private static final int MIXED_DIS_SCALING = 2;

	private InchEdit heightSpinner;
	private InchEdit widthSpinner;
	private PercentEdit magnificationXSpinner;
	private PercentEdit magnificationYSpinner;
	private IntegerEdit copiesSpinner;
	private JButton cropButton;
	private JButton fitToPageButton;
	private JButton rotateButton;
	private JButton flipHorizontalButton;
	private JButton flipVerticalButton;

	/**
	 * Always constructed in createSizePanel, even when the disproportional scaling feature is off,
	 * because its constructor creates lockButton, which updateProxy and enableControls use
	 * unconditionally.
	 */
	private LockPanel lockPanel;
	/**
	 * Package-private so that the LockPanel constructor can assign it; it stays null until
	 * createSizePanel builds the LockPanel.
	 */
	LockButton lockButton;
	private JPanel spinnerPanel;
	private UnitsComboBox unitsCombo;
	private JLabel widthLabel;
	private JLabel heightLabel;
	private JLabel copiesLabel;

	/**
	 * Null, never empty, when nothing is selected: setSourcePages stores null for a null or empty
	 * collection, so the handlers only test for null.
	 */
	private Collection<ISourcePage> activeSourcePages;
	private Collection<ISourceTile> activeSourceTiles;

	// label colors, also used by the lock panel
	Color fg = UIManager.getDefaults().getColor("Label.foreground");
	/**
	 * Disabled label colour; enableControls and LockPanel.paint choose between fg and fgd by
	 * enabled state.
	 */
	Color fgd = UIManager.getDefaults().getColor("Label.disabledForeground");

	// to stop stateChanged() from running when we don't want it to
	private boolean updating = false;

	// to stop our own page changes from triggering a display update
	private boolean updatingSizes = false;

	/**
	 * Passed to each CropDialog opened from actionPerformed.
	 */
	private ISourceToolUtilities toolUtilities;

	// our menu and associated menu items
	private JMenu menu;
	private JMenuItem rotate90Item;
	private JMenuItem rotate180Item;
	private JMenuItem rotate270Item;
	private JMenuItem flipVerticalItem;
	private JMenuItem flipHorizontalItem;
	private JMenuItem cropItem;
	private JMenuItem fitToPageItem;

	/**
	 * Create a new SizeCropTool
	 * 
	 * @param toolUtilities
	 *            callback for opening forms and tools
	 */
	public SizeCropTool(ISourceToolUtilities toolUtilities) {
		super();

		this.toolUtilities = toolUtilities;

		setLayout(new StackedBorderLayout());
		setOpaque(false);

		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// Suppresses stateChanged while the spinners are created and configured, so their initial
		// values are never written to pages.
		updating = true;

		add(createSizePanel(), "North");
		// The menu items are created only after both panels, so nothing may call enableControls
		// (through updateProxy) before this constructor has finished, since it enables and
		// disables those items.
		add(createBottomPanel(), "NorthCenter");

		updating = false;

		// create the menu and items
		menu = new JMenu(getToolName());

		// The menu icon is scaled to 16x16, while getToolIcon returns the same image at its own
		// size.
		menu.setIcon(ImageUtil.createImageIcon(SizeCropTool.class, "images/source_size_crop_tool.png", new Dimension(16, 16)));

		// Every menu item reports to this tool's actionPerformed, which tells them apart by
		// comparing the event source with each field.
		rotate90Item = new JMenuItem(getString("rotate90"));
		rotate90Item.addActionListener(this);

		rotate180Item = new JMenuItem(getString("rotate180"));
		rotate180Item.addActionListener(this);

		rotate270Item = new JMenuItem(getString("rotate270"));
		rotate270Item.addActionListener(this);

		flipVerticalItem = new JMenuItem(getString("flip_vertical"));
		flipVerticalItem.addActionListener(this);

		flipHorizontalItem = new JMenuItem(getString("flip_horizontal"));
		flipHorizontalItem.addActionListener(this);

		cropItem = new JMenuItem(getString("crop_button"));
		cropItem.addActionListener(this);

		fitToPageItem = new JMenuItem(getString("fit_to_page"));
		fitToPageItem.addActionListener(this);

		// Separators split the items into rotation, flip, and crop/fit groups.
		menu.add(rotate90Item);
		menu.add(rotate180Item);
		menu.add(rotate270Item);
		menu.addSeparator();
		menu.add(flipVerticalItem);
		menu.add(flipHorizontalItem);
		menu.addSeparator();
		menu.add(cropItem);
		menu.add(fitToPageItem);

		// listen for admin settings changes to update the display units
		Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
	}

	/**
	 * Listeners are removed from the old pages before the field is replaced; otherwise the old
	 * pages would keep calling sourcePageChanged. The new collection is stored as given and later
	 * tested with contains().
	 */
	@Override
	public void setSourcePages(Collection<ISourcePage> activeSourcePages) {
		// remove the listener from the old pages
		if (this.activeSourcePages != null && this.activeSourcePages.size() > 0) {
			for (ISourcePage sourcePage : this.activeSourcePages) {
				sourcePage.removeSourcePageChangeListener(this);
			}
		}

		// add listeners to all the new pages
		if (activeSourcePages != null && activeSourcePages.size() > 0) {
			// Only a non-empty collection is kept, so a later updateProxy call can rely on there
			// being a first element.
			this.activeSourcePages = activeSourcePages;

			for (ISourcePage sourcePage : this.activeSourcePages) {
				sourcePage.addSourcePageChangeListener(this);
			}
		}
		// there are no pages
		else {
			// Null here makes updateProxy disable and clear every control.
			this.activeSourcePages = null;
		}

		// set the values according to the active pages
		updateProxy(null);
	}

	/**
	 * Mirrors setSourcePages for tiles. Tiles are used only by the flip actions, so the refresh at
	 * the end still reads the page selection.
	 */
	@Override
	public void setSourceTiles(Collection<ISourceTile> activeSourceTiles) {
		// remove the listener from the old tiles
		if (this.activeSourceTiles != null && this.activeSourceTiles.size() > 0) {
			for (ISourceTile sourceTile : this.activeSourceTiles) {
				sourceTile.removeSourceTileChangeListener(this);
			}
		}

		// add listeners to all the new tiles
		if (activeSourceTiles != null && activeSourceTiles.size() > 0) {
			this.activeSourceTiles = activeSourceTiles;

			for (ISourceTile sourceTile : this.activeSourceTiles) {
				sourceTile.addSourceTileChangeListener(this);
			}
		}
		// there are no tiles
		else {
			this.activeSourceTiles = null;
		}

		// set the values according to the active pages
		updateProxy(null);
	}

	/**
	 * The tool's UI is this panel itself.
	 */
	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public String getToolName() {
		return getString("sizecrop_tool_name");
	}
	
	@Override
	public ImageIcon getToolIcon() {
		return ImageUtil.createImageIcon(SizeCropTool.class, "images/source_size_crop_tool.png");
	}
	
	/**
	 * The same menu instance, built once in the constructor, is returned each time.
	 */
	@Override
	public JMenu getToolMenu() {
		return menu;
	}

	/**
	 * Update the UI with the current values of the active proxies.
	 */
	public void updateProxy(@SuppressWarnings("unused") Object newProxy) {
		// Without pages, enableControls(false) disables and zeroes every spinner; the updating
		// flag is not needed on this path because stateChanged returns when activeSourcePages is
		// null.
		if (activeSourcePages == null || activeSourcePages.size() == 0) {
			enableControls(false);

			return;
		} else {
			enableControls(true);
		}

		// Keeps the setValue/setmmValue calls below from reaching stateChanged and being written
		// back to the pages.
		updating = true;

		// initialize values using the first item in the collection
		ISourcePage sourcePage = activeSourcePages.iterator().next();
		// The first page supplies the reference values; the loop then replaces any value that
		// another page does not share with -1 (or MIXED_DIS_SCALING).
		double widthmm = sourcePage.getSize().getWidthmm();
		double heightmm = sourcePage.getSize().getHeightmm();
		double xmag = sourcePage.getMagnification().x;
		double ymag = sourcePage.getMagnification().y;
		boolean allowDispro = sourcePage.getAllowDisproScaling();
		// Maps the boolean onto the lock-button state: allowed is 0 (unlocked), not allowed is 1
		// (locked).
		int allowDisproValue = allowDispro ? ALLOW_DIS_SCALING : DONT_ALLOW_DIS_SCALING;
		int numCopies = sourcePage.getNumCopies();

		// check to see if there are any mixed values
		for (ISourcePage sp : activeSourcePages) {
			// The loop also visits the first page, which always matches itself, so a single page
			// never produces a mixed value.
			sourcePage = sp;

			// Exact comparison in millimetres: pages 210 mm and 297 mm wide set widthmm to -1, and
			// the width spinner then shows nothing.
			if (sourcePage.getSize().getWidthmm() != widthmm) {
				widthmm = -1;
			}

			if (sourcePage.getSize().getHeightmm() != heightmm) {
				heightmm = -1;
			}

			// Double.compare, unlike !=, treats NaN as equal to itself and 0.0 as different from
			// -0.0.
			if (Double.compare(sourcePage.getMagnification().x, xmag) != 0) {
				xmag = -1;
			}
			
			if (Double.compare(sourcePage.getMagnification().y, ymag) != 0) {
				ymag = -1;
			}

			// One page that differs is enough to show the mixed icon on the lock button.
			if (sourcePage.getAllowDisproScaling() != allowDispro) {
				allowDisproValue = MIXED_DIS_SCALING;
			}

			if (numCopies != sourcePage.getNumCopies()) {
				numCopies = -1;
			}
		}

		// now we know if all our SourcePages have the same property values or not
		// and we can set our UI accordingly

		if (widthmm != -1) {
			// A value is pushed only when all pages agree; otherwise the spinner keeps its old
			// number but is switched to null display.
			widthSpinner.setmmValue(widthmm);

			widthSpinner.setNullDisplay(false);
		} else {
			widthSpinner.setNullDisplay(true);
		}

		if (heightmm != -1) {
			heightSpinner.setmmValue(heightmm);

			heightSpinner.setNullDisplay(false);
		} else {
			heightSpinner.setNullDisplay(true);
		}

		if (xmag != -1) {
			magnificationXSpinner.setValue(xmag);

			magnificationXSpinner.setNullDisplay(false);
		} else {
			magnificationXSpinner.setNullDisplay(true);
		}

		if (ymag != -1) {
			magnificationYSpinner.setValue(ymag);

			magnificationYSpinner.setNullDisplay(false);
		} else {
			magnificationYSpinner.setNullDisplay(true);
		}

		// setState only stores the state and swaps the icon; it does not fire the button's action
		// listener, so no page is toggled from here.
		lockButton.setState(allowDisproValue);

		if (numCopies != -1) {
			copiesSpinner.setValue(numCopies);

			copiesSpinner.setNullDisplay(false);
		} else {
			copiesSpinner.setNullDisplay(true);
		}

		// Cleared last, after every spinner has been set, so later user edits are written to the
		// pages again.
		updating = false;
	}

	/**
	 * Enable/disable all of the controls.
	 * 
	 * @param b
	 *            the controls should be enable
	 */
	private void enableControls(boolean b) {
		// Enables or disables every input, button and menu item, recolours the labels and, when
		// disabling, zeroes the spinners.
		widthSpinner.setEnabled(b);
		heightSpinner.setEnabled(b);
		copiesSpinner.setEnabled(b);
		magnificationXSpinner.setEnabled(b);
		magnificationYSpinner.setEnabled(b);
		unitsCombo.setEnabled(b);
		// LockPanel.setEnabled passes the flag on to lockButton, and LockPanel.paint uses it to
		// choose the connector-line colour.
		lockPanel.setEnabled(b);

		fitToPageButton.setEnabled(b);

		// Crop needs exactly one selected page that has a preview or stub image; with several
		// pages it stays disabled even when b is true.
		if(activeSourcePages != null && activeSourcePages.size() == 1) {
			ISourcePage sp = activeSourcePages.iterator().next();
		
			cropButton.setEnabled(b && (sp.hasPreviewImage() || sp.hasStubImage()));			
		}
		else {
			cropButton.setEnabled(false);
		}
		
		rotateButton.setEnabled(b);

		flipHorizontalButton.setEnabled(b);

		flipVerticalButton.setEnabled(b);

		rotate90Item.setEnabled(b);
		rotate180Item.setEnabled(b);
		rotate270Item.setEnabled(b);
		
		flipVerticalItem.setEnabled(b);
		flipHorizontalItem.setEnabled(b);

		fitToPageItem.setEnabled(b);
		
		// The menu item follows the same single-page image rule as cropButton.
		if(activeSourcePages != null && activeSourcePages.size() == 1) {
			ISourcePage sp = activeSourcePages.iterator().next();
		
			cropItem.setEnabled(b && (sp.hasPreviewImage() || sp.hasStubImage()));			
		}
		else {
			cropItem.setEnabled(false);
		}

		// Only the three labels are recoloured; the spinners rely on their own enabled state.
		Color c = b ? fg : fgd;

		widthLabel.setForeground(c);
		heightLabel.setForeground(c);
		copiesLabel.setForeground(c);

		// When enabling, the spinner values are left for updateProxy to overwrite right after this
		// call.
		if (b == true) {
			return;
		}

		// Zeroing may fire stateChanged, which returns because this branch is reached only when
		// activeSourcePages is null.
		widthSpinner.setValue(0.0);
		heightSpinner.setValue(0.0);
		copiesSpinner.setValue(0);
		magnificationXSpinner.setValue(0.0);
		magnificationYSpinner.setValue(0.0);
	}

	/**
	 * Handles every button, menu item, the units combo and the lock button, testing the event
	 * source in turn; each branch returns, except fit to page, which is last.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		// LockButton's own listener has already advanced its state (0 to 1, 1 to 2, 2 to 0) before
		// calling this. For example, with one page allowing and one not, the button shows 2; a
		// click moves it to 0, and only the page that did not allow disproportionate scaling is
		// toggled.
		if (evt.getSource() == lockButton) {
			int state = lockButton.getState();

			if (activeSourcePages == null) {
				return;
			}

			// State 2 matches neither branch, so a click that lands on the mixed state leaves
			// every page unchanged.
			for (ISourcePage sourcePage : activeSourcePages) {
				// toggle each page whose disproportionate scaling setting differs from the button state

				if (state == ALLOW_DIS_SCALING && sourcePage.getAllowDisproScaling() == false) {
					sourcePage.toggleDisproportionateScaling();
				} else if (state == DONT_ALLOW_DIS_SCALING && sourcePage.getAllowDisproScaling() == true) {
					sourcePage.toggleDisproportionateScaling();
				}
			}

			return;
		}

		// A change of unit rebuilds the spinner panel, which swaps the magnification spinners in
		// or out and sets the width and height display type.
		if (evt.getSource().equals(unitsCombo)) {
			updateSpinnerPanel();

			return;
		}

		// The single-page and image checks are repeated from enableControls before a CropDialog is
		// opened for the one page.
		if (evt.getSource().equals(cropButton) || evt.getSource() == cropItem) {
			if (activeSourcePages != null && activeSourcePages.size() == 1) {
				ISourcePage page = activeSourcePages.iterator().next();
				
				if ((page.hasPreviewImage() == true || page.hasStubImage() == true)) {
					new CropDialog(page, this.toolUtilities).setVisible(true);
				}
			}

			return;
		}

		// The rotate button and the 90 degree menu item share this branch; every selected page is
		// rotated.
		if (evt.getSource().equals(rotateButton) || evt.getSource() == rotate90Item) {
			if (activeSourcePages == null) {
				return;
			}

			for (ISourcePage sourcePage : activeSourcePages) {
				sourcePage.rotatePage90Degrees();
			}

			return;
		}

		if (evt.getSource().equals(rotate180Item)) {
			if (activeSourcePages == null) {
				return;
			}

			for (ISourcePage sourcePage : activeSourcePages) {
				sourcePage.rotatePage180Degrees();
			}

			return;
		}

		if (evt.getSource().equals(rotate270Item)) {
			if (activeSourcePages == null) {
				return;
			}

			for (ISourcePage sourcePage : activeSourcePages) {
				sourcePage.rotatePage270Degrees();
			}

			return;
		}

		// The flip actions work on the selected tiles, not on the pages, and do nothing when no
		// tiles are selected.
		if (evt.getSource().equals(flipHorizontalButton) || evt.getSource() == flipHorizontalItem) {
			if (activeSourceTiles == null) {
				return;
			}

			for (ISourceTile sourceTile : activeSourceTiles) {
				sourceTile.flipTileHorizontal();
			}

			return;
		}

		if (evt.getSource().equals(flipVerticalButton) || evt.getSource() == flipVerticalItem) {
			if (activeSourceTiles == null) {
				return;
			}

			for (ISourceTile sourceTile : activeSourceTiles) {
				sourceTile.flipTileVertical();
			}

			return;
		}

		// Fit to page rescales each page's magnification so that its image fits the placement area
		// that remains after border and mark padding are taken off.
		if (evt.getSource().equals(fitToPageButton) || evt.getSource() == fitToPageItem) {
			if (activeSourcePages == null) {
				return;
			}
			
			for (ISourcePage sourcePage : activeSourcePages) {
				// if we can't get the width/height then return
				ImageDimension size = sourcePage.getSize();
				
				// A page without a size ends the whole loop, so the pages after it are not fitted
				// either.
				if (size == null) {
					return;
				}
				
				// use the preview size if there is a preview image
				if (sourcePage.hasPreviewImage()) {
					// A preview rendering at screen resolution, or failing that a thumbnail
					// rendering, gives the image size to fit in place of the page size.
					size = sourcePage.createRendering(SourceRenderHint.PREVIEW, Resolution.getScreenResolution(), null).getSize();
				}
				// otherwise use the thumbnail size if there is a stub image
				else {
					if (sourcePage.hasStubImage()) {
						size = sourcePage.createRendering(SourceRenderHint.THUMBNAIL, Resolution.getScreenResolution(), null).getSize();
					}
				}
				
				// get the placement area dimension
				Dimension placementDimension = sourcePage.getSource().getPlacementTarget().getPlacementAreaForPage(0).getSize();
				
				// get the image area dimension
				Dimension imageDimension = new Dimension(size.getWidthmm(), size.getHeightmm());
				
				// The border and the marks come from the page's source, and the placement area
				// comes from that source's placement target, page 0.
				ISource source = sourcePage.getSource();
				
				Collection sourceMarks = source.getSourceMarks();
				
				// get the border padding and subtract it from the placement area
				SourceBorder sourceBorder = source.getSourceBorder();
				
				// The border padding alone is subtracted only when there are no marks; with marks
				// present it is combined with the mark padding in the next block, so it is never
				// subtracted twice.
				if (sourceBorder.getType() != BorderType.BORDER_NONE && (sourceMarks == null || sourceMarks.size() == 0)) {
					Padding border = sourceBorder.getPadding();
					
					placementDimension.width -= border.getXPad();
					placementDimension.height -= border.getYPad();
				}
				
				// get the source mark padding and combine it with the border padding and subtract that from the placement area
				if (sourceMarks != null && sourceMarks.size() != 0) {
					// get the placement target zoom
					double zoom = source.getPlacementTarget().getZoom();
					
					// get the source mark padding
					Padding marks = ISourceMarkFactory.Factory.getPadding(sourceMarks, Resolution.getScreenResolution().getScaledInstance(zoom, zoom), false);
					
					// add the border padding to the source mark padding
					if (sourceBorder.getType() != BorderType.BORDER_NONE) {
						// With overlapping marks the larger padding wins, otherwise the two add
						// up: a border x-padding of 10 and a mark x-padding of 6 give 10 when
						// overlapping and 16 when not.
						Padding border = sourceBorder.getPadding();
						Padding markPadding;
						
						// take the maximum of the border padding and the source mark padding
						if (sourceBorder.getOverlapMarks() == true) {
							markPadding = marks.maxPadding(border);
						}
						// add the border padding and the source mark padding
						else {
							markPadding = marks.addPadding(border);
						}
						
						// subtract the mark padding from the placement area size
						placementDimension.width -= markPadding.getXPad();
						placementDimension.height -= markPadding.getYPad();
					}
					else {
						// subtract the mark padding from the placement area size
						placementDimension.width -= marks.getXPad();
						placementDimension.height -= marks.getYPad();
					}
				}
				
				// mag is scaled below and compared with oldMag, which was read from the page
				// before scaling.
				Point2D.Double mag = sourcePage.getMagnification();
				Point2D.Double oldMag = sourcePage.getMagnification();
				double scale;
				
				// determine which direction needs to be scaled down to fit
				if ((double) placementDimension.width / imageDimension.width < (double) placementDimension.height / imageDimension.height) {
					// The smaller of the two ratios is used so that both dimensions fit. For
					// example, a 100 x 300 area and a 200 x 100 image give ratios 0.5 and 3, so
					// the scale is 0.5 and a magnification of 1.0 becomes 0.5.
					scale = (double) placementDimension.width / imageDimension.width;
				} 
				else {
					scale = (double) placementDimension.height / imageDimension.height;
				}
				
				// Both axes get the same factor, so the page's existing x/y magnification ratio is
				// kept.
				mag.x *= scale;
				mag.y *= scale;
				
				// setMagnification is called only when the scaled magnification differs from the
				// value read before scaling.
				if (mag.equals(oldMag) == false) {
					sourcePage.setMagnification(mag.x, mag.y);
				}
			}
		}
	}

	/**
	 * For each spinner, the checks run in the same order: skip while the value is still changing,
	 * skip programmatic updates (updating), and skip when nothing is selected. Writes happen with
	 * updatingSizes set, so sourcePageChanged ignores them, and one updateProxy call then
	 * refreshes every spinner.
	 */
	@Override
	public void stateChanged(ChangeEvent evt) {
		if (evt.getSource().equals(magnificationXSpinner)) {
			if (magnificationXSpinner.isChanging()) {
				return;
			}

			if (updating) {
				return;
			}

			if (activeSourcePages == null) {
				return;
			}

			updatingSizes = true;

			for (ISourcePage sourcePage : activeSourcePages) {
				// Each page gets the new x magnification; a page that does not allow
				// disproportionate scaling also takes it as y, so 150% on a locked page gives 150%
				// on both axes.
				double xmag = (Double) magnificationXSpinner.getValue();
				double ymag = sourcePage.getMagnification().y;
				
				if (sourcePage.getAllowDisproScaling() == false) {
					ymag = xmag;
				}
				
				sourcePage.setMagnification(xmag, ymag);
			}

			updatingSizes = false;

			updateProxy(null);
		}

		if (evt.getSource().equals(magnificationYSpinner)) {
			if (magnificationYSpinner.isChanging()) {
				return;
			}

			if (updating) {
				return;
			}

			if (activeSourcePages == null) {
				return;
			}

			updatingSizes = true;

			for (ISourcePage sourcePage : activeSourcePages) {
				// Mirror of the x case: y is taken from the spinner, and locked pages copy it into
				// x.
				double ymag = (Double) magnificationYSpinner.getValue();
				double xmag = sourcePage.getMagnification().x;
				
				if (sourcePage.getAllowDisproScaling() == false) {
					xmag = ymag;
				}
				
				sourcePage.setMagnification(xmag, ymag);
			}

			updatingSizes = false;

			updateProxy(null);
			
			// For each page the unmagnified width is its current width divided by its x
			// magnification, and the new x magnification is the entered width divided by that. For
			// example, 200 mm at 2.0 gives 100 mm; entering 300 mm gives 3.0. Pages already at the
			// entered width are skipped.
			return;
		} else if (evt.getSource().equals(widthSpinner)) {
			if (widthSpinner.isChanging()) {
				return;
			}

			if (updating) {
				return;
			}

			if (activeSourcePages == null) {
				return;
			}

			updatingSizes = true;

			for (ISourcePage sourcePage : activeSourcePages) {
				double oldWidthmm = sourcePage.getSize().getWidthmm();
				double xmag = sourcePage.getMagnification().x;

				// get the unmagnified width
				oldWidthmm /= xmag;

				if (sourcePage.getSize().getWidthmm() != widthSpinner.getmmValue()) {
					xmag = widthSpinner.getmmValue() / oldWidthmm;
					
					double ymag = sourcePage.getMagnification().y;
					
					// On pages that keep proportions, y magnification follows the new x
					// magnification.
					if (sourcePage.getAllowDisproScaling() == false) {
						ymag = xmag;
					}
					
					sourcePage.setMagnification(xmag, ymag);
				}
			}
			
			updatingSizes = false;
			
			updateProxy(null);
		} else if (evt.getSource().equals(heightSpinner)) {
			if (heightSpinner.isChanging()) {
				return;
			}

			if (updating) {
				return;
			}

			if (activeSourcePages == null) {
				return;
			}

			updatingSizes = true;

			for (ISourcePage sourcePage : activeSourcePages) {
				double oldHeightmm = sourcePage.getSize().getHeightmm();
				double ymag = sourcePage.getMagnification().y;

				// get the unmagnified height
				oldHeightmm /= ymag;

				if (sourcePage.getSize().getHeightmm() != heightSpinner.getmmValue()) {
					ymag = heightSpinner.getmmValue() / oldHeightmm;
					
					double xmag = sourcePage.getMagnification().x;
					
					if (sourcePage.getAllowDisproScaling() == false) {
						xmag = ymag;
					}
					
					sourcePage.setMagnification(xmag, ymag);
				}
			}
			
			updatingSizes = false;
			
			updateProxy(null);
		} else if (evt.getSource().equals(copiesSpinner)) {
			if (copiesSpinner.isChanging()) {
				return;
			}

			if (updating) {
				return;
			}

			if (activeSourcePages == null) {
				return;
			}

			updatingSizes = true;

			for (ISourcePage sourcePage : activeSourcePages) {
				sourcePage.setNumCopies(copiesSpinner.getValue());
			}

			updatingSizes = false;

			updateProxy(null);
		}
	}

	/**
	 * Create our size panel.
	 * 
	 * @return the size panel
	 */
	private JPanel createSizePanel() {
		// popupless inch spinners for the width and height
		widthLabel = new JLabel(getString("width_colon"));

		// The width and height spinners are created with their popup disabled.
		widthSpinner = new InchEdit();
		widthSpinner.enablePopup(false);
		widthSpinner.addChangeListener(this);

		heightLabel = new JLabel(getString("height_colon"));

		heightSpinner = new InchEdit();
		heightSpinner.enablePopup(false);
		heightSpinner.addChangeListener(this);

		copiesLabel = new JLabel(getString("copies_colon"));

		copiesSpinner = new IntegerEdit();
		copiesSpinner.addChangeListener(this);

		magnificationXSpinner = new PercentEdit();
		// Raises the magnification spinners' upper limit to Double.MAX_VALUE.
		magnificationXSpinner.setMaximum(Double.MAX_VALUE);
		magnificationXSpinner.addChangeListener(this);

		magnificationYSpinner = new PercentEdit();
		magnificationYSpinner.setMaximum(Double.MAX_VALUE);
		magnificationYSpinner.addChangeListener(this);

		unitsCombo = new UnitsComboBox();
		// Inches, the first entry, is selected by default; setDisplayUnits later reselects inches
		// or centimetres from the application properties.
		unitsCombo.setSelectedIndex(0);
		unitsCombo.addActionListener(this);

		// take the larger of the combobox's preferred width plus 40 and the preferred width of the width spinner
		Dimension size = unitsCombo.getPreferredSize();

		// All spinners get a common width: for example, a 60-pixel combo gives 100, a 90-pixel
		// spinner loses to that, and the result is then raised to at least 80.
		size.width = Math.max(size.width + 40, widthSpinner.getPreferredSize().width);

		// max the width with 80
		size.width = Math.max(size.width, 80);

		widthSpinner.setPreferredSize(size);
		widthSpinner.setMaximumSize(size);

		heightSpinner.setPreferredSize(size);
		heightSpinner.setMaximumSize(size);

		copiesSpinner.setPreferredSize(size);
		copiesSpinner.setMaximumSize(size);

		magnificationXSpinner.setPreferredSize(size);
		magnificationXSpinner.setMaximumSize(size);

		magnificationYSpinner.setPreferredSize(size);
		magnificationYSpinner.setMaximumSize(size);

		// The combo takes the common width but keeps its own preferred height.
		size = new Dimension(size.width, unitsCombo.getPreferredSize().height);

		unitsCombo.setPreferredSize(size);
		unitsCombo.setMaximumSize(size);

		// create the spinner panel
		spinnerPanel = new JPanel();
		spinnerPanel.setOpaque(false);
		spinnerPanel.setLayout(new StackedBorderLayout(5, 5));

		// add the spinners using a BoxLayout
		updateSpinnerPanel();

		JPanel innerPanel = new JPanel();
		innerPanel.setOpaque(false);
		innerPanel.setLayout(new StackedBorderLayout(5, 5));
		innerPanel.add(spinnerPanel, BorderLayout.CENTER);

		lockPanel = new LockPanel(this);
		// Without this feature the lock panel is never added, so the lock button cannot be
		// clicked, though updateProxy still sets its state.
		if(OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_DISPROPORTIONAL_SCALING)) {
			
			// set the lock panel size, spanning the width and height spinners
			Dimension newSize = new Dimension();

			// The height spans the width and height rows plus the 5-pixel gap between them, so the
			// connector lines drawn in LockPanel.paint reach both rows.
			newSize.width = lockPanel.getPreferredSize().width + 6;
			newSize.height = widthSpinner.getPreferredSize().height + heightSpinner.getPreferredSize().height + 5;

			lockPanel.setSize(newSize);
			lockPanel.setPreferredSize(newSize);

			innerPanel.add(lockPanel, "EastTop");
		}
		
		JPanel primaryPanel = new JPanel();
		primaryPanel.setOpaque(false);
		primaryPanel.setLayout(new StackedBorderLayout(5, 5));
		primaryPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 0));
		primaryPanel.add(innerPanel, "North");

		// Sets the display type on the width and height spinners directly as well as selecting the
		// combo item, so the spinners match the stored units even if no combo action follows.
		setDisplayUnits();

		return primaryPanel;
	}

	/**
	 * Update the spinners in the spinner panel for the current selected unit.
	 */
	private void updateSpinnerPanel() {
		// The same component instances are moved into new row panels each time, so the labels and
		// spinners keep their listeners and values.
		spinnerPanel.removeAll();

		JPanel widthPanel = new JPanel();
		widthPanel.setOpaque(false);
		widthPanel.setLayout(new BoxLayout(widthPanel, BoxLayout.X_AXIS));

		JPanel heightPanel = new JPanel();
		heightPanel.setOpaque(false);
		heightPanel.setLayout(new BoxLayout(heightPanel, BoxLayout.X_AXIS));

		JPanel copiesPanel = new JPanel();
		copiesPanel.setOpaque(false);
		copiesPanel.setLayout(new BoxLayout(copiesPanel, BoxLayout.X_AXIS));

		copiesPanel.add(copiesLabel);
		copiesPanel.add(Box.createHorizontalGlue());
		copiesPanel.add(copiesSpinner);

		JPanel comboPanel = new JPanel();
		comboPanel.setOpaque(false);
		comboPanel.setLayout(new BoxLayout(comboPanel, BoxLayout.X_AXIS));

		// In magnification mode the width and height labels stay, but the percent spinners replace
		// the inch spinners.
		if (unitsCombo.getSelectedItem() != Units.MAGNIFICATION) {
			widthPanel.add(widthLabel);
			widthPanel.add(Box.createHorizontalGlue());
			widthPanel.add(widthSpinner);

			heightPanel.add(heightLabel);
			heightPanel.add(Box.createHorizontalGlue());
			heightPanel.add(heightSpinner);

			Object object = unitsCombo.getSelectedItem();

			// Inches is the default, used for INCHES and for any unit not matched below.
			InchEdit.DISPLAY_TYPE displayType = InchEdit.DISPLAY_TYPE.INCHES;

			if (object.equals(Units.FEET)) {
				displayType = InchEdit.DISPLAY_TYPE.FEET;
			} else if (object.equals(Units.MILLIMETERS)) {
				displayType = InchEdit.DISPLAY_TYPE.MILLIMETERS;
			} else if (object.equals(Units.CENTIMETERS)) {
				displayType = InchEdit.DISPLAY_TYPE.CENTIMETERS;
			} else if (object.equals(Units.METERS)) {
				displayType = InchEdit.DISPLAY_TYPE.METERS;
			}

			widthSpinner.setDisplay(displayType);
			heightSpinner.setDisplay(displayType);
		} else {
			widthPanel.add(widthLabel);
			widthPanel.add(Box.createHorizontalGlue());
			widthPanel.add(magnificationXSpinner);

			heightPanel.add(heightLabel);
			heightPanel.add(Box.createHorizontalGlue());
			heightPanel.add(magnificationYSpinner);
		}

		comboPanel.add(Box.createHorizontalGlue());
		comboPanel.add(unitsCombo);

		spinnerPanel.add(widthPanel, "North");
		// Each "North" component stacks under the previous one: width, height, units, a 5-pixel
		// gap, then copies.
		spinnerPanel.add(heightPanel, "North");
		spinnerPanel.add(comboPanel, "North");
		spinnerPanel.add(Box.createVerticalStrut(5), "North");
		spinnerPanel.add(copiesPanel, "North");

		// The panel may already be showing when the units change, so it is laid out and repainted
		// after its children are replaced.
		spinnerPanel.validate();
		spinnerPanel.repaint();
	}

	/**
	 * Create our bottom panel of buttons.
	 * 
	 * @return the bottom panel of buttons
	 */
	private JPanel createBottomPanel() {
		JPanel bottomPanel = new JPanel();
		bottomPanel.setOpaque(false);
		bottomPanel.setLayout(new StackedBorderLayout(5, 5));

		// Every button reports to actionPerformed; the left alignment lines up icons and text down
		// the column.
		cropButton = new JButton(getString("crop_button"), ImageUtil.createImageIcon(getClass(), "images/crop.png"));
		cropButton.setHorizontalAlignment(SwingConstants.LEFT);
		cropButton.addActionListener(this);

		fitToPageButton = new JButton(getString("fit_to_page"), ImageUtil.createImageIcon(getClass(), "images/fitToPage.png"));
		fitToPageButton.setHorizontalAlignment(SwingConstants.LEFT);
		fitToPageButton.addActionListener(this);

		rotateButton = new JButton(getString("rotate90"), ImageUtil.createImageIcon(getClass(), "images/r.png"));
		rotateButton.setHorizontalAlignment(SwingConstants.LEFT);
		rotateButton.addActionListener(this);

		flipHorizontalButton = new JButton(getString("flip_horizontal"), ImageUtil.createImageIcon(getClass(), "images/flip_h.png"));
		flipHorizontalButton.setHorizontalAlignment(SwingConstants.LEFT);
		flipHorizontalButton.addActionListener(this);

		flipVerticalButton = new JButton(getString("flip_vertical"), ImageUtil.createImageIcon(SizeCropTool.class, "images/flip_v.png"));
		flipVerticalButton.setHorizontalAlignment(SwingConstants.LEFT);
		flipVerticalButton.addActionListener(this);

		bottomPanel.add(cropButton, "North");
		bottomPanel.add(fitToPageButton, "North");
		bottomPanel.add(rotateButton, "North");
		bottomPanel.add(flipHorizontalButton, "North");
		bottomPanel.add(flipVerticalButton, "North");

		return bottomPanel;
	}

	// returns the string from our language bundle with the specified key
	private static String getString(String key) {
		// Looks the key up under the SizeCropTool language resources.
		return ResourceProvider.Factory.getInstance().getString(SizeCropTool.class, key);
	}

	@Override
	public void receiveMessage(Object sender, Message message) {
		// Only admin settings changes reach this tool; they may change the metric or precision
		// properties read by setDisplayUnits.
		if (message instanceof AdminSettingsChangedMessage) {
			setDisplayUnits();
		}
	}

	/**
	 * Boolean.parseBoolean returns false for null or any text other than "true" (in any case), so
	 * a missing metric property gives inches.
	 */
	private void setDisplayUnits() {
		// set the units
		boolean metric = Boolean.parseBoolean(OnyxApp.getProperty("metric"));

		if (metric) {
			widthSpinner.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
			heightSpinner.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);

			unitsCombo.setSelectedItem(Units.CENTIMETERS);
		} else {
			widthSpinner.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
			heightSpinner.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);

			unitsCombo.setSelectedItem(Units.INCHES);
		}

		// set the precision
		int precision;
		// A missing precision is stored back as 1 so that later reads find it; a value that is not
		// a number makes Integer.parseInt throw NumberFormatException.
		String prop = OnyxApp.getProperty("precision");

		if (prop != null) {
			precision = Integer.parseInt(prop);
		} else {
			precision = 1;

			OnyxApp.setProperty("precision", "" + precision);
		}

		// The same precision applies to the length spinners and to both magnification spinners.
		widthSpinner.setPrecision(precision);
		heightSpinner.setPrecision(precision);

		magnificationXSpinner.setPrecision(precision);
		magnificationYSpinner.setPrecision(precision);
	}

	@Override
	public void sourcePageChanged(ISourcePage sourcePage, boolean positionChanged, boolean sizeChanged) {
		// Set while stateChanged writes to pages; that method calls updateProxy itself once all
		// pages are updated.
		if (updatingSizes == true) {
			return;
		}

		// we have a change to one of our pages so reset values
		if (activeSourcePages != null && (positionChanged == true || sizeChanged == true) && activeSourcePages.contains(sourcePage)) {
			// Only position or size changes of a page in the current selection refresh the
			// spinners.
			updateProxy(null);
		}
	}

	@Override
	public void sourceTileChanged(ISourceTile sourceTile, boolean sizeChanged) {
		// Tile changes refresh whatever sizeChanged says, and the refresh reads the page
		// selection, not the tiles.
		if (updatingSizes == true) {
			return;
		}

		// we have a change to one of our tiles so reset values
		if (activeSourceTiles != null && activeSourceTiles.contains(sourceTile)) {
			updateProxy(null);
		}
	}
}
