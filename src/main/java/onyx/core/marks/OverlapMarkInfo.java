package onyx.core.marks;

/**
 * Which sides of a tile overlap a neighbouring tile, and the overlap size in hundredths of a
 * millimetre.
 */
public class OverlapMarkInfo {
	private boolean overlapTop;
	private boolean overlapBottom;
	private boolean overlapLeft;
	private boolean overlapRight;
	private double overlapSize;

	/**
	 * No side overlaps yet.
	 * 
	 * @param overlapSize the overlap size in hundredths of a millimetre
	 */
	public OverlapMarkInfo(double overlapSize) {
		this.overlapSize = overlapSize;
	}

	public boolean isOverlapTop() {
		return overlapTop;
	}

	public void setOverlapTop(boolean overlapTop) {
		this.overlapTop = overlapTop;
	}

	public boolean isOverlapBottom() {
		return overlapBottom;
	}

	public void setOverlapBottom(boolean overlapBottom) {
		this.overlapBottom = overlapBottom;
	}

	public boolean isOverlapLeft() {
		return overlapLeft;
	}

	public void setOverlapLeft(boolean overlapLeft) {
		this.overlapLeft = overlapLeft;
	}

	public boolean isOverlapRight() {
		return overlapRight;
	}

	public void setOverlapRight(boolean overlapRight) {
		this.overlapRight = overlapRight;
	}

	public double getOverlapSize() {
		return overlapSize;
	}

	public void setOverlapSize(double overlapSize) {
		this.overlapSize = overlapSize;
	}
}
