package onyx.framework.color.swatch;

import java.awt.color.ColorSpace;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Locale;

import onyx.framework.color.colorspace.OnxColor;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.controls.gridselector.GridColorSelectable;

/**
 * This class will display each channel of a color space with 
 * the input values specified through the column headers.
 */
public class ColorSpaceSwatch extends BasicSwatch {
	
	private ColorSpace colorSpace;
	
	/**
	 * Alternate constructor which pre defines the column headers
	 */
	public ColorSpaceSwatch(ColorSpace cs, int columns, String[] colHeaders) {
		// Rows must be set by the color space constructor before patches are built.
		this(cs);
		setColumns(columns, colHeaders);
		
		createPatches();
	}
	
	/**
	 * Alternate constructor which pre defines the column headers
	 * The column headers are computed from a begin value, an end value, and
	 * number of decimal fraction digits.
	 */
	public ColorSpaceSwatch(ColorSpace cs, int columns, double begin, double end, int decimals) {
		this(cs);
		String[] colHeaders = new String[columns];
		// The end value itself is never reached; for example begin 0, end 100 and 4 columns gives
		// 0, 25, 50, 75.
		double step = (end - begin)/columns;
		double value = begin;
		NumberFormat format = DecimalFormat.getInstance(Locale.US);
		format.setGroupingUsed(false);
		format.setMaximumFractionDigits(decimals);
		format.setMinimumFractionDigits(decimals);
		for(int i = 0; i < columns; i++) {
			// Headers are formatted with a point decimal separator and no grouping, because
			// createPatches parses them with Float.parseFloat.
			colHeaders[i] = format.format(value);
			value += step;
		}
		setColumns(columns, colHeaders);
		createPatches();
	}
	
	/**
	 * Constructs a color space swatch from the color space.
	 */
	public ColorSpaceSwatch(ColorSpace cs) {
		this.colorSpace = cs;
		rowHeaders = new String[colorSpace.getNumComponents()];
		for(int i=0; i<colorSpace.getNumComponents(); i++){
			rowHeaders[i] = colorSpace.getName(i);
		}
		this.rows = rowHeaders.length;
	}
	
	/**
	 * Returns the color space used by this patch object
	 */
	public ColorSpace getColorSpace(){
		return colorSpace;
	}
	
	/**
	 * Gets the color components at the given position in this color space
	 */
	public float[] getColorComponentsAt(int col, int row, boolean includeAlpha){
		if(row >= 0 && row < this.rows && col >= 0 && col < this.columns){
			if(includeAlpha){
				return patches[row][col].getColor().getComponents(null);
			}else{
				return patches[row][col].getColor().getColorComponents(null);
			}
		}
		return null;
	}
	
	/**
	 * Private method to create the list of patches for this swatch
	 *
	 */
	private void createPatches(){
		patches = new GridColorSelectable[rows][columns];
		float[] components = new float[rowHeaders.length];
		for(int r = 0; r < rows; r++){
			for(int c = 0; c < columns; c++){
				OnxColor c1 = new OnxColor(0);
				// colval is 1 minus the header fraction, so a header of 30 gives 0.7.
				float colval = 1f - Float.parseFloat(columnHeaders[c])/100;
				// Casting means the color space must be an OnxColorSpace, or a ClassCastException
				// is thrown.
				if(((OnxColorSpace)colorSpace).isRGB()) {
					// For RGB, the other channels are set to colval and the row's own channel to
					// 1, so higher percentages give darker tints toward that channel's pure color;
					// row 3 and a fourth component stay at 1.
					Arrays.fill(components, r == 3 ? 1f : colval);
					if(components.length > 3) components[3] = 1f;
					components[r] = 1f;
				} else {
					Arrays.fill(components, 0f);
					// For other spaces, only the row's channel carries ink, equal to the header
					// fraction; for example 30 gives 0.3.
					components[r] = 1f - colval;
				}
				c1 = new OnxColor(colorSpace, components, 1f);
				patches[r][c] = new GridColorSelectable(c1);
			}
		}
	}
}
