package onyx.framework.color.colorchooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.color.ColorSpace;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.activeobject.IResponse;
import onyx.framework.color.IColorConvert;
import onyx.framework.color.colorspace.OnxColor;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.Customizer;

/**
 * <p>Title: OnxColorChooser</p>
 * <p>Description: A color chooser dialog that manages tabs of color panels. The
 * interface IOnxColorChooserPanel defines a color panel component that this color
 * chooser shows as a tab. An implementation of this interface is the
 * ComponentsPanel, which provides sliders for all of the components of a color
 * space.
 * <p>
 * The preview panel shows the color of the currently selected tab. It is updated
 * when the selected panel reports a color change and when another tab is selected.
 * <p>
 * When the accept button is pressed, the previewed color becomes the saved color.
 * The client can obtain the resultant color by calling getColor(), which returns
 * the saved color. The cancel button leaves the saved color unchanged.
 */
public class OnxColorChooser extends BasicDialog implements BasicDialog.DialogListener
{
	private static boolean doTest = false;
	/**
	 * <p>Title: OnxColorChooser</p>
	 * <p>Description: An interface for accessing panels contained and managed
	 * by an OnxColorChooser. Implementers are required to notify IResponse
	 * listeners registered via addColorChangedListener() of all color change events.
	 */
	public interface IOnxColorChooserPanel extends SavedColorsPanel.ISavedColorsProvider
	{
		void saveColors();
		void loadColors();

		String getTitle();												// The tab title.
		String getTitleHint();											// The tab tool tip.
		Component getPanel();											// The tab panel.
		int getTitleMnemonic();											// The tab key combo (e.g. KeyEvent.VK_R).

		void setColor(OnxColor newColor, String newColorName);			// Set the color.
		OnxColor getColor();											// Get the color.
		String getColorName();											// Get the color name.

		void addColorChangedListener(IResponse test);					// Add a color event listener.
		void removeColorChangedListener(IResponse test);				// Remove a color event listener.
	}

	/**
	* OnxColorChooser.java Description: This class is the panel that encapsulates the
	* color preview panel.
	 */
	public class ColorPreviewPanel extends JPanel
	{
		private static final long serialVersionUID = -5146783538111909693L;
		private ColorSwatch solidSquare = new ColorSwatch(this, 45);

		final OnxColorChooser chooser;

		public ColorPreviewPanel(OnxColorChooser parent)
		{
			this.chooser = parent;

			JPanel colorSquarePanel = new JPanel();
			colorSquarePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			colorSquarePanel.add(solidSquare);
			add(colorSquarePanel);
		}

		// Update the ColorPreviewPanel.
		final void updatePreviewColor()
		{
			// With no converter the swatch shows the preview color directly.
			OnxColor c = chooser.previewColor; // Get the color to be previewed.

			if (chooser.colorConverter != null)
			{
				// The source components are scaled from 0.0-1.0 to 0-255 shorts for the converter;
				// 0.5 becomes 127 because the cast truncates.
				short srcSpaceVals[] = new short[c.getColorComponents(null).length];
				ColorSpace srcCS = c.getColorSpace();

				float[] vals = c.getColorComponents(null);
				for (int i = 0; i < vals.length; ++i)
					srcSpaceVals[i] = (short)(255.0F * vals[i]);

				short dstSpaceVals[] = chooser.colorConverter.convert(srcSpaceVals, srcCS);
				float[] result = new float[dstSpaceVals.length];
				for (int i = 0; i < dstSpaceVals.length; i++)
				{
					// Converter output is scaled back to 0.0-1.0; a value of 255 maps to 1.0.
					result[i] = (float)(dstSpaceVals[i] / 255.0F);
				}
				// Alpha is carried over unconverted from the previewed color, scaled by 1/255 in
				// the same way as the components.
				float alphaVal = (float)(c.getAlpha()/255.0F);
				
				ColorSpace dstCS = chooser.colorConverter.getOutputColorSpace();
				c = new OnxColor(dstCS, result, alphaVal);

				// Only the swatch shows the converted color; chooser.previewColor keeps the
				// unconverted one, so accept() saves the color as chosen, not as displayed.
				solidSquare.setColor(c);
			}
			else
			{
				solidSquare.setColor(chooser.previewColor);
			}
		}

        /**
         * OnxColorChooser.java Description: Swatch that displays the chosen color.
         */
        class ColorSwatch extends JPanel
        {
			private static final long serialVersionUID = -8671795563573704361L;
			private int swatchSize;
            private int outlineSize;

            private boolean doOutline;

            final ColorPreviewPanel panel;

            public ColorSwatch(ColorPreviewPanel parent, int size)
            {
                // The size is set after the delegated constructor has stored its default of 25, so
                // the given size wins.
                this(parent, false);
                swatchSize = size;
            }

            public ColorSwatch(ColorPreviewPanel parent)
            {
                this(parent, false);
            }

            public ColorSwatch(ColorPreviewPanel parent, boolean outlineSolid)
            {
                super();
                panel = parent;

                setOpaque(false);
                this.doOutline = outlineSolid;
                this.swatchSize = 25;
                this.outlineSize = 5;
            }

            public Dimension getPreferredSize()
            {
                return new Dimension(swatchSize, swatchSize);
            }

            public void setColor(Color newColor)
            {
                // The color is rebuilt from red, green and blue only, so the swatch always paints
                // opaque whatever the alpha of the chosen color.
                setForeground(new Color(newColor.getRed(), newColor.getGreen(), newColor.getBlue()));
            }

            public void paintComponent(Graphics g)
            {
                if (doOutline)
                {
                    g.setColor(this.getBackground());
                    g.fillRect(0, 0, swatchSize, swatchSize);

                    g.setColor(this.getForeground());
                    // The inner square is inset by outlineSize on every side, so its width is
                    // swatchSize minus twice that; with 25 and 5 it is 15.
                    g.fillRect(outlineSize, outlineSize, swatchSize - (outlineSize << 1), swatchSize - (outlineSize << 1));
                }
                else
                {
                    // White is painted first, but the opaque foreground fill that follows covers
                    // the same area.
                    g.setColor(Color.WHITE);
                    g.fillRect(0, 0, swatchSize, swatchSize);
                    g.setColor(this.getForeground());
                    g.fillRect(0, 0, swatchSize, swatchSize);
                }
            }
        }
	}

	class TabsPanel extends JPanel implements ChangeListener
	{
		private static final long serialVersionUID = 2878694454193840518L;
		private JTabbedPane tabbedPane;
		/**
		 * Set while a tab is being added, because adding the first tab selects it and fires
		 * stateChanged before the panel has its color.
		 */
		private AtomicBoolean updating = new AtomicBoolean(false);

		final OnxColorChooser chooser;

		public TabsPanel(OnxColorChooser parent, ColorSpace compColorSpace, boolean isAlphaAllowed)
		{
			super(new BorderLayout());

			this.chooser = parent;

			setOpaque(true);

			// Create tabbed pane.
			tabbedPane = new JTabbedPane();
			add(tabbedPane, BorderLayout.PAGE_START);
			tabbedPane.addChangeListener(this);

			// Add preview panel.
			JPanel previewPanelLayoutPanel = ToolPanelUI.getStackedBorderPanel();
			if (chooser.previewPanel != null)
				previewPanelLayoutPanel.add(chooser.previewPanel, BorderLayout.CENTER);
			add(previewPanelLayoutPanel, BorderLayout.PAGE_END);
		}

		public void addPanel(final IOnxColorChooserPanel panel)
		{
			if (panel == null)
				return;
			
			// Disable state change notification.
			this.updating.set(true);
			
			tabbedPane.addTab(panel.getTitle(), null, panel.getPanel(), panel.getTitleHint());
			tabbedPane.setMnemonicAt(tabbedPane.getTabCount() - 1, panel.getTitleMnemonic());

			// Any color change in this panel replaces the preview color, even when the panel is
			// not the selected tab.
			panel.addColorChangedListener(new IResponse()
			{
				public void respond()
				{
					// Update the preview color. If the user selects OK, it
					// becomes the saved color.
					chooser.updatePreviewPanelColor(panel.getColor(), panel.getColorName());
				}
			});
			
			// Re-enable state change notification.
			this.updating.set(false);
		}

		public void stateChanged(ChangeEvent e)
		{
			// Tab changes caused by addPanel are ignored so they do not overwrite the preview
			// color.
			if (updating.get())
				return;
			
			// When the user switches tabs, preview the newly selected tab's color.
			Component comp = tabbedPane.getSelectedComponent();
			// The preview follows only tabs whose component is itself the IOnxColorChooserPanel; a
			// panel that returns some other component from getPanel() is skipped here.
			if (comp != null && comp instanceof IOnxColorChooserPanel)
			{
				IOnxColorChooserPanel currPanel = (IOnxColorChooserPanel)comp;
				chooser.updatePreviewPanelColor(currPanel.getColor(), currPanel.getColorName());
			}
		}

		public void setSlectedTab(IOnxColorChooserPanel panel)
		{
			if (panel == null)
				return;

			// Selecting a tab fires stateChanged, which copies that panel's color into the
			// preview.
			tabbedPane.setSelectedComponent(panel.getPanel());
		}

		public IOnxColorChooserPanel getSelectedTab()
		{
			IOnxColorChooserPanel retVal = null;

			Component comp = tabbedPane.getSelectedComponent();
			if (comp != null && comp instanceof IOnxColorChooserPanel)
			{
				retVal = (IOnxColorChooserPanel)comp;
			}

			return retVal;
		}
	}

	// The color converter applied to the previewed color.
	IColorConvert colorConverter;

	// The last saved color after the dialog was pressed OK.
	private OnxColor savedColor;
	private String savedColorName;

	// The color currently being previewed (but not necessarily saved) by the dialog.
	OnxColor previewColor;
	private String previewColorName;

	// The panel showing the sample color.
	ColorPreviewPanel previewPanel;

	// Whether there is an alpha transparency panel.
	private boolean showAlpha;

	// The general rgb panel.
	private static ColorSpace rgbCS = ColorSpace.getInstance(ColorSpace.CS_sRGB);
	private ComponentsPanel rgbPanel;

	// The components panel.
	private boolean enableCompsPanel;
	private ComponentsPanel componentsPanel;
	private ColorSpace compCS;

	// Extra panels.
	private Collection<IOnxColorChooserPanel> extraPanels;

	// The tabbed panel holding the color panels.
	private TabsPanel tabsPanel;
	
	// Indicates whether the "Accept" button was pressed.
	boolean acceptPressed;

	public OnxColorChooser(Component parentComponent, Color initColor, String initColorName,
						   boolean showRGBPanel, ColorSpace componentsCS, boolean showCompsPanel,
						   boolean showAlphaPanel, Collection<IOnxColorChooserPanel> customPanels)
	{
		super(parentComponent, true);

		// Set close symbol handler.
		setWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				// Closing the window counts as cancel; the saved color is left as it was.
				acceptPressed = false;
				dispose();
			}
		});

		// Get the components color space. If it is not set explicitly, then
		// we will get a suitable default.
		this.compCS = componentsCS;
		// With no components color space given, a fixed OnxColorSpace instance is used, so compCS
		// is never null after this.
		if (this.compCS == null)
			this.compCS = OnxColorSpace.getInstance(OnxColorSpace.CS_CMYK);

		// Enable the components panel. It is always disabled for an sRGB
		// components color space.
		this.enableCompsPanel = showCompsPanel;
		// An sRGB components space would duplicate the rgb tab, so the components tab is never
		// shown in that case.
		if (this.compCS.isCS_sRGB())
			this.enableCompsPanel = false;

		// Enable the alpha transparency panel.
		this.showAlpha = showAlphaPanel;

		// Create the color preview panel.
		this.previewPanel = new ColorPreviewPanel(this);

		// Create the tabs panel.
		this.tabsPanel = new TabsPanel(this, this.compCS, showAlpha);

		// Create builtin panels.
		this.rgbPanel = null;
		this.componentsPanel = null;

		// Set or clear the rgb panel, depending on user's preference and the color
		// space of the components sliders.
		if (!compCS.equals(OnxColorSpace.getInstance(OnxColorSpace.CS_RGB)) && showRGBPanel)
		{
			// The rgb panel always supports the rgb color space.
			this.rgbPanel = new ComponentsPanel(rgbCS, showAlpha);
			// Load and set the saved colors.
			if ( !doTest )
				this.rgbPanel.loadColors();
			this.tabsPanel.addPanel(this.rgbPanel);
		}

		// Set or clear the components panel.
		if (this.enableCompsPanel)
		{
			this.componentsPanel = new ComponentsPanel(compCS, showAlpha);
			// Load and set the saved colors.
			if ( !doTest )
				this.componentsPanel.loadColors();
			this.tabsPanel.addPanel(this.componentsPanel);
		}

		// Add any extra panels to the tabbed pane.
		this.extraPanels = new LinkedList<IOnxColorChooserPanel>();
		if (customPanels != null)
		{
			for (IOnxColorChooserPanel panel : customPanels)
			{
				// Load and set the saved colors.
				if ( !doTest )
					panel.loadColors();
				this.tabsPanel.addPanel(panel);
				this.extraPanels.add(panel);
			}
		}

		// Set colors in each panel, and update the preview panel.
		setColor(initColor, initColorName);

		// Set the tab panel layout.
		setView(tabsPanel);

		setResizable(true);
		setAcceptVisible(true);
		setCancelVisible(true);
		setDefaultButton(0);
		setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));

		setListener(this);
	}

	public void showTheDialog()
	{
		// The dialog is modal, so this call returns only after accept, cancel or closing the
		// window.
		super.setVisible(true);
	}

	public void setColorConverter(IColorConvert converter)
	{
		if (converter != null)
		{
			this.colorConverter = converter;
		}
	}

	public void setColor(Color color)
	{
		setColor(color, "");
	}

	public void setColor(Color color, String colorName)
	{
		// If the given color is null, then set to opaque black.
		this.savedColor = new OnxColor(rgbCS, new float[rgbCS.getNumComponents()], 1.0F);

		float alpha = 1.0F;
		if (color != null)
		{
			// If the transparency panel is allowed, then get the alpha value all
			// colors will assume.
			if (showAlpha)
				alpha = ColorHelper.getAlphaPercent(color);

			// If the given color is not in either the rgb or components color spaces,
			// then set the color to the respective components color space; otherwise
			// do not change the color space.
			if (color.getColorSpace().isCS_sRGB() ||
				color.getColorSpace().equals(this.compCS))
				this.savedColor = new OnxColor(color.getColorSpace(),
											   color.getColorComponents(null),
										  	   alpha);
			else
			{
				// Convert the color to the components color space or to sRGB.
				if (this.enableCompsPanel)
				{
					// Use the components panel to set components in the
					// components color space.
					this.savedColor = new OnxColor(compCS,
												   color.getColorComponents(compCS, null),
												   alpha);
				}
				else
				{
					// Use the rgb panel to set components in an rgb color space.
					this.savedColor = new OnxColor(rgbCS,
												   color.getColorComponents(rgbCS, null),
												   alpha);
				}
			}
		}
		this.savedColorName = colorName;
		if (this.savedColorName == null)
			this.savedColorName = "";

		// Update the preview color and preview color name.
		this.previewColor = new OnxColor(this.savedColor.getColorSpace(),
										 this.savedColor.getColorComponents(null), alpha);
		this.previewColorName = this.savedColorName;

		// Update each extra panel with the saved color and its name.
		for (IOnxColorChooserPanel panel : extraPanels)
		{
			panel.setColor(this.previewColor, this.previewColorName);
		}

		// Choose a panel based on the preview and available color spaces.
		IOnxColorChooserPanel selectedPanel = this.rgbPanel;
		// The components tab is chosen only if the preview color is already in its space;
		// otherwise the rgb tab, which may be null.
		if (this.enableCompsPanel && this.previewColor.getColorSpace().equals(this.compCS))
			selectedPanel = this.componentsPanel;

		if (selectedPanel == null)
			selectedPanel = this.componentsPanel;
		if (selectedPanel == null)
			selectedPanel = this.extraPanels.iterator().next();

		// Update the panel's color.
		selectedPanel.setColor(this.previewColor, this.previewColorName);

		// Select the panel in the tab.
		this.tabsPanel.setSlectedTab(selectedPanel);
	}

	public OnxColor getColor()
	{
		return this.savedColor;
	}

	public String getColorName()
	{
		return this.savedColorName;
	}

	public ColorSpace getComponentsColorSpace()
	{
		return compCS;
	}

	// Get the current panel.
	public IOnxColorChooserPanel getPanel()
	{
		return this.tabsPanel.getSelectedTab();
	}

	public void accept()
	{
		// The saved color becomes the preview object itself, so later preview changes replace the
		// reference and do not alter it.
		this.savedColor = this.previewColor;

		if (this.previewColorName == null)
			this.previewColorName = "";
		this.savedColorName = this.previewColorName;

		// Give each panel a chance to save its colors.
		if (this.rgbPanel != null && !doTest)
			this.rgbPanel.saveColors();

		if (this.componentsPanel != null && !doTest)
			this.componentsPanel.saveColors();

		if ( !doTest )
		{
			// Iterate through all custom panels as well.
			for (IOnxColorChooserPanel panel : extraPanels)
			{
				panel.saveColors();
			}
		}
		
		acceptPressed = true;
		dispose();
	}

	public void cancel()
	{
		acceptPressed = false;
		dispose();
	}

	public void help()
	{
	}

	public boolean acceptPressed()
	{
		return acceptPressed;
	}

	final void updatePreviewPanelColor(OnxColor newColor, String newColorName)
	{
		// A null color from a panel is ignored and the previous preview stays.
		if (newColor == null)
			return;

		this.previewColor = newColor;
		this.previewColorName = newColorName;

		// Update the preview panel's displayed color.
		if (this.previewPanel != null)
			this.previewPanel.updatePreviewColor();
	}

}
