package onyx.mediamanager.detailsui;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.framework.color.spotcolor.SpotDefinition;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.printer.ColorInfo;
import onyx.printer.IMedia;
import onyx.printer.IPropertyDetail;

/**
 * Lists ink config, the best matching process colour setup and each defined spot with a colour
 * patch.
 */
public class MediaDetails implements IPropertyDetail {

	private IMedia media;
	
	public MediaDetails(IMedia media) {
		this.media = media;
	}
	    
	@Override
	public LinkedHashMap<String, JComponent> getPropertyDetails() {
        LinkedHashMap<String, JComponent> data = new LinkedHashMap<String, JComponent>();
             
        // ink config
        String inkConfigName = media.getInkConfig().getName();
        data.put(DetailsUtils.getString("ink_config"), new JLabel(inkConfigName));

        // the color info for the printer that this media object references will have
        // a reference to the available ink configurations with names that we can compare
        // to the process color entry that media decribes. When we've matched one we 
        // use the name, else we use the name of the process color entry that media describes
        ColorInfo colorInfo = media.getColorInfo();
        int inkCount = colorInfo.getNumColors() - colorInfo.getNumSpotColors(); 
        int ptrMetric = colorInfo.getPhotometric();
        int hifiMode = colorInfo.getHiFiMode();
        Collection<ColorInfo> infs = media.getMediaGroup().getPrinter().getAllColorSetups();
        ColorInfo matchedColorInfo = null;
        // Matches on process ink count, photometric and hi-fi mode; the first match wins, spots
        // are ignored in the count.
        for (ColorInfo ci : infs) {
        	int nrInks = ci.getNumColors() - ci.getNumSpotColors(); 
        	if (nrInks == inkCount) {
        		if (ptrMetric == ci.getPhotometric() && hifiMode == ci.getHiFiMode()) {
        			matchedColorInfo = ci;
        			break;
        		}
        	}
        }
        if (matchedColorInfo != null) {
            data.put(DetailsUtils.getString("process_colors"), new JLabel(matchedColorInfo.getName()));
        } else {
            data.put(DetailsUtils.getString("process_colors"), new JLabel(media.getColorInfo().getName()));
        }
        
        // spots ...
        ArrayList<SpotDefinition> spotDefinitions = media.getColorInfo().getSpotDefinitions();
        if (spotDefinitions != null && spotDefinitions.size() > 0) {
        	data.put(DetailsUtils.getString("defined_spots"), new JLabel(Integer.toString(spotDefinitions.size())));
        	for (SpotDefinition sd : spotDefinitions) {
        		JPanel spotPanel = new JPanel();
        		spotPanel.setLayout(new StackedBorderLayout());
        		JLabel colorPatch = new JLabel();
        		colorPatch.setPreferredSize(new Dimension(12, 12));
        		colorPatch.setOpaque(true);
        		colorPatch.setBackground(sd.getRGB());
        		spotPanel.add(colorPatch, "WestCenter");
        		// Spot rows are indented with spaces; spots sharing a name overwrite one another
        		// in the map.
        		data.put("   " + sd.getName(), spotPanel);
        	}
        }        
        
        return data;
	}
	
}
