/*
 * Holds the named cutter configuration: speed and offset limits and values, the vacuum choice and
 * the selected tool index. It also supplies a Swing panel for editing them. The panel is built on
 * its first updateProxy call. After that, each update copies the stored name, speed and offset
 * back into the widgets, while the widget listeners write user edits straight into the public
 * fields. Changes to the name go through the active delegate and then refresh every registered
 * proxy.
 */
package onyx.cutters.summa.summa_f;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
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

import onyx.cutter.impl.AbstractCutterSetting;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

@LanguageResourceKey(value = "cutters/summa")
public class SummaFCutterSetting extends AbstractCutterSetting
{

	/**
	 * The speed range 1..100 with a default of 30 is set by the no-argument constructor. The
	 * offset range is 0..1.5 with a default of 0.25.
	 */
	private int speedMin;
	private int speedMax;
	public int speedValue;
	private double offsetMin;
	private double offsetMax;
	public double offsetValue;
	public int vacSelection;
	public int toolSelected;
	public boolean cuttingTool;

	public SummaFCutterSetting()
	{
		initTransients();
		// initTransients runs first, before the name is looked up and the defaults are set.
		this.settingName = getString("default");
		this.speedMin = 1;
		this.speedMax = 100;
		this.speedValue = 30;
		this.offsetMin = 0;
		this.offsetMax = 1.5;
		this.offsetValue = 0.25;
		
	}

	public SummaFCutterSetting(int v, int t, int cutI, int speedMin, int speedMax, int speedValue)
	{
		// The defaults come from this() first. Only the speed range and speed value are then
		// replaced.
		this();
		this.speedMin = speedMin;
		this.speedMax = speedMax;
		this.speedValue = speedValue;
	}

	public void setName(final String name)
	{
		// When the delegate accepts the message into its queue, this call returns at once and the
		// queued message calls setName again later, at which point the name is stored and the
		// proxies are refreshed.
		if (activeDelegate.queueActiveMethod(new IActiveMessage()
		{
			public void performAction()
			{
				SummaFCutterSetting.this.setName(name);
			}
		}))
		{
			return;
		}
		this.settingName = name;
		proxyManager.updateProxies();
	}

	public JComponent createProxy(UIProperty context, UIType type)
	{
		// Each call registers a new panel with the proxy manager, so updateProxies refreshes every
		// panel handed out.
		return proxyManager.addProxy(new ConfigurationProxy());
	}

	private String getString(String id)
	{
		// Text is looked up by this class and the id, using the resource path named in the
		// annotation.
		return ResourceProvider.Factory.getInstance().getString(this.getClass(), id);
	}

	/**
	 * Writes user edits into the enclosing setting's fields. The updating flag stops those writes
	 * while updateProxy is pushing stored values into the spinners.
	 */
	private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy
	{
		private static final long serialVersionUID = -3208434170893494744L;
		boolean constructed = false;
		JSpinner offsetSpinner;
		SpinnerNumberModel offsetModel;
		JSpinner speedSpinner;
		SpinnerNumberModel speedModel;
		JTextField nameField;
		private boolean firstTime = true;
		private boolean updating;
		private JRadioButton vacNormal;
		private JRadioButton vacReverse;
		private JRadioButton vacOff;
		private JComboBox<String> toolCombo;

		public JComponent getComponent()
		{
			return this;
		}

		public void updateProxy(Object context)
		{
			updating = true;
			// The widgets are built only once. Later calls only refresh the values.
			if (!constructed)
			{
				setLayout(new BorderLayout());
				setOpaque(false);

				JLabel label = new JLabel(getString("name"));
				nameField = new JTextField();
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);

				JPanel namePanel = new JPanel();
				namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
				namePanel.add(label);
				namePanel.add(Box.createHorizontalStrut(5));
				namePanel.add(nameField);

				JLabel toolL = new JLabel("Tool");
				toolCombo = new JComboBox<String>();
				toolCombo.setEditable(false);
				toolCombo.addItem("Pen");
				toolCombo.addItem("Drag Knife");
				toolCombo.addItem("Cut Out Knife");
				toolCombo.addItem("Kiss Cutting Knife");
				toolCombo.addItem("Creasing Wheel");
				toolCombo.addItem("Oscillating knife");
				toolCombo.addItem("POT");
				toolCombo.addItem("V-Cut 45");
				toolCombo.addItem("V-Cut 30");
				toolCombo.addItem("V-cut 22.5");
				toolCombo.addItem("V-Cut 15");
				toolCombo.addItem("V-Cut 0");
				toolCombo.addItem("Milling");
				toolCombo.addItem("Milling Multipass");
				// The stored tool index selects the combo entry by position, so toolSelected has
				// to lie within the fourteen entries added above.
				toolCombo.setSelectedIndex(toolSelected);
				toolCombo.addActionListener(this);

				JLabel offsetLabel = new JLabel(getString("offset"));
				// The offset spinner steps by 1.0 within 0..1.5, so a single arrow press moves
				// from 0.25 to 1.25 and then stops at the limit.
				this.offsetModel = new SpinnerNumberModel(offsetValue, offsetMin, offsetMax, 1.0);
				offsetSpinner = new JSpinner(offsetModel);
				offsetSpinner.addChangeListener(this);

				JLabel speedLabel = new JLabel(getString("speed"));
				// Both spinner models take their bounds from the setting, so the stored value has
				// to lie within them.
				this.speedModel = new SpinnerNumberModel(speedValue, speedMin, speedMax, 1);
				speedSpinner = new JSpinner(speedModel);
				speedSpinner.addChangeListener(this);

				// Make them the same width, so it looks more regular
				Dimension d = offsetLabel.getPreferredSize();
				d.width = Math.max(d.width, offsetLabel.getPreferredSize().width);
				offsetLabel.setPreferredSize(d);
				offsetLabel.setMinimumSize(d);
				offsetLabel.setMaximumSize(d);
				offsetLabel.setSize(d);
				speedLabel.setPreferredSize(d);
				speedLabel.setMinimumSize(d);
				speedLabel.setMaximumSize(d);
				speedLabel.setSize(d);

				Dimension d2 = speedSpinner.getPreferredSize();
				d2.width = Math.max(d2.width, speedSpinner.getPreferredSize().width);
				offsetSpinner.setPreferredSize(d2);
				offsetSpinner.setMinimumSize(d2);
				offsetSpinner.setMaximumSize(d2);
				offsetSpinner.setSize(d2);
				speedSpinner.setPreferredSize(d2);
				speedSpinner.setMinimumSize(d2);
				speedSpinner.setMaximumSize(d2);
				speedSpinner.setSize(d2);

				JPanel toolP = new JPanel();
				toolP.setLayout(new BoxLayout(toolP, BoxLayout.X_AXIS));
				toolP.add(toolL);
				toolP.add(Box.createHorizontalStrut(5));
				toolP.add(toolCombo);
				toolP.add(Box.createHorizontalGlue());

				JPanel offsetP = new JPanel();
				offsetP.setLayout(new BoxLayout(offsetP, BoxLayout.X_AXIS));
				offsetP.add(offsetLabel);
				offsetP.add(Box.createHorizontalStrut(5));
				offsetP.add(offsetSpinner);
				offsetP.add(Box.createHorizontalGlue());

				JPanel speedP = new JPanel();
				speedP.setLayout(new BoxLayout(speedP, BoxLayout.X_AXIS));
				speedP.add(speedLabel);
				speedP.add(Box.createHorizontalStrut(5));
				speedP.add(speedSpinner);
				speedP.add(Box.createHorizontalGlue());

				JPanel vacuum = new JPanel();
				vacuum.setBorder(getTitledBorder(getString("vacuum")));
				vacuum.setLayout(new SpringLayout());
				vacuum.setOpaque(false);
				vacNormal = new JRadioButton(getString("vacuum_normal"));
				vacReverse = new JRadioButton(getString("vacuum_reverse"));
				vacOff = new JRadioButton(getString("vacuum_off"));
				// Add the buttons to the panel
				vacuum.add(vacNormal);
				vacuum.add(vacReverse);
				vacuum.add(vacOff);
				// Add the buttons to method control
				ButtonGroup vacuumGroup = new ButtonGroup();
				vacuumGroup.add(vacNormal);
				vacuumGroup.add(vacReverse);
				vacuumGroup.add(vacOff);
				vacNormal.addActionListener(this);
				vacReverse.addActionListener(this);
				vacOff.addActionListener(this);
				// Select the default values
				vacNormal.setSelected(true);
				// Modify based on the stored selection
				if (vacSelection == 1)
					vacReverse.setSelected(true);
				else if (vacSelection == 2)
					vacOff.setSelected(true);
				// Three rows and one column, with 5-pixel initial offsets and 3-pixel gaps.
				LayoutUtil.makeCompactGrid(vacuum, 3, 1, 5, 5, 3, 3);

				JPanel settings = new JPanel();
				settings.setLayout(new BoxLayout(settings, BoxLayout.Y_AXIS));
				Border border = BorderFactory.createEmptyBorder(5, 5, 5, 5);
				border = BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(getString("settings")), border);
				settings.setBorder(border);
				settings.add(Box.createVerticalGlue());
				settings.add(toolP);
				settings.add(Box.createVerticalGlue());

				add(namePanel, BorderLayout.NORTH);
				add(settings, BorderLayout.CENTER);

				constructed = true;
			}
			// Setting the text fires the LabelListener, which writes the same name back into
			// settingName.
			nameField.setText(settingName);
			speedModel.setValue(speedValue);
			offsetModel.setValue(offsetValue);

			updating = false;
		}

		public void focusGained(FocusEvent e)
		{
			// The name text is selected in full only the first time the field gains focus. Later
			// focus changes leave the caret alone.
			if (firstTime)
			{
				nameField.selectAll();
				firstTime = false;
			}
		}

		public void focusLost(FocusEvent e)
		{
		}

		public void actionPerformed(ActionEvent e)
		{
			if (e.getSource() == toolCombo)
			{
				// The combo index is stored as the tool number that the driver reads.
				toolSelected = toolCombo.getSelectedIndex();
				return;
			}
		}

		public void stateChanged(ChangeEvent e)
		{
			if (updating)
				return;
			if (e.getSource() == speedSpinner)
			{
				// The speed model was built with int values, so its value comes back as an
				// Integer. The offset model holds a Double.
				speedValue = ((Integer) speedModel.getValue()).intValue();
			}
			else if (e.getSource() == offsetSpinner)
			{
				offsetValue = ((Double) offsetModel.getValue()).doubleValue();
			}
		}

		private Border getTitledBorder(String title)
		{
			return BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), title), BorderFactory.createEmptyBorder(5,
					5, 5, 5));
		}

		private class LabelListener implements DocumentListener
		{

			public void insertUpdate(DocumentEvent e)
			{
				// Every insert, removal or attribute change copies the whole field text into the
				// setting name.
				settingName = nameField.getText();
			}

			public void removeUpdate(DocumentEvent e)
			{
				settingName = nameField.getText();
			}

			public void changedUpdate(DocumentEvent e)
			{
				settingName = nameField.getText();
			}
		}
	}
}
