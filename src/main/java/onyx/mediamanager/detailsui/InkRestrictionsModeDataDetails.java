/*
 * Shows a mode's ink restriction data as a tabbed panel with one tab per printer channel, each
 * holding a density graph and table and labelled only by a swatch of the channel's colour.
 * getGraph loads the mode's profile and swatch, and getChannelItems builds the channel and level
 * descriptions from the colour space, the printer's multi-level channel info and any spot
 * definitions. Channel items and swatch data are matched by list position.
 */
package onyx.mediamanager.detailsui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.color.spotcolor.SpotDefinition;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.NameValuePair;
import onyx.mediamanager.controls.DensityTable;
import onyx.mediamanager.controls.NewInkRestrictionsGraph;
import onyx.mediamanager.utils.ChannelItem;
import onyx.mediamanager.utils.ChannelSeparation;
import onyx.mediamanager.utils.DensityPoint;
import onyx.printer.CMSType;
import onyx.printer.ColorInfo;
import onyx.printer.IModeData;
import onyx.printer.IPropertyDetail;
import onyx.printer.MLInfo;
import onyx.printer.MLInfo.Channel;

public class InkRestrictionsModeDataDetails implements IPropertyDetail {

	/**
	 * Percent with exactly one decimal, e.g. 0.125 formats as 12.5% in an English locale; the
	 * density formatter shows one or two decimals, so 1.5 stays "1.5" and 1.234 becomes "1.23".
	 */
	private NumberFormat volumeFormatter;
	private NumberFormat densityFormatter;
	
	private IModeData modeData;
	
	public InkRestrictionsModeDataDetails(IModeData modeData) {
		// Checked only when assertions are enabled; otherwise any mode data type is accepted.
		assert(modeData.getType().equals(CMSType.INKRESTRICTION));
		
		volumeFormatter = NumberFormat.getPercentInstance();
		volumeFormatter.setMaximumFractionDigits(1);
		volumeFormatter.setMinimumFractionDigits(1);
		densityFormatter = NumberFormat.getNumberInstance();
		densityFormatter.setMaximumFractionDigits(2);
		densityFormatter.setMinimumFractionDigits(1);
		
		this.modeData = modeData;
	}
	
	@Override
	public LinkedHashMap<String, JComponent> getPropertyDetails() {
        LinkedHashMap<String, JComponent> data = new LinkedHashMap<String, JComponent>();
        
    	data.put(DetailsUtils.getString("ink_restrictions"), getGraph());
        
        return data;
	}
	
	private JComponent getGraph() {
		
		JTabbedPane graphTabPane = new JTabbedPane();
		graphTabPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 5));		
				
		try {
			// load the profile and its swatch
			Profile profile = new Profile(modeData, modeData.getMode(), false);
			profile.loadSwatch();
			// Each item's position in this list is the swatch index read for it below, so both
			// must follow the same channel order.
			ArrayList<ChannelItem> chItems = getChannelItems();
			// add a graph and table in a panel for each channel
			for (ChannelItem item : chItems) {
				// get the swatch data for this channel
				ArrayList<ArrayList<DensityPoint>> DPs = DensityPoint.getDensityPoints(profile.getSwatchSpecialInfo(chItems.indexOf(item))); 
				// reverse the points for the graph and table
				Collections.reverse(DPs);		

				// The points were reversed in place just before, so the graph and the table both
				// get the reversed order.
				NewInkRestrictionsGraph advancedGraph = new NewInkRestrictionsGraph(item, true);
				advancedGraph.setPreferredSize(new Dimension(200, 100));
				advancedGraph.updateGraph(DPs);

				JPanel channelPanel = new JPanel();
				channelPanel.setLayout(new StackedBorderLayout());
				channelPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

				channelPanel.add(advancedGraph);

				DensityTable densityTable = new DensityTable();
				densityTable.setShowGrid(false);
				densityTable.setFillsViewportHeight(false);

				densityTable.updateData(item, DPs, false);

				// A JTable shows its header only inside a scroll pane by default, so the header is
				// added to the panel explicitly.
				channelPanel.add(densityTable.getTableHeader(), BorderLayout.SOUTH);
				channelPanel.add(densityTable, BorderLayout.SOUTH);

				// color tab
				int side = 10;
				// A 10 by 10 image filled with the channel colour is the tab's only label, since
				// the tab title is null.
				BufferedImage colorimage = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
				for (int x=0; x<side; x++) {
					for (int y=0; y<side; y++) {
						colorimage.setRGB(x, y, item.getColor().getRGB());
					}
				}
				ImageIcon colorIcon = new ImageIcon(colorimage);

				graphTabPane.addTab(null, colorIcon, channelPanel);

			}
			profile.dispose();
		} catch (ColorProcessException e) {
			// On failure the error is logged and the pane is returned with whatever tabs were
			// added before it, possibly none.
			ErrorLog.getInstance().logError("Can't load the Ink Restrictions profile");
		}
		
		return graphTabPane;
	}
	
	private ColorSpace getColorSpace() {
		// use the media's color info colorspace when there is one
		ColorSpace colorSpace;
		ColorInfo ci;
		if ((ci = modeData.getMode().getMedia().getColorInfo()) != null) {
			colorSpace = ci.getCompatibleColorSpace();
		} else {
			// fall back to the mode's ink config if there's no color info
			colorSpace = modeData.getMode().getInkConfig().getCompatibleColorSpace();
		}
		return colorSpace;
	}
	
	private ArrayList<ChannelItem> getChannelItems() {
		ArrayList<ChannelItem> rv = new ArrayList<ChannelItem>();
		ColorSpace cs = getColorSpace();
		// One ink type is recorded per colour space component, so index i in inkTypes matches
		// component i.
		int colourantCount = cs.getNumComponents();
		// put them all in a list for later comparison, indexed by colour space position
		ArrayList<String> inkTypes = new ArrayList<String>();
		HashMap<String, String> spotColorStrings = new HashMap<String, String>();
		ColorInfo mediaColorInfo = modeData.getMode().getMedia().getColorInfo();
		ArrayList<SpotDefinition> spotDefs = mediaColorInfo != null ? mediaColorInfo.getSpotDefinitions() : null;
		for (int i=0; i<colourantCount; i++) {
			// only an onyx colorspace provides long names
			String longName = (cs instanceof OnxColorSpace) ? ((OnxColorSpace)cs).getLongName(i) : cs.getName(i);
			String colourantName = longName;
			// Each colourant is compared with every spot definition; a match at position j renames
			// it "Spot" + (j+1), e.g. the second definition gives "Spot2", and keeps its long name
			// under that key, while unmatched channels get null from spotColorStrings later.
			for (int j=0; spotDefs != null && j<spotDefs.size(); j++) {
				if (colourantName.equals(spotDefs.get(j).getName())) {
					// put the spot definition name in as the ML color name
					colourantName = "Spot" + (j+1);
					spotColorStrings.put(colourantName, longName);
				}
			}
			inkTypes.add(colourantName);
		}
		
		MLInfo multiLevelInfo = modeData.getMode().getInkConfig().getMLInfo();
		// Taken by colour space position and indexed with inkTypes.indexOf below, so a channel's
		// colour comes from the component whose name matched it.
		Vector<Color> inkColors = new Vector<Color>(OnxColorSpace.getColors(cs));
		
		// Incremented only for printer channels found among the ink types, so IDs run Channel0,
		// Channel1 and so on without gaps.
		int channelIdx = 0;
		// channels present in the printer
		for (Channel ch : multiLevelInfo.getChannelsPresent()) {
			// channels present in the mode colorspace as ink types
			if (inkTypes.contains(ch.getName())) {
				String channelID = "Channel" + channelIdx++;
				// color from the device
				Color channelColor = inkColors.get(inkTypes.indexOf(ch.getName()));
				// now add the channel to the list
				// localized channel name
				ChannelItem newCI = new ChannelItem(null, null, ch.getLocalizedName(), spotColorStrings.get(ch.getName()), channelColor, channelID, "0", "0");
				rv.add(newCI);
				
				// now loop through the levels of the channel
				ArrayList<NameValuePair> levels = multiLevelInfo.getChannelData(ch);
				int levelCount = levels.size();
				// Level IDs count down, so three levels get Level2, Level1, Level0 in list order.
				int nameNumber = levelCount - 1;
				for (NameValuePair level : levels) {
					String levelName = level.getName();
					String levelID = "Level" + nameNumber--;
					ChannelSeparation channelSeparation;
					// channel separation UI info
					if (levelCount == 1) {
						channelSeparation = new ChannelSeparation(null, null, levelName, channelID, levelID, false, true, false, false);	
					} else if (levels.indexOf(level) == 0) {
						channelSeparation = new ChannelSeparation(null, null, levelName, channelID, levelID, false, true, true, true);	
					} else if (levels.indexOf(level) == levelCount-1) {
						channelSeparation = new ChannelSeparation(null, null, levelName, channelID, levelID, true, true, false, false);	
					} else {
						channelSeparation = new ChannelSeparation(null, null, levelName, channelID, levelID, true, true, true, true);	
					}
					newCI.addChannelSep(channelSeparation);
				}
				
			}
		}
		
		return rv;
	}
	
}
