/*
 * Converts between a parent node and a collection of ResScaleAdjust entries, one child node per
 * entry named after the entry. load reads the children of the node it is given. save creates a new
 * "ResScaleAdjust" node under its parent and writes the entries there, so the node to pass to load
 * is that created node. Each entry stores two scale factors, a measured size packed as
 * "width,height", a page size name and two printed flags. The two private helpers convert the
 * measured size to and from that packed string.
 */
package onyx.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.Dimension2DDouble;
import onyx.printer.ResScaleAdjust;

public abstract class ResScaleAdjustParser {
	public static final String TAG_RESSCALEADJUST = "ResScaleAdjust";
	private static final String TAG_SCALEX = "scaleX";
	private static final String TAG_SCALEY = "scaleY";
	private static final String TAG_MEASUREDSIZE = "measuredSize";
	private static final String TAG_PAGESIZE = "pageSize";
	private static final String TAG_WIDTHPRINTED = "widthPrinted";
	private static final String TAG_HEIGHTPRINTED = "heightPrinted";

	/**
	 * Returns null for a null parent but an empty list when no child qualifies. A child is skipped
	 * silently if it has fewer than two attributes, or if any of the six attributes is missing or
	 * empty. Children are kept in the order getChildren returns them.
	 */
	public static Collection<ResScaleAdjust> load(NamedNode rsaParent) {
		if (rsaParent == null) {
			return null;
		}
		ArrayList<ResScaleAdjust> rsaList = new ArrayList<ResScaleAdjust>();
		Collection<NamedNode> nList = rsaParent.getChildren();
		for (NamedNode n : nList) {
			Map<String, String> nMap = n.getAttributes();
			if ((nMap == null) || (nMap.size() < 2)) {
				continue;
			}
			String scaleXStr = nMap.get(TAG_SCALEX);
			if ((scaleXStr == null) || (scaleXStr.length() == 0)) {
				continue;
			}
			double scaleX = DefaultParser.parseDouble(scaleXStr);
			String scaleYStr = nMap.get(TAG_SCALEY);
			if ((scaleYStr == null) || (scaleYStr.length() == 0)) {
				continue;
			}
			double scaleY = DefaultParser.parseDouble(scaleYStr);
			String measureStr = nMap.get(TAG_MEASUREDSIZE);
			if ((measureStr == null) || (measureStr.length() == 0)) {
				continue;
			}
			// Only the first two comma-separated parts are used: "8.5,11" gives width 8.5 and
			// height 11, and any third part is ignored.
			Dimension2DDouble measuredSize = parseStringToDimension(measureStr);
			double measuredWidth = measuredSize.getWidth();
			double measuredHeight = measuredSize.getHeight();
			String pageSizeStr = nMap.get(TAG_PAGESIZE);
			if ((pageSizeStr == null) || (pageSizeStr.length() == 0)) {
				continue;
			}
			String pageSizeName = pageSizeStr;
			String widthPrintedStr = nMap.get(TAG_WIDTHPRINTED);
			if ((widthPrintedStr == null) || (widthPrintedStr.length() == 0)) {
				continue;
			}
			// Boolean.parseBoolean gives true only for "true", in any letter case. Any other
			// non-empty text, such as "yes", loads as false.
			boolean widthPrinted = Boolean.parseBoolean(widthPrintedStr);
			String heightPrintedStr = nMap.get(TAG_HEIGHTPRINTED);
			if ((heightPrintedStr == null) || (heightPrintedStr.length() == 0)) {
				continue;
			}
			boolean heightPrinted = Boolean.parseBoolean(heightPrintedStr);
			ResScaleAdjust rScaler = new ResScaleAdjust(n.getName(),
					scaleX, scaleY, measuredWidth, measuredHeight,
					pageSizeName, widthPrinted, heightPrinted);
			rsaList.add(rScaler);
		}
		return rsaList;
	}

	public static void save(Collection<ResScaleAdjust> rsaList,
			NamedNode rsaParent) {
		// An empty or null list writes nothing, not even an empty ResScaleAdjust node.
		if ((rsaList == null) || (rsaList.size() == 0) || (rsaParent == null)) {
			return;
		}
		NamedNode rsaRoot = rsaParent.createNamedNode(TAG_RESSCALEADJUST);
		for (ResScaleAdjust rsa : rsaList) {
			NamedNode rsaChild = rsaRoot.createNamedNode(rsa.getName());
			rsaChild.setAttribute(TAG_SCALEX,
					DefaultParser.standardizeFloat(String.valueOf(rsa
							.getScaleX())));
			rsaChild.setAttribute(TAG_SCALEY,
					DefaultParser.standardizeFloat(String.valueOf(rsa
							.getScaleY())));
			String measuredSizeStr = parseDimensionToString(
					rsa.getMeasuredWidth(), rsa.getMeasuredHeight());
			rsaChild.setAttribute(TAG_MEASUREDSIZE, measuredSizeStr);
			rsaChild.setAttribute(TAG_PAGESIZE, rsa.getPageSizeName());
			rsaChild.setAttribute(TAG_WIDTHPRINTED,
					Boolean.toString(rsa.getWidthPrinted()));
			rsaChild.setAttribute(TAG_HEIGHTPRINTED,
					Boolean.toString(rsa.getHeightPrinted()));
			// Each child is attached to the root, and the root is attached to the parent only
			// after the loop has filled it.
			rsaChild.addTo(rsaRoot);
		}
		rsaRoot.addTo(rsaParent);
	}

	/**
	 * Each number goes through String.valueOf and then standardizeFloat, and the two are joined
	 * with a comma. parseStringToDimension reads this same format back.
	 */
	private static String parseDimensionToString(double width, double height) {
		String ret = new String(DefaultParser.standardizeFloat(String
				.valueOf(width))
				+ ","
				+ DefaultParser.standardizeFloat(String.valueOf(height)));
		return ret;
	}

	private static Dimension2DDouble parseStringToDimension(String sizeStr) {
		String sizeSplit[] = sizeStr.split(",");
		// Returns null when the text has no comma. load then calls getWidth on the result.
		if (sizeSplit.length < 2) {
			return null;
		}
		double w = DefaultParser.parseDouble(sizeSplit[0]);
		double h = DefaultParser.parseDouble(sizeSplit[1]);
		return new Dimension2DDouble(w, h);
	}
}
