/*
 * Swing tool panel that edits color settings for the selected source pages: a color management
 * panel (profile and color table), color correction buttons and menu items, and a color
 * replacement panel. setSourcePages registers the tool as change listener on each page and loads
 * correction and replacement data when exactly one page is selected. It then refreshes the
 * controls through updateProxy. User edits become undoable commands added per page to the
 * UndoManager, and picked pixels arrive through a listener that the replacement panel calls back.
 * Which sub-panels and menu items are added depends on layout features reported by
 * OnyxSecurityManager at construction.
 */
package onyx.core.source.colormanagement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import onyx.core.printer.PrinterSettings;
import onyx.core.source.ISource;
import onyx.core.source.ISourcePage;
import onyx.core.source.ISourcePageAccepter;
import onyx.core.source.ISourceToolUtilities;
import onyx.core.source.SourcePageChangeListener;
import onyx.core.source.SourceRenderHint;
import onyx.core.source.SourceState;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.util.ITool;
import onyx.framework.controls.checkboxes.TristateCheckBox;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.undomanager.UndoManager;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.ImageUtil;

@LanguageResourceKey("core/sourcetool/colormanagment")
public class ColorManagementTool extends JPanel implements ActionListener, ISourcePageAccepter, SourcePageChangeListener, ITool
{
	private static final long serialVersionUID = -8954714620249014236L; 
	
	/**
	 * Pages the tool currently edits, or null when nothing is selected; the tool is added as
	 * change listener to each of these pages.
	 */
	Collection<ISourcePage> activeSourcePages;
	/**
	 * Set only when exactly one page is selected, otherwise null; correction and replacement work
	 * on this page alone.
	 */
	ISourcePage activeSourcePage;
	ISourceToolUtilities toolUtilities;
	
	/**
	 * Look-and-feel label colors, used to show titles and labels as enabled or disabled.
	 */
	private Color fg = UIManager.getDefaults().getColor("Label.foreground");
	private Color fgd = UIManager.getDefaults().getColor("Label.disabledForeground");
	
	ColorManagementPanel cmPanel;
	private JPanel ccPanel;
	private ColorReplacementPanel crPanel;
	private TitledBorder cmBorder;
	private TitledBorder ccBorder;
	private TitledBorder crBorder;
	/**
	 * Color correction data of the single active page, handed to the adjustment windows; null with
	 * zero or several pages.
	 */
	private ICData idata;
	private JButton basicButton;
	private JLabel basicLabel;
	private JButton advancedButton;
	private JLabel advancedLabel;
	private JMenu menu;
	private JMenuItem basicItem;
	private JMenuItem advancedItem;
	
	/**
	 * initialize builds every sub-panel before any page is set, so crPanel, the borders and the
	 * buttons exist when setSourcePages or enableControls run.
	 */
	public ColorManagementTool(ISourceToolUtilities toolUtilities)
	{
		assert toolUtilities != null;
		this.toolUtilities = toolUtilities;
		initialize();
	}
	
	@Override
	public void setSourcePages(Collection<ISourcePage> activeSourcePages)
	{
		// Detach from the old pages and stop any pixel picking first, so events from pages no
		// longer selected do not reach this tool.
		if(this.activeSourcePages != null)
		{
			crPanel.setPicking(false);
			for(ISourcePage page : this.activeSourcePages)
				page.removeSourcePageChangeListener(this);
		}
		this.activeSourcePages = activeSourcePages;
		activeSourcePage = null;
		if(this.activeSourcePages != null)
		{
			for(ISourcePage page : this.activeSourcePages)
			{
				page.addSourcePageChangeListener(this);
			}
			// Example: one selected page loads its correction data and replacements; two or more
			// leave idata null and clear the replacement table, while the profile controls stay
			// usable.
			if(this.activeSourcePages.size() == 1)
			{
				activeSourcePage = this.activeSourcePages.iterator().next();
				idata = activeSourcePage.getColorCorrectionData();
				crPanel.setReplacements(activeSourcePage.getColorReplacementData());
			}
			else
			{
				idata = null;
				crPanel.setReplacements(null);
			}
			enableControls(true);
		}
		else
		{
			idata = null;
			crPanel.setReplacements(null);
			enableControls(false);
		}
		// Syncs the profile and color table controls with the new selection.
		updateProxy(null);
	}
	
	/**
	 * Enables or greys out the controls. With one active page, the request is turned down unless
	 * the page has a preview image and its source is not UNINTERPRETED. With several pages only
	 * the color management panel follows the request, and correction and replacement stay
	 * disabled. Example: three pages and enable true give an active cmPanel, while basicButton,
	 * advancedButton and crPanel are disabled.
	 */
	private void enableControls(boolean enable)
	{
		if(enable && activeSourcePage != null)
		{
			if(activeSourcePage.hasPreviewImage())
			{
				if(activeSourcePage.getSource().getSourceState().equals(SourceState.UNINTERPRETED))
				{
					enable = false;
				}
			}
			else
			{
				enable = false;
			}
		}

		// Color correction and replacement only apply to a single selected page
		boolean multipleSelection = activeSourcePages != null && activeSourcePages.size() > 1;
		
		cmBorder.setTitleColor(enable ? fg : fgd);
		ccBorder.setTitleColor(enable && !multipleSelection ? fg : fgd);
		basicLabel.setForeground(enable && !multipleSelection ? fg : fgd);
		advancedLabel.setForeground(enable && !multipleSelection ? fg : fgd);
		crBorder.setTitleColor(enable && !multipleSelection ? fg : fgd);
		
		cmPanel.setEnabled(enable);
		ccPanel.setEnabled(enable && !multipleSelection);
		basicButton.setEnabled(enable && !multipleSelection);
		advancedButton.setEnabled(enable && !multipleSelection);
		crPanel.enableControls(enable && !multipleSelection);
		
		// Menu items exist only when their correction feature is supported, hence the null checks.
		if(basicItem != null)
			basicItem.setEnabled(enable && !multipleSelection);
		
		if(advancedItem != null)
			advancedItem.setEnabled(enable && !multipleSelection);
		
		repaint();
	}
	
	@Override
	public JComponent getComponent()
	{
		return this;
	}
	
	@Override
	public String getToolName()
	{
		return getString("cm_tool_name");
	}

	@Override
	public ImageIcon getToolIcon()
	{
		return ImageUtil.createImageIcon(ColorManagementTool.class, "images/source_color_correction_tool.png");
	}
	
	@Override
	public JMenu getToolMenu()
	{
		return menu;
	}
	
	/**
	 * Compares every selected page with the first. The profile control shows the shared CCX data,
	 * or null when any page differs. The color table checkbox shows the shared flag, or DONT_CARE
	 * when the flags are mixed. Pages without a source are skipped. An empty or null selection
	 * clears the replacements and disables the controls.
	 */
	public void updateProxy(Object aProxyData)
	{
		if(activeSourcePages != null && activeSourcePages.size() > 0)
		{
			ISource source = activeSourcePages.iterator().next().getSource();
			CCXData ccxData = source != null ? source.getCCXData() : null;
			boolean useColorTable = source != null && source.usesColorTable();
			boolean sameProfile = true, sameColorTable = true;
			for(ISourcePage page : activeSourcePages)
			{
				ISource pageSource = page.getSource();
				if(pageSource != null)
				{
					// Example: pages with profiles A, A, B set sameProfile to false, so the
					// profile selector is cleared.
					if(!pageSource.getCCXData().equals(ccxData))
						sameProfile = false;
					if(pageSource.usesColorTable() != useColorTable)
						sameColorTable = false;
				}
			}
			if(sameProfile)
				cmPanel.setSelectedProfile(ccxData);
			else
				cmPanel.setSelectedProfile(null);
			// The color table checkbox is only driven when spot color matching is supported.
			if(OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_SPOT_COLOR_MATCHING))
			{
				if(sameColorTable)
					cmPanel.setUseColorTable(useColorTable);
				else
					cmPanel.setUseColorTable(TristateCheckBox.DONT_CARE);
			}
		}
		else
		{
			crPanel.setReplacements(null);
			enableControls(false);
		}
		
		// Runs in both branches so the table shows whatever replacement data is now set.
		crPanel.refreshTable();
		
		this.validate();
	}
	
	/**
	 * Looks up a localized string for this tool; the commands also use it for their undo names.
	 */
	final String getString(String aKey) 
	{
		return ResourceProvider.Factory.getInstance().getString(this.getClass(), aKey);
	}
	
	/**
	 * Builds the layout in a fixed order: management panel, correction panel with its menu,
	 * replacement panel, then disables everything. All panels are created even when their feature
	 * is not supported, because enableControls and setSourcePages use their buttons, borders and
	 * crPanel in every case. Only adding them to the layout depends on the feature.
	 */
	private void initialize()
	{
		ToolPanelUI.setStackedBorderPanel(this);
		
		createManagementPanel();
		add(cmPanel, BorderLayout.NORTH);
		
		createCCPanel();
		boolean isAdvancedCCSupported = OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_COLOR_CORRECTION_ADVANCED);
		boolean isBasicCCSupported = OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_COLOR_CORRECTION_BASIC);
		// The menu is created only when at least one correction feature is supported; otherwise it
		// stays null and getToolMenu returns null.
		if(isAdvancedCCSupported || isBasicCCSupported)
		{
			add(ccPanel, BorderLayout.NORTH);
			menu = new JMenu(getToolName());
			menu.setIcon(ImageUtil.createImageIcon(getClass(), "images/source_color_correction_tool.png",new Dimension(16,16)));
			if(isBasicCCSupported)
			{
				basicItem = new JMenuItem(getString("basic_elipses"));
				basicItem.addActionListener(this); 
				menu.add(basicItem);
			}
			if(isAdvancedCCSupported)
			{
				advancedItem = new JMenuItem(getString("advanced_elipses"));
				advancedItem.addActionListener(this); 
				menu.add(advancedItem);
			}
		}
		
		createReplacementPanel();
		if(OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_COLOR_REPLACEMENT))
			add(crPanel,BorderLayout.NORTH);
		
		// No pages are selected yet, so the tool starts disabled.
		enableControls(false);			
	}
	
	private void createManagementPanel()
	{
		// Each change becomes a separate undoable command for every selected page that has a
		// source; with no selection nothing happens.
		cmPanel = new ColorManagementPanel(new ColorManagementPanel.IColorManagementListener()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void selectedProfileChanged(CCXData aSelectedProfile)
			{
				if(activeSourcePages == null) return;
				for(ISourcePage page : activeSourcePages)
				{
					ISource source = page.getSource();
					if(source != null)
					{					    
					    // The command reads this source's current CCX data in its constructor, and
					    // that value becomes the undo value for this page.
					    UndoManager.getInstance().addCommand(page, new CCXDataCommand(ColorManagementTool.this, source, aSelectedProfile));					    
					}
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			public void useColorTableChanged()
			{
				// Ignored unless spot color matching is supported, in line with updateProxy, which
				// only drives the checkbox in that case.
				if(!OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_SPOT_COLOR_MATCHING))
					return;
				
				if(activeSourcePages == null) return;
				for(ISourcePage page : activeSourcePages)
				{
					ISource source = page.getSource();
					// ColorTableCommand reads the panel's new checkbox state when it is
					// constructed.
					if(source != null)
						UndoManager.getInstance().addCommand(page, new ColorTableCommand(ColorManagementTool.this, source));					    
				}
			}
		});
		cmBorder = BorderFactory.createTitledBorder(getString("color_management"));
		cmPanel.setBorder(cmBorder);
	}
	
	/**
	 * Builds the Basic and Advanced buttons with their labels. If only one of the two correction
	 * features is supported, its label shows the general tool name instead of Basic or Advanced.
	 * Each row is added only when its own feature is supported.
	 */
	private void createCCPanel()
	{
		ccPanel = ToolPanelUI.getStackedBorderPanel(BoxLayout.X_AXIS);
		ccBorder = BorderFactory.createTitledBorder(getString("cc_menu_name"));
		ccPanel.setBorder(ccBorder);
		
		JPanel basic = ToolPanelUI.getStackedBorderPanel(BoxLayout.X_AXIS);
		basicButton = ToolPanelUI.getButton(null, ImageUtil.createImageIcon(getClass(), "images/basic_icon.png"));
		basicButton.setPressedIcon(ImageUtil.createImageIcon(getClass(), "images/basic_icon_pressed.png"));
		// A fully transparent background lets only the icon show.
		basicButton.setBackground(new Color(0,0,0,0));
		basicButton.addActionListener(this);
		// A fixed 35 by 35 size keeps the icon button square in the box layout.
		basicButton.setMinimumSize(new Dimension(35,35));
		basicButton.setMaximumSize(new Dimension(35,35));
		
		if(!OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_COLOR_CORRECTION_ADVANCED))
			basicLabel	= ToolPanelUI.getLabel(getString("cc_tool_name"));
		else
			basicLabel	= ToolPanelUI.getLabel(getString("basic"));
	
		basic.add(ToolPanelUI.getGlueLeftPanel(basicButton,basicLabel,10));
		if(OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_COLOR_CORRECTION_BASIC))
			ccPanel.add(basic, BorderLayout.NORTH);
		
		JPanel advanced = createAdvancedCCPanel();
		if(OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_COLOR_CORRECTION_ADVANCED))
			ccPanel.add(advanced, BorderLayout.NORTH);
	}
	
	private JPanel createAdvancedCCPanel()
	{
		JPanel advanced = ToolPanelUI.getStackedBorderPanel(BoxLayout.X_AXIS);
		advancedButton = ToolPanelUI.getButton(null, ImageUtil.createImageIcon(getClass(), "images/basic_icon.png"));
		advancedButton.setPressedIcon(ImageUtil.createImageIcon(getClass(), "images/basic_icon_pressed.png"));
		advancedButton.setBackground(new Color(0,0,0,0));
		advancedButton.addActionListener(this);
		advancedButton.setMinimumSize(new Dimension(35,35));
		advancedButton.setMaximumSize(new Dimension(35,35));
		
		if(!OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_COLOR_CORRECTION_BASIC))
			advancedLabel = ToolPanelUI.getLabel(getString("cc_tool_name"));
		else
			advancedLabel = ToolPanelUI.getLabel(getString("advanced"));
		
		advanced.add(ToolPanelUI.getGlueLeftPanel(advancedButton,advancedLabel,10));
		
		return advanced;
	}
	
	private void createReplacementPanel()
	{
		// Bridge that the replacement panel uses to reach the active page. Each page-based method
		// does nothing, or returns null or false, when there is no active page.
		ISelectedPixelListener listener = new ISelectedPixelListener() {
		    @Override
		    public void setSourcePicking(boolean picking) {
		        if (activeSourcePage != null && activeSourcePage.getSource() != null)
		            activeSourcePage.getSource().setPickingColor(picking);
		    }
		    @Override
		    public void setSourceReplacementData(Vector<ColorReplacement> replacements, boolean completeColorReplaceSelected) {
		        if (activeSourcePage != null)
		            activeSourcePage.setColorReplacementData(replacements, completeColorReplaceSelected);
		    }
		    @Override
		    public ColorSpace getSourceColorSpace() {
		        // The color space comes from the preview image's planar image; it is null when
		        // there is no preview.
		        if (activeSourcePage == null || !activeSourcePage.hasPreviewImage())
		            return null;
		        return activeSourcePage.getUnRenderedSourceImage(SourceRenderHint.PREVIEW).getPlanarImage().getColorModel().getColorSpace();
		    }
		    @Override
		    public boolean isSourceStateInterpreted() {
		        return activeSourcePage != null && activeSourcePage.getSource() != null
		            && activeSourcePage.getSource().getSourceState() == SourceState.INTERPRETED;
		    }
		    @Override
		    public PrinterSettings getPrinterSettings() {
		        return toolUtilities.getPrinterSettings();
		    }
		    @Override
		    public CCXData getSourceProfileData() {
		        return (activeSourcePage == null || activeSourcePage.getSource() == null) ? null : activeSourcePage.getSource().getCCXData();
		    }
		    @SuppressWarnings("unchecked")
		    @Override
		    public void pixelSelected(double xPos, double yPos, float[] pixelData, ColorSpace colorSpace) {
		        // Looks for a replacement whose stored pixel equals the picked one component by
		        // component; the first match selects its table row and ends the call. Example:
		        // picked {0.2, 0.5, 0.1} against stored {0.2, 0.5, 0.3} breaks at index 2 and
		        // moves on to the next entry.
		        if (activeSourcePage != null && pixelData != null) {
		            Vector replacements = activeSourcePage.getColorReplacementData();
		            for (int i = 0; i < replacements.size(); i++) {
		                ColorReplacement r = (ColorReplacement) replacements.get(i);
		                for (int j = 0; j < pixelData.length; j++) {
		                    if (r.getPixel()[j] != pixelData[j]) {
		                        break;
		                    }
		                    // Reached only after every earlier component matched, so the whole
		                    // pixel is equal.
		                    if (j == pixelData.length - 1) {
		                        crPanel.selectRow(i);
		                        return;
		                    }
		                }
		            }
		            // No existing entry matched: clear the selection, run a PixelUndoCommand for
		            // the picked pixel, then record it in the active page's undo history.
		            crPanel.clearSelection();
		            ColorReplacement replacement = new ColorReplacement(null);
		            replacement.setPixel(pixelData);
		            PixelUndoCommand command = new PixelUndoCommand(activeSourcePage, crPanel, replacement, true);
		            command.execute();
		            UndoManager.getInstance().addCommand(activeSourcePage, command);                      
		        }
		    }
		};
		crPanel = new ColorReplacementPanel(listener);
		crBorder = BorderFactory.createTitledBorder(getString("color_replacement"));
		crPanel.setBorder(crBorder);
	}
    
    /**
     * Buttons and menu items share one handler per correction mode. The preview is prepared first,
     * and the adjustment window opens only when createPreviewImage returns true, which needs a
     * single active page.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        if (source == basicButton || source == basicItem)
        {
            boolean ok = createPreviewImage(true);
            if (ok)
            {
                new BasicAdjustmentsWindow(idata, activeSourcePage);
            }
        }
        else if (source == advancedButton || source == advancedItem)
        {
            boolean ok = createPreviewImage(false);            
            if (ok)
            {
                new AdvancedAdjustmentsWindow(idata, activeSourcePage);
            }
        }
        
    }

    /**
     * Copies the page's preview into an RGB image, or uses a blank 120 by 110 image when there is
     * none. It scales the copy to fit the basic (120 by 110) or advanced (180 by 165) box, keeping
     * the aspect ratio after display scaling, and stores the result as idata.originalImage.
     * Returns false only when no single page is active.
     */
    private boolean createPreviewImage(boolean basic)
    {

        if (activeSourcePage == null)
        {
            return false;
        }
        
        ISourceImage sourceImage = null;

        ImageIcon inputIcon = null;
        if (activeSourcePage != null)
        {
            sourceImage = activeSourcePage.getUnRenderedSourceImage(SourceRenderHint.PREVIEW);
            BufferedImage bufferedImage = null;
            if(sourceImage != null)
            {
            	bufferedImage = sourceImage.getBufferedImage();
            }
            
            int width = 120;
            int height = 110;
            
            if (bufferedImage != null)
            {
            	width = bufferedImage.getWidth();
            	height = bufferedImage.getHeight();
            }
            
            // Copy into a fresh TYPE_INT_RGB image of the same size; without a source image it
            // stays blank.
            BufferedImage image = ImageUtil.createOnscreenImage(width, height, BufferedImage.TYPE_INT_RGB);
            if (bufferedImage != null)
            	image.createGraphics().drawImage(bufferedImage, new AffineTransform(), null);
            
            inputIcon = new ImageIcon(image);
        }
        else
        {
        	inputIcon = new ImageIcon(ImageUtil.createOnscreenImage(120, 110, BufferedImage.TYPE_INT_RGB));
        }
        
        double imageWidth = inputIcon.getIconWidth();
        double imageHeight = inputIcon.getIconHeight();

        // Apply the source's display scale so the aspect ratio follows the displayed size rather
        // than the raw pixel count.
        if(sourceImage != null)
        {
        	ImageDimension dims = sourceImage.getSize();
        	imageWidth *= dims.getDisplayScaleX();
        	imageHeight *= dims.getDisplayScaleY();
        }
        
        int desiredWidth = 0;
        int desiredHeight = 0;
        
        // The longer side is fixed and the other follows. Example: 300 by 200 in basic mode gives
        // width 120 and height 120*200/300 = 80; 200 by 400 gives height 110 and width 110*200/400
        // = 55. Equal sides take the height branch.
        if (imageWidth > imageHeight)
        {
            desiredWidth = basic ? 120 : 180;
            desiredHeight = (int)(desiredWidth * imageHeight / imageWidth);
        }
        else
        {
            desiredHeight = basic ? 110 : 165;
            desiredWidth = (int)(desiredHeight * imageWidth / imageHeight);
        }
        
        // Smooth scaling, then a conversion back to a BufferedImage before the result is stored.
        Image scaled1 = inputIcon.getImage().getScaledInstance(desiredWidth, desiredHeight, java.awt.Image.SCALE_SMOOTH);
        inputIcon.setImage(ImageUtil.toBufferedImage(scaled1));
        idata.originalImage = inputIcon.getImage();
        return true;
    }

	/**
	 * Only a new source on the active page reloads the replacement table and re-checks enablement,
	 * since hasPreviewImage decides it again. Every event, including events from other selected
	 * pages, ends in updateProxy to refresh the shared profile and color table state.
	 */
	@Override
	public void sourcePageChanged(ISourcePage page, boolean close, boolean newSource)
	{
		if(newSource && activeSourcePage != null && page.equals(activeSourcePage))
		{
			if(activeSourcePage.hasPreviewImage())
			{
				@SuppressWarnings("unchecked")
				Vector crdata = activeSourcePage.getColorReplacementData();
				// Replace the table data only when it differs, so an unchanged list keeps the
				// current table contents.
				if(!crPanel.getReplacements().equals(crdata))
					crPanel.setReplacements(crdata);
				crPanel.refreshTable();
				enableControls(true);
			}
			else
				enableControls(false);
		}
		updateProxy(null);
	}
}
