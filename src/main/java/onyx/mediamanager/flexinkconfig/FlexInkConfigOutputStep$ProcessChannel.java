/*
 * Holds one process channel of the ink configuration. Color-space components take their long name
 * and color from the wizard's compatible color space, and later indices become numbered spot
 * channels. Spot settings (alias, Lab, RGB strings, opacity) come from the spot dialog or an
 * existing config. Setting Lab recomputes the display color, and setting a non-empty alias
 * rewrites the display name.
 */
package onyx.mediamanager.flexinkconfig;

import java.awt.Color;

import onyx.core.source.colormanagement.NativeColorUtils;
import onyx.framework.color.colorspace.OnxColorSpace;

public class FlexInkConfigOutputStep$ProcessChannel
{
	private int channelNumber;
	String name;
	private String alias;
	private boolean labSet;
	private String[] lab;
	private String[] rgb;
	/**
	 * Starts white; spot channels stay white until setLab succeeds.
	 */
	private Color color;
	private Double opacity;
	final FlexInkConfigOutputStep outer;
	
	public FlexInkConfigOutputStep$ProcessChannel(FlexInkConfigOutputStep step, int channel)
	{
		outer = step;
	    labSet = false;
	    lab = new String[3];
	    rgb = new String[3];
	    color = Color.white;
	    opacity = null;
	    
		channelNumber = channel;
		OnxColorSpace cs = (OnxColorSpace) step.flexWizard.getColorInfo().getCompatibleColorSpace();
		
		// RGB/CMYK
		if (channel < cs.getNumComponents()) {
			name =  cs.getLongName(channel);
			// Expects getColors to list one color per component, in channel order.
			color = ((Color[]) cs.getColors().toArray(new Color[0]))[channel];
		} else {
			// Example: with 4 components, channel 5 is named "Spot 2".
			int spotNum = channel - cs.getNumComponents() + 1;

			name = "Spot " + spotNum;
		}
	}
	
	public String getName()
	{
		return name;
	}
	
	public Color getColor()
	{
		return color;
	}
	public String getAlias()
	{
		return alias;
	}
	
	public void setAlias(String name)
	{
		alias = name;
		
		// store away the name with spot number to help with duplicate checking later
		if (name != null && name.length() > 0)
		{
			OnxColorSpace cs = (OnxColorSpace) outer.flexWizard.getColorInfo().getCompatibleColorSpace();

			int spotNumber = channelNumber - cs.getNumComponents() + 1;
			// Example: alias "Orange" on channel 4 with 4 components gives "Orange (Spot 1)".
			this.name = name + " (Spot " + spotNumber + ")";
		}
	}
		
	public String[] getLab()
	{
	    return lab;
	}
	
	public boolean getLabSet()
	{
	    return labSet;
	}
	
	public void setLab(String l, String a, String b)
	{
		// Any null part leaves everything untouched; a non-numeric part makes parseDouble throw
		// after labSet and the strings have already been updated.
		if (l != null && a != null && b != null)
		{
		    labSet = true;
		    lab[0] = l;
		    lab[1] = a;
		    lab[2] = b;
		    
		    if (lab != null && lab.length == 3)
		    {
		    	// compute new RGB
				int[] results = NativeColorUtils.convertLabTosRGB(Double.parseDouble(lab[0]), Double.parseDouble(lab[1]), Double.parseDouble(lab[2]));
				color = new Color(results[0], results[1], results[2]);
		    }
		}
	}

	public String[] getRGB() {
		return rgb;
	}
	
	public void setRGB(String r, String g, String b) {
	    rgb[0] = r;
	    rgb[1] = g;
	    rgb[2] = b;
	}

	public Double getOpacity() {
		return opacity;
	}
	
	public void setOpacity(Double opacity) {
		this.opacity = opacity;
	}
}
