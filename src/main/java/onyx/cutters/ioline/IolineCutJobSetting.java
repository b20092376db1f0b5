package onyx.cutters.ioline;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.cutter.ICutterSetting;
import onyx.cutter.impl.AbstractCutJobSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

/**
 * The job settings of the Ioline cutters: a named list of bounded range settings edited through
 * the configuration panel.
 */
public class IolineCutJobSetting extends AbstractCutJobSetting {

	private LinkedList<IolineBoundedRangeSetting> settings;

	public IolineCutJobSetting() {
		// Runs while the list is still null, so only the superclass transients are rebuilt here.
		initTransients();
		settings = new LinkedList<IolineBoundedRangeSetting>();
		this.settingName = IolineCutter.getString("default");
	}

	public IolineCutJobSetting(LinkedList<IolineBoundedRangeSetting> setup) {
		this();
		// Copies references from the given list; later changes to that list are not reflected.
		this.settings.addAll(setup);
	}

	@Override
	public void initTransients() {
		super.initTransients();
		// Null when called from the constructor before the list exists.
		if (settings != null) {
			Iterator<IolineBoundedRangeSetting> it = settings.iterator();
			while (it.hasNext()) {
				it.next().initTransients();
			}
		}
	}

	/**
	 * Returns the live list, so callers can change the stored settings.
	 */
	public Collection<IolineBoundedRangeSetting> getSettings() {
		return settings;
	}

	public JComponent createProxy(UIProperty attr, UIType requestType) {
		if (attr == ICutterSetting.CONFIGURATION_UI) {
			// Only the configuration request gets an editor; any other request gets an empty
			// panel.
			return proxyManager.addProxy(new ConfigurationProxy());
		} else {
			return new JPanel();
		}
	}

	private class ConfigurationProxy extends JPanel implements
			FocusListener, IVisualProxy {
		private static final long serialVersionUID = 2225938784214418871L;
		/**
		 * Layout is built once; later updates only refresh the name field.
		 */
		boolean constructed = false;
		JTextField nameField;
		boolean firstTime = true;

		public ConfigurationProxy() {
			super();
			// Builds the panel at once, so the settings list must be filled before the proxy is
			// created.
			updateProxy(new Object());
		}

		public JComponent getComponent() {
			return this;
		}

		public void updateProxy(Object obj) {
			if (!constructed) {
				this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				this.setAlignmentX(0.5f);

				// create name panel -> JTextField
				JLabel nameLabel = new JLabel(IolineCutter
						.getString("name"));
				nameField = new JTextField();
				nameField.getDocument().addDocumentListener(
						new LabelListener());
				nameField.addFocusListener(this);

				JPanel panel = new JPanel();
				panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
				panel.add(nameLabel);
				panel.add(Box.createHorizontalStrut(5));
				panel.add(nameField);
				this.add(panel);
				this.add(Box.createVerticalStrut(10));

				// create a grid of setting labels and editors
				JPanel defaultSettings = new JPanel();
				defaultSettings.setLayout(new SpringLayout());
				int count = 0;
				Iterator<IolineBoundedRangeSetting> it = settings.iterator();
				while (it.hasNext()) {
					// the list of labels and fields
					IolineBoundedRangeSetting setting = it.next();

					JLabel label = new JLabel();
					label.setText(setting.getName());
					JComponent stuff = setting.createProxy(
							IolineBoundedRangeSetting.CONFIGURATION_UI,
							null);
					// A null proxy fails this check and is still added to the grid below.
					if (stuff instanceof JComponent) {
						stuff.setOpaque(false);
					}

					defaultSettings.add(label);
					defaultSettings.add(stuff);
					count++;
				}
				// Two columns, label then editor, one row per setting.
				LayoutUtil.makeCompactGrid(defaultSettings, count, 2, 5, 5, 3, 3);

				defaultSettings.setOpaque(false);
				JPanel dsPanel = new JPanel();
				dsPanel.setOpaque(false);
				dsPanel.setLayout(new BoxLayout(dsPanel, BoxLayout.X_AXIS));
				dsPanel.add(Box.createHorizontalGlue());
				dsPanel.add(defaultSettings);
				dsPanel.add(Box.createHorizontalGlue());

				// Name field and settings grid share the wider of their preferred widths so they
				// line up.
				int preferredWidth = Math.max(defaultSettings
						.getPreferredSize().width, nameField
						.getPreferredSize().width);
				Dimension scaledSize = defaultSettings.getPreferredSize();
				scaledSize.width = preferredWidth;
				defaultSettings.setSize(scaledSize);
				defaultSettings.setMaximumSize(scaledSize);
				defaultSettings.setMinimumSize(scaledSize);

				scaledSize = nameField.getPreferredSize();
				scaledSize.width = preferredWidth;
				nameField.setSize(scaledSize);
				nameField.setMaximumSize(scaledSize);
				nameField.setMinimumSize(scaledSize);

				this.add(dsPanel);
				constructed = true;
			}
			nameField.setText(settingName);
		}

		public void focusGained(FocusEvent e) {
			// Selects the name text only on the first focus, so later focus keeps the caret
			// position.
			if (firstTime) {
				nameField.selectAll();
				firstTime = false;
			}
		}

		public void focusLost(FocusEvent e) {
		}

		/**
		 * Every edit writes straight through to the setting name; there is no separate commit
		 * step.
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
