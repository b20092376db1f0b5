package onyx.security.provider;

/**
 * The features a licence key can hold, each under its feature id on the key. Id 0 is no feature.
 */
public enum FeatureDefinition {
	NOTAFEATURE(0),
	LICENSE(1),
	PROCESSING(2),
	CUTTER(3),
	POSTSCRIPTRIP(4),
	JOBSUPPORT(5),
	PRINTERS(6),
	SERVER(7),
	PREFLIGHT(8),
	LAYOUT(9),
	MEDIAMANAGER(10),
	LIGHTJETFPS(11),
	STEPREPEAT(12),
	CADPRINT(13),
	CADPRINTXT(14),
	WEBUI(15),
	DASHBOARD(16),
	CUSTOMONDEMAND(17),
	APPE(18),
	GLOBAL_JAWS(19),
	POSTERGENIE(20),
	PROFILE_GENERATOR(21),
	PRINTER_GROUPA(22),
	PRINTER_GROUPB(23),
	PRINTER_GROUPC(24),
	PROFILE_OPTIMIZER(25),
	SWITCHCONFIGURATOR(26),
	TEST(27);

	private final int id;

	private FeatureDefinition(int id) {
		this.id = id;
	}

	/**
	 * @return the feature id on the key
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return the definition with the given feature id, null when no feature has it
	 */
	public static FeatureDefinition getDefinition(int id) {
		for (FeatureDefinition definition : values()) {
			if (definition.id == id) {
				return definition;
			}
		}
		return null;
	}

	/**
	 * @return the feature id of the definition, as the other Definitions enums give their codes
	 */
	public static int get(FeatureDefinition definition) {
		return definition.getId();
	}
}
