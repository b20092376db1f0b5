/*
 * Holds optional line-drawing settings and writes the ones that are set, either as brace-style
 * text entries or as XML attributes. A null field means "use the default", so both writers skip
 * null fields, and setLineStyle copies only the values that differ from a defaults object.
 */
package onyx.dashboard.utils;

public class LineStyle 
{
	/**
	 * Boxed types let null stand for "unset".
	 */
	public Integer lineType;
	public Integer thickness;
	public Integer color;
	
	public Double lineLength;
	public Double gapLength;
	
	public LineStyle()
	{
		// leave members unset if they are going to contain default values, 
		// instead of adding code to check for defaults individually
	}
	
    /**
     * Appends one indented line per set field, e.g. thickness 2 alone gives "   LineWidth { 2
     * }\n"; nothing is written when all fields are null.
     */
    public void writeLineStyleSettings(StringBuilder output)
	{
		if(lineType != null)
			output.append("   LineType { " + lineType + " }\n");
		if(thickness != null)
			output.append("   LineWidth { " + thickness + " }\n");
		if(color != null)
			output.append("   LineColor { " + color + " }\n");
		if(lineLength != null)
			output.append("   LineLength { " + lineLength + " }\n");
		if(gapLength != null)
			output.append("   GapLength { " + gapLength + " }\n");
	}
	
	/**
	 * Each attribute ends with a space, e.g. thickness 2 and color 5 give width="2" color="5"
	 * followed by a space; the caller writes the element name and closing.
	 */
	public void writeXMLLineStyleSettings(StringBuilder output)
	{
		if(lineType != null)
			output.append("type=\"" + lineType + "\" ");
		if(thickness != null)
			output.append("width=\"" + thickness + "\" ");
		if(color != null)
			output.append("color=\"" + color + "\" ");
		if(lineLength != null)
			output.append("lineLength=\"" + lineLength + "\" ");
		if(gapLength != null)
			output.append("gapLength=\"" + gapLength + "\" ");
	}
	
	/**
	 * A field is copied only when it is set in source and differs from defaults; e.g. source
	 * thickness 1 with default 1 leaves dest.thickness as it was. source and defaults must be
	 * non-null.
	 */
	public static void setLineStyle(LineStyle source, LineStyle defaults, LineStyle dest)
	{
		if(source.lineType != null && !source.lineType.equals(defaults.lineType))
			dest.lineType = source.lineType;
		
		if(source.thickness != null && !source.thickness.equals(defaults.thickness))
			dest.thickness = source.thickness;
		
		if(source.color != null && !source.color.equals(defaults.color))
			dest.color = source.color;
		
		if(source.lineLength != null && !source.lineLength.equals(defaults.lineLength))
			dest.lineLength = source.lineLength;
		
		if(source.gapLength != null && !source.gapLength.equals(defaults.gapLength))
			dest.gapLength = source.gapLength;
	}
}
