/*
 * Builds a usage statistics report and sends it in the background. A report holds an optional map
 * of string properties, taken from a print mode by getProperties or passed in directly. submit
 * hands a UsageReportCallable to this report's own single-thread executor and returns its Future.
 * Whether reporting is on is decided once, when the class loads.
 */
package onyx.core.util;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import onyx.framework.utils.Resolution;
import onyx.printer.CMSType;
import onyx.printer.IDotPattern;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.IPrinter;
import onyx.printer.InkConfig;

/**
 * A class which sends a usage statistics report.
 * 
 */
public class UsageReport {
	/**
	 * Outcome of one submission; DISABLED means no request was made.
	 */
	public enum Result {
		SUCCESS, FAILURE, DISABLED;
	}

	/**
	 * Stays null when the no-argument constructor is used, and UsageReportCallable then sends a
	 * different set of fields.
	 */
	Map<String, String> properties;
	/**
	 * Package-visible so UsageReportCallable can check it before building a request.
	 */
	static boolean enabled;

	static {
		// Reporting is disabled by a marker file in the working or parent directory.
		File workingDirMarker = new File("disablereporting.dat");
		File parentDirMarker = new File("../disablereporting.dat");
		if (!workingDirMarker.exists() && !parentDirMarker.exists())
			enabled = true;
		else
			enabled = false;

	}

	/**
	 * Each report has its own worker thread, so reports from one instance run one after another.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public UsageReport() {
	}

	public UsageReport(IMode mode) {
		this(getProperties(mode));
	}

	public UsageReport(Map<String, String> props) {
		this();
		properties = props;
	}

	public Future<Result> submit() {
		return executor.submit(new UsageReportCallable(this));
	}

	public final static Map<String, String> getProperties(IMode mode) {
		Map<String, String> map = new HashMap<String, String>();

		IMedia media;
		IMediaGroup mediaGroup;
		IPrinter printer;
		// Walks media, then media group, then printer, stopping at the first null, so "printer" is
		// only added when the whole chain is present.
		if ((printer = ((media = mode.getMedia()) == null ? null
				: (mediaGroup = media.getMediaGroup()) == null ? null : mediaGroup.getPrinter())) != null)
			map.put("printer", printer.getDeviceName());

		InkConfig inkConfig;
		if ((inkConfig = mode.getInkConfig()) != null)
			map.put("inkConfig", inkConfig.getName());

		Resolution res;
		if ((res = mode.getResolution()) != null)
			map.put("resolution", res.getName());

		IDotPattern dotPattern;
		if ((dotPattern = mode.getDotPattern()) != null)
			map.put("dotPattern", dotPattern.getName());

		boolean auto = false;
		CMSType type = CMSType.INKRESTRICTION;

		Collection<IModeData> rip = mode.getModeData(type);
		// A single default entry is enough to make the result "auto"; with no entries it stays
		// "manual".
		for (IModeData data : rip) {
			if (data.isDefault())
				auto = true;
		}

		map.put("inkRestrictions", auto ? "auto" : "manual");
		// Always "true" for any map built here.
		map.put("profileCreated", "true");

		return map;
	}
}
