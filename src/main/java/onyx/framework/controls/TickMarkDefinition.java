package onyx.framework.controls;

/**
 * A unit the ruler can measure in: its name, how many of it make an inch, and how a step between
 * two labels is divided into smaller ticks.
 */
public class TickMarkDefinition {

	/**
	 * The units known to the ruler.
	 */
	public enum TickMarkType {
		INCH,
		FOOT,
		MILLIMETER,
		CENTIMETER,
		METER
	}

	private final TickMarkType type;
	private final String unitName;
	private final String displayName;
	private final double unitsPerInch;
	private final int[] subdivisions;
	private final boolean displayUnit;

	/**
	 * @param type the unit
	 * @param unitName the short name shown in the ruler's corner, for example "cm"
	 * @param displayName the name shown in the ruler's menu
	 * @param unitsPerInch how many of the unit make an inch
	 * @param subdivisions the counts of small ticks a labelled step may be divided into, the
	 *            finest first
	 * @param displayUnit true when the user can choose the unit
	 */
	public TickMarkDefinition(TickMarkType type, String unitName, String displayName, double unitsPerInch,
			int[] subdivisions, boolean displayUnit) {
		this.type = type;
		this.unitName = unitName;
		this.displayName = displayName;
		this.unitsPerInch = unitsPerInch;
		this.subdivisions = subdivisions;
		this.displayUnit = displayUnit;
	}

	public TickMarkType getTickMarkType() {
		return type;
	}

	public String getUnitName() {
		return unitName;
	}

	public double getUnitsPerInch() {
		return unitsPerInch;
	}

	public int[] getSubdivisions() {
		return subdivisions.clone();
	}

	public boolean isDisplayUnit() {
		return displayUnit;
	}

	@Override
	public String toString() {
		return displayName;
	}
}
