package onyx.mediamanager.screenpattern;

import java.text.NumberFormat;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Formats frequency and angle values as plain numbers.
 */
class SpinnerRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = -6764872559400265453L;
	NumberFormat formatter;
	
	/**
	 * Default constructor.
	 */
	public SpinnerRenderer() {
        super();
        formatter = NumberFormat.getNumberInstance();
        // Whole numbers show without a decimal part, e.g. 75 as "75".
        formatter.setMinimumFractionDigits(0);
        formatter.setMinimumIntegerDigits(1);
	}
	
	/** 
	 * Sets the string for this cell.
	 */
	public void setValue(Object obj) {
		// Uses the default locale, so large values get grouping, e.g. 1200 may show as "1,200".
		setText(formatter.format(obj));
	}
}
