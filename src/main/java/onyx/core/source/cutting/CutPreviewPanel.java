/*
 * Shows a generated cut file together with the controls that tune how it is generated: a
 * remove-inner-paths check box, a smallest-size edit and a smoothing slider. Each control writes
 * its value straight into the generator's fields. When the value actually changed, the control
 * asks the dialog to reprocess the cut file, and setCutFile passes the result to the embedded
 * CutFilePanel. The smallest-size edit follows the application's metric and precision properties,
 * and it re-reads them whenever admin settings change.
 */
package onyx.core.source.cutting;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.cutfile.CutFile;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.controls.spinners.InchEdit.DISPLAY_TYPE;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;

class CutPreviewPanel extends JPanel implements ActionListener, ChangeListener, ISubscriber {

	private static final long serialVersionUID = -5582669855868611778L;

	private JCheckBox removeInnerCheckBox;
	private JSlider smoothingSlider;
	private InchEdit smallestSizeEdit;
	private CutFilePanel cutFilePanel;
	final CutPathGeneratorDisplayCutDialog dialog;

	public CutPreviewPanel(CutPathGeneratorDisplayCutDialog dialog, CutFile cutfile) {
		super();
		this.dialog = dialog;

		// The cut file panel is created before createUI, which sizes it and adds it to the layout.
		cutFilePanel = new CutFilePanel(dialog, cutfile);
		createUI();
		setDisplayUnits();


		// The subscription keeps setDisplayUnits in step with admin setting changes made after
		// construction.
		Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
	}

	private void createUI() {
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.setAlignmentX(JComponent.CENTER_ALIGNMENT);
		this.setBackground(Customizer.getInstance().getColor("desktop_color"));

		this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// Cut file preview
		// Calculate the size of the cut file display based on the page's aspect ratio
		double ratio = (double) dialog.generator.size.getWidthmm() / (double) dialog.generator.size.getHeightmm();
		Dimension cutFileSize;
		// The longer side gets 500 pixels: an A4 portrait page of 210 by 297 mm gives a ratio of
		// about 0.707, so the panel is 353 by 500.
		if (ratio >= 1) {
			cutFileSize = new Dimension(500, (int) (500.0 / ratio));
		}
		else {
			cutFileSize = new Dimension((int) (ratio * 500.0), 500);
		}

		// Going through CutFilePanel.setSize fixes the panel's preferred, minimum and maximum
		// sizes and recomputes its resolution.
		cutFilePanel.setSize(cutFileSize);

		JLabel acceptLabel = new JLabel(dialog.generator.getString("accept_cutfile"));
		acceptLabel.setAlignmentX(JLabel.CENTER_ALIGNMENT);

		// The initial value is held to the 0..150 range, since smoothingDrift can be set outside it
		// through generateCutFile.
		smoothingSlider = new JSlider(0, 150, Math.max(0, Math.min(150, dialog.generator.smoothingDrift)));

		// Only the two ends of the slider are labelled, with localized less and more text; the
		// ticks every 50 and every 10 carry no numbers.
		Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
		labelTable.put(0, new JLabel(dialog.generator.getString("less")));
		labelTable.put(150, new JLabel(dialog.generator.getString("more")));
		smoothingSlider.setLabelTable(labelTable);
		smoothingSlider.setMajorTickSpacing(50);
		smoothingSlider.setMinorTickSpacing(10);
		smoothingSlider.setPaintTicks(true);
		smoothingSlider.setPaintTrack(true);
		smoothingSlider.setPaintLabels(true);
		smoothingSlider.setOpaque(false);
		// Each control gets its initial value before its listener is added, so building the UI
		// never triggers a reprocess.
		smoothingSlider.addChangeListener(this);

		JLabel smoothingLabel = new JLabel(dialog.generator.getString("smooth_edges"));

		JPanel smoothingPanel = new JPanel();
		smoothingPanel.setLayout(new BoxLayout(smoothingPanel, BoxLayout.Y_AXIS));
		smoothingPanel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
		smoothingPanel.setOpaque(false);

		smoothingPanel.add(Box.createVerticalGlue());
		smoothingPanel.add(smoothingLabel);
		smoothingPanel.add(Box.createVerticalStrut(3));
		smoothingPanel.add(smoothingSlider);

		removeInnerCheckBox = new JCheckBox(dialog.generator.getString("remove_inner_paths"));
		removeInnerCheckBox.setOpaque(false);
		removeInnerCheckBox.setSelected(dialog.generator.removeInnerPaths);
		removeInnerCheckBox.addActionListener(this);

		smallestSizeEdit = new InchEdit();
		// smallestPathSize is treated as hundredths of a millimetre here.
		smallestSizeEdit.setmmValue(dialog.generator.smallestPathSize);
		smallestSizeEdit.setOpaque(false);
		smallestSizeEdit.addChangeListener(this);
		smallestSizeEdit.setStepSize(0.1);

		JLabel smallestSizeLabel = new JLabel(dialog.generator.getString("remove_smaller_than"));
		smallestSizeLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);

		JPanel smallestSizePanel = new JPanel();
		smallestSizePanel.setOpaque(false);
		smallestSizePanel.add(smallestSizeLabel);
		smallestSizePanel.add(smallestSizeEdit);
		smallestSizePanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);

		JPanel cutSelectPanel = new JPanel();
		cutSelectPanel.setLayout(new BoxLayout(cutSelectPanel, BoxLayout.Y_AXIS));
		cutSelectPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		cutSelectPanel.setOpaque(false);
		cutSelectPanel.add(Box.createVerticalGlue());
		cutSelectPanel.add(removeInnerCheckBox);
		cutSelectPanel.add(Box.createVerticalStrut(3));
		cutSelectPanel.add(smallestSizePanel);

		JPanel cutOptionsPanel = new JPanel();
		cutOptionsPanel.setOpaque(false);
		cutOptionsPanel.setLayout(new BoxLayout(cutOptionsPanel, BoxLayout.X_AXIS));
		cutOptionsPanel.add(Box.createHorizontalGlue());
		cutOptionsPanel.add(cutSelectPanel);
		cutOptionsPanel.add(Box.createHorizontalStrut(5));
		cutOptionsPanel.add(smoothingPanel);

		// Vertical glue at both ends centres the preview, the options and the accept text
		// vertically.
		this.add(Box.createVerticalGlue());
		this.add(cutFilePanel);
		this.add(Box.createVerticalStrut(5));
		this.add(cutOptionsPanel);
		this.add(Box.createVerticalStrut(5));
		this.add(acceptLabel);
		this.add(Box.createVerticalGlue());
	}

	private void setDisplayUnits() {
		// Centimetres are shown only when the metric property parses as true; a missing or other
		// value shows inches.
		if (Boolean.parseBoolean(OnyxApp.getProperty("metric"))) {
			smallestSizeEdit.setDisplay(DISPLAY_TYPE.CENTIMETERS);
		}
		else {
			smallestSizeEdit.setDisplay(DISPLAY_TYPE.INCHES);
		}

		int precision = 1;
		// A missing precision property defaults to 1 and is written back as "1"; a non-numeric
		// value makes Integer.parseInt throw NumberFormatException.
		String precisionPreference = OnyxApp.getProperty("precision");
		if (precisionPreference != null)
			precision = Integer.parseInt(precisionPreference);
		else
			OnyxApp.setProperty("precision", "1");

		smallestSizeEdit.setPrecision(precision);
	}

	//implements ActionListener
	public void actionPerformed(ActionEvent ev) {
		// Comparing with the generator's value avoids a reprocess when the box already matches it.
		if (ev.getSource() == removeInnerCheckBox && dialog.generator.removeInnerPaths != removeInnerCheckBox.isSelected()) {
			dialog.generator.removeInnerPaths = removeInnerCheckBox.isSelected();
			dialog.reprocessCutFile();
		}
	}

	//implements ChangeListener
	public void stateChanged(ChangeEvent ev) {
		if (ev.getSource() == smoothingSlider) {
			// Events during a drag are skipped, so the cut file is reprocessed once, when the knob
			// is released.
			if (smoothingSlider.getValueIsAdjusting()) {
				return;
			}

			int value = smoothingSlider.getValue();
			if (value != dialog.generator.smoothingDrift) {
				dialog.generator.smoothingDrift = value;
				dialog.reprocessCutFile();
			}
		}
		else if (ev.getSource() == smallestSizeEdit) {

			// The value is truncated to whole hundredths of a mm, so changes under 0.01 mm trigger no
			// regeneration.
			int newSize = (int) smallestSizeEdit.getmmValue();
			if (newSize != dialog.generator.smallestPathSize) {
				dialog.generator.smallestPathSize = newSize;
				dialog.reprocessCutFile();
			}
		}

	}

	public void setCutFile(CutFile cutfile) {
		cutFilePanel.setCutFile(cutfile);
	}

	public void receiveMessage(Object sender, Message message) {

		// Only admin setting changes are acted on; other messages are ignored.
		if (message instanceof AdminSettingsChangedMessage) {
			setDisplayUnits();
			return;
		}

	}
}
