package onyx.preflight.job;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;

import onyx.core.page.IPageTile;
import onyx.core.page.PlacedChild;
import onyx.core.page.PreviewMode;
import onyx.core.page.SelectionEventMessage;
import onyx.core.placement.IPlacementTile;
import onyx.core.source.RefreshRequestedMessage;
import onyx.core.source.RefreshRequestedMessage.RefreshType;
import onyx.framework.controls.DropDownButtonMenu;
import onyx.framework.controls.ImageScrollRuler;
import onyx.framework.controls.RoundedGradientPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messages.ZoomMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.security.Definitions.LayoutFeature;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.Resolution;
import onyx.preflight.nest.LayoutSettings;

/**
 * The Class BasicPreview.
 */
public class BasicPreview extends JPanel implements ActionListener, ComponentListener, KeyListener, MouseListener, MouseMotionListener, MouseWheelListener, ISubscriber, IVisualProxy
{
	private static final long serialVersionUID = -872466821099163859L;

	/** The zoom panel. */
	private JPanel zoomPanel;
	   
   /** The preview type combo. */
	private JComboBox<PreviewType> previewTypeCombo;
   
   /** The zoom out button. */
   private JButton zoomOutButton;
   
   /** The zoom in button. */
   private JButton zoomInButton;
   
   /** The zoom combo. */
   JComboBox<Object> zoomCombo;
   
   /** The zoom editor. */
   private ZoomEditor zoomEditor;
   
   /** The fit tile to window button. */
   private JButton fitTileToWindowButton;

   /** The drag zoom button. */
   JToggleButton dragZoomButton;
   
   /** The scroll ruler. */
   private ImageScrollRuler scrollRuler;
   
   /** The refresh button. */
   private DropDownButtonMenu refreshButton;
   
   /** The refresh menu. */
   private JPopupMenu refreshMenu;
   
   /** The refresh all. */
   private JMenuItem refreshAll;
   
   /** The refresh source. */
   private JMenuItem refreshSource;
   
   /** The current item. */
   private JMenuItem currentItem;
   
   /** The auto arrange button. */
   private JButton autoArrangeButton;
   
   /** The zoom amounts. */
   double[] zoomAmounts;
	
   /** The mouse pos. */
   private Point mousePos;
  	
  	/** The pre zoom percentage. */
  	private Point2D preZoomPercentage;
  	
  	/** The drag start point. */
  	private Point dragStartPoint = null;
  	
  	/** The drag end point. */
	private Point dragEndPoint = null;
	
	/** The print only. */
	boolean printOnly;
	
	/** The precision. */
	static int precision = 2;
	
	/** The page preview panel. */
	private PagePreviewPanel pagePreviewPanel;
	
	/** The toolbar. */
	private JPanel toolbar;
	   
	/** The page manager. */
	PageManager pageManager;
		    
	/**
	 * Constructor.
	 * @param pageManager The page manager.
	 */
	public BasicPreview(PageManager pageManager)
	{
	    this.pageManager = pageManager;
	    
	    setPrecision();
	    
	    // create the toolbar panel
		Color bgColor = new JPanel().getBackground();		
		toolbar = new RoundedGradientPanel(0, bgColor, bgColor.brighter());		
		toolbar.setBorder(BorderFactory.createEmptyBorder(0,5,0,5));
		toolbar.setLayout(new StackedBorderLayout());
						
		// create the preview type combo
		previewTypeCombo = new JComboBox<PreviewType>();
		previewTypeCombo.setFocusable(false);
		
		// Each item's number is a fixed preview mode code, not its combo position; code 2 (layout)
		// is never offered, and the cut items appear only when the feature is licensed.
		int count = 0;
		previewTypeCombo.insertItemAt(new PreviewType(JobUtil.getString("image_preview"), 0), count++);
					
		// add the cut preview item
		if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_CUT))
			previewTypeCombo.insertItemAt(new PreviewType(JobUtil.getString("cut_preview"), 1), count++);

		// add the wireframe item
		previewTypeCombo.insertItemAt(new PreviewType(JobUtil.getString("wireframe_preview"), 3), count++);
		
		// add the image cutter item
		if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_CUT))
			previewTypeCombo.insertItemAt(new PreviewType(JobUtil.getString("image_cutter_preview"), 4), count);

		PreviewMode previewMode = pageManager.getPreviewMode();		
		int selectedIndex = 0;
		
		// The mode code, not the combo index, is matched, since optional items shift positions; an
		// unmatched mode leaves the first item selected.
		int previewType = getPreviewTypeIndex(previewMode);
		
		for(int i = 0; i < previewTypeCombo.getItemCount(); i++)
		{
			PreviewType type = previewTypeCombo.getItemAt(i);
			
			if (type.getPreviewMode() == previewType)
			{
				selectedIndex = i;
			}
		}
		
		// set initial combo selection
		previewTypeCombo.setSelectedIndex(selectedIndex);
					
		// make the combo all the same size
		Dimension d = previewTypeCombo.getPreferredSize();
		// Pinning size, minimum and maximum keeps the layout from resizing the combo when the
		// selected text changes width.
		previewTypeCombo.setSize(d);
		previewTypeCombo.setMaximumSize(d);
		previewTypeCombo.setMinimumSize(d);

		// set tips and listeners
		previewTypeCombo.setToolTipText(JobUtil.getString("set_preview_type"));
		previewTypeCombo.addActionListener(this);
	    
		// create the zoom/layout buttons and combo
		zoomAmounts = new double[]{.1, .25, .5, 1, 1.5, 2, 3, 4};
		zoomPanel = new JPanel();		
		zoomPanel.setOpaque(false);
		zoomPanel.setBorder(BorderFactory.createEmptyBorder());
		zoomPanel.setLayout(new BoxLayout(zoomPanel, BoxLayout.X_AXIS));
		
		// create buttons
		zoomOutButton = createButton(
				ImageUtil.createImageIcon(getClass(), "images/mg_zoomOut.png"),
				ImageUtil.createImageIcon(getClass(), "images/mg_zoomOutPressed.png"),
				JobUtil.getString("zoom_out"));
		
		zoomInButton = createButton(
				ImageUtil.createImageIcon(getClass(), "images/mg_zoomIn.png"),
				ImageUtil.createImageIcon(getClass(), "images/mg_zoomInPressed.png"),
				JobUtil.getString("zoom_in"));
		
		// create the combo
		zoomCombo = new ZoomCombo<Object>();
		zoomCombo.setRenderer(new ZoomComboRenderer());
		zoomEditor = new ZoomEditor(this);
		zoomCombo.setEditor(zoomEditor);
		zoomCombo.setEditable(true);
		
		// add the amounts
		for (int i = 0; i < zoomAmounts.length; i++)
			zoomCombo.insertItemAt(zoomAmounts[i], i);

		// add other options
		zoomCombo.addItem(new SeparatorPanel(this));
		zoomCombo.addItem(JobUtil.getString("fit_to_window"));
		zoomCombo.addItem(JobUtil.getString("fit_width_to_window"));
		
		Dimension size = zoomCombo.getPreferredSize();
		// Extra width leaves room for the editable percentage text beyond the preferred size.
		size.width += 20;
		zoomCombo.setSize(size);
		zoomCombo.setMaximumSize(size);
		zoomCombo.setMinimumSize(size);
		zoomCombo.setToolTipText(JobUtil.getString("adjust_zoom_factor"));
		zoomCombo.setMaximumRowCount(20);
		
		fitTileToWindowButton = createButton(
				ImageUtil.createImageIcon(getClass(), "images/zoomTile.png"),
				ImageUtil.createImageIcon(getClass(), "images/zoomTilePressed.png"),
				JobUtil.getString("zoom_tiles"));
		
		dragZoomButton = new JToggleButton();
	    dragZoomButton.setIcon(ImageUtil.createImageIcon(getClass(), "images/dragZoom.png"));
	    dragZoomButton.setPressedIcon(ImageUtil.createImageIcon(getClass(), "images/dragZoomPressed.png"));
	    dragZoomButton.setSelectedIcon(ImageUtil.createImageIcon(getClass(), "images/dragZoomPressed.png"));
	    dragZoomButton.setBorder(null);
	    dragZoomButton.setContentAreaFilled(false);
	    dragZoomButton.setFocusable(false);
	    dragZoomButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
	    dragZoomButton.addActionListener(this);
	    dragZoomButton.setToolTipText(JobUtil.getString("drag_zoom"));
	    
		// add elements to panel
		zoomPanel.add(zoomOutButton);
		zoomPanel.add(Box.createHorizontalStrut(8));		
		zoomPanel.add(zoomCombo);		
		zoomPanel.add(Box.createHorizontalStrut(8));		
		zoomPanel.add(zoomInButton);
		zoomPanel.add(Box.createHorizontalStrut(10));
		zoomPanel.add(fitTileToWindowButton);
		zoomPanel.add(Box.createHorizontalStrut(6));
		zoomPanel.add(dragZoomButton);

		// create the refresh more panel
		JPanel refreshPanel = new JPanel();
		refreshPanel.setOpaque(false);
		refreshPanel.setBorder(BorderFactory.createEmptyBorder());
		refreshPanel.setLayout(new BoxLayout(refreshPanel, BoxLayout.X_AXIS));
		
		// create the refresh menu
		refreshMenu = new JPopupMenu();
		refreshAll = new JMenuItem(JobUtil.getString("refresh_all"), ImageUtil.createImageIcon(getClass(), "images/refreshAll.png"));
		refreshAll.addActionListener(this);
		refreshSource = new JMenuItem(JobUtil.getString("refresh_source"), ImageUtil.createImageIcon(getClass(), "images/refreshSource.png"));
		refreshSource.addActionListener(this);
		refreshMenu.add(refreshAll);
		refreshMenu.add(refreshSource);
		currentItem = refreshAll;
		
		refreshButton = new DropDownButtonMenu(refreshAll.getText(), refreshMenu);
		refreshPanel.add(refreshButton);
		refreshButton.setIcon(ImageUtil.createImageIcon(getClass(), "images/refreshAll.png", new Dimension(14,14)));
		refreshButton.setFocusable(false);
		refreshButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		refreshButton.addActionListener(this);
		refreshButton.setToolTipText(JobUtil.getString("refresh_preview"));
		Insets refreshInsets = refreshButton.getInsets();
		refreshButton.setMargin(new Insets(2,2,2,refreshInsets.right));
				
		// add the refresh components
		refreshPanel.add(refreshButton);
		
		// auto arrange button
		autoArrangeButton = new JButton();
		autoArrangeButton.setIcon(ImageUtil.createImageIcon(getClass(), "images/autoArrange.png"));
		autoArrangeButton.setPressedIcon(ImageUtil.createImageIcon(getClass(), "images/autoArrangePressed.png"));
		autoArrangeButton.setBorder(null);
		autoArrangeButton.setContentAreaFilled(false);
		autoArrangeButton.setFocusable(false);
		autoArrangeButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		autoArrangeButton.addActionListener(this);
		autoArrangeButton.setToolTipText(JobUtil.getString("auto_arrange"));
		// This listener is registered twice, so one click reaches actionPerformed twice.
		autoArrangeButton.addActionListener(this);
		
		// add components to toolbar
		toolbar.add(previewTypeCombo, "WestCenter");
		toolbar.add(Box.createHorizontalStrut(15), BorderLayout.WEST);
		toolbar.add(new JSeparator(JSeparator.VERTICAL), BorderLayout.WEST);
		toolbar.add(Box.createHorizontalStrut(15), BorderLayout.WEST);		
		toolbar.add(zoomPanel, BorderLayout.WEST);				
		toolbar.add(Box.createHorizontalStrut(15), BorderLayout.WEST);
		toolbar.add(new JSeparator(JSeparator.VERTICAL), BorderLayout.WEST);
		toolbar.add(Box.createHorizontalStrut(15), BorderLayout.WEST);
		toolbar.add(autoArrangeButton, BorderLayout.WEST);
		toolbar.add(Box.createHorizontalStrut(15), BorderLayout.WEST);
		toolbar.add(refreshPanel, BorderLayout.WEST);
		
		// create the scroll ruler
		pagePreviewPanel = new PagePreviewPanel(this, pageManager);
		pagePreviewPanel.addComponentListener(this);
		scrollRuler = new ImageScrollRuler(pagePreviewPanel);		
		scrollRuler.getViewport().setBackground(Color.LIGHT_GRAY);
		scrollRuler.setBorder(BorderFactory.createEmptyBorder());
		scrollRuler.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollRuler.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		// Mouse, wheel and key input is taken from the viewport and scroll bars and forwarded to
		// pagePreviewPanel, rather than handled by the panel directly.
		scrollRuler.getViewport().addMouseListener(this);
		scrollRuler.getViewport().addMouseMotionListener(this);
		scrollRuler.getViewport().addMouseWheelListener(this);
	    scrollRuler.getViewport().addKeyListener(this);	
	    scrollRuler.getHorizontalScrollBar().addMouseListener(this);
	    scrollRuler.getVerticalScrollBar().addMouseListener(this);
	    
	    // add components to panel
		setLayout(new BorderLayout());	
		addComponentListener(this);			    			    
		add(toolbar, BorderLayout.NORTH);
		add(scrollRuler);
		
		// set default zoom
		setZoom(pageManager.getZoom(), false);
		  
		// subscribe to some events
		Messenger.subscribe(this, AlternatePreviewMessage.MESSAGE_ALTERNAME_PREVIEW);
		Messenger.subscribe(this, SelectionEventMessage.MESSAGE_SELECTION_EVENT);
		Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);		
		Messenger.subscribe(this, ZoomMessage.MESSAGE_ZOOM);				
	}
	  
	/**
	 * Creates the button.
	 * @param icon The icon.
	 * @param pressedIcon The pressed icon.
	 * @param tooltipText The tooltip text.
	 * @return the j button
	 */
	private JButton createButton(ImageIcon icon, ImageIcon pressedIcon, String tooltipText)
	{
		JButton button = new JButton();
		button.setIcon(icon);
		button.setPressedIcon(pressedIcon);
		button.setSelectedIcon(pressedIcon);		
		button.setBorderPainted(false);
		button.setContentAreaFilled(false);
		button.setBorder(null);
		button.setFocusable(false);
		button.setCursor(new Cursor(Cursor.HAND_CURSOR));
		button.addActionListener(this);
		button.setToolTipText(tooltipText);
		return button;
	}
	
	@Override
	public JComponent getComponent()
	{
		return this;
	}
	
	@Override
	public void updateProxy(Object obj)
	{		
		// update the preview panel
		pagePreviewPanel.updateSize();
		
		// Only re-apply when the model zoom differs from the ruler's, keeping the centre point
		// recorded by zoomIn/zoomOut.
		if (pageManager.getZoom() != scrollRuler.getZoom())
			setZoom(pageManager.getZoom(), true);
		
		// check the buttons
		fitTileToWindowButton.setEnabled(pageManager.getActiveTiles().size() > 0);
		updateHighlightArea();		
	}
	
	/**
	 * Method to set the zoom precision.
	 */
	private void setPrecision()
	{
		// A missing property is written back as "1" so later reads find it; a non-numeric value
		// makes parseInt throw.
		String precisionString = OnyxApp.getProperty("precision");
		if (precisionString == null)
		{
			OnyxApp.setProperty("precision", "1");
			precision = 1;
		}
		else
		{
			precision = Integer.parseInt(precisionString);						
		}		
	}
	
	/**
	 * Method to update the highlight area based on the current selection.
	 */
	public void updateHighlightArea()
	{
		ArrayList<IPageTile> activeTiles = pageManager.getActiveTiles();
		
		// A highlight is drawn only for exactly one active tile; zero or several clear it.
		if (activeTiles.size() == 1)
		{						
			IPageTile tile = activeTiles.get(0);			
			// -2 marks a tile that is not placed on a page
			if (tile.getPlacement().getPage() != -2)
			{
				Rectangle rect = activeTiles.get(0).getArea();				
				Point screenLocation = pageManager.getPagePreviewUI().mapLocationToPoint(tile.getPlacement());
							
				// get the screen resolution for mm to pixel translation
				Resolution resolution = Resolution.getScreenResolution();
				
				// adjust size for zoom level
				resolution = resolution.getScaledInstance(getZoom(), getZoom());				
				// The area is in millimetres; its origin is replaced by the mapped screen location
				// and its size scaled by the zoomed resolution.
				rect.x = screenLocation.x;
				rect.y = screenLocation.y;
				rect.width = resolution.mm2PixelsX(rect.width);
				rect.height = resolution.mm2PixelsY(rect.height);
				
				Point offset = pagePreviewPanel.getPageLocation();
				if (offset != null)
				{
					rect.x += offset.x;
					rect.y += offset.y;
				}
				
				scrollRuler.setHighlightArea(rect);
			}
			else
			{
				scrollRuler.setHighlightArea(null);
			}
		}
		else
		{
			scrollRuler.setHighlightArea(null);
		}
		
		// Repaint only when the ruler is shown, since the highlight is drawn on it.
		if (scrollRuler.isRulerEnabled())
			scrollRuler.repaint();		
	}
		
	/**
	 * Method to update the tile rectangle during a move.
	 * @param rect The new rectangle.
	 */
	public void updateTempHighlightArea(Rectangle rect)
	{
		scrollRuler.setTempHighlightArea(rect);
	
		if (scrollRuler.isRulerEnabled())
			scrollRuler.repaint();		
	}
	  
	/**
	 * Method to return the current zoom amount.
	 */ 
	public double getZoom()
	{
		return pageManager.getZoom();
    }
	
	/**
	 * Method to set the zoom combo text.
	 * @param zoomAmount The zoom amount.
	 */	
	private void setZoomComboText(double zoomAmount)
	{
		// Example: 1.5 with precision 1 formats as "150%"; 0.333 with precision 2 as "33.3%".
		DecimalFormat decimalFormat = new DecimalFormat();
		decimalFormat.setMaximumFractionDigits(precision);							
		String zoom = decimalFormat.format(zoomAmount * 100);															
		zoomEditor.setText(zoom + '%');
	}
	
	/**
	 * Method to set the zoom amount.
	 * @param zoomAmount The zoom amount.
	 * @param preserveZoomPoint Maintain current view position if true.
	 */	
	public void setZoom(double zoomAmount, boolean preserveZoomPoint)
	{
		// Any explicit zoom cancels a pending drag-zoom selection.
		dragZoomButton.setSelected(false);
		setZoomComboText(zoomAmount);
		
		// no need to continue if the page hasn't been created - it will be later
		if (pagePreviewPanel == null)
			return;		
   
		// calculate the unit scroll
		Dimension d = pagePreviewPanel.getPreferredSize();
		scrollRuler.getHorizontalScrollBar().setMaximum(d.width);
		scrollRuler.getVerticalScrollBar().setMaximum(d.height);		
		// Unit increment is a twentieth of the off-screen extent, capped at the viewport height
		// and at least 1. Example: content 2400, viewport 400 gives 100.
		int hi = Math.max(Math.min(scrollRuler.getViewport().getSize().height, (int)((d.height - scrollRuler.getViewport().getSize().height)/20.0)), 1);
		scrollRuler.getVerticalScrollBar().setUnitIncrement(hi);
		int wi = Math.max(Math.min(scrollRuler.getViewport().getSize().width, (int)((d.width - scrollRuler.getViewport().getSize().width)/20.0)), 1);
    	scrollRuler.getHorizontalScrollBar().setUnitIncrement(wi);
		
		// make sure the center point is preserved
		if (preserveZoomPoint && preZoomPercentage != null)
		{
			// The fraction is scaled to the new size and half the viewport subtracted so the same
			// point stays centred.
			scrollRuler.getHorizontalScrollBar().setValue((int)(d.width * preZoomPercentage.getX() - (scrollRuler.getViewport().getSize().width >> 1)));
			   scrollRuler.getVerticalScrollBar().setValue((int)(d.height * preZoomPercentage.getY() - (scrollRuler.getViewport().getSize().height >> 1)));
			   preZoomPercentage = null;
		}
		   				   
		// set the zoom
		scrollRuler.setZoom(zoomAmount);
		   		   		   
		// reset the scroll offset based on the new size		  
		scrollRuler.invalidateScrollerWindow();
	}
	
	/**
	 * Method that zooms to fit the tiles within the visible area of the window.
	 */
	public void zoomToFit()
	{
		if (scrollRuler != null)
		{
			// get the size of the viewable area - this does not include the border
			Dimension viewableArea = scrollRuler.getViewport().getSize();
			
			// determine how large the border is
			Border border = pagePreviewPanel.getBorder();
			int offsetX = 0;
			int offsetY = 0;
			
			if (border != null)
			{
				Insets insets = border.getBorderInsets(pagePreviewPanel);
				if (insets != null)
				{
					viewableArea.width -= (insets.left + insets.right);
					viewableArea.height -= (insets.top + insets.bottom);
					offsetX = insets.left;
					offsetY = insets.top;
				}
			}
			
			// are there any tiles
			Rectangle boundingBox = pageManager.getTileBoundingBox(0);
			// An empty bounding box means no tiles, so fall back to fitting the page width.
			if (boundingBox.width == 0 && boundingBox.height == 0)
			{
				zoomToPageWidth();
				return;
			}
			
			// get the screen resolution for mm to pixel translation
			Resolution screenResolution = Resolution.getScreenResolution();
			boundingBox.x = screenResolution.mm2PixelsX(boundingBox.x);
			boundingBox.y = screenResolution.mm2PixelsY(boundingBox.y);
			boundingBox.width = screenResolution.mm2PixelsX(boundingBox.width);
			boundingBox.height = screenResolution.mm2PixelsY(boundingBox.height);
			
			// The smaller ratio makes both dimensions fit. Example: 800x600 view, 1600x600 box
			// gives 0.5.
			double zoomAmount = Math.min(viewableArea.width / boundingBox.getWidth(), viewableArea.height / boundingBox.getHeight());
			pageManager.setZoom(zoomAmount);
			
			// center the tile
			double fWidth = boundingBox.width * getZoom();
			double fHeight = boundingBox.height * getZoom();
			
			// Tile centre in zoomed pixels, shifted by the border inset; half the viewport is then
			// subtracted to centre it.
			double fpx = ((fWidth / 2) + (boundingBox.x * getZoom()) + offsetX);
			double fpy = ((fHeight / 2) + (boundingBox.y * getZoom()) + offsetY);
									
			scrollRuler.getHorizontalScrollBar().setValue((int)fpx - scrollRuler.getViewport().getSize().width/2);
			scrollRuler.getVerticalScrollBar().setValue((int)fpy - scrollRuler.getViewport().getSize().height/2);				
		}
	}		
	
	/**
	 * Method that zooms to fit the width of the page within the width of the visible area of the window.
	 */
	public void zoomToPageWidth()
	{
		if (scrollRuler != null)
		{
			// get the size of the viewable area - this does not include the border
			Dimension viewableArea = scrollRuler.getViewport().getSize();
			
			// determine how large the border is
			Border border = pagePreviewPanel.getBorder();			
			if (border != null)
			{
				Insets insets = border.getBorderInsets(pagePreviewPanel);
				if (insets != null)
				{
					viewableArea.width -= (insets.left + insets.right);
					viewableArea.height -= (insets.top + insets.bottom);
				}
			}
			
			int mmWidth = pageManager.getPrinterSettings().getPageSize().getPaperSize().width;
			int pixelWidth = Resolution.getScreenResolution().mm2PixelsX(mmWidth);
			
			// A page width of 0 pixels yields infinity, and a viewport no larger than the border
			// yields zero or less; only positive values are applied.
			double zoomAmount = viewableArea.width / (double) pixelWidth;
			if (zoomAmount > 0)
			{
				pageManager.setZoom(zoomAmount);
				scrollRuler.getVerticalScrollBar().setValue(0);
			}
			
			// clear pre-zoom
			preZoomPercentage = null;
		}
	}

	public void moveToTile(IPlacementTile tile)
	{
		// only move when off screen
		Rectangle viewRect = scrollRuler.getViewport().getViewRect();
				
		// adjust the tile size for the zoom factor and scroll to it
		Resolution resolution = Resolution.getScreenResolution().getScaledInstance(getZoom(), getZoom());
		Rectangle tileRect = resolution.mm2Pixels(tile.getArea());
		
		// determine how large the border is
		Border border = pagePreviewPanel.getBorder();
		int offsetX = 0;
		int offsetY = 0;
		
		if (border != null)
		{
			Insets insets = border.getBorderInsets(pagePreviewPanel);
			if (insets != null)
			{				
				offsetX = insets.left;
				offsetY = insets.top;
			}
		}
		
	    // Leave the view alone when the whole tile, border offset included, is already visible.
	    if (viewRect.contains(offsetX + tileRect.x, offsetY + tileRect.y, tileRect.width, tileRect.height))
	    	return;		
		
		// Scroll so the tile lands in the middle of the view: offset minus half the slack between
		// view and tile.
		int dx = offsetX - ((viewRect.width - tileRect.width) / 2);
		int dy = offsetY - ((viewRect.height - tileRect.height) / 2);
	    
		scrollRuler.getHorizontalScrollBar().setValue(dx + tileRect.x);
	    scrollRuler.getVerticalScrollBar().setValue(dy + tileRect.y);
	}
	
	public void zoomTileToFit()
	{
		// Deselect the combo so no preset appears chosen after a custom fit.
		zoomCombo.setSelectedIndex(-1);
		
		// get all active tiles
		ArrayList<IPageTile> tiles = pageManager.getActiveTiles();
		if (tiles == null || tiles.size() == 0)
			return;		
				
		// adjust the tile size for the zoom factor and center the selected tiles
		Resolution resolution = Resolution.getScreenResolution();
		
		// -1 means "not set yet", so the first tile seeds all four edges; a real coordinate of -1
		// would also be treated as unset.
		double left = -1, right = -1, top = -1, bottom = -1;
		double w;
		double h;
		for (IPlacementTile tile : tiles)
		{
			Rectangle rect = tile.getArea();
			
			if (rect.x < left || left == -1)
				left = rect.x;

			if ((w = rect.x + rect.width) > right || right == -1)
				right = w;
			
			if (rect.y < top || top == -1)
				top = rect.y;

			if ((h = rect.y + rect.height) > bottom || bottom == -1)
				bottom = h;				
		}
			
		// adjust width/height to current screen resolution
		double fx = (scrollRuler.getViewport().getSize().width-10) / (double) resolution.mm2PixelsX((int)(right - left));
		double fy = (scrollRuler.getViewport().getSize().height-10) / (double) resolution.mm2PixelsY((int)(bottom - top));
		double zoomAmount = Math.min(fx, fy);
		pageManager.setZoom(zoomAmount);
		
		// determine how large the border is
		Border border = pagePreviewPanel.getBorder();
		int offsetX = 0;
		int offsetY = 0;
		
		if (border != null)
		{
			Insets insets = border.getBorderInsets(pagePreviewPanel);
			if (insets != null)
			{				
				offsetX = insets.left;
				offsetY = insets.top;
			}
		}
		
		// center the tile
		double fWidth = resolution.mm2PixelsX((int)(right - left)) * getZoom();
		double fHeight = resolution.mm2PixelsY((int)(bottom - top)) * getZoom();
		
		// Centre of the union box at the new zoom, plus the border inset.
		double fpx = ((fWidth / 2) + (resolution.mm2PixelsX((int)left) * getZoom()) + offsetX);
		double fpy = ((fHeight / 2) + (resolution.mm2PixelsY((int)top) * getZoom()) + offsetY);
								
		scrollRuler.getHorizontalScrollBar().setValue((int)fpx - scrollRuler.getViewport().getSize().width/2);
		scrollRuler.getVerticalScrollBar().setValue((int)fpy - scrollRuler.getViewport().getSize().height/2);		
		
		// clear pre-zoom
		preZoomPercentage = null;
	}
	
	/**
	 * Method to zoom the image to fit the viewport.
	 */
	public void zoomTileToFit(PlacedChild child)
	{
		dragZoomButton.setSelected(false);
		
		// if there are no selected nodes, ignore
		if (child == null)
			return;
		
		// reset the zoom combo to an unselected state
		zoomCombo.setSelectedIndex(-1);
		
		// adjust the tile size for the zoom factor and center the selected tile
		Resolution resolution = Resolution.getScreenResolution();
					
		// adjust width/height to current screen resolution
		double fx = (scrollRuler.getViewport().getSize().width-10) / (double) resolution.mm2PixelsX(child.placeable.getSize().width);
		double fy = (scrollRuler.getViewport().getSize().height-10) / (double) resolution.mm2PixelsY(child.placeable.getSize().height);
		
		double zoomAmount = Math.min(fx, fy);
		pageManager.setZoom(zoomAmount);
		
		// determine how large the border is
		Border border = pagePreviewPanel.getBorder();
		int offsetX = 0;
		int offsetY = 0;
		
		if (border != null)
		{
			Insets insets = border.getBorderInsets(pagePreviewPanel);
			if (insets != null)
			{				
				offsetX = insets.left;
				offsetY = insets.top;
			}
		}		
		
		double fWidth = resolution.mm2PixelsX(child.placeable.getSize().width) * getZoom();
		double fHeight = resolution.mm2PixelsY(child.placeable.getSize().height) * getZoom();
		
		double fpx = ((fWidth / 2) + (resolution.mm2PixelsX(child.x) * getZoom()) + offsetX);
		double fpy = ((fHeight / 2) + (resolution.mm2PixelsY(child.y) * getZoom()) + offsetY);
								
		scrollRuler.getHorizontalScrollBar().setValue((int)fpx - scrollRuler.getViewport().getSize().width/2);
		scrollRuler.getVerticalScrollBar().setValue((int)fpy - scrollRuler.getViewport().getSize().height/2);
		
		// clear pre-zoom
		preZoomPercentage = null;
	}
	
	/**
	 * Method to zoom in.
	 */	
	private void zoomIn()
	{
		dragZoomButton.setSelected(false);
		// Step to the first preset strictly above the current zoom; at or above the top preset
		// nothing happens.
		for (int i = 0; i < zoomAmounts.length; i++)
		{
			if (getZoom() < zoomAmounts[i])
			{
				// the new zoom is increasing, adjust the view based on the actual page size and the active viewport
				// find the area without the border
				Rectangle pageArea = pagePreviewPanel.getPageArea();				
				Rectangle viewableArea = scrollRuler.getViewport().getViewRect();				
				// Record the viewport centre as a fraction of the page area so setZoom can keep it
				// centred after the size changes.
				double pw = (scrollRuler.getHorizontalScrollBar().getValue() + (viewableArea.width>>1) - pageArea.x) / (double)pageArea.width;
			    double ph = (scrollRuler.getVerticalScrollBar().getValue() + (viewableArea.height>>1) - pageArea.y) / (double)pageArea.height;
			    
			    preZoomPercentage = new Point2D.Double(pw,ph);    
						
				// zoom to next zoom amount
				pageManager.setZoom(zoomAmounts[i]);	   							
				break;
			}
		}
	}
	
	/**
	 * Method to zoom out.
	 */	
	private void zoomOut()
	{
		dragZoomButton.setSelected(false);
		// if the zoom is at or below the lowest value, ignore
		if (getZoom() <= zoomAmounts[0])
			return;
		
		// the new zoom is decreasing, adjust the view based on the actual page size and the active viewport
		// find the area without the border
		Rectangle pageArea = pagePreviewPanel.getPageArea();
		Rectangle viewableArea = scrollRuler.getViewport().getViewRect();				
		double pw = (scrollRuler.getHorizontalScrollBar().getValue() + (viewableArea.width>>1) - pageArea.x) / (double)pageArea.width;
	    double ph = (scrollRuler.getVerticalScrollBar().getValue() + (viewableArea.height>>1) - pageArea.y) / (double)pageArea.height;
	    
	    preZoomPercentage = new Point2D.Double(pw,ph);    
		
	    boolean setToLowest = true;
		// The first preset at or above the current zoom is found and the one before it used; e.g.
		// at 1.2 the match is 1.5, so zoom becomes 1.
		for (int i = 0; i < zoomAmounts.length; i++)
		{
			if (getZoom() <= zoomAmounts[i])
			{
				// The second test covers the first check, so index 0 never reaches i-1.
				if (getZoom() != zoomAmounts[0] && getZoom() > zoomAmounts[0])
				{
					// zoom to next zoom amount
					pageManager.setZoom(zoomAmounts[i-1]);
					setToLowest = false;
					break;	
				}
			}
		}
		
		// the zoom is above all amounts, step down to the largest one
		if (setToLowest)
			pageManager.setZoom(zoomAmounts[zoomAmounts.length-1]);
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent action)
	{						
		if (action.getSource() == zoomInButton)
		{
			zoomIn();
		}
		
		// zoom out
		else if (action.getSource() == zoomOutButton)
		{
			zoomOut();
		}
		
		else if(action.getSource() == fitTileToWindowButton)
		{
			zoomTileToFit();
		}
		
		// user selected a new preview type
		else if (action.getSource() == previewTypeCombo)
		{
			previewTypeRequest(((PreviewType) previewTypeCombo.getSelectedItem()).getPreviewMode());
		}
		
		// user job refresh all
		else if (action.getSource() == refreshButton)
		{
			// The button reruns whichever refresh item was last chosen from its menu.
			if (currentItem == refreshAll)
				Messenger.publish(this, new RefreshRequestedMessage(RefreshType.ALL));
			else if (currentItem == refreshSource)
				Messenger.publish(this, new RefreshRequestedMessage(RefreshType.SELECTED));
		}
		
		// user clicked auto arrange
		else if (action.getSource() == autoArrangeButton)
		{		
			LayoutSettings layoutSettings = pageManager.getLayoutSettings();
			// Auto arrange is switched on with the strategy unchanged; setting it back on
			// pageManager applies it.
			layoutSettings.setAutoArrange(true, layoutSettings.getStrategy());
			pageManager.setLayoutSettings(layoutSettings);
		}
						
		// new button is selected
		else if (action.getSource() instanceof JMenuItem)
		{
			JMenuItem menuItem = (JMenuItem) action.getSource();
			if (menuItem != null)
			{
				refreshButton.setIcon(menuItem.getIcon());
				refreshButton.setText(menuItem.getText());
				currentItem = menuItem;
				
				if (currentItem.equals(refreshAll))
					Messenger.publish(this, new RefreshRequestedMessage(RefreshType.ALL));
				else if (currentItem.equals(refreshSource))
					Messenger.publish(this, new RefreshRequestedMessage(RefreshType.SELECTED));
			}
		}				
	}
	
	/**
	 * Method that handles the user change the preview type.
	 * @param type The preview type.
	 */
	private void previewTypeRequest(int type)
	{		
		// Codes match those given to PreviewType in the constructor; unknown codes are ignored.
		if (type == 0)
			pageManager.setPreviewMode(PreviewMode.IMAGE_PREVIEW);
		else if (type == 1)
			pageManager.setPreviewMode(PreviewMode.CUT_PREVIEW);
		else if (type == 2)
			pageManager.setPreviewMode(PreviewMode.LAYOUT_PREVIEW);
		else if (type == 3)
			pageManager.setPreviewMode(PreviewMode.WIREFRAME_PREVIEW);
		else if (type == 4)
		pageManager.setPreviewMode(PreviewMode.CUT_IMAGE_PREVIEW);
	}
	
	/**
	 * Method to return the preview type index for a preview mode.
	 * @param mode The preview mode.
	 * @return The preview type index, 0 if not found.
	 */
	private int getPreviewTypeIndex(PreviewMode mode)
	{
		// Inverse of previewTypeRequest, so both must change together.
		switch(mode)
		{
		case IMAGE_PREVIEW:
			return 0;
		case CUT_PREVIEW:
			return 1;
		case WIREFRAME_PREVIEW:
			return 3;
		case CUT_IMAGE_PREVIEW:
			return 4;
		case LAYOUT_PREVIEW:
			return 2;
		default:
			return 0;
		}
	}

	@Override
	public void componentResized(ComponentEvent event)
	{
		if (event.getSource().equals(pagePreviewPanel))
		{			
			// when the size is zero, it means the ruler is being updated after a zoom change, ignore
			if (scrollRuler.getSize().getWidth() > 0 && scrollRuler.getSize().getHeight() > 0)
			{
				// update the preview panel after resize				
				pagePreviewPanel.updateSize();
				scrollRuler.setActiveArea(pagePreviewPanel.getPageArea());
				updateHighlightArea();				
				if (scrollRuler.isRulerEnabled())
					scrollRuler.repaint();
				scrollRuler.invalidateScrollerWindow();				
			} 
		}
		else if (event.getSource().equals(this))
		{
			// update unit increments
			Dimension d = pagePreviewPanel.getPreferredSize();
			
			// Same formula as in setZoom but with a floor of 5 instead of 1.
			int hi = Math.max(Math.min(scrollRuler.getViewport().getSize().height, (int)((d.height - scrollRuler.getViewport().getSize().height)/20.0)), 5);
			scrollRuler.getVerticalScrollBar().setUnitIncrement(hi);
			int wi = Math.max(Math.min(scrollRuler.getViewport().getSize().width, (int)((d.width - scrollRuler.getViewport().getSize().width)/20.0)), 5);
	    	scrollRuler.getHorizontalScrollBar().setUnitIncrement(wi);			
		}
	}

	@Override
	public void componentMoved(ComponentEvent event) { }

	@Override
	public void componentShown(ComponentEvent event) { }

	@Override
	public void componentHidden(ComponentEvent event){ }
	
	/**
	 * Create a mouse event for the page preview panel.
	 * @param e The mouse event.
	 * @return The new mouse event for the page panel.
	 */
	private MouseEvent createPageMouseEvent(MouseEvent e)
	{
		MouseEvent pageEvent = new MouseEvent((Component) e.getSource(), e.getID(), e.getWhen(), e.getModifiersEx(), e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger(), e.getButton());
		// Viewport coordinates plus scroll offsets give panel coordinates; the page location then
		// gives page-relative ones.
		if (scrollRuler.getVerticalScrollBar() != null)
			pageEvent.translatePoint(0, scrollRuler.getVerticalScrollBar().getValue());
		if (scrollRuler.getHorizontalScrollBar() != null)
			pageEvent.translatePoint(scrollRuler.getHorizontalScrollBar().getValue(), 0);
		
		// translate to page
		Point offset = pagePreviewPanel.getPageLocation();
		// getPageLocation is dereferenced without a check here, unlike in updateHighlightArea.
		pageEvent.translatePoint(-offset.x, -offset.y);
		
		return pageEvent;
	}
	
	@Override
	public void mouseDragged(MouseEvent e)
	{
		// on drag of the scroll ruler we drag the contents
		if (e.getSource() == scrollRuler.getViewport())
		{			
			int x = e.getPoint().x;
			int y = e.getPoint().y;
			
			// In drag-zoom mode a dashed rectangle is drawn; dragging past an edge scrolls and
			// shifts dragStartPoint by the same amount so the rectangle stays on the same content.
			if (dragZoomButton.isSelected() && pagePreviewPanel.isValidDragZoomSpot())
			{
				int dx = 0;
				int dy = 0;
				// side check (top)						
				if (y < 0)
				{					
					// scroll up only if not already at the top
					if (scrollRuler.getVerticalScrollBar().getValue() > scrollRuler.getVerticalScrollBar().getMinimum())
					{
						dy = y;
						dragStartPoint.y -= y;
					}
					else
					{
						// the ruler is at the top edge, so keep the point inside the view
						y = 5;
					}
				}
				
				// side check (bottom)
				else if (y > scrollRuler.getViewport().getSize().height)
				{					
					// scroll down only if not already at the bottom
					if (scrollRuler.getVerticalScrollBar().getValue() < scrollRuler.getVerticalScrollBar().getMaximum() - scrollRuler.getVerticalScrollBar().getVisibleAmount())
					{
						dy = y - scrollRuler.getViewport().getSize().height;						
						dragStartPoint.y -= (y - scrollRuler.getViewport().getSize().height);
					}
					else
					{
						// the ruler is at the bottom edge, so keep the point inside the view
						y = scrollRuler.getViewport().getSize().height - 5;
					}
				}
				
				// side check (left)
				if (x < 0)
				{					
					// scroll left only if not already at the left edge
					if (scrollRuler.getHorizontalScrollBar().getValue() > scrollRuler.getHorizontalScrollBar().getMinimum())
					{
						dx = x;
						dragStartPoint.x -= x;
					}
					else
					{
						// the ruler is at the left edge, so keep the point inside the view
						x = 5;
					}
				}
				
				// side check (right)
				else if (x > scrollRuler.getViewport().getSize().width)
				{	
					// scroll right only if not already at the right edge
					if (scrollRuler.getHorizontalScrollBar().getValue() < scrollRuler.getHorizontalScrollBar().getMaximum() - scrollRuler.getHorizontalScrollBar().getVisibleAmount())
					{
						dx = x - scrollRuler.getViewport().getSize().width;
						dragStartPoint.x -= (x - scrollRuler.getViewport().getSize().width);
					}
					else
					{
						// the ruler is at the right edge, so keep the point inside the view
						x = scrollRuler.getViewport().getSize().width - 5;
					}
				}
				
				if (dy != 0 && scrollRuler.getVerticalScrollBar() != null)
					scrollRuler.getVerticalScrollBar().setValue(scrollRuler.getVerticalScrollBar().getValue() + dy);				
				if (dx != 0 && scrollRuler.getHorizontalScrollBar() != null)
					scrollRuler.getHorizontalScrollBar().setValue(scrollRuler.getHorizontalScrollBar().getValue() + dx);
				
				// make sure that points are not off the edge of the screen
				if (x > scrollRuler.getViewport().getSize().width - 1)
					x = scrollRuler.getViewport().getSize().width - 1;				
				if (y > scrollRuler.getViewport().getSize().height - 1)
					y = scrollRuler.getViewport().getSize().height - 1;								
				
				dragEndPoint = new Point(x,y);
				// Width and height are start minus end, so they are negative when dragging right
				// or down.
				scrollRuler.setDashRect(new Rectangle(x, y,dragStartPoint.x - x, dragStartPoint.y - y));
				scrollRuler.drawDashRect(true);
				if (scrollRuler.isRulerEnabled())
					scrollRuler.repaint();		
				
				return;
			}
			
			// if the label is being dragged handle the viewport dynamic scrollling by examining if the location of the drag point
			// is off the edge of the viewport
			if (pagePreviewPanel.getDragState() == 2)
			{
				int dx = 0;
				int dy = 0;
				// side check (top)						
				if (y < 0)
				{
					dy = y;
				}
				
				// side check (bottom)
				else if (y > scrollRuler.getViewport().getSize().height)
				{
					dy = y - scrollRuler.getViewport().getSize().height;
				}
				
				// side check (left)
				if (x < 0)
				{
					dx = x;
				}
				
				// side check (right)
				else if (x > scrollRuler.getViewport().getSize().width)
				{					
					dx = x - scrollRuler.getViewport().getSize().width;
				}
				
				if (dy != 0 && scrollRuler.getVerticalScrollBar() != null)
					scrollRuler.getVerticalScrollBar().setValue(scrollRuler.getVerticalScrollBar().getValue() + dy);				
				if (dx != 0 && scrollRuler.getHorizontalScrollBar() != null)
					scrollRuler.getHorizontalScrollBar().setValue(scrollRuler.getHorizontalScrollBar().getValue() + dx);
			}
			
			// normal scroll
			if (pagePreviewPanel.getDragState() == 1 || !pagePreviewPanel.isValidDragZoomSpot())
			{				
				if (scrollRuler.getVerticalScrollBar() != null)
					scrollRuler.getVerticalScrollBar().setValue((int)(scrollRuler.getVerticalScrollBar().getValue() + (mousePos.getY() - y)));
				if (scrollRuler.getHorizontalScrollBar() != null)
					scrollRuler.getHorizontalScrollBar().setValue((int)(scrollRuler.getHorizontalScrollBar().getValue() + (mousePos.getX() - x)));
			}
			
			pagePreviewPanel.mouseDragged(createPageMouseEvent(e));
			
			// Store the unclamped pointer for the next pan delta.
			mousePos = new Point(x, y);
		}
	}
	
	@Override
	public void mouseMoved(MouseEvent e)
	{
		if (dragZoomButton.isSelected())
		{
			pagePreviewPanel.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
			return;
		}
		
		pagePreviewPanel.mouseMoved(createPageMouseEvent(e));
	}
	
	@Override
	public void mouseClicked(MouseEvent event){	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		if (e.getSource() == scrollRuler.getViewport())
		{
			mousePos = new Point(e.getPoint());
			// Both drag points reset on every press so an old rectangle cannot be reused on
			// release.
			dragStartPoint = new Point(e.getPoint());
			dragEndPoint = null;
			
			if (!dragZoomButton.isSelected() || !pagePreviewPanel.isValidDragZoomSpot())
				pagePreviewPanel.mousePressed(createPageMouseEvent(e));			
		}
		else if (e.getSource() == scrollRuler.getVerticalScrollBar() || e.getSource() == scrollRuler.getHorizontalScrollBar())
		{
			// Pressing a scroll bar sets drag state 1; release sets it back to 0.
			pagePreviewPanel.setDragState(1);
		}
		
		// pull the focus
		scrollRuler.getViewport().grabFocus();
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		if (e.getSource() == scrollRuler.getViewport())
		{
			if (dragZoomButton.isSelected())
			{
				dragZoomButton.setSelected(false);
				scrollRuler.drawDashRect(false);
				if (dragStartPoint != null && dragEndPoint != null)
				{
					// Integer halving: the rectangle's centre in content pixels, then as a
					// fraction of the panel's preferred size.
					double pw = ((dragStartPoint.x - dragEndPoint.x) / 2) + dragEndPoint.x + scrollRuler.getHorizontalScrollBar().getValue();
				    double ph = ((dragStartPoint.y - dragEndPoint.y) / 2) + dragEndPoint.y + scrollRuler.getVerticalScrollBar().getValue();
				    pw -= pagePreviewPanel.getPageLocation().x;
				    ph -= pagePreviewPanel.getPageLocation().y;				    
				    pw /= pagePreviewPanel.getPreferredSize().width;
				    ph /= pagePreviewPanel.getPreferredSize().height;
				    
				    // The view should be repainted to be maximum zoomed so that
				    // this selected area should be covered by maximum possible rectangle in normalized view.
				    int dx = Math.abs(dragStartPoint.x - dragEndPoint.x);
				    int dy = Math.abs(dragStartPoint.y - dragEndPoint.y);
				    // Zoom is multiplied so the smaller viewport-to-rectangle ratio fills the
				    // view; a zero-width or zero-height drag divides by zero and gives an infinite
				    // ratio.
				    double dragwidth = (scrollRuler.getViewport().getSize().width/(double)dx);
					double dragheight = (scrollRuler.getViewport().getSize().height/(double)dy);
			
					
					double newZoom = getZoom() * Math.min(dragwidth, dragheight);
					pageManager.setZoom(newZoom);		    
				    
					// Preferred size is read again after setZoom so the saved fraction maps onto
					// the new size, centred in the viewport.
					int xw = (int)((pw) * pagePreviewPanel.getPreferredSize().width);
				    int yh = (int)(ph * pagePreviewPanel.getPreferredSize().height);
				    xw -= scrollRuler.getViewport().getSize().width / 2;
				    yh -= scrollRuler.getViewport().getSize().height / 2;
				    
				    scrollRuler.getHorizontalScrollBar().setValue(xw);
				    scrollRuler.getVerticalScrollBar().setValue(yh);		    
				  
				}
			}			
			
			pagePreviewPanel.mouseReleased(createPageMouseEvent(e));	
		}
		else if (e.getSource() == scrollRuler.getVerticalScrollBar() || e.getSource() == scrollRuler.getHorizontalScrollBar())
		{
			pagePreviewPanel.setDragState(0);
		}
	}

	@Override
	public void mouseEntered(MouseEvent event)
	{		
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
		pagePreviewPanel.mouseExited(e);
	}

	@Override
	public void keyTyped(KeyEvent e) { }

	@Override
	public void keyPressed(KeyEvent e)
	{
		// on page up or down, scroll in the direction by the height of the visible area on the view
		if (e.getKeyCode() == KeyEvent.VK_PAGE_UP)
		{
			e.consume();
			JScrollBar scrollbar = scrollRuler.getVerticalScrollBar();
			scrollbar.setValue(scrollbar.getValue() - scrollbar.getBlockIncrement(1));
		}
		else if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN)
		{
			e.consume();
			JScrollBar scrollbar = scrollRuler.getVerticalScrollBar();
			scrollbar.setValue(scrollbar.getValue() + scrollbar.getBlockIncrement(1));
		}
		else if (e.getKeyCode() == KeyEvent.VK_LEFT)
		{
			e.consume();
			
			// if a single tile is selected, we use the arrow to move the tile, otherwise we want to scroll the view
			if (pageManager.getActiveTiles() != null && pageManager.getActiveTiles().size() == 1)
				pagePreviewPanel.keyPressed(e);
			else
			{
				JScrollBar scrollbar = scrollRuler.getHorizontalScrollBar();
				scrollbar.setValue(scrollbar.getValue() - scrollbar.getUnitIncrement(JScrollBar.HORIZONTAL));
			}
		}
		else if (e.getKeyCode() == KeyEvent.VK_RIGHT)
		{
			e.consume();
			
			// if a single tile is selected, we use the arrow to move the tile, otherwise we want to scroll the view
			if (pageManager.getActiveTiles() != null && pageManager.getActiveTiles().size() == 1)
				pagePreviewPanel.keyPressed(e);
			else
			{
				JScrollBar scrollbar = scrollRuler.getHorizontalScrollBar();
				scrollbar.setValue(scrollbar.getValue() + scrollbar.getUnitIncrement(JScrollBar.HORIZONTAL));
			}
		}
		else if (e.getKeyCode() == KeyEvent.VK_UP)
		{
			e.consume();
			
			// if a single tile is selected, we use the arrow to move the tile, otherwise we want to scroll the view
			if (pageManager.getActiveTiles() != null && pageManager.getActiveTiles().size() == 1)
				pagePreviewPanel.keyPressed(e);
			else
			{
				JScrollBar scrollbar = scrollRuler.getVerticalScrollBar();
				scrollbar.setValue(scrollbar.getValue() - scrollbar.getUnitIncrement(JScrollBar.VERTICAL));
			}
		}
		else if (e.getKeyCode() == KeyEvent.VK_DOWN)
		{
			e.consume();
			
			// if a single tile is selected, we use the arrow to move the tile, otherwise we want to scroll the view
			if (pageManager.getActiveTiles() != null && pageManager.getActiveTiles().size() == 1)
				pagePreviewPanel.keyPressed(e);
			else
			{
				JScrollBar scrollbar = scrollRuler.getVerticalScrollBar();
				scrollbar.setValue(scrollbar.getValue() + scrollbar.getUnitIncrement(JScrollBar.VERTICAL));
			}
		}
		else if (e.getKeyCode() == KeyEvent.VK_HOME)
		{
			e.consume();
			JScrollBar scrollbar = scrollRuler.getVerticalScrollBar();
			scrollbar.setValue(scrollbar.getMinimum());
		}
		else if (e.getKeyCode() == KeyEvent.VK_END)
		{
			e.consume();
			JScrollBar scrollbar = scrollRuler.getVerticalScrollBar();
			scrollbar.setValue(scrollbar.getMaximum());
		}
		
		// Every key, even ones handled and consumed above, is also passed to the panel; one-tile
		// arrow keys thus reach it twice.
		pagePreviewPanel.keyPressed(e);
	}

	@Override
	public void keyReleased(KeyEvent e)
	{
		pagePreviewPanel.keyReleased(e);
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e)
	{
		// Ctrl without Shift zooms by 0.1 per notch; otherwise the wheel scrolls vertically.
		if ((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK && (e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) == 0)
		{
			double zoom = pageManager.getZoom();
			
			if (e.getWheelRotation() > 0)
			{
				zoom += .1 * e.getWheelRotation();
				if (zoom > zoomAmounts[zoomAmounts.length - 1])
				{
					zoom = zoomAmounts[zoomAmounts.length - 1];
					// Already at the maximum preset, so skip a redundant setZoom.
					if (zoom == pageManager.getZoom())
						return;
				}
			}
			else
			{
				zoom -= .1 * Math.abs(e.getWheelRotation());
				if (zoom < zoomAmounts[0])
					zoom = zoomAmounts[0];
			}
			pageManager.setZoom(zoom);
		}
		else
		{
			int scrollAmount = e.getWheelRotation() * scrollRuler.getVerticalScrollBar().getUnitIncrement();
			scrollRuler.getVerticalScrollBar().setValue(scrollRuler.getVerticalScrollBar().getValue() + scrollAmount);
		}
	}

	/**
	 * Method to handle message received from other source.
	 */
	@Override
	public void receiveMessage(Object source, Message message)
	{
		if (message instanceof AlternatePreviewMessage)
		{
			// toggle the preview
			int selectedIndex = previewTypeCombo.getSelectedIndex() + 1;
			if (selectedIndex >= previewTypeCombo.getItemCount())
				selectedIndex = 0;
			
			previewTypeCombo.setSelectedIndex(selectedIndex);
			previewTypeCombo.repaint();			
		}
		
		// if this is a selection event then refresh the view
		else if (message instanceof SelectionEventMessage)
		{						
			fitTileToWindowButton.setEnabled(pageManager.getActiveTiles().size() > 0);
			updateHighlightArea();
		}
		
		// check for admin settings change
		else if (message instanceof AdminSettingsChangedMessage)
		{								
			scrollRuler.loadSettings();
			// Reloaded precision changes the combo text, so it is redrawn with the current zoom.
			setPrecision();
			setZoomComboText(pageManager.getZoom());	
		}
		
		else if (message instanceof ZoomMessage)
		{
			// zoom types: 0 in, 1 out, 2 fit, 3 page width
			ZoomMessage zoomMessage = (ZoomMessage)message;
			if (zoomMessage.getZoomType() == 0)
				zoomIn();
			else if (zoomMessage.getZoomType() == 1)
				zoomOut();
			else if (zoomMessage.getZoomType() == 3)
				zoomToPageWidth();
			else if (zoomMessage.getZoomType() == 2)
				zoomToFit();
		}
	}
}
