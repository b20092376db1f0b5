package onyx.framework.color.colorspace;

import java.awt.Color;
import java.awt.color.ColorSpace;
import java.util.ArrayList;
import java.util.Collection;

import onyx.framework.color.spotcolor.SpotDefinition;

/**
 * A color space made of a backing color space (including monochrome)
 * followed by N spot color components.
 */
public class SpotColorSpace extends OnxColorSpace {
	private static final long serialVersionUID = -6736517838365488912L;
	private ColorSpace colorSpace;
	private int numSpotColors;
	private SpotDefinition[] spots;
	private boolean rgbBacked;

	/**
	 * Create a spot color space with a specific number of
	 * spot components and a backer colorspace
	 *
	 * @param baseColorSpace the backing color space
	 * @param numSpots the number of spot colors
	 */
	public SpotColorSpace(ColorSpace baseColorSpace, int numSpots) {
		// Reports the backing space's type, with the backing components followed by the spot
		// components. A negative numSpots is treated as 0.
		super(baseColorSpace.getType(), baseColorSpace.getNumComponents()+Math.max(0,numSpots));

		numSpotColors = Math.max(0, numSpots);

		this.colorSpace = baseColorSpace;

		// Create the number of spots
		if (numSpotColors > 0) {
			// spots stays null when there are no spots. Callers that index spots must check
			// numSpotColors first.
			spots = new SpotDefinition[numSpotColors];

			for (int i=0; i < numSpotColors; i++)
				spots[i] = new SpotDefinition("Spot"+i);
		}
		// Computed once here. Later code relies on it to decide whether blank means 255 (RGB) or 0
		// (otherwise).
		this.rgbBacked = this.isRGB();
	}

	@Override
	public float[] toRGB(float[] colorvalue) {
		// If there are no valid spots, just return the
		// base color space values
		if (numSpotColors == 0)
			return colorSpace.toRGB(colorvalue);
		// Colour values are laid out as the n base components first, then the spots in order.
		int n = colorSpace.getNumComponents();
		float[] temp = new float[n];

		
		// Detect whether the base components are all blank
		// while at least one spot component is set

		boolean returnWhite = true;

		for (int i=0; i<n; i++) {
			temp[i] = colorvalue[i];

			// "Blank" is 255 for an RGB backing and 0 otherwise. One non-blank base component
			// means the base is converted normally.
			if( (rgbBacked && temp[i] != 255) || (!rgbBacked && temp[i] != 0)) {
				returnWhite = false;
				break;
			}
		}
		if( returnWhite ) {
			boolean spotSet = false;
			for(int i=n; i<colorvalue.length; i++) {
				if( (rgbBacked && colorvalue[i] != 255) || (!rgbBacked && colorvalue[i] != 0)) {
					spotSet = true;
				}
			}
			// If every component is blank, the base space's own conversion is used instead of the
			// spot path.
			if( !spotSet ) {
				returnWhite = false;
			}
		}
		if( returnWhite && spots != null && spots.length != 0) {
			// Use the color of the first set spot
			for(int i=0; i<numSpotColors; i++) {
				
				float spotValue = colorvalue[i+n];
				if( (rgbBacked && spotValue != 255) || (!rgbBacked && spotValue != 0) ) {
					
					
					// Only the first non-blank spot contributes. Later spots are ignored.
					float scale = colorvalue[i+n]/255.0f;

					SpotDefinition color = spots[i];
					Color c = null;

					if (color != null)
						c = color.getRGB();

					// A missing definition or colour falls back to white.
					if (c == null)
						c = Color.WHITE;

					// scale the spot color to the range 0 to 1
					scale = scale/255.0f;
					float rTo = c.getRed()*scale;
					float gTo = c.getGreen()*scale;
					float bTo = c.getBlue()*scale;
					
					// invert when the backing space is not RGB
					if (rgbBacked)
						return new float[] {rTo, gTo, bTo};
					else
						return new float[] {(1.0f-rTo), (1.0f-gTo), (1.0f-bTo)};
				}
			}			
			// Reached only when no spot index inside numSpotColors is non-blank.
			return new float[] {0,0,0};
		}
		


		// Convert only the base components
		float[] temp2 = new float[n];
		for (int i=0; i<n; i++)
			temp2[i] = colorvalue[i];

		return colorSpace.toRGB(temp2);
	}

	@Override
	public float[] fromRGB(float[] rgbvalue) {
		float[] temp = colorSpace.fromRGB(rgbvalue);

		// We can't really fill in the spot colors very easily so we will leave them blank
		float[] temp2 = new float[getNumComponents()];
		
		for (int i=0; i<temp.length; i++)
			temp2[i] = temp[i];

		return temp2;
	}

	@Override
	public float[] toCIEXYZ(float[] colorvalue) {
		float[] xyz = new float[3];
		return xyz;
	}

	@Override
	public float[] fromCIEXYZ(float[] colorvalue) {
		float[] c = new float[3];
		return c;
	}

	/**
	 * @return the name of the component at idx.
	 */
	@Override
	public String getName(int idx) {
		int n = colorSpace.getNumComponents();

		// Indices below n come from the backing space, and the rest map to spots.
		if (idx < n)
			return colorSpace.getName(idx);

		int tmp = idx - n;

		if (tmp >= 0 && tmp < spots.length)
			return spots[tmp].getName();

		return "S" + tmp;  // Invalid, but return something
	}

	/**
	 * @return the long name of the component at idx.
	 */
	@Override
	public String getLongName(int idx) {
		int n = colorSpace.getNumComponents();

		if (idx < n)
			if (colorSpace instanceof OnxColorSpace)
				return ((OnxColorSpace)colorSpace).getLongName(idx);
			else
				return colorSpace.getName(idx);


		int tmp = idx - n;
		if (tmp >= 0 && tmp < spots.length)
			return spots[tmp].getName();

		return "S" + tmp;  // Invalid, but return something
	}
	@Override
	public boolean isRGB() {
		if (colorSpace instanceof OnxColorSpace)
			return ((OnxColorSpace)colorSpace).isRGB();
		return colorSpace.isCS_sRGB();
	}

	/**
	 * Set the definition for one of the spot colors by its number
	 * 
	 * @param idx index of the spot color (must be less than the number you set in the constructor)
	 * @param sc the SpotColor to set this to
	 */
	public void setSpot(int idx, SpotDefinition sc) {
		// The index must be in 0..numSpotColors-1.
		if (idx < 0 || idx >= numSpotColors)
			throw new IllegalArgumentException("Expected value from 0 to " + (numSpotColors-1) +
					": got " + idx);
		// A clone is stored, so later changes to sc do not affect this space.
		if( rgbBacked )
			spots[idx] = sc.clone();
		else {
			// Store the inverse of the color for a non-RGB backing space

			SpotDefinition sc2 = sc.clone();
			Color c = sc2.getRGB();

			int[] newVals = new int[3];
			// Inverts each channel. For example, red 200 becomes 55. getColors inverts again to
			// give back the colour as set.
			newVals[0] = 255-c.getRed();
			newVals[1] = 255-c.getGreen();
			newVals[2] = 255-c.getBlue();
			sc2.setValues(newVals);
			spots[idx] = sc2;

		}
	}

	/**
	 * @return the base color space we are using as a mixer and backer
	 */
	public ColorSpace getBackingColorSpace() {
		return colorSpace;
	}

	/**
	 * @return the number of spot colors in this collection
	 */
	public int getNumSpotColors() {
		return numSpotColors;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SpotColorSpace))
			return false;

		SpotColorSpace scs = (SpotColorSpace)o;
		// Only the type and spot count are compared. Spot definitions and the backing instance are
		// ignored.
		if (scs.getType() == this.getType() && scs.getNumSpotColors() == this.getNumSpotColors())
			return true;

		return false;
	}

	@Override
	public int hashCode() {
		// Depends only on the type, so it stays consistent with equals.
		return 90000 + colorSpace.getType();
	}

	@Override
	public int getType() {
		return colorSpace.getType();
	}

	@Override
	public Collection<Color> getColors() {
		ArrayList<Color> list = new ArrayList<Color>(getColors(colorSpace));

		if( spots != null) {
			for (SpotDefinition spot: spots) {
				if( spot == null ) {
					// Unset spots show as defaultColor.
					list.add(defaultColor);
				}else {
					if( this.rgbBacked) {
						list.add(spot.getRGB());
					}else {
						list.add(OnxColor.inverse(spot.getRGB()));
					}
				}
			}

		}
		return list;
	}
}
