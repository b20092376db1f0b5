/*
 * Holds job-level settings for the cutter, which are a name, a flag for rotating 180 degrees and a
 * reference to cutter settings, and builds the Swing panel that edits them. createProxy registers
 * a new panel with the proxy manager. updateProxy builds the panel's controls once and then copies
 * settingName into the text field on every call. Edits flow straight back into the fields: each
 * text change overwrites settingName, and each click on the check box sets rotate180. setName
 * changes the name and asks the manager to refresh the registered panels.
 */
package onyx.cutters.elitron;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.cutter.impl.AbstractCutJobSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

/**
 * Allows adjustments at the job level.
 * @see ElitronCutLayerSetting
 */
public class ElitronCutJobSetting extends AbstractCutJobSetting {
	public boolean rotate180;
	public ElitronCutterSetting cutterSettings;

	public ElitronCutJobSetting() {
		super();
		initTransients();
		settingName = "Default";
		rotate180 = false;
		cutterSettings = null;
	}

	public void setName(String name) {
		settingName = name;
		proxyManager.updateProxies();
	}

	public JComponent createProxy(UIProperty old, UIType type) {
		return proxyManager.addProxy(new ConfigurationProxy());
	}

	private class ConfigurationProxy extends JPanel implements
			ActionListener, FocusListener, ChangeListener, IVisualProxy {

		private static final long serialVersionUID = -7111935624189949435L;
		private boolean constructed = false;
		private boolean updating = false;
		private JTextField nameField;
		/**
		 * Makes focusGained select the whole name on the first focus of the field only; later
		 * focus leaves the text unselected.
		 */
		private boolean firstTime = true;
		private JLabel rotate180Label;
		private JCheckBox rotate180Check;

		public JComponent getComponent() {
			return this;
		}

		public void updateProxy(Object obj) {
			updating = true;
			// Controls are built once; later calls only refresh the name field.
			if (!constructed) {
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setOpaque(false);

				// first the label name
				nameField = new JTextField();
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);
				JLabel nameLabel = new JLabel(ElitronCutter.getString("name"));

				JPanel labelPanel = new JPanel();
				labelPanel.setOpaque(false);
				labelPanel.setLayout(new BorderLayout());
				labelPanel.add(nameLabel, BorderLayout.WEST);
				labelPanel.add(nameField, BorderLayout.CENTER);
				add(labelPanel);

				JPanel notches = new JPanel();
				notches.setLayout(new SpringLayout());
				notches.setOpaque(false);

				rotate180Label = new JLabel(
						ElitronCutter.getString("rotate_180"));
				rotate180Check = new JCheckBox();
				rotate180Check.addActionListener(this);
				notches.add(rotate180Check);
				notches.add(rotate180Label);
				// The check box starts from the stored flag, but later updateProxy calls do not
				// reset it.
				rotate180Check.setSelected(rotate180);
				// Lays out the check box and its label as a grid of one row and two columns.
				LayoutUtil.makeCompactGrid(notches, 1, 2, 5, 5, 3, 3);
				add(Box.createVerticalStrut(5));
				add(notches);
				add(Box.createVerticalStrut(5));

				constructed = true;
			}

			// Runs on every call; setting the text fires the document listener, which stores the
			// same value back into settingName.
			nameField.setText(settingName);
			updating = false;
		}

		public void stateChanged(ChangeEvent e) {
			if (updating) {
				return;
			}

		}

		public void actionPerformed(ActionEvent e) {
			// Only the check box is registered for action events in this panel.
			if ((e.getSource() == rotate180Check) && (rotate180Check != null)) {
				rotate180 = rotate180Check.isSelected();
			}
		}

		public void focusGained(FocusEvent e) {
			if (e.getSource() == nameField && firstTime) {
				nameField.selectAll();
				firstTime = false;
			}
		}

		public void focusLost(FocusEvent e) {
		}

		/**
		 * Every kind of document change copies the whole field text, so settingName always matches
		 * what the field shows.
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
	}
}
