/*
 * Shows a read-only table with one row per ink channel: the ink volume and densities at that
 * channel's densest measured point. updateData hands the ink and the measurement lists to
 * DensityModel.setData, which rebuilds four parallel lists (names, volumes, spectral densities,
 * densities), and then sizes the columns from the new contents. The model formats its values with
 * the table's two NumberFormat fields, and adds a fourth density column only when at least one
 * channel has a non-negative density.
 */
package onyx.mediamanager.controls;

import java.text.NumberFormat;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.mediamanager.utils.ChannelItem;
import onyx.mediamanager.utils.ChannelSeparation;
import onyx.mediamanager.utils.DensityPoint;

@LanguageResourceKey("mediamanager/controls")
public class DensityTable extends JTable {
	private static final long serialVersionUID = -64557995790497675L;
	NumberFormat volumeFormatter;
	NumberFormat densityFormatter;
	private DensityModel model = null;
	
	public DensityTable() {
		super();
        setShowGrid(false);
        setFillsViewportHeight(false);
		
		model = new DensityModel();
		setModel(model);
		
        // Volumes are shown as percents with exactly one decimal; densities get one or two
        // decimals.
        volumeFormatter = NumberFormat.getPercentInstance();
        volumeFormatter.setMaximumFractionDigits(1);
        volumeFormatter.setMinimumFractionDigits(1);
        densityFormatter = NumberFormat.getNumberInstance();
        densityFormatter.setMaximumFractionDigits(2);
        densityFormatter.setMinimumFractionDigits(1);

	}
	
	public void updateData(ChannelItem ink, ArrayList<ArrayList<DensityPoint>> deviceData, boolean useLastChannel) {
		
		model.setData(ink, deviceData, useLastChannel);
		// Column 0 is as wide as the widest channel name plus 20, but at least 40: a widest name
		// of 55 pixels gives 75, one of 15 gives 40.
		int w = 0;
		for (int i=0; i<model.getRowCount(); i++) {
			JLabel label = new JLabel((String)model.getValueAt(i, 0));
	    	w = Math.max(w, label.getPreferredSize().width);
		}
		w = Math.max(40, w+20);
        getTableHeader().getColumnModel().getColumn(0).setPreferredWidth(w);
        // Columns 1 to 3 are sized to their header text plus 20; column 3 exists only when the
        // model reports four columns.
        if (model.getColumnCount() > 1) {
	        JLabel label = new JLabel(model.getColumnName(1));
	        w = label.getPreferredSize().width+20;
	        getTableHeader().getColumnModel().getColumn(1).setPreferredWidth(w);
        }
        if (model.getColumnCount() > 2) {
	        JLabel label = new JLabel(model.getColumnName(2));
	        w = label.getPreferredSize().width+20;
	        getTableHeader().getColumnModel().getColumn(2).setPreferredWidth(w);
        }
        if (model.getColumnCount() > 3) {
	        JLabel label = new JLabel(model.getColumnName(3));
	        w = label.getPreferredSize().width+20;
	        getTableHeader().getColumnModel().getColumn(3).setPreferredWidth(w);
        }
	}
	
	class DensityModel extends DefaultTableModel {

		private static final long serialVersionUID = -5883128551965011180L;
		private ArrayList<String> channelNames = new ArrayList<String>();
		private ArrayList<Double> volumes = new ArrayList<Double>();
		private ArrayList<Double> spectralDensities = new ArrayList<Double>();
		private ArrayList<Double> densities = new ArrayList<Double>();
		
		public DensityModel() {
			super();
		}
		/**
		 * Entry i of deviceData is paired with channel separation i of the ink. An empty
		 * deviceData leaves all four lists empty, so the table has no rows.
		 */
		public void setData(ChannelItem ink, ArrayList<ArrayList<DensityPoint>> deviceData, boolean useLastChannel) {
			
			channelNames.clear();
			volumes.clear();
			spectralDensities.clear();
			densities.clear();
			
			if (deviceData.size() > 0) {
				// from deviceData get max density point for each step
				ArrayList<DensityPoint> maxList = new ArrayList<DensityPoint>();
				for (ArrayList<DensityPoint> data : deviceData) {
					DensityPoint maxPoint = null;
					// Starting at -1 makes the first point with a density above -1 the maximum; a
					// step with no points gives a null entry in maxList.
					double max = -1.0;
					for (DensityPoint point : data) {
						if (point.getDensity() > max) {
							maxPoint = point;
							max = point.getDensity();
						}
					}
					maxList.add(maxPoint);
				}
				
				// for each ink channel, get max density point if available
				ArrayList<ChannelSeparation> series = ink.getChannelSeps();
				for (ChannelSeparation serie : series) {
					channelNames.add(serie.getName());
					int index = series.indexOf(serie);
					// Channels with no measured point still add a name, with empty values, so the
					// value lists keep lining up with the rows.
					if (maxList.get(index) != null) {
						Double percent;
						// With useLastChannel the last channel takes its volume from its max
						// spinner, scaled by 100 so that both paths share the division below.
						if (useLastChannel && index == series.size()-1) {
							percent = (Double)serie.getMaxSpinner().getValue() * 100.0;
						}
						else {
							percent = maxList.get(index).getY();
						}
						Double spectralDensity = maxList.get(index).getDensity();
						Double density = maxList.get(index).getDensityStatT();
						// Dividing by 100 gives the fraction the percent formatter expects: a Y of
						// 45 becomes 0.45 and shows as "45.0%".
						volumes.add(percent/100);
						spectralDensities.add(spectralDensity);
						densities.add(density);
					}
					else {
						volumes.add(null);
						spectralDensities.add(null);
						densities.add(null);
					}
				}
			}
			fireTableDataChanged();
			// The structure change is needed because the column count can switch between 3 and 4;
			// JTable then rebuilds its columns, which is why updateData sets the widths only after
			// this call.
			fireTableStructureChanged();
		}
		@Override
		public int getColumnCount() {
			// A fourth column is shown only if some channel has a non-null, non-negative density.
			for (Double val : densities) {
				if (val != null && val >= 0) {
					return 4;
				}
			}
			return 3;
		}
	    @Override
		public String getColumnName(int column) {
	    	if (column == 1) {
	    		return getString("ink_volume");
	    	}
	    	else if (column == 2) {
	    		return getString("spectral_density");
	    	}
	    	else if (column == 3) {
	    		return getString("density");
	    	}
	    	return "";
	    }
		@Override
		public int getRowCount() {
			if (channelNames == null) {
				return 0;
			}
			return channelNames.size();
		}
	    @Override
		public boolean isCellEditable(int row, int col) {
	        return false;
	    }
		@Override
		public Object getValueAt(int row, int col) {
			if (col == 0) {
				return channelNames.get(row);
			}
			else if (volumes.get(row) == null) {
				return "";
			}
			else if (col == 1) {
				return volumeFormatter.format(volumes.get(row));
			}
			else if (col == 2) {
				return densityFormatter.format(spectralDensities.get(row));
			}
			else if (col == 3) {
				return densityFormatter.format(densities.get(row));
			}
			return null;
		}
	}

    /**
     * Static, so the inner model can look up its column headers by this class.
     */
    public static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(DensityTable.class, key);
	}
}
