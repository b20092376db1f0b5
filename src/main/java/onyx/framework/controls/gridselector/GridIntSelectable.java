/*
 * Label cell that shows an integer as decimal text and keeps the number for callers.
 */
package onyx.framework.controls.gridselector;

public class GridIntSelectable extends GridLabelSelectable {
	private int number;
	
	public GridIntSelectable(int number) {
		// Alignments of 0 equal SwingConstants.CENTER, so the digits are centered both ways.
		super(Integer.valueOf(number).toString(),0,0);
		this.number = number;
	}
	
	public int getNumber() {
		return this.number;
	}
}
