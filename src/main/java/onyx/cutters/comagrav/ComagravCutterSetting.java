/*
 * Holds a named cutter setting with tool depth and bit size, and supplies a Swing panel for
 * editing its name. setName stores the name and asks the proxy manager to refresh every panel.
 * Each panel builds its widgets lazily on its first updateProxy call and copies the current name
 * into its text field. A document listener writes the field's text back into settingName on every
 * insert, removal or change, so the setting follows the field as the user types.
 */
package onyx.cutters.comagrav;

import java.awt.BorderLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.cutter.impl.AbstractCutterSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

public class ComagravCutterSetting extends AbstractCutterSetting {

	public double toolDepth;
	public double bitSize;

	public ComagravCutterSetting() {
		initTransients();

		this.settingName = "Default";
	}

	@Override
	public void setName(String name) {
		this.settingName = name;
		proxyManager.updateProxies();
	}

	@Override
	public JComponent createProxy(UIProperty ui, UIType type) {
		return proxyManager.addProxy(new ConfigurationProxy());
	}

	private class ConfigurationProxy extends JPanel implements FocusListener, ChangeListener, IVisualProxy {
		private static final long serialVersionUID = 3384929988093831751L;

		private boolean constructed = false;
		/**
		 * True while updateProxy runs, so stateChanged returns early for changes caused by the
		 * refresh itself.
		 */
		private boolean updating = false;
		private JTextField nameField;
		/**
		 * Limits select-all to the first time the name field gains focus, so later clicks keep the
		 * caret where the user puts it.
		 */
		private boolean firstTime = true;

		@Override
		public JComponent getComponent() {
			return this;
		}

		@Override
		public void updateProxy(Object o) {
			updating = true;

			// Widgets are created only once; later calls just refresh the text.
			if (!constructed) {
				this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				this.setOpaque(false);

				nameField = new JTextField();

				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);

				JLabel nameLabel = new JLabel(ComagravCutter.getString("name"));

				JPanel axisPanel = new JPanel();
				axisPanel.setOpaque(false);
				axisPanel.setLayout(new BorderLayout());
				axisPanel.add(nameLabel, BorderLayout.WEST);
				axisPanel.add(nameField, BorderLayout.CENTER);

				this.add(axisPanel);

				constructed = true;
			}
			// setText fires the document listener, which writes the same text back into
			// settingName.
			nameField.setText(settingName);

			updating = false;
		}

		@Override
		public void stateChanged(ChangeEvent e) {
			if (updating) { return; }

		}

		@Override
		public void focusGained(FocusEvent e) {
			if (e.getSource() == nameField) {

				if (firstTime) {
					nameField.selectAll();
					firstTime = false;
				}
			}
		}

		@Override
		public void focusLost(FocusEvent e) {
		}

		private class LabelListener implements DocumentListener {

			@Override
			public void insertUpdate(DocumentEvent e) {
				// Each edit overwrites settingName with the whole field text; an empty field
				// leaves an empty name.
				settingName = nameField.getText();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				settingName = nameField.getText();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				settingName = nameField.getText();
			}

		}
	}
}
