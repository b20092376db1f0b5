package onyx.mediamanager.detailsui;

import java.text.NumberFormat;
import java.util.Collection;
import java.util.LinkedHashMap;

import javax.swing.JComponent;
import javax.swing.JLabel;

import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.IPropertyDetail;
import onyx.printer.ResScaleAdjust;

/**
 * Returns Mode specific details for display in the {@link MediaLibraryDetailsUI}
 */
public class ModeDetails implements IPropertyDetail {

	private IMode mode;

	/**
	 * Create an instance to retrieve the details for <code>mode</code>
	 * 
	 * @param mode
	 *            mode to retrieve the details for
	 */
	public ModeDetails(IMode mode) {
		this.mode = mode;
	}

	/**
	 * Returns mode properties name and value details.
	 * 
	 * @return LinkedHashMap<String, JComponent> the mapping of properties name and values
	 */
	public LinkedHashMap<String, JComponent> getPropertyDetails() {

		LinkedHashMap<String, JComponent> result = new LinkedHashMap<String, JComponent>();

		result.put(DetailsUtils.getString("dot_pattern"), new JLabel(mode.getDotPattern().getName()));

		String resolution = "";
		// When the alias is null or empty, the resolution name is shown instead.
		if (mode.getResolution().getAlias() == null || mode.getResolution().getAlias().length() <= 0) {
			resolution = mode.getResolution().getName();
		} else {
			resolution = mode.getResolution().getAlias();
		}

		result.put(DetailsUtils.getString("resolution"), new JLabel(resolution));

		Collection<ResScaleAdjust> resScaleAdjusts = mode.getResScaleAdjusts();

		// A scale adjustment row is added only when there is exactly one adjustment. None or
		// several show nothing.
		if (resScaleAdjusts != null && resScaleAdjusts.size() == 1) {
			ResScaleAdjust resScaleAdjust = resScaleAdjusts.iterator().next();
			NumberFormat nf = NumberFormat.getNumberInstance();
			nf.setMaximumFractionDigits(3);
			nf.setMinimumFractionDigits(3);
			// Always three decimals with a leading digit, using the default locale. For example,
			// 0.5 becomes "0.500", or "0,500" in some locales.
			nf.setMinimumIntegerDigits(1);

			result.put(DetailsUtils.getString("scale_adjust"), new JLabel(DetailsUtils.getString("width_colon") + " " + nf.format(resScaleAdjust.getScaleX()) + ", " + DetailsUtils.getString("height_colon") + " " + nf.format(resScaleAdjust.getScaleY())));
		}

		// show default mode data items
		Collection<? extends IModeData> modeDataItems = mode.getModeData();
		// Rows are keyed by type display name, so a later default item of the same type replaces
		// an earlier one. The collection must not be null.
		for (IModeData modeDataItem : modeDataItems) {
			if (modeDataItem.isDefault()) {
				result.put(modeDataItem.getType().getDisplayName(), new JLabel(modeDataItem.getName()));
			}
		}

		return result;
	}
}
