package onyx.framework.color.colorchooser;

import java.awt.Color;
import java.awt.Insets;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import onyx.framework.color.ColorButton;
import onyx.framework.color.colorchooser.OnxColorChooser.IOnxColorChooserPanel;
import onyx.framework.color.colorspace.OnxColor;

/**
 * ColorChooserConfigureButton.java
 * Description: A button that opens an OnxColorChooser and shows the chosen color.
 */
public class OnxColorChooserConfigureButton extends ColorButton implements ActionListener
{
	private static final long serialVersionUID = -9145089704373221424L;
	private OnxColorChooser occ;
	private OnxColor currColor;
	private Collection<ActionListener> actionListeners;

	private boolean enableRGBPanel;
	private boolean enableComponentsPanel;
	private boolean enableAlpha;

	private Collection<IOnxColorChooserPanel> extraPanels;

	/**
	 * Constructor with custom color panels only.
	 * 
	 * @param initColor a Color to be used as the initial color in the color chooser
	 * @param initPanels a Collection of custom color panels
	 */
	public OnxColorChooserConfigureButton(Color initColor, Collection<IOnxColorChooserPanel> initPanels)
	{
		// Only the custom panels are shown; initPanels must not be empty, or the chooser has no
		// tab to select.
		this(initColor, false, null, false, false, initPanels);
	}

	/**
	 * Simple constructor.
	 * 
	 * @param initColor a Color to be used as the initial color in the color chooser
	 * @param initColorSpace a ColorSpace for the color chooser to use in the components panel
	 * @param showAlpha true indicates that the alpha panel is to be shown as well
	 */
	public OnxColorChooserConfigureButton(Color initColor, ColorSpace initColorSpace, boolean showAlpha)
	{
		// No rgb tab unless initColorSpace is sRGB, in which case the components tab is disabled
		// and the rgb tab is shown instead; null selects the default components space.
		this(initColor, initColorSpace != null && initColorSpace.isCS_sRGB(), initColorSpace, true, showAlpha, null);
	}

	public OnxColorChooserConfigureButton(Color initColor, boolean showAlphaPanel)
	{
		this(initColor, true, null, false, showAlphaPanel, null);
	}

	/**
	 * Complete constructor.
	 * 
	 * @param initColor a Color to be used as the initial color in the color chooser
	 * @param showRGBPanel true indicates that the RGB panel is to be shown
	 * @param initColorSpace a ColorSpace for the color chooser to use in the components panel
	 * @param showComponentPanel true indicates that the components panel is to be shown
	 * @param showAlphaPanel true indicates that the alpha panel is to be shown
	 * @param initExtraPanels a Collection of custom color panels; if not null, these panels are included
	 * in the color chooser.
	 */
	public OnxColorChooserConfigureButton(Color initColor, boolean showRGBPanel, ColorSpace initColorSpace,
										  boolean showComponentPanel, boolean showAlphaPanel,
										  Collection<IOnxColorChooserPanel> initExtraPanels)
	{
		super(Color.WHITE);

		initializeUI();

		this.enableRGBPanel = showRGBPanel;
		this.enableComponentsPanel = showComponentPanel;
		this.enableAlpha = showAlphaPanel;

		this.extraPanels = initExtraPanels;

		// The chooser is built once and reused, so tab state and the saved color persist between
		// openings.
		this.occ = new OnxColorChooser(this, initColor, "", showRGBPanel, initColorSpace,
									   showComponentPanel, showAlphaPanel, initExtraPanels);
		// Takes the chooser's normalized color, so a null initColor shows as opaque black.
		this.currColor = this.occ.getColor();
		setColor(this.currColor);

		// Created last; addActionListener before this point would find a null collection.
		actionListeners = Collections.synchronizedCollection(new LinkedList<ActionListener>());
	}

	private void initializeUI()
	{
		// Basic button initialization.
		setFocusable(false);
		setMargin(new Insets(2, 10, 2, 10));
		setText(ColorHelper.getString("configure"));

		// Registers on the superclass directly, since this class's addActionListener only fills
		// its own list, which receives just the color-change events.
		super.addActionListener(this);
	}

	public OnxColor getSelectedColor()
	{
		return this.currColor;
	}

	public void setSelectedColor(Color newColor)
	{
		this.occ.setColor(newColor);
		this.currColor = this.occ.getColor();
		setColor(this.currColor);
	}

	public void setSelectedColor(Color newColor, ColorSpace newColorSpace)
	{
		// Create a new color chooser dialog only when the newColorSpace is different
		// from the previous color space. Otherwise, leave it alone. A dialog box is
		// needed to update the components' sliders to the correct color space.
		if (!this.occ.getComponentsColorSpace().equals(newColorSpace))
			this.occ = new OnxColorChooser(this, newColor, "",
										   this.enableRGBPanel, newColorSpace, this.enableComponentsPanel,
										   this.enableAlpha, this.extraPanels);

		// Also runs for a rebuilt dialog so currColor and the button face follow the new chooser.
		setSelectedColor(newColor);
	}

	public void actionPerformed(ActionEvent event)
	{
		occ.showTheDialog();

		OnxColor newColor = occ.getColor();
		// Cancel leaves the saved color as before, so no listeners fire; equal colors likewise
		// fire nothing.
		if (newColor != null && !newColor.equals(this.currColor))
		{
			this.currColor = newColor;
			setColor(this.currColor);

			// Notify the listeners only when the chosen color has changed.
			for (ActionListener al : this.actionListeners.toArray(new ActionListener[0]))
			{
				al.actionPerformed(event);
			}
		}
	}

	public void addActionListener(ActionListener newListener)
	{
		// Add any new listener provided it is not null.
		if (newListener != null)
			if (!actionListeners.contains(newListener))
				actionListeners.add(newListener);
	}

	public void removeActionListener(ActionListener oldListener)
	{
		// Remove the listener as long as it exists in the list.
		if (oldListener != null)
			if (actionListeners.contains(oldListener))
				actionListeners.remove(oldListener);
	}

}
