package onyx.mediamanager.detailsui;

import java.util.LinkedHashMap;

import javax.swing.JComponent;
import javax.swing.JLabel;

import onyx.printer.IModeData;
import onyx.printer.IPropertyDetail;

/**
 * Returns ModeData specific details for display in the {@link MediaLibraryDetailsUI}
 */
public class ModeDataDetails implements IPropertyDetail {

	private IModeData modeData;

	/**
	 * Create an instance to retrieve the details for <code>modeData</code>
	 * 
	 * @param modeData
	 *            modeData to retrieve the details for
	 */
	public ModeDataDetails(IModeData modeData) {
		this.modeData = modeData;
	}

	/**
	 * Returns ModeData properties name and value details.
	 * 
	 * @return LinkedHashMap<String, JComponent> the mapping of properties name and values
	 */
	public LinkedHashMap<String, JComponent> getPropertyDetails() {

		// Insertion order is the order the rows are displayed in, so name comes before the default
		// flag.
		LinkedHashMap<String, JComponent> result = new LinkedHashMap<String, JComponent>();

		result.put(DetailsUtils.getString("name"), new JLabel(modeData.getName()));

		// The flag is shown as a localised yes or no rather than as true or false.
		result.put(DetailsUtils.getString("mode_default"), new JLabel((modeData.isDefault() ? DetailsUtils.getString("yes") : DetailsUtils.getString("no"))));

		return result;
	}
}
