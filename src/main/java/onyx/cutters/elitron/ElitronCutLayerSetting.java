/*
 * Holds layer-level settings, which are a name and the index of the selected tool, and builds the
 * Swing panel that edits them. The panel's tool names come from parsing ElitronTools.xml in a
 * Settings folder one level above the working directory. The combo box shows those names in file
 * order and stores the chosen index in toolSelected. Name edits are copied into settingName as
 * they are typed, and setName asks the proxy manager to refresh the registered panels.
 */
package onyx.cutters.elitron;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.cutter.impl.AbstractCutLayerSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

/**
 * Allows adjustments between layers to affect the output cut pattern.
 * @see ElitronCutJobSetting
 */
public class ElitronCutLayerSetting extends AbstractCutLayerSetting {
	/**
	 * Zero-based index into the parsed tool list; it stays 0 until the combo box changes it.
	 */
	public int toolSelected;
	/**
	 * Resolved once, when the class loads, from the working directory, so a working directory of
	 * /app/bin gives /app/bin/../Settings.
	 */
	private static final String ROOT_DATA_STORE = System
	.getProperty("user.dir")
	+ File.separator + ".." + File.separator + "Settings";
	private static final String APP_DATA_STORE = "CutServerAppData";

	public ElitronCutLayerSetting() {
		super();
		initTransients();
		settingName = "Default";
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

		private static final long serialVersionUID = -6395526277183289388L;
		private boolean constructed = false;
		private boolean updating = false;
		private JTextField nameField;
		private boolean firstTime = true;
		private JComboBox toolCombo;
		private String[] toolList;

		public JComponent getComponent() {
			return this;
		}

		public void updateProxy(Object obj) {
			updating = true;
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

				JPanel deviceInfoPanel = new JPanel();
				deviceInfoPanel.setLayout(new SpringLayout());
				deviceInfoPanel.setOpaque(false);

				ToolFileElitronXMLParser parser = new ToolFileElitronXMLParser(
						null);
				// Joins the store folder and the file name with backslashes, giving
				// ROOT_DATA_STORE\CutServerAppData\ElitronTools.xml.
				toolList = parser.parse(new String(ROOT_DATA_STORE + "\\"
						+ APP_DATA_STORE + "\\" + "ElitronTools.xml"));

				JLabel toolLabel = new JLabel("Tool");
				toolCombo = new JComboBox();
				toolCombo.setEditable(false);

				// An empty list leaves the combo empty; the stored selection is only restored when
				// it lies within the list.
				for (int i = 0; i < toolList.length; i++) {
					toolCombo.addItem(toolList[i]);
				}

				if (toolSelected < toolCombo.getItemCount()) {
					toolCombo.setSelectedIndex(toolSelected);
				}
				// The listener is added after the items and the selection, so filling the combo
				// does not overwrite toolSelected through actionPerformed.
				toolCombo.addActionListener(this);

				JPanel cc2 = new JPanel();
				cc2.setLayout(new BoxLayout(cc2, BoxLayout.X_AXIS));
				cc2.add(toolLabel);
				cc2.add(Box.createHorizontalStrut(5));
				cc2.add(toolCombo);
				cc2.add(Box.createHorizontalGlue());

				add(Box.createVerticalStrut(5));
				add(cc2);
				add(Box.createVerticalStrut(5));

				constructed = true;
			}

			// Runs on every call; the document listener then stores the same text back into
			// settingName.
			nameField.setText(settingName);
			updating = false;
		}

		public void stateChanged(ChangeEvent e) {
			if (updating) {
				return;
			}
		}

		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == toolCombo) {
				// Stores the position in the list, so the value points to the same tool only while
				// ElitronTools.xml keeps its order.
				toolSelected = toolCombo.getSelectedIndex();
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
		 * Each document change copies the full text, so settingName matches the field.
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
