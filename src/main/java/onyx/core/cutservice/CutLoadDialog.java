package onyx.core.cutservice;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.border.Border;

import onyx.cutter.ICutJobSetting;
import onyx.cutter.ICutter;
import onyx.cutter.ICutterDriver;
import onyx.framework.controls.comboboxes.WideComboBox;
import onyx.framework.controls.layout.SpringUtilities;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;

/**
 * 	This is the dialog that appears to prompt the user for the cutting details.
 */
@LanguageResourceKey("core/cutpath")
public class CutLoadDialog extends BasicDialog {
	final ICutter cutter;
	private final Collection<ICutJobSetting> jobSettings;
	ICutJobSetting selectedJobSetting;
	ICutterDriver.Rotate selectedRotation;
	
	AtomicBoolean acceptPressed;
	
	public CutLoadDialog(ICutter cutter) {
		
		super(OnyxApp.getOwningFrame(), true);
		
		this.cutter = cutter;
		// The settings come from the cutter and may be null or empty.
		this.jobSettings = cutter.getCutJobSettings();
		acceptPressed = new AtomicBoolean(false);
		// TODO: Have a way of keeping memory of the user's last settings
		
		if (this.jobSettings != null && !this.jobSettings.isEmpty()) {
			// The first setting in the collection's own iteration order is the default.
			selectedJobSetting = this.jobSettings.iterator().next();
		} else {
			selectedJobSetting = null;
		}
		
		// No rotation is applied unless the user picks one.
		selectedRotation = ICutterDriver.Rotate.ROTATE_0;
		
		// add a listener to the dialog
		setListener(new AcceptPressedListener(this));
		
		setView(createUI());
		
		setTitle(getString("cutter_load_media_title"));
		
		setAcceptVisible(true);
		
		setCancelVisible(true);
		
		setHelpVisible(false);
				
	}
	
	public ICutJobSetting getSelectedJobSetting() {
		return selectedJobSetting;
	}
	
	public ICutterDriver.Rotate getSelectedRotation() {
		return selectedRotation;
	}
	
	/**
	 *  returns true if the accept button has been pressed, false otherwise
	 * @return true if accept was pressed, false if not
	 */
	public boolean wasAcceptPressed() {
		return acceptPressed.get();
	}
	
	private JPanel createUI() {
		
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		

		/*
		 * Make the GUI content  for selecting which approach to use for the file
		 */
		
		// make a combo box of all the different ICutJobSettings
		JComboBox jobSettingCombo = new WideComboBox();
		if (this.jobSettings != null) {
			for (ICutJobSetting jobSetting : this.jobSettings) {
				// The combo box holds names only; JobSettingComboListener turns the chosen name back into
				// a setting through the cutter.
				jobSettingCombo.addItem(jobSetting.getName());
			}
		}
		
		if (selectedJobSetting != null)
			jobSettingCombo.setSelectedItem(selectedJobSetting.getName());
		
		jobSettingCombo.addActionListener(new JobSettingComboListener(this, jobSettingCombo));
		
		// make a combo box of the different possible rotations
		JComboBox rotationCombo = new WideComboBox();
		for (ICutterDriver.Rotate rotate : ICutterDriver.Rotate.values()) {
			rotationCombo.addItem(new RotationComboEntry(rotate));
		}
		
		rotationCombo.setSelectedItem(selectedRotation);
		
		rotationCombo.addActionListener(new RotationComboListener(this, rotationCombo));
		
		/*
		 * Add all the GUI content  for selecting which approach to use for the file 
		 */
		
		// make the JPanel for the settings and add all of the relevant content to it
		JPanel settingsPanel = new JPanel();
		settingsPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
		Border boarderBorder = BorderFactory.createEmptyBorder(5,5,5,5);
		settingsPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(getString("settings")),
				boarderBorder));
		settingsPanel.setLayout(new SpringLayout());
		
		settingsPanel.add(new JLabel(getString("cutter_setting")));
		settingsPanel.add(jobSettingCombo);
		
		settingsPanel.add(new JLabel(getString("rotate_orientation")));
		settingsPanel.add(rotationCombo);
		
		// layout the panel in a 2x2 grid
		SpringUtilities.makeCompactGrid(settingsPanel, 2, 2, 0, 0, 8, 10);

		/*
		 * Finally add all of the content to the main panel
		 */
		
		panel.add(Box.createVerticalGlue());
		
		panel.add(settingsPanel);
		
		panel.add(Box.createVerticalStrut(10));
		
		JLabel loadMedialLabel = new JLabel(getString("cutter_load_media"));
		loadMedialLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		panel.add(loadMedialLabel);
		
		panel.add(Box.createVerticalGlue());
		
		return panel;
				
	}
		
	/**
	 * Static so that RotationComboEntry can look up the rotation labels without a
	 * dialog instance.
	 */
	static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(CutLoadDialog.class, key);
	}
	

	/**
	 * Records whether the user accepted the cut load dialog.
	 */
	static class AcceptPressedListener implements BasicDialog.DialogListener {
		final CutLoadDialog dialog;

		AcceptPressedListener(CutLoadDialog dialog) {
			this.dialog = dialog;
		}

		public void accept() {
			dialog.acceptPressed.set(true);
		}

		public void cancel() {
			dialog.acceptPressed.set(false);
		}

		public void help() {
		}
	}

	static class JobSettingComboListener implements ActionListener {
		final JComboBox jobSettingCombo;
		final CutLoadDialog dialog;
	
		JobSettingComboListener(CutLoadDialog dialog, JComboBox jobSettingCombo) {
			this.dialog = dialog;
			this.jobSettingCombo = jobSettingCombo;
		}
	
		public void actionPerformed(ActionEvent e) {
			// If two settings share a name, the one returned is whatever the cutter gives back for
			// that name.
			String selected = (String) jobSettingCombo.getSelectedItem();
			ICutJobSetting setting = dialog.cutter.getCutJobSetting(selected);
		
			// When the name matches no setting, the previous selection is kept.
			if (setting != null)
				dialog.selectedJobSetting = setting;
		}
	}

	static class RotationComboListener implements ActionListener {
		final JComboBox rotationCombo;
		final CutLoadDialog dialog;
	
		RotationComboListener(CutLoadDialog dialog, JComboBox rotationCombo) {
			this.dialog = dialog;
			this.rotationCombo = rotationCombo;
		}
	
		public void actionPerformed(ActionEvent e) {
			RotationComboEntry entry
				= (RotationComboEntry) rotationCombo.getSelectedItem();
		
			// Each entry wraps exactly one rotation value, so reading it is enough to know the user's
			// choice.
			ICutterDriver.Rotate rotation = entry.rotate;
		
			// A null rotation leaves the earlier choice in place.
			if (rotation != null) {
				dialog.selectedRotation = rotation;
			}
		}
	}

	static class RotationComboEntry {
		public final ICutterDriver.Rotate rotate;
	
		public RotationComboEntry(ICutterDriver.Rotate rotate) {
			this.rotate = rotate;
		}
	
		@Override
		public String toString() {
			switch (rotate) {
				case ROTATE_0 : return CutLoadDialog.getString("rotate_0");
				case ROTATE_90 : return CutLoadDialog.getString("rotate_90");
				case ROTATE_180 : return CutLoadDialog.getString("rotate_180");
				case ROTATE_270 : return CutLoadDialog.getString("rotate_270");
				default : 
					ErrorLog.getInstance().logError("CutLoadDialog tried to load an invalid Rotation!");
					return "ERROR";
			}
		}
	}
}
