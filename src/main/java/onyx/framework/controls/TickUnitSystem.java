package onyx.framework.controls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import onyx.framework.controls.TickMarkDefinition.TickMarkType;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

/**
 * A system of measurement for the ruler (English or metric): its units and the one selected.
 */
@LanguageResourceKey("framework/controls")
public class TickUnitSystem {

	public static final TickUnitSystem ENGLISH = new TickUnitSystem(
			new TickMarkDefinition(TickMarkType.INCH, "in", getString("rulerInches"), 1.0, new int[] { 16, 8, 4, 2 }, true),
			new TickMarkDefinition(TickMarkType.FOOT, "ft", getString("rulerFeet"), 1.0 / 12.0, new int[] { 12, 4, 2 }, true));

	public static final TickUnitSystem METRIC = new TickUnitSystem(
			new TickMarkDefinition(TickMarkType.MILLIMETER, "mm", getString("rulerMillimeters"), 25.4, new int[] { 10, 5, 2 }, true),
			new TickMarkDefinition(TickMarkType.CENTIMETER, "cm", getString("rulerCentimeters"), 2.54, new int[] { 10, 5, 2 }, true),
			new TickMarkDefinition(TickMarkType.METER, "m", getString("rulerMeters"), 0.0254, new int[] { 10, 5, 2 }, true));

	private final List<TickMarkDefinition> definitions;
	private TickMarkDefinition selected;

	private TickUnitSystem(TickMarkDefinition... definitions) {
		List<TickMarkDefinition> list = new ArrayList<TickMarkDefinition>();
		Collections.addAll(list, definitions);
		this.definitions = Collections.unmodifiableList(list);
		this.selected = definitions[0];
	}

	/**
	 * @return the units of this system
	 */
	public List<TickMarkDefinition> getTickMarkDefinition() {
		return definitions;
	}

	public TickMarkDefinition getSelectedUnit() {
		return selected;
	}

	/**
	 * Selects the unit of the given type; a type not in this system is ignored.
	 */
	public void setSelectedUnit(TickMarkType type) {
		for (TickMarkDefinition def : definitions) {
			if (def.getTickMarkType() == type) selected = def;
		}
	}

	private static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(TickUnitSystem.class, key);
	}
}
