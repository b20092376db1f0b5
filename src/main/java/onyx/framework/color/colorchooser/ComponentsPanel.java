/*
 * A chooser panel that shows a color as one ColorComponent per channel of its color space, with an
 * optional AlphaPanel above them. The child controls call setComponentPercent, or set the color
 * directly, and then call notifyColorChangedListeners. The external entry points setColor and
 * setSelectedLocation change the color, refresh the children's controls, and then notify
 * listeners. Listeners are kept in a synchronized collection and are called from a snapshot array.
 * Saved colors are stored and loaded under the panel's title.
 */
package onyx.framework.color.colorchooser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.color.ColorSpace;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import onyx.framework.activeobject.IResponse;
import onyx.framework.color.colorchooser.OnxColorChooser.IOnxColorChooserPanel;
import onyx.framework.color.colorspace.OnxColor;
import onyx.framework.ui.ToolPanelUI;

public class ComponentsPanel extends SavedColorsProviderPanel implements IOnxColorChooserPanel {
	private static final long serialVersionUID = -5533864050576678113L;

	private String title;
	private int keyEventCode;
	private AlphaPanel alphaPanel;
	private boolean alphaEnabled;
	private ArrayList<ColorComponent> components;
	private ColorSpace colorSpace;
	private Collection<IResponse> colorChangedListeners;

	public ComponentsPanel(ColorSpace cs, boolean enableAlpha) {
		super();
		ToolPanelUI.setStackedBorderPanel(this);
		setOpaque(true);
		// A null color space falls back to sRGB.
		if (cs == null) {
			colorSpace = ColorSpace.getInstance(ColorSpace.CS_sRGB);
		} else {
			colorSpace = cs;
		}
		alphaEnabled = enableAlpha;
		alphaPanel = null;
		if (alphaEnabled) {
			alphaPanel = new AlphaPanel(this);
			add(alphaPanel, BorderLayout.NORTH);
		}
		// The start color has all components at zero and alpha 1, and it is set before any
		// ColorComponent is built so that their updateControls calls can read it. The child
		// constructors do not notify, because their updating guard blocks stateChanged, so the
		// listener collection can be created afterwards.
		OnxColor color = new OnxColor(colorSpace, new float[colorSpace.getNumComponents()], 1);
		setSelectedColor(color, null);
		colorChangedListeners = Collections.synchronizedCollection(new LinkedList<IResponse>());
		keyEventCode = -1;
		title = "";
		components = new ArrayList<ColorComponent>();
		// sRGB gets fixed R, G and B rows with mnemonic R; any other space gets a row per
		// component with mnemonic C.
		if (colorSpace.isCS_sRGB()) {
			keyEventCode = KeyEvent.VK_R;
			title = "RGB";
			ColorComponent component = new ColorComponent(this, 0, "R");
			components.add(component);
			add(component, BorderLayout.NORTH);
			
			component = new ColorComponent(this, 1, "G");
			components.add(component);
			add(component, BorderLayout.NORTH);
			
			component = new ColorComponent(this, 2, "B");
			components.add(component);
			add(component, BorderLayout.NORTH);
		} else {
			// One control per component of the color space; the title joins the component names
			keyEventCode = KeyEvent.VK_C;
			for (int i = 0; i < colorSpace.getNumComponents(); i++) {
				String name = colorSpace.getName(i);
				// The title is the component names joined with no separator, so names X, Y and Z
				// give "XYZ".
				title = title.concat(name);
				ColorComponent component = new ColorComponent(this, i, name);
				components.add(component);
				add(component, BorderLayout.NORTH);
			}
		}
	}

	@Override
	public void saveColors() {
		super.saveColors(getTitle(), false);
	}

	@Override
	public void loadColors() {
		super.loadColors(getTitle(), colorSpace, false);
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getTitleHint() {
		return ColorHelper.getString("colorchooser_hint1") + " " + title + " " + ColorHelper.getString("colorchooser_hint2");
	}

	@Override
	public Component getPanel() {
		return this;
	}

	@Override
	public int getTitleMnemonic() {
		return keyEventCode;
	}

	@Override
	public void setColor(OnxColor c, String colorName) {
		// Nothing happens when both the color and the name match the current ones.
		if (null != getColor() && getColor().equals(c) && getColorName().equals(colorName))
			return;
		// The alpha is read before the change for two reasons. A color from another space is
		// converted and takes this alpha, discarding its own, and the AlphaPanel is refreshed only
		// when the alpha actually changes.
		float aPercent = getAlphaPercent();
		if (!colorSpace.equals(c.getColorSpace())) {
			c = new OnxColor(colorSpace, c.getColorComponents(colorSpace, null), aPercent);
		}
		setSelectedColor(c, null);
		if (alphaEnabled && aPercent != getAlphaPercent())
			alphaPanel.updateControls();
		for (ColorComponent component : components)
			component.updateControls();
		notifyColorChangedListeners();
	}

	@Override
	public void addColorChangedListener(IResponse responseObject) {
		// Null and duplicate listeners are ignored.
		if (null != responseObject && !colorChangedListeners.contains(responseObject))
			colorChangedListeners.add(responseObject);
	}

	@Override
	public void removeColorChangedListener(IResponse responseObject) {
		if (null != responseObject && colorChangedListeners.contains(responseObject))
			colorChangedListeners.remove(responseObject);
	}

	final void notifyColorChangedListeners() {
		// Iterates a copy, so a listener that adds or removes listeners from inside respond() does
		// not disturb this loop.
		IResponse[] array = colorChangedListeners.toArray(new IResponse[0]);
		for (IResponse response : array)
			response.respond();
	}

	@Override
	public OnxColor getColor() {
		OnxColor color = super.getColor();
		// A missing color is replaced lazily with all components at zero and alpha 1, and then
		// stored.
		if (null == color) {
			color = new OnxColor(colorSpace, new float[colorSpace.getNumComponents()], 1);
			setSelectedColor(color, null);
		}
		return color;
	}

	@Override
	public void setSelectedLocation(Point location) {
		super.setSelectedLocation(location);
		// The new location may have changed the color, so every child is refreshed before
		// listeners are told.
		if (alphaEnabled)
			alphaPanel.updateControls();
		for (ColorComponent component : components)
			component.updateControls();
		notifyColorChangedListeners();
	}

	final void setComponentPercent(int index, float percent) {
		// Clamps to [0, 1], so -0.1 becomes 0, then returns early if that component already has
		// the value.
		if (percent < 0)
			percent = 0;
		else if (percent > 1)
			percent = 1;
		OnxColor color = getColor();
		float[] colorComponents = color.getColorComponents(null);
		if (colorComponents[index] == percent)
			return;
		colorComponents[index] = percent;
		// Builds a new color with one component replaced and the current alpha kept.
		setSelectedColor(new OnxColor(color.getColorSpace(), colorComponents, getAlphaPercent()), null);
		notifyColorChangedListeners();
	}
}
