/*
 * Stores one cut layer's options (cut mode, default thru-cut, 180-degree rotation, trim choke and
 * a cutter-default flag) and supplies a Swing panel to edit them. createProxy registers a new
 * ConfigurationProxy with the inherited proxyManager. That panel builds its widgets on its first
 * updateProxy call, and on every call copies the name and mode from the outer fields into the
 * widgets. Listeners on the widgets write each edit straight back into the outer fields, so the
 * panel keeps no copy of the values. setName goes the other way: it stores the name and asks
 * proxyManager to update its proxies.
 */
package onyx.cutters.icut;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.cutter.impl.AbstractCutLayerSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.LayoutUtil;

public class ZCCCutLayerSetting extends AbstractCutLayerSetting {
	// 0 = speed, 1 = standard, 2 = quality
	public int mode;

	public boolean UseCutterDefault;

	// cut menu/options
	public boolean defaultThruCut;

	// options
	public boolean rotate180;
	/**
	 * Edited through a spinner bounded to 0.0–0.25 in steps of 0.005; SpinnerNumberModel throws
	 * IllegalArgumentException if this value lies outside those bounds when the panel is first
	 * built.
	 */
	public double trimChoke;

	public ZCCCutLayerSetting() {
		initTransients();

		settingName = "Default";

		defaultThruCut = true;
		rotate180 = false;
		trimChoke = 0.0;
		// Standard mode is the default, and the panel also shows any value other than 0 or 2 as
		// standard.
		mode = 1;
		UseCutterDefault = false;
	}

	/**
	 * Also asks proxyManager to update its proxies so open panels can show the new name; typing in
	 * a panel's name field goes the other way, through LabelListener, and does not call this.
	 */
	public void setName(String name) {
		settingName = name;
		proxyManager.updateProxies();
	}

	/**
	 * prop and type are ignored; each call makes a fresh panel, registers it with proxyManager and
	 * returns what addProxy returns, so several panels can edit the same fields at once.
	 */
	public JComponent createProxy(UIProperty prop, UIType type) {
		return proxyManager.addProxy(new ConfigurationProxy());
	}

	/**
	 * Editing panel built lazily on the first updateProxy call; later calls only refresh the name
	 * and the mode radio buttons from the model.
	 */
	private class ConfigurationProxy extends JPanel implements ActionListener,
			FocusListener, ChangeListener, IVisualProxy {
		private static final long serialVersionUID = -91231752257599913L;
		/**
		 * constructed makes the widget build run once; updating is true while updateProxy writes
		 * into the widgets, so stateChanged drops the events that causes. Only stateChanged checks
		 * it: setSelected on radio buttons and check boxes fires no ActionEvent, so a refresh does
		 * not reach actionPerformed.
		 */
		private boolean constructed = false;
		private boolean updating = false;

		private JTextField nameField;
		/**
		 * Lets only the first focus on the name field select all its text; later focus leaves the
		 * caret where the user puts it.
		 */
		private boolean firstTime = true;
		private JLabel layerInstructions;

		private JRadioButton modeSpeed;
		private JRadioButton modeStandard;
		private JRadioButton modeQuality;

		private JLabel defaultThruCutLabel;
		private JCheckBox defaultThruCutCheck;

		private JLabel rotate180Label;
		private JCheckBox rotate180Check;

		private JLabel trimChokeLabel;
		private JSpinner trimChokeSpin;

		private JButton mediaMatchButton;

		@Override
		public JComponent getComponent() {
			return this;
		}

		/**
		 * Ignores data and reads the outer fields directly.
		 */
		@Override
		public void updateProxy(Object data) {
			updating = true;

			if (constructed == false) {
				this.setLayout(new javax.swing.BoxLayout(this,
						BoxLayout.Y_AXIS));
				this.setOpaque(false);

				// Name field
				nameField = new JTextField();
				// The listener copies the text into settingName on every edit and does not check
				// updating, so the setText at the end of updateProxy echoes back; replacing the
				// text removes and then inserts, leaving settingName as it was.
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);

				// Every label and title comes from ZCCCutter.getString, the cutter's localized
				// string lookup.
				JLabel nameLbl = new JLabel(ZCCCutter.getString("name"));
				JPanel nameFieldPanel = new JPanel();
				nameFieldPanel.setOpaque(false);
				nameFieldPanel.setLayout(new BorderLayout());
				nameFieldPanel.add(nameLbl, BorderLayout.WEST);
				nameFieldPanel.add(nameField, BorderLayout.CENTER);
				this.add(nameFieldPanel);

				// Settings panel
				JPanel settingsPanel = new JPanel();
				settingsPanel.setBorder(getTitledBorder(ZCCCutter.getString("settings")));
				settingsPanel.setLayout(new SpringLayout());
				settingsPanel.setOpaque(false);

				JPanel modePanel = new JPanel();
				modePanel.setBorder(getTitledBorder(ZCCCutter.getString("mode")));
				modePanel.setLayout(new SpringLayout());
				modePanel.setOpaque(false);

				JPanel etchedPanel = new JPanel();
				etchedPanel.setBorder(BorderFactory
						.createEtchedBorder(EtchedBorder.LOWERED));
				etchedPanel.setLayout(new SpringLayout());
				etchedPanel.setOpaque(false);

				JPanel scalePanel = new JPanel();
				scalePanel.setBorder(getTitledBorder(ZCCCutter.getString("scale")));
				scalePanel.setLayout(new SpringLayout());
				scalePanel.setOpaque(false);

				JPanel varPanel = new JPanel();
				varPanel.setLayout(new SpringLayout());
				varPanel.setOpaque(false);

				modeSpeed = new JRadioButton(ZCCCutter.getString("setting_speed"));
				modeStandard = new JRadioButton(ZCCCutter.getString("setting_standard"));
				modeQuality = new JRadioButton(ZCCCutter.getString("setting_quality"));
				modePanel.add(modeSpeed);
				modePanel.add(modeStandard);
				modePanel.add(modeQuality);
				ButtonGroup precisionGroup = new ButtonGroup();
				precisionGroup.add(modeSpeed);
				precisionGroup.add(modeStandard);
				precisionGroup.add(modeQuality);
				modeSpeed.addActionListener(this);
				modeStandard.addActionListener(this);
				modeQuality.addActionListener(this);
				modeStandard.setSelected(true);
				// Maps mode 0 to speed, 2 to quality and any other value to standard, the same
				// rule updateProxy applies on each later call.
				if (mode == 0) {
					modeSpeed.setSelected(true);
				} else if (mode == 2) {
					modeQuality.setSelected(true);
				} else {
					modeStandard.setSelected(true);
				}

				// 3 rows by 1 column, matching the three radio buttons added above.
				LayoutUtil.makeCompactGrid(modePanel, 3, 1, 5, 5, 3, 3);

				// Media match settings
				mediaMatchButton = new JButton(ZCCCutter.getString("media_match"));
				mediaMatchButton.addActionListener(this);

				layerInstructions = new JLabel(
						ZCCCutter.getString("layer_override_instructions"));
				layerInstructions.setAlignmentX(0.5f);

				// options panel
				defaultThruCutLabel = new JLabel(
						ZCCCutter.getString("default_thrucut_layer"));
				defaultThruCutCheck = new JCheckBox();
				defaultThruCutCheck.addActionListener(this);
				varPanel.add(defaultThruCutCheck);
				varPanel.add(defaultThruCutLabel);
				// Each check box starts from its field; later clicks write back through
				// actionPerformed.
				defaultThruCutCheck.setSelected(defaultThruCut);

				rotate180Label = new JLabel(ZCCCutter.getString("rotate_180"));
				rotate180Check = new JCheckBox();
				rotate180Check.addActionListener(this);
				varPanel.add(rotate180Check);
				varPanel.add(rotate180Label);
				rotate180Check.setSelected(rotate180);

				// Trim choke
				SpinnerNumberModel spinnerModelTrim = new SpinnerNumberModel(
						trimChoke, 0.0, 0.25, .005);

				trimChokeLabel = new JLabel(ZCCCutter.getString("trim_choke"));
				trimChokeSpin = new JSpinner(spinnerModelTrim);
				Dimension dim = trimChokeSpin.getPreferredSize();
				dim.width = dim.width;
				// Preferred, minimum and maximum size are all pinned to the preferred size, so the
				// layout cannot stretch or squeeze the spinner.
				trimChokeSpin.setPreferredSize(dim);
				trimChokeSpin.setMinimumSize(dim);
				trimChokeSpin.setMaximumSize(dim);
				// Spinner edits reach trimChoke through stateChanged, while the check boxes and
				// radio buttons go through actionPerformed.
				trimChokeSpin.addChangeListener(this);
				// Three control-then-label pairs are now in place, in the order thru-cut, rotate,
				// trim choke, filling the 3 by 2 grid laid out below.
				varPanel.add(trimChokeSpin);
				varPanel.add(trimChokeLabel);

				// Make options panel
				LayoutUtil.makeCompactGrid(varPanel, 3, 2, 5, 5, 3, 3);
				settingsPanel.add(varPanel);
				// Make mode panel
				settingsPanel.add(modePanel);
				// settingsPanel gets four children in this order: options, mode, a 10-pixel strut
				// and the media match button, matching its 4 by 1 grid.
				settingsPanel.add(Box.createVerticalStrut(10));
				settingsPanel.add(mediaMatchButton);

				// Make settings panel
				LayoutUtil.makeCompactGrid(settingsPanel, 4, 1, 5, 5, 3, 3);

				this.add(Box.createVerticalStrut(5));
				this.add(settingsPanel);
				this.add(Box.createVerticalStrut(5));
				constructed = true;
			}

			// values from model(s)
			nameField.setText(settingName);
			// The radio buttons are refreshed from the model so they show the stored mode.
			if (mode == 0) {
				modeSpeed.setSelected(true);
			} else if (mode == 2) {
				modeQuality.setSelected(true);
			} else
				modeStandard.setSelected(true);
			// Only the name and mode are refreshed on later calls; the check boxes and spinner
			// keep the values they were built with or that the user set.
			updating = false;
		}

		/** Listen to the spinners. */
		public void stateChanged(ChangeEvent e) {
			// Drops spinner events fired while updateProxy is writing into the widgets.
			if (updating == true)
				return;

			// Listen to the trim choke spinner
			if (e.getSource() == trimChokeSpin) {
				// The cast holds because the model was built from double arguments, so its values
				// are Double; the model's bounds keep the stored value within 0.0–0.25.
				trimChoke = (Double) trimChokeSpin.getValue();
			}
		}

		public void actionPerformed(ActionEvent e) {
			// The media match button only shows the wait cursor and logs debug lines; the finally
			// block restores the default cursor, and the early return leaves mode untouched.
			if (e.getSource() == mediaMatchButton) {
				ErrorLog.getInstance().logDebug("Creating ZCCMediaMatchDialog");
				ErrorLog.getInstance().logDebug("Entering Try block");
				try {
					ErrorLog.getInstance().logDebug("setCursor");
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					ErrorLog.getInstance().logDebug("dlg = new ZCCMediaMatchDialog");
				} finally {
					setCursor(Cursor.getDefaultCursor());
				}
				return;
			}

			// A check box click copies its state into the matching field, then continues to the
			// mode step below.
			if (e.getSource() == defaultThruCutCheck) {
				if (defaultThruCutCheck != null) {
					defaultThruCut = defaultThruCutCheck.isSelected();
				}
			}
			if (e.getSource() == rotate180Check) {
				if (rotate180Check != null) {
					rotate180 = rotate180Check.isSelected();
				}
			}

			// Every action other than the media match button recomputes mode from the radio group,
			// check box clicks included; since the group holds one selection, this rewrites the
			// same value unless a radio button changed. Example: clicking Quality selects it, so
			// mode becomes 2.
			if (modeSpeed.isSelected()) {
				mode = 0;
			} else if (modeQuality.isSelected()) {
				mode = 2;
			} else
				mode = 1;
		}

		public void focusGained(FocusEvent evt) {
			if (evt.getSource() == nameField) {
				if (firstTime == true) {
					(nameField).selectAll();
					firstTime = false;
				}
			}
		}

		public void focusLost(FocusEvent evt) {
		}

		/**
		 * Each of the three document events, attribute changes included, copies the whole current
		 * text, so settingName matches the field after any edit.
		 */
		private class LabelListener implements DocumentListener {
			public void insertUpdate(DocumentEvent e) {
				settingName = nameField.getText();
			}

			public void removeUpdate(DocumentEvent e) {
				settingName = nameField.getText();
			}

			public void changedUpdate(DocumentEvent e) {
				settingName = nameField.getText();
			}
		}

		/**
		 * Wraps a lowered etched border carrying the given title around a 5-pixel empty inset on
		 * every side, so contents sit clear of the frame.
		 */
		private Border getTitledBorder(String name) {
			Border res = null;
			res = BorderFactory.createCompoundBorder(
					new TitledBorder(BorderFactory
							.createEtchedBorder(EtchedBorder.LOWERED), name),
					BorderFactory.createEmptyBorder(5, 5, 5, 5)

					);
			return res;
		}

	}
}
