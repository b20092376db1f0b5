/*
 * Reads and writes a screen setup as one named node whose children each describe one ScreenData
 * entry. lpi, angle and function are required on every child. placement and shades are optional,
 * and -1 stands for "absent" in both directions: load uses -1 when the attribute is missing, and
 * save leaves the attribute out when the value is -1.
 */
package onyx.repository;

import java.util.ArrayList;
import java.util.Collection;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.printer.ScreenData;
import onyx.printer.ScreenSetup;

public abstract class ScreenSetupParser {

	public static final String TAG_LPI = "lpi";
	public static final String TAG_ANGLE = "angle";
	public static final String TAG_FUNCTION = "function";
	public static final String TAG_PLACEMENT = "placement";
	public static final String TAG_SHADES = "shades";

	public static ScreenSetup load(NamedNode screenSetupNode) {
		ArrayList<ScreenData> noteList = new ArrayList<ScreenData>();
		Collection<NamedNode> dataNodes = screenSetupNode.getChildren();

		// A child missing any required attribute is skipped without an error. If no child
		// qualifies, load returns null instead of an empty setup.
		for (NamedNode dataNode : dataNodes) {
			// The defaults are reset on every pass, so a missing value never carries over from the
			// previous child.
			int placement = -1;
			int shades = -1;
			String attribute = dataNode.getAttribute(TAG_LPI);
			if (attribute == null || attribute.length() <= 0) {
				continue;
			}
			double lpi = DefaultParser.parseDouble(attribute);

			attribute = dataNode.getAttribute(TAG_ANGLE);
			if (attribute == null || attribute.length() <= 0) {
				continue;
			}
			double angle = DefaultParser.parseDouble(attribute);

			attribute = dataNode.getAttribute(TAG_FUNCTION);
			if (attribute == null || attribute.length() <= 0) {
				continue;
			}
			int function = DefaultParser.parseInt(attribute);

			attribute = dataNode.getAttribute(TAG_PLACEMENT);
			if (attribute != null && attribute.length() > 0)
				placement = DefaultParser.parseInt(attribute);
			attribute = dataNode.getAttribute(TAG_SHADES);
			if (attribute != null && attribute.length() > 0)
				shades = DefaultParser.parseInt(attribute);
			noteList.add(new ScreenData(dataNode.getName(), lpi, angle, function, placement, shades));

		}
		if (noteList.size() > 0) {
			return new ScreenSetup(screenSetupNode.getName(), noteList);
		}
		return null;
	}

	/**
	 * The device node is attached to the parent even when getData returns null, so a setup with no
	 * data saves as an empty named node. Loading that node back returns null, because it has no
	 * qualifying children.
	 */
	public static void save(ScreenSetup device, NamedNode devsetupParentNode) {
		if (device == null || devsetupParentNode == null)
			return;
		NamedNode devNode = devsetupParentNode.createNamedNode(device.getName());
		Collection<ScreenData> dataList = device.getData();
		if (dataList != null) {
			for (ScreenData data : dataList) {
				NamedNode dataNode = devNode.createNamedNode(data.getName());
				dataNode.setAttribute(TAG_LPI, DefaultParser.standardizeFloat(String.valueOf(data.getLPI())));
				dataNode.setAttribute(TAG_ANGLE, DefaultParser.standardizeFloat(String.valueOf(data.getAngle())));
				dataNode.setAttribute(TAG_FUNCTION, String.valueOf(data.getFunction()));
				int shades = data.getShades();
				// The -1 checks mirror load's defaults. A value that load defaulted to -1 is
				// therefore written back as a missing attribute, not as "-1".
				if (shades != -1)
					dataNode.setAttribute(TAG_SHADES, String.valueOf(shades));
				int placement = data.getPlacement();
				if (placement != -1)
					dataNode.setAttribute(TAG_PLACEMENT, String.valueOf(placement));
				dataNode.addTo(devNode);
			}
		}
		devNode.addTo(devsetupParentNode);
	}

}
