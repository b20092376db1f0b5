/*
 * Builds label rows for revised ICC mode data, with the same rows as the unrevised case except
 * that the revised flag always reads "yes".
 */
package onyx.mediamanager.detailsui;

import java.util.LinkedHashMap;

import javax.swing.JComponent;
import javax.swing.JLabel;

import onyx.printer.CMMType;
import onyx.printer.IPropertyDetail;
import onyx.printer.modedata.ICCRevisedModeData;

public class ICCRevisedModeDataDetails implements IPropertyDetail {

	private ICCRevisedModeData modeData;
	
	public ICCRevisedModeDataDetails(ICCRevisedModeData modeData) {
		this.modeData = modeData;
	}
	
	@Override
	public LinkedHashMap<String, JComponent> getPropertyDetails() {
		// The LinkedHashMap's insertion order fixes the row order: type, creation date, revised.
		LinkedHashMap<String, JComponent> temp = new LinkedHashMap<String, JComponent>();
		
		CMMType cmmType = modeData.getCMM();
		temp.put(DetailsUtils.getString("type"), new JLabel(cmmType.toString()));
		temp.put(DetailsUtils.getString("creation_date"), new JLabel(modeData.getCreationDate()));
		temp.put(DetailsUtils.getString("revised"), new JLabel(DetailsUtils.getString("yes")));
		
		return temp;
	}	
}
