/*
 * Holds optional trim margins for four sides, writes them either as OEM text lines or as an XML
 * trim_box element, and merges changed sides from a file box into an update box. Both writers emit
 * nothing unless isValid finds at least one non-zero side.
 */
package onyx.dashboard.utils;

public class TrimBox{
	public Double top;
	public Double bottom;
	public Double left;
	public Double right;

	/**
	 * A null side and a zero side count alike here, so a box with top 0.0 and every other side
	 * null is invalid.
	 */
	public boolean isValid()
	{
		if ((this.top != null && this.top.doubleValue() != 0.0)||
			(this.bottom != null && this.bottom.doubleValue() != 0.0)||
			(this.left != null && this.left.doubleValue() != 0.0)||
			(this.right != null && this.right.doubleValue() != 0.0))
		{
			return true;
		}
		
		return false;
	}
	
	public void writeOEMTrimBoxSettings(StringBuilder sb)
	{
		// Once any side is non-zero, every non-null side is written, zeros included: top 0.0 with
		// left 0.25 gives TrimTop { 0.0 } and TrimLeft { 0.25 }.
		if (this.isValid())
		{
			if (this.top != null)
				sb.append("   TrimTop { " + this.top + " }\n");
			if (this.bottom != null)
				sb.append("   TrimBottom { " + this.bottom + " }\n");
			if (this.left != null)
				sb.append("   TrimLeft { " + this.left + " }\n");
			if (this.right != null)
				sb.append("   TrimRight { " + this.right + " }\n");
		}
	}
	
	public void writeXMLTrimBoxSettings(StringBuilder sb)
	{
		if (this.isValid())
		{
			// Attributes keep the order top, bottom, left, right, and each value uses Double's
			// string form, such as 0.25.
			sb.append("\t\t<trim_box ");
			if (this.top != null)
				sb.append("top=\"" + this.top + "\" ");
			if (this.bottom != null)
				sb.append("bottom=\"" + this.bottom + "\" ");
			if (this.left != null)
				sb.append("left=\"" + this.left + "\" ");
			if (this.right != null)
				sb.append("right=\"" + this.right + "\" ");
			sb.append("/>\n");
		}
	}
	
	/**
	 * A side is copied when the file has it and it is not equal to the base side. A null base side
	 * always counts as different, and a null file side never clears the update.
	 */
	public static void setTrimbox(TrimBox fileCurBox, TrimBox baseCurBox, TrimBox updateCurBox)
	{
		if (fileCurBox.top != null && !fileCurBox.top.equals(baseCurBox.top))
		{
			updateCurBox.top = fileCurBox.top;
		}
		
		if (fileCurBox.bottom != null && !fileCurBox.bottom.equals(baseCurBox.bottom))
		{
			updateCurBox.bottom = fileCurBox.bottom;
		}
		
		if (fileCurBox.left != null && !fileCurBox.left.equals(baseCurBox.left))
		{
			updateCurBox.left = fileCurBox.left;
		}
		
		if (fileCurBox.right != null && !fileCurBox.right.equals(baseCurBox.right))
		{
			updateCurBox.right = fileCurBox.right;
		}
	}
}
