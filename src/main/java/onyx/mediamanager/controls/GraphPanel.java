/*
 * Builds one channel's tab in the ink restrictions editor. A left column holds per-separation
 * spinners, a max-density mode combo, an optional linearization box, a density table and buttons,
 * and the density graph sits in the center. The owning editor drives the panel: while loading
 * saved options it calls setInkVolumeIndex and setLinearProcess, and whenever density points
 * change it calls updateGraph, which refreshes the graph, the table and the volume summary grid.
 * User changes to the combo, the linear box and the reset button are written into the shared
 * ChannelItem or its separations, then handed back to the editor to recompute every graph. The
 * advanced checkbox notifies the editor directly, so the editor can switch every panel at once
 * through setAdvanced.
 */
package onyx.mediamanager.controls;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import onyx.framework.controls.CompTitledPane;
import onyx.framework.controls.layout.SpringUtilities;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.OnyxApp;
import onyx.mediamanager.utils.ChannelItem;
import onyx.mediamanager.utils.ChannelSeparation;
import onyx.mediamanager.utils.DensityPoint;

/**************************************************
 * Individual graph panels for each channel/tab
 *
 **************************************************/

class GraphPanel extends JPanel implements ActionListener{
	private static final long serialVersionUID = 1L;

	/**
	 * Owner that supplies the shared number formatters and receives the advanced checkbox events
	 * and the refresh requests from actionPerformed.
	 */
	final InkRestrictionsEditor editor;
	private JButton resetButton;
	private NewInkRestrictionsGraph graph;

	private JCheckBox linearButton;
	private ChannelItem channelItem;

	private JLabel startLabel;
	private JLabel maxLabel;
	private JLabel endLabel;
	private JLabel transitionLabel;

	/**
	 * Index 0 means relative maximum density and index 1 means absolute ink volume; updateGraph
	 * and actionPerformed both depend on that order.
	 */
	private JComboBox<String> densityCombo;
	/**
	 * Kept as a field because setAdvanced empties channelPanel and adds this same panel back on
	 * every mode switch.
	 */
	private JPanel comboPanel;
	private JPanel spinnerPanel;
	private JPanel channelPanel;
	private CompTitledPane volumePanel;
	private JCheckBox advancedButton;
	private DensityTable densityTable;

	public GraphPanel(InkRestrictionsEditor editor, ChannelItem channelItem) {
		super();
		this.editor = editor;

		this.channelItem = channelItem;
		Color color = new Color(248, 248, 248);

		setLayout(new StackedBorderLayout(10, 5));
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		setBackground(color);

		resetButton = new JButton(InkRestrictionsEditor.getString("reset")); //$NON-NLS-1$
		resetButton.setOpaque(false);
		resetButton.addActionListener(this);

		advancedButton = new JCheckBox(InkRestrictionsEditor.getString("show_advanced"));
		advancedButton.setOpaque(false);
		// Routed to the editor rather than to this panel, so one toggle can relayout every channel
		// tab and persist the choice.
		advancedButton.addActionListener(editor);

		graph = new NewInkRestrictionsGraph(channelItem, false);
		graph.setPreferredSize(new Dimension(350, 180));
		graph.setOpaque(false);

		spinnerPanel = new JPanel();
		spinnerPanel.setLayout(new MigLayout("gap 5px 5px"));
		spinnerPanel.setOpaque(false);

		densityCombo = new JComboBox<String>();
		densityCombo.addItem(InkRestrictionsEditor.getString("relative_max_density")); //$NON-NLS-1$
		densityCombo.addItem(InkRestrictionsEditor.getString("absolute_ink_volume")); //$NON-NLS-1$
		densityCombo.setSelectedIndex(0);
		densityCombo.addActionListener(this);

		linearButton = new JCheckBox(InkRestrictionsEditor.getString("linear_process"));
		linearButton.setOpaque(false);
		linearButton.addActionListener(this);

		startLabel = new JLabel(InkRestrictionsEditor.getString("start"));
		maxLabel = new JLabel(InkRestrictionsEditor.getString("max"));
		endLabel = new JLabel(InkRestrictionsEditor.getString("end"));
		transitionLabel = new JLabel(InkRestrictionsEditor.getString("transition"));

		densityTable = new DensityTable();
		densityTable.setShowGrid(false);
		densityTable.setFillsViewportHeight(false);

		volumePanel = new CompTitledPane(color);
		JLabel title = new JLabel(InkRestrictionsEditor.getString("ink_volume_density")); //$NON-NLS-1$
		title.setOpaque(false);
		volumePanel.setTitleComponent(title);
		volumePanel.getContentPane().setLayout(new SpringLayout());

		JPanel tablePanel = new JPanel();
		tablePanel.setOpaque(false);
		tablePanel.setLayout(new StackedBorderLayout(5, 5));

		JPanel buttonPanel = new JPanel();
		buttonPanel.setOpaque(false);
		buttonPanel.setLayout(new StackedBorderLayout(10, 10));
		buttonPanel.add(advancedButton, "WestCenter");
		buttonPanel.add(resetButton, "EastCenter");

		//The last separation names the max density label
		ArrayList<ChannelSeparation> temp = channelItem.getChannelSeps();
		ArrayList<ChannelSeparation> numChannels = temp;
		// The separation list must not be empty, or get(size - 1) throws; with separations A, B, C
		// the label reads as the localized max word, a space, C's name and a colon.
		ChannelSeparation maxHeader = temp.get(temp.size() - 1);

		//density + combo box + linearization box panel
		comboPanel = new JPanel();
		comboPanel.setOpaque(false);
		comboPanel.setLayout(new StackedBorderLayout(5,5));
		comboPanel.add(new JLabel(InkRestrictionsEditor.getString("max") + " " + maxHeader.getName() + ":"), "West");
		comboPanel.add(densityCombo, "West");

		channelPanel = new JPanel();
		channelPanel.setOpaque(false);
		channelPanel.setLayout(new StackedBorderLayout(10, 10));
		channelPanel.add(comboPanel, "North");
		// The linear process box is offered only when the channel has exactly one separation.
		if (numChannels.size() == 1)
			channelPanel.add(linearButton, "South");

		// Whatever was set stays, otherwise defaults to simple/false
		String prop = OnyxApp.getProperty("advanced_ir_panel");
		boolean isAdvanced = prop != null ? Boolean.parseBoolean(prop) : false;

		advancedButton.setSelected(isAdvanced);
		// This call empties and refills spinnerPanel and channelPanel, so both must already exist
		// here; it also redoes the channelPanel content added just above.
		setAdvanced(isAdvanced);

		// Table for easier reading of max inks
		JPanel densAdvancedPanel = new JPanel();
		densAdvancedPanel.setOpaque(false);
		densAdvancedPanel.setBorder( new JScrollPane().getBorder() );
		densAdvancedPanel.setLayout( new StackedBorderLayout() );
		densAdvancedPanel.add(densityTable.getTableHeader(), "North");
		// Header and table are stacked in a bordered panel rather than a scroll pane, and a JTable
		// shows its header automatically only inside a scroll pane, hence the explicit header.
		densAdvancedPanel.add(densityTable, "North");

		JPanel lpanel = new JPanel();
		lpanel.setLayout(new StackedBorderLayout(5, 10));
		lpanel.setOpaque(false);
		lpanel.add(spinnerPanel, "North");
		lpanel.add(channelPanel, "NorthLeft");
		lpanel.add(densAdvancedPanel, "South");
		lpanel.add(buttonPanel, "South");

		add(lpanel, "West");
		add(graph, "Center");
	}

	public void setInkVolumeIndex(int index) {
		// The listener is detached because setSelectedIndex fires an action event, which would
		// write the value back to the channel item and trigger a full graph refresh while options
		// are still loading.
		densityCombo.removeActionListener(this);
		densityCombo.setSelectedIndex(index);
		densityCombo.addActionListener(this);
	}

	public void setLinearProcess(int index) {
		linearButton.addActionListener(this);
		// Zero clears the box and any other value checks it; a programmatic setSelected on a
		// checkbox does not fire an action event.
		linearButton.setSelected(index != 0);
		linearButton.removeActionListener(this);
	}

	public void updateGraph(ArrayList<ArrayList<DensityPoint>> masterList) {
		graph.updateGraph(masterList);

		boolean volumeChecked = densityCombo.getSelectedIndex() == 1; // Using Ink volume selected?
		densityTable.updateData(channelItem, masterList, volumeChecked);

		// Summary rows are rebuilt from scratch on every call; with an empty masterList the grid
		// stays empty and the title keeps its previous text.
		volumePanel.getContentPane().removeAll();

		if (masterList.size() > 0) {

			//get density points with maximum densities
			ArrayList<DensityPoint> maxDensities = new ArrayList<DensityPoint>();
			for (ArrayList<DensityPoint> chanList : masterList) {
				DensityPoint max = null;
				// Starting below zero lets the first point with a non-negative density be picked
				// up; on ties the earlier point is kept, and an empty list leaves null, which
				// yields a blank row below.
				double currentMax = -1;

				for (DensityPoint dp : chanList) {
					if (dp.getDensity() > currentMax) {
						max = dp;
						currentMax = dp.getDensity();
					}
				}

				maxDensities.add(max);
			}

			ArrayList<ChannelSeparation> orderedChannel = channelItem.getChannelSeps();
			boolean hasStatT = false;

			for (ChannelSeparation channel : orderedChannel) {
				volumePanel.getContentPane().add(new JLabel(channel.getName()));
				// Separations and maxDensities are matched by position, so masterList needs at
				// least one list per separation in the same order; the editor reverses its lists
				// before calling.
				int index = orderedChannel.indexOf(channel);

				if (maxDensities.get(index) != null) {
					Double inkVolume;
					// In ink volume mode the last separation shows its max spinner value instead
					// of the graph point: a spinner value of 0.85 becomes 85, is divided back to
					// 0.85 for the percent formatter, and prints as 85.0 percent.
					if (volumeChecked && index == orderedChannel.size() - 1)
						inkVolume = (Double) channel.getMaxSpinner().getValue() * 100;
					else
						inkVolume = maxDensities.get(index).getY();

					Double density = maxDensities.get(index).getDensity();
					Double statT = maxDensities.get(index).getDensityStatT();

					volumePanel.getContentPane().add(new JLabel(editor.volumeFormatter.format(inkVolume / 100)));
					volumePanel.getContentPane().add(new JLabel(editor.densityFormatter.format(density)));

					// A negative status T value is treated as absent, so the cell is left blank
					// and the row still has four cells.
					if (statT >= 0) {
						hasStatT = true;
						volumePanel.getContentPane().add(new JLabel(editor.densityFormatter.format(statT)));
					}
					else {
						volumePanel.getContentPane().add(new JLabel(""));
					}
				}
				else {
					volumePanel.getContentPane().add(new JLabel(""));
					volumePanel.getContentPane().add(new JLabel(""));
					volumePanel.getContentPane().add(new JLabel(""));
				}
			}
			// Each row adds exactly four labels (name, volume, density, status T), which is what a
			// grid of one row per separation by 4 columns requires.
			SpringUtilities.makeCompactGrid(volumePanel.getContentPane(), orderedChannel.size(), 4, 0, 0, 15, 5);

			// The title gains a third heading only when at least one separation had a status T
			// density.
			if (hasStatT) {
				JLabel title = new JLabel("Ink Volume/Spectral Density/Density"); //$NON-NLS-1$
				title.setOpaque(false);
				volumePanel.setTitleComponent(title);
			}
			else {
				JLabel title = new JLabel("Ink Volume/Spectral Density"); //$NON-NLS-1$
				title.setOpaque(false);
				volumePanel.setTitleComponent(title);
			}
		} //end greater than zero

		volumePanel.getContentPane().validate();
		volumePanel.getContentPane().repaint();
	}

	public void setAdvanced(boolean selected) {
		// Sync the checkbox without firing the editor's listener
		advancedButton.removeActionListener(editor);
		advancedButton.setSelected(selected);
		advancedButton.addActionListener(editor);
		// Both panels are emptied before refilling, so repeated calls do not duplicate components.
		spinnerPanel.removeAll();
		channelPanel.removeAll();

		if (selected) {
			//header row
			spinnerPanel.add(startLabel, "cell 1 0");
			spinnerPanel.add(maxLabel, "cell 2 0");
			spinnerPanel.add(endLabel, "cell 3 0");
			spinnerPanel.add(transitionLabel, "cell 4 0");

			ArrayList<ChannelSeparation> channels = channelItem.getChannelSeps();
			int j = 1;
			for (ChannelSeparation chanSep : channels) {
				JLabel channel = new JLabel(chanSep.getName());
				channel.setHorizontalAlignment(SwingConstants.RIGHT);
				// Row 0 holds the headers, so separation rows start at 1; MigLayout cell
				// constraints give the column first, then the row.
				spinnerPanel.add(channel, "cell 0 " + j + ", alignx right, width 20");

				spinnerPanel.add(chanSep.getStartSpinner(), "cell 1 " + j);
				spinnerPanel.add(chanSep.getMaxSpinner(), "cell 2 " + j);
				spinnerPanel.add(chanSep.getEndSpinner(), "cell 3 " + j);
				spinnerPanel.add(chanSep.getTransitionSpinner(), "cell 4 " + j);
				j++;
			} //channel

			channelPanel.add(comboPanel, "North");
			if (channels.size() == 1)
				channelPanel.add(linearButton, "South");
		}
		else //simple mode
		{
			//header row
			spinnerPanel.add(maxLabel, "cell 1 0");

			ArrayList<ChannelSeparation> channels = channelItem.getChannelSeps();
			int j = 1;
			for (ChannelSeparation chanSep : channels) {
				JLabel channel = new JLabel(chanSep.getName());
				channel.setHorizontalAlignment(SwingConstants.RIGHT);
				spinnerPanel.add(channel, "cell 0 " + j + ", alignx right, width 20");

				spinnerPanel.add(chanSep.getMaxSpinner(), "cell 1 " + j);
				j++;
			}

			channelPanel.add(comboPanel, "North");
			if (channels.size() == 1)
				channelPanel.add(linearButton, "South");
		} //show simple

		// Updates...
		spinnerPanel.validate();
		spinnerPanel.repaint();
		channelPanel.validate();
		channelPanel.repaint();
		validate();
		repaint();
	}

	/**************************************************
	 * Enable panel / table widget here
	 **************************************************/
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		// Swing does not disable a container's children, so each child present at this moment is
		// set explicitly.
		volumePanel.setEnabled(enabled);

		for (Component c : volumePanel.getContentPane().getComponents())
			c.setEnabled(enabled);

		spinnerPanel.setEnabled(enabled);
		for (Component c : spinnerPanel.getComponents())
			c.setEnabled(enabled);

		comboPanel.setEnabled(enabled);
		for (Component c : comboPanel.getComponents())
			c.setEnabled(enabled);
		linearButton.setEnabled(enabled);

		resetButton.setEnabled(enabled);
		advancedButton.setEnabled(enabled);

		graph.setEnabled(enabled);
		densityTable.setEnabled(enabled);

	}

	/**************************************************
	 * Listener for reset button, density combo and linear button
	 **************************************************/
	@Override
	public void actionPerformed(ActionEvent e) {
		//reset button
		if (e.getSource().equals(resetButton)) {
			// Reset applies each separation's resetSwatchOptions; updateSpinners(null) then makes
			// the editor reload the step's current swatch options into the controls.
			for (ChannelSeparation chanSep : channelItem.getChannelSeps())
				chanSep.resetSwatchOptions();
			editor.updateSpinners(null);
			return;
		}
		// Linearization
		if (e.getSource().equals(linearButton)) {
			// The flag is stored on the shared channel item as the string "1" or "0", and the
			// editor then refreshes every graph.
			if (linearButton.isSelected())
				channelItem.setLinearProcess("1");
			else
				channelItem.setLinearProcess("0");
			editor.updateGraph();
			return;
		}
		// Density combo box
		if (e.getSource().equals(densityCombo)) {
			if (densityCombo.getSelectedIndex() != 0)
				channelItem.setInkVol("1"); // Ink volume %
			else
				channelItem.setInkVol("0"); // Relative Density
			// The editor rebuilds the graphs of all channels, which calls back into updateGraph on
			// this panel.
			editor.updateGraph();
			return;
		}
	}
}
