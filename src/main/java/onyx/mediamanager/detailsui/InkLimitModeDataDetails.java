/*
 * Shows the ink limit settings stored in a mode's table file as localized, label-valued rows.
 * getPropertyDetails parses the table with an FParseInkLimitReader, then reads the fields of
 * whichever ink limit subtype it yields; most values are stored as fractions and shown as whole
 * percentages.
 */
package onyx.mediamanager.detailsui;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.JComponent;
import javax.swing.JLabel;

import onyx.mediamanager.cms.inklimit.AdvancedInkLimit;
import onyx.mediamanager.cms.inklimit.BasicInkLimit;
import onyx.mediamanager.cms.inklimit.InkLimit;
import onyx.mediamanager.cms.inklimit.LegacyInkLimit;
import onyx.mediamanager.cms.inklimit.MultiChannelInkLimit;
import onyx.mediamanager.cms.inklimit.fparse.FParseInkLimitReader;
import onyx.printer.IModeData;
import onyx.printer.IPropertyDetail;
import onyx.printer.TableFile;

public class InkLimitModeDataDetails implements IPropertyDetail {

	private IModeData modeData;
	
	public InkLimitModeDataDetails(IModeData modeData) {
		this.modeData = modeData;
	}
	
	@Override
	public LinkedHashMap<String, JComponent> getPropertyDetails() {
		LinkedHashMap<String, JComponent> temp = new LinkedHashMap<String, JComponent>();
		
		TableFile inkLimitFile = null; 
		// Without a table, or with an invalid one, nothing is parsed and an empty map is returned.
		if ((inkLimitFile = modeData.getTable()) != null && inkLimitFile.isValid()) {
			FParseInkLimitReader fpr = new FParseInkLimitReader();
			fpr.parse(inkLimitFile);		
			InkLimit inkLimit;
			// A failed parse falls back to a new BasicInkLimit, so the basic rows are shown with
			// that object's own values instead of no rows at all.
			if ((inkLimit = fpr.getInkLimit()) == null) {
				inkLimit = new BasicInkLimit();
			}			
			// find out which type it is
			if (inkLimit instanceof LegacyInkLimit) {
				LegacyInkLimit subInkLimit = (LegacyInkLimit)inkLimit;
				// total ink limit
				NumberFormat formatter = NumberFormat.getNumberInstance();
				// The limit is shown as stored, not scaled; with no minimum fraction digits 300
				// shows as "300" and 280.5 as "280.5", using the default locale's separators.
				formatter.setMinimumFractionDigits(0);
				String inkLimitText = formatter.format(subInkLimit.getInkLimit());
				temp.put(DetailsUtils.getString("ink_limit"), new JLabel(inkLimitText));
			} else if (inkLimit instanceof BasicInkLimit) {
				// basic ink limit values
				BasicInkLimit subInkLimit = (BasicInkLimit)inkLimit;
				// Fractions become rounded percentages, e.g. 0.855 gives 85.5, which rounds to 86.
				int inkPercentage = (int)Math.round(subInkLimit.getSingleInk()*100);
				temp.put(DetailsUtils.getString("single_colors"), new JLabel(String.valueOf(inkPercentage)));
				inkPercentage = (int)Math.round(subInkLimit.getDoubleInk()*100);
				temp.put(DetailsUtils.getString("two_colors"), new JLabel(String.valueOf(inkPercentage)));
				inkPercentage = (int)Math.round(subInkLimit.getPlus3Ink()*100);
				temp.put(DetailsUtils.getString("neutrals"), new JLabel(String.valueOf(inkPercentage)));
			} else if (inkLimit instanceof MultiChannelInkLimit) {
				MultiChannelInkLimit subInkLimit = (MultiChannelInkLimit)inkLimit;
				int inkPercentage = (int)Math.round(subInkLimit.getTotalInk()*100);
				temp.put(DetailsUtils.getString("total_ink"), new JLabel(String.valueOf(inkPercentage)));
			} else if (inkLimit instanceof AdvancedInkLimit) {
				AdvancedInkLimit subInkLimit = (AdvancedInkLimit)inkLimit;
				ArrayList<Integer> inkPercentages = new ArrayList<Integer>();
				// Per-channel values are collected and shown as list text such as "[100, 95]"; the
				// same list is cleared and reused for each row.
				for (Double dinkPer : subInkLimit.getSingleInk()) {
					inkPercentages.add((int)Math.round(dinkPer*100));
				}
				temp.put(DetailsUtils.getString("single_colors"), new JLabel(inkPercentages.toString()));
				inkPercentages.clear();
				for (Double dinkPer : subInkLimit.getDoubleInk()) {
					inkPercentages.add((int)Math.round(dinkPer*100));
				}
				temp.put(DetailsUtils.getString("two_colors"), new JLabel(inkPercentages.toString()));				
				inkPercentages.clear();
				inkPercentages.add((int)Math.round(subInkLimit.getPlus3Ink()*100));
				temp.put(DetailsUtils.getString("neutrals"), new JLabel(inkPercentages.toString()));				
				// black
				if (subInkLimit.getAutoBlack()) {
					temp.put(DetailsUtils.getString("black"), new JLabel(DetailsUtils.getString("automatic")));					
				} else {
					// Maps 1 to 0 and 5 to 100, e.g. (5-1)/4*100 = 100; the result is truncated by
					// the cast, not rounded as the other rows are.
					int inkPercentage = (int)(((subInkLimit.getBlack()-1)/4)*100);
					temp.put(DetailsUtils.getString("black"), new JLabel(String.valueOf(inkPercentage)));	
				}
				if (subInkLimit.getAutoChromatic()) {
					temp.put(DetailsUtils.getString("chromatic"), new JLabel(DetailsUtils.getString("automatic")));					
				} else {
					int inkPercentage = (int)(((subInkLimit.getChromatic()-1)/4)*100);
					temp.put(DetailsUtils.getString("chromatic"), new JLabel(String.valueOf(inkPercentage)));						
				}
			}
		}
		
		return temp;
	}	
}
