/*
 * Builds label rows for ICC mode data: its CMM type, its creation date and a revised flag that
 * always reads "no".
 */
package onyx.mediamanager.detailsui;

import java.util.LinkedHashMap;

import javax.swing.JComponent;
import javax.swing.JLabel;

import onyx.printer.CMMType;
import onyx.printer.IPropertyDetail;
import onyx.printer.modedata.ICCModeData;

public class ICCModeDataDetails implements IPropertyDetail {

	private ICCModeData modeData;
	
	public ICCModeDataDetails(ICCModeData modeData) {
		this.modeData = modeData;
	}
	
	@Override
	public LinkedHashMap<String, JComponent> getPropertyDetails() {
		// A LinkedHashMap keeps insertion order, so the rows appear as type, creation date,
		// revised.
		LinkedHashMap<String, JComponent> temp = new LinkedHashMap<String, JComponent>();
		
		CMMType cmmType = modeData.getCMM();
		temp.put(DetailsUtils.getString("type"), new JLabel(cmmType.toString()));
		temp.put(DetailsUtils.getString("creation_date"), new JLabel(modeData.getCreationDate()));
		temp.put(DetailsUtils.getString("revised"), new JLabel(DetailsUtils.getString("no")));	
		
		return temp;
	}	
}
