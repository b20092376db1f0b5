package onyx.cutters.colex;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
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

import onyx.cutter.OutputFormat;
import onyx.cutter.impl.AbstractCutJobSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

/**
 * The job settings of the ColexCutter: the rotation of the cut data and the form the driver
 * writes it in (Colex XML, or OXF).
 */
public class ColexCutJobSetting extends AbstractCutJobSetting {

	/**
	 *Whether to Rotate the image 180 degrees in the cut data
	 */
	public boolean rotate180;

	/**
	 * The form the cut data is written in.
	 */
	private OutputFormat outputFormat = OutputFormat.XML;

	/**
	 * initTransients runs first so that proxyManager exists before any proxy is created.
	 */
	public ColexCutJobSetting() {
		super();
		initTransients();
		this.settingName = "Default";
		rotate180 = false;
	}

	public OutputFormat getOutputFormat() {
		// A setting read from an older file has no format yet; it is written as XML.
		return outputFormat == null ? OutputFormat.XML : outputFormat;
	}

	/**
	 * Changes the settings name
	 */
	public void setName(String name) {
		this.settingName = name;
		// Refreshes every open proxy so their name fields show the new name.
		proxyManager.updateProxies();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * onyx.framework.ui.IVisualProxyManager#createProxy(onyx.framework.ui.
	 * UIProperty, onyx.framework.ui.UIType)
	 */
	@Override
	public JComponent createProxy(UIProperty name, UIType type) {
		// Each call adds a new proxy to the manager; the proxy builds its controls on the first
		// updateProxy.
		return proxyManager.addProxy(new ConfigurationProxy());
	}
	
	/**
	 * A ui proxy for the settings
	 *
	 */
	private class ConfigurationProxy
			extends JPanel
			implements ActionListener, FocusListener, ChangeListener,
			IVisualProxy {
		/**
		 * serial ID
		 */
		private static final long serialVersionUID = 8719425907308551321L;

		private boolean constructed = false;
		private boolean updating = false;
		private JTextField nameField;
		private boolean firstTime = true;
		private JLabel rotate180Label;
		private JCheckBox rotate180Check;
		private JComboBox<OutputFormat> formatCombo;

		/*
		 * (non-Javadoc)
		 * 
		 * @see onyx.framework.ui.IVisualProxy#getComponent()
		 */
		public JComponent getComponent() {
			return this;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see onyx.framework.ui.IVisualProxy#updateProxy(java.lang.Object)
		 */
		public void updateProxy(Object arg) {
			// While updating is set, stateChanged returns at once, so filling in the fields does
			// not count as user input.
			updating = true;
			// Controls are built only once; later updates just refresh the name text.
			if (!constructed) {
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setOpaque(false);

				nameField = new JTextField();
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);

				JLabel nameLabel = new JLabel(ColexCutter.getString("name"));
				JPanel namePanel = new JPanel();
				namePanel.setOpaque(false);
				namePanel.setLayout(new BorderLayout());
				namePanel.add(nameLabel, BorderLayout.WEST);
				namePanel.add(nameField, BorderLayout.CENTER);
				this.add(namePanel);

				//Initialize the Panel for the rotation settings
				JPanel rotatePanel = new JPanel();
				rotatePanel.setLayout(new SpringLayout());
				rotatePanel.setOpaque(false);
				rotate180Label = new JLabel(ColexCutter.getString("rotate_180"));
				
				rotate180Check = new JCheckBox();
				rotate180Check.addActionListener(this);
				rotatePanel.add(rotate180Check);
				rotatePanel.add(rotate180Label);

				// The checkbox is set from rotate180 only at construction, so later changes to the
				// field are not reflected in an existing proxy.
				rotate180Check.setSelected(rotate180);

				// One row with two columns: the checkbox, then its label.
				LayoutUtil.makeCompactGrid(rotatePanel, 1, 2, 5, 5, 3, 3);
				
				this.add(Box.createVerticalStrut(5));
				this.add(rotatePanel);
				this.add(Box.createVerticalStrut(5));

				// The form the cut data is written in.
				formatCombo = new JComboBox<OutputFormat>(new OutputFormat[] { OutputFormat.XML, OutputFormat.OXF });
				formatCombo.setSelectedItem(outputFormat);
				formatCombo.addActionListener(this);
				JPanel formatPanel = new JPanel(new BorderLayout());
				formatPanel.setOpaque(false);
				formatPanel.add(new JLabel(ColexCutter.getString("output_format")), BorderLayout.WEST);
				formatPanel.add(formatCombo, BorderLayout.CENTER);
				this.add(formatPanel);
				constructed  = true;
			}

			// Setting the text fires the document listener, which writes the same name back into
			// settingName.
			nameField.setText(settingName);

			updating = false;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent
		 * )
		 */
		public void stateChanged(ChangeEvent e) {
			if (updating)
				return;
		}
		
		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
		 * )
		 */
		public void actionPerformed(ActionEvent e) {
			// Writes the checkbox state straight into the setting field.
			if (e.getSource() == rotate180Check && rotate180Check != null)
				rotate180 = rotate180Check.isSelected();
			if (e.getSource() == formatCombo && formatCombo != null)
				outputFormat = (OutputFormat) formatCombo.getSelectedItem();
		}

		/**
		 * Changes the name of the setting
		 */
		private class LabelListener
				implements DocumentListener {
			/**
			 * Every edit to the name field is copied into settingName immediately; there is no
			 * separate commit step.
			 */
			public void insertUpdate(DocumentEvent e) {
				ColexCutJobSetting.this.settingName = nameField
						.getText();
			}

			public void removeUpdate(DocumentEvent e) {
				ColexCutJobSetting.this.settingName = nameField
						.getText();
			}

			public void changedUpdate(DocumentEvent e) {
				ColexCutJobSetting.this.settingName = nameField
						.getText();
			}
		}

		/**
		 * Describes what to do when focus is gained to a UI component. Only use
		 * is to highlight the name field on focus of the setting.
		 */
		public void focusGained(FocusEvent event) {
			// Selects the whole name only the first time the field gains focus, so typing replaces
			// the default name.
			if (event.getSource() == nameField && firstTime) {
				nameField.selectAll();
				firstTime = false;
			}
		}

		/**
		 * Unused, but required method for the FocusListener class.
		 */
		public void focusLost(FocusEvent event) {

		}
	}

}
