/*
 * Holds one layer's cut and perforation parameters for a Roland cutter, with fixed bounds and
 * defaults, and builds Swing panels that edit them. Each panel made by createProxy is registered
 * with the proxy manager. It builds its controls lazily on the first updateProxy call, and every
 * call after that copies the stored values into those controls. Edits flow straight back: spinners
 * write the public value fields, the name field writes settingName, and the radio buttons switch
 * perfLayer and enable or disable the perforation controls. setName goes through the active
 * delegate and refreshes all proxies, while spinner edits only update the fields.
 */
package onyx.cutters.roland;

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
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.cutter.impl.AbstractCutLayerSetting;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

@LanguageResourceKey("cutters/roland")
public class RolandCutLayerSetting extends AbstractCutLayerSetting {

	/**
	 * Each setting has a private min and max, used only as spinner bounds, and a public value that
	 * holds the current setting and is read and written directly by the proxies below.
	 */
	private int halfForceMin;
	private int halfForceMax;
	public int halfForceValue;
	
	private int halfLengthMin;
	private int halfLengthMax;
	public int halfLengthValue;
	
	private int deepLengthMin;
	private int deepLengthMax;
	public int deepLengthValue;
	
	private int forceMin;
	private int forceMax;
	public int forceValue;
	
	private int speedMin;
	private int speedMax;
	public int speedValue;
	
	/**
	 * Offset is the only setting held as a double, so its spinner model yields Double values
	 * instead of Integer.
	 */
	private double offsetMin;
	private double offsetMax;
	public double offsetValue;

	/**
	 * False selects the cut layer and true the perforation layer; it also decides whether the
	 * three perforation spinners and their labels are enabled.
	 */
	public boolean perfLayer;
	
	/**
	 * Every default must lie within its bounds, because the SpinnerNumberModel constructor throws
	 * IllegalArgumentException otherwise when a proxy builds its controls. For example,
	 * halfLengthValue 5 sits in 1 to 1200 and offsetValue 0.25 in 0 to 1.5.
	 */
	public RolandCutLayerSetting() {
		super();
		initTransients();
		settingName = getString("default");
		halfForceMin = 1;
		halfForceMax = 80;
		halfForceValue = 1;
		halfLengthMin = 1;
		halfLengthMax = 1200;
		halfLengthValue = 5;
		deepLengthMin = 1;
		deepLengthMax = 1200;
		deepLengthValue = 200;
		forceMin = 1;
		forceMax = 300;
		forceValue = 60;
		speedMin = 1;
		speedMax = 100;
		speedValue= 30;
		offsetMin = 0;
		offsetMax = 1.5;
		offsetValue = 0.25;
		perfLayer = false;
	}

	/**
	 * When queueActiveMethod accepts the message it returns true and nothing changes now; the
	 * queued message later calls setName again. The name is applied only on a call where the
	 * delegate declines to queue, and applying it refreshes every registered proxy so open panels
	 * show the new name.
	 */
	public void setName(final String name){
		if(!activeDelegate.queueActiveMethod(new IActiveMessage() {
			@Override
			public void performAction() {
				setName(name);
			}
		})){
			settingName = name;
			proxyManager.updateProxies();
		}
	}

	/**
	 * The property and type arguments are ignored. Each call builds a fresh, empty panel and hands
	 * it to the proxy manager, and the component that addProxy returns is passed back. The panel's
	 * controls appear only on its first updateProxy.
	 */
	@Override
	public JComponent createProxy(UIProperty prop, UIType type) {
		return proxyManager.addProxy(new ConfigurationProxy());
	}

	/**
	 * One editing panel. Several can exist at once and all write the same outer fields, so a
	 * change made in one shows in another only after that other panel's updateProxy runs.
	 */
	private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy{
		private static final long serialVersionUID = -4114500667897089905L;
		
		/**
		 * Set once the controls are built. Every control field below stays null until then, and
		 * the listeners that touch them are attached only during that build.
		 */
		boolean constructed = false;
		
		JSpinner halfLengthSpinner;
		SpinnerNumberModel halfLengthModel;
		
		JSpinner halfForceSpinner;
		SpinnerNumberModel halfForceModel;
		
		JSpinner deepLengthSpinner;
		SpinnerNumberModel deepLengthModel;
		
		JSpinner offsetSpinner;
		SpinnerNumberModel offsetModel;
		
		JSpinner forceSpinner;
		SpinnerNumberModel forceModel;
		
		JSpinner speedSpinner;
		SpinnerNumberModel speedModel;
		
		JLabel halfLengthLabel;
		JLabel halfForceLabel;
		JLabel deepLengthLabel;
		JLabel offsetLabel;
		JLabel forceLabel;
		JLabel speedLabel;
		
		JTextField nameField;
		
		/**
		 * Per-panel flag, so the name text is selected on the first focus gain only.
		 */
		private boolean firstTime = true;
		/**
		 * True while updateProxy pushes stored values into the models, so stateChanged ignores the
		 * change events those setValue calls fire.
		 */
		private boolean updating;
		private JRadioButton cutLayerRadio;
		private JRadioButton perfLayerRadio;
		
		@Override
		public JComponent getComponent() {
			return this;
		}

		/**
		 * Builds the whole layout on the first call, and on every call copies the name, the values
		 * and the perforation enabled state into the controls. The updating flag is raised first
		 * because each model setValue notifies the spinner's change listener; without it,
		 * stateChanged would copy values back while the refresh is only half done.
		 */
		@Override
		public void updateProxy(Object reason) {
			updating = true;
			if(!constructed){
				setLayout(new BorderLayout());
				setOpaque(false);
				
				//name panel
				JLabel nameLabel = new JLabel(getString("name"));
				nameField = new JTextField();
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);
				
				JPanel namePanel = new JPanel();
				namePanel.setLayout(new BoxLayout(namePanel,BoxLayout.X_AXIS));
				namePanel.add(nameLabel);
				namePanel.add(Box.createHorizontalStrut(5));
				namePanel.add(nameField);
				
				//perforation half length
				halfLengthLabel = new JLabel(getString("halflength"));
				halfLengthModel = new SpinnerNumberModel(halfLengthValue,halfLengthMin,halfLengthMax,1);
				halfLengthSpinner = new JSpinner(halfLengthModel);
				halfLengthSpinner.addChangeListener(this);
				
				//perforation half force
				halfForceLabel = new JLabel(getString("halfforce"));
				halfForceModel = new SpinnerNumberModel(halfForceValue,halfForceMin,halfForceMax,1);
				halfForceSpinner = new JSpinner(halfForceModel);
				halfForceSpinner.addChangeListener(this);
				
				//perforation deep length
				deepLengthLabel = new JLabel(getString("deeplength"));
				deepLengthModel = new SpinnerNumberModel(deepLengthValue,deepLengthMin,deepLengthMax,1);
				deepLengthSpinner = new JSpinner(deepLengthModel);
				deepLengthSpinner.addChangeListener(this);
				
				//cut offset
				offsetLabel = new JLabel(getString("offset"));
				offsetModel = new SpinnerNumberModel(offsetValue,offsetMin,offsetMax,1);
				offsetSpinner = new JSpinner(offsetModel);
				offsetSpinner.addChangeListener(this);
				
				//cut force
				forceLabel = new JLabel(getString("force"));
				forceModel = new SpinnerNumberModel(forceValue,forceMin,forceMax,1);
				forceSpinner = new JSpinner(forceModel);
				forceSpinner.addChangeListener(this);
				
				//cut speed
				speedLabel = new JLabel(getString("speed"));
				speedModel = new SpinnerNumberModel(speedValue,speedMin,speedMax,1);
				speedSpinner = new JSpinner(speedModel);
				speedSpinner.addChangeListener(this);
				
				// All six labels get the deep length label's preferred size, and further down all
				// spinners get the deep length spinner's size, so the label and spinner columns
				// line up across rows.
				Dimension labelSize = deepLengthLabel.getPreferredSize();
				labelSize.width = Math.max(labelSize.width, deepLengthLabel.getPreferredSize().width);
				halfLengthLabel.setPreferredSize(labelSize);
				halfLengthLabel.setMinimumSize(labelSize);
				halfLengthLabel.setMaximumSize(labelSize);
				halfLengthLabel.setSize(labelSize);
				
				halfForceLabel.setPreferredSize(labelSize);
				halfForceLabel.setMinimumSize(labelSize);
				halfForceLabel.setMaximumSize(labelSize);
				halfForceLabel.setSize(labelSize);
				
				deepLengthLabel.setPreferredSize(labelSize);
				deepLengthLabel.setMinimumSize(labelSize);
				deepLengthLabel.setMaximumSize(labelSize);
				deepLengthLabel.setSize(labelSize);
				
				offsetLabel.setPreferredSize(labelSize);
				offsetLabel.setMinimumSize(labelSize);
				offsetLabel.setMaximumSize(labelSize);
				offsetLabel.setSize(labelSize);
				
				forceLabel.setPreferredSize(labelSize);
				forceLabel.setMinimumSize(labelSize);
				forceLabel.setMaximumSize(labelSize);
				forceLabel.setSize(labelSize);
				
				speedLabel.setPreferredSize(labelSize);
				speedLabel.setMinimumSize(labelSize);
				speedLabel.setMaximumSize(labelSize);
				speedLabel.setSize(labelSize);
				
				// The cut radio takes the label size so it lines up with the labels; the perf
				// radio keeps its own size.
				cutLayerRadio = new JRadioButton(getString("cut"));
				cutLayerRadio.setSize(labelSize);
				cutLayerRadio.setPreferredSize(labelSize);
				cutLayerRadio.setMinimumSize(labelSize);
				cutLayerRadio.setMaximumSize(labelSize);
				cutLayerRadio.setAlignmentX(JComponent.LEFT_ALIGNMENT);
				
				perfLayerRadio = new JRadioButton(getString("perf"));
				perfLayerRadio.setAlignmentX(JComponent.LEFT_ALIGNMENT);
				
				Dimension spinnerSize = deepLengthSpinner.getPreferredSize();
				spinnerSize.width = Math.max(spinnerSize.width, deepLengthSpinner.getPreferredSize().width);
				halfLengthSpinner.setPreferredSize(spinnerSize);
				halfLengthSpinner.setMinimumSize(spinnerSize);
				halfLengthSpinner.setMaximumSize(spinnerSize);
				halfLengthSpinner.setSize(spinnerSize);
				
				halfForceSpinner.setPreferredSize(spinnerSize);
				halfForceSpinner.setMinimumSize(spinnerSize);
				halfForceSpinner.setMaximumSize(spinnerSize);
				halfForceSpinner.setSize(spinnerSize);
				
				deepLengthSpinner.setPreferredSize(spinnerSize);
				deepLengthSpinner.setMinimumSize(spinnerSize);
				deepLengthSpinner.setMaximumSize(spinnerSize);
				deepLengthSpinner.setSize(spinnerSize);
				
				offsetSpinner.setPreferredSize(spinnerSize);
				offsetSpinner.setMinimumSize(spinnerSize);
				offsetSpinner.setMaximumSize(spinnerSize);
				offsetSpinner.setSize(spinnerSize);
				
				forceSpinner.setPreferredSize(spinnerSize);
				forceSpinner.setMinimumSize(spinnerSize);
				forceSpinner.setMaximumSize(spinnerSize);
				forceSpinner.setSize(spinnerSize);
				
				speedSpinner.setPreferredSize(spinnerSize);
				speedSpinner.setMinimumSize(spinnerSize);
				speedSpinner.setMaximumSize(spinnerSize);
				speedSpinner.setSize(spinnerSize);

				//one row per setting: label and spinner
				JPanel halfLengthPanel = new JPanel();
				halfLengthPanel.setLayout(new BoxLayout(halfLengthPanel,BoxLayout.X_AXIS));
				halfLengthPanel.add(halfLengthLabel);
				halfLengthPanel.add(Box.createHorizontalStrut(5));
				halfLengthPanel.add(halfLengthSpinner);
				halfLengthPanel.add(Box.createHorizontalGlue());
				
				JPanel halfForcePanel = new JPanel();
				halfForcePanel.setLayout(new BoxLayout(halfForcePanel,BoxLayout.X_AXIS));
				halfForcePanel.add(halfForceLabel);
				halfForcePanel.add(Box.createHorizontalStrut(5));
				halfForcePanel.add(halfForceSpinner);
				halfForcePanel.add(Box.createHorizontalGlue());
				
				JPanel deepLengthPanel = new JPanel();
				deepLengthPanel.setLayout(new BoxLayout(deepLengthPanel,BoxLayout.X_AXIS));
				deepLengthPanel.add(deepLengthLabel);
				deepLengthPanel.add(Box.createHorizontalStrut(5));
				deepLengthPanel.add(deepLengthSpinner);
				deepLengthPanel.add(Box.createHorizontalGlue());
				
				JPanel offsetPanel = new JPanel();
				offsetPanel.setLayout(new BoxLayout(offsetPanel,BoxLayout.X_AXIS));
				offsetPanel.add(offsetLabel);
				offsetPanel.add(Box.createHorizontalStrut(5));
				offsetPanel.add(offsetSpinner);
				offsetPanel.add(Box.createHorizontalGlue());
				
				JPanel forcePanel = new JPanel();
				forcePanel.setLayout(new BoxLayout(forcePanel,BoxLayout.X_AXIS));
				forcePanel.add(forceLabel);
				forcePanel.add(Box.createHorizontalStrut(5));
				forcePanel.add(forceSpinner);
				forcePanel.add(Box.createHorizontalGlue());
				
				JPanel speedPanel = new JPanel();
				speedPanel.setLayout(new BoxLayout(speedPanel,BoxLayout.X_AXIS));
				speedPanel.add(speedLabel);
				speedPanel.add(Box.createHorizontalStrut(5));
				speedPanel.add(speedSpinner);
				speedPanel.add(Box.createHorizontalGlue());
				
				// The group keeps exactly one radio selected. setSelected fires no action event,
				// so actionPerformed does not run here; the initial enabled state of the
				// perforation controls is set by the code after the build instead.
				ButtonGroup group = new ButtonGroup();
				group.add(cutLayerRadio);
				group.add(perfLayerRadio);
				
				cutLayerRadio.addActionListener(this);
				cutLayerRadio.setSelected(!perfLayer);
				perfLayerRadio.addActionListener(this);
				perfLayerRadio.setSelected(perfLayer);
				
				// Left column: offset, force and speed under the cut radio, never disabled. The
				// right column built below holds half length, half force and deep length under the
				// perf radio.
				JPanel pnlCutSettings = new JPanel();
				pnlCutSettings.setLayout(new BoxLayout(pnlCutSettings, BoxLayout.Y_AXIS));
				Border spacer = BorderFactory.createEmptyBorder(5, 5, 5, 5);
				pnlCutSettings.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(""), spacer));
				
				pnlCutSettings.add(Box.createVerticalGlue());
				pnlCutSettings.add(offsetPanel);
				pnlCutSettings.add(Box.createVerticalStrut(5));
				pnlCutSettings.add(forcePanel);
				pnlCutSettings.add(Box.createVerticalStrut(5));
				pnlCutSettings.add(speedPanel);
				pnlCutSettings.add(Box.createVerticalGlue());
				
				JPanel cutParamsPanel = new JPanel();
				cutParamsPanel.setLayout(new BoxLayout(cutParamsPanel, BoxLayout.Y_AXIS));
				cutParamsPanel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
				cutParamsPanel.add(Box.createVerticalGlue());
				cutParamsPanel.add(cutLayerRadio);
				cutParamsPanel.add(Box.createVerticalStrut(5));
				cutParamsPanel.add(pnlCutSettings);
				cutParamsPanel.add(Box.createVerticalGlue());
				
				JPanel pnlPerfSettings = new JPanel();
				pnlPerfSettings.setLayout(new BoxLayout(pnlPerfSettings, BoxLayout.Y_AXIS));
				Border spacer2 = BorderFactory.createEmptyBorder(5, 5, 5, 5);
				pnlPerfSettings.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(""), spacer2));
				pnlPerfSettings.add(Box.createVerticalGlue());
				pnlPerfSettings.add(halfLengthPanel);
				pnlPerfSettings.add(Box.createVerticalStrut(5));
				pnlPerfSettings.add(halfForcePanel);
				pnlPerfSettings.add(Box.createVerticalStrut(5));
				pnlPerfSettings.add(deepLengthPanel);
				pnlPerfSettings.add(Box.createVerticalGlue());
				
				JPanel perfParamsPanel = new JPanel();
				perfParamsPanel.setLayout(new BoxLayout(perfParamsPanel, BoxLayout.Y_AXIS));
				perfParamsPanel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
				perfParamsPanel.add(Box.createVerticalGlue());
				perfParamsPanel.add(perfLayerRadio);
				perfParamsPanel.add(Box.createVerticalStrut(5));
				perfParamsPanel.add(pnlPerfSettings);
				perfParamsPanel.add(Box.createVerticalGlue());
				
				JPanel pnlSettings = new JPanel();
				pnlSettings.setLayout(new BoxLayout(pnlSettings, BoxLayout.X_AXIS));
				Border spacer3 = BorderFactory.createEmptyBorder(5, 5, 5, 5);
				TitledBorder titled = BorderFactory.createTitledBorder(getString("settings"));
				pnlSettings.setBorder(BorderFactory.createCompoundBorder(titled, spacer3));
				pnlSettings.add(Box.createHorizontalGlue());
				pnlSettings.add(cutParamsPanel);
				pnlSettings.add(Box.createHorizontalStrut(5));
				pnlSettings.add(perfParamsPanel);
				pnlSettings.add(Box.createHorizontalGlue());

				// The name row goes on top and both setting columns fill the center.
				this.add(namePanel,BorderLayout.NORTH);
				this.add(pnlSettings,BorderLayout.CENTER);
				constructed = true;
			}
			// setText fires the document listener, which writes the same text back into
			// settingName.
			nameField.setText(settingName);
			halfForceModel.setValue(halfForceValue);
			deepLengthModel.setValue(deepLengthValue);
			halfLengthModel.setValue(halfLengthValue);
			forceModel.setValue(forceValue);
			speedModel.setValue(speedValue);
			offsetModel.setValue(offsetValue);
			
			// Only the perforation spinners and labels follow perfLayer; the cut controls are left
			// enabled.
			halfLengthSpinner.setEnabled(perfLayer);
			halfForceSpinner.setEnabled(perfLayer);
			deepLengthSpinner.setEnabled(perfLayer);
			
			halfLengthLabel.setEnabled(perfLayer);
			halfForceLabel.setEnabled(perfLayer);
			deepLengthLabel.setEnabled(perfLayer);
			
			updating = false;
		}

		/**
		 * Copies the whole field text into settingName on every edit. Unlike setName, it does not
		 * queue through the active delegate and does not refresh other proxies.
		 */
		private class LabelListener implements DocumentListener{
			@Override
			public void insertUpdate(DocumentEvent e) {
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

		@Override
		public void focusGained(FocusEvent e) {
			if(firstTime){
				nameField.selectAll();
				firstTime = false;
			}
		}

		@Override
		public void focusLost(FocusEvent e) {
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The source check limits the handler to the two radios. perfLayer is read from the
			// perf radio, so selecting cut stores false; the enable calls that follow mirror the
			// ones at the end of updateProxy.
			if(e.getSource() == cutLayerRadio || e.getSource() == perfLayerRadio){
				perfLayer = perfLayerRadio.isSelected();
				halfLengthSpinner.setEnabled(perfLayer);
				halfForceSpinner.setEnabled(perfLayer);
				deepLengthSpinner.setEnabled(perfLayer);
				
				halfLengthLabel.setEnabled(perfLayer);
				halfForceLabel.setEnabled(perfLayer);
				deepLengthLabel.setEnabled(perfLayer);
			}
		}

		@Override
		public void stateChanged(ChangeEvent e) {
			// Skips the events caused by updateProxy's own setValue calls, so only user edits
			// reach the fields.
			if(updating) return;
			// Each spinner writes only its own field. The five integer models were built from int
			// arguments, so getValue returns Integer. The offset model was built from doubles and
			// returns Double, which matches each cast.
			if(e.getSource() == halfForceSpinner){
				halfForceValue = (Integer) halfForceModel.getValue();
			}else if(e.getSource() == deepLengthSpinner){
				deepLengthValue = (Integer) deepLengthModel.getValue();
			}else if(e.getSource() == halfLengthSpinner){
				halfLengthValue = (Integer) halfLengthModel.getValue();
			}else if(e.getSource() == forceSpinner){
				forceValue = (Integer) forceModel.getValue();
			}else if(e.getSource() == speedSpinner){
				speedValue = (Integer) speedModel.getValue();
			}else if(e.getSource() == offsetSpinner){
				offsetValue = (Double) offsetModel.getValue();
			}
		}
	}

	/**
	 * Looks the key up through the shared resource provider using this object's runtime class, so
	 * a subclass would resolve keys against its own class.
	 */
	private String getString(String key){
		return ResourceProvider.Factory.getInstance().getString(getClass(), key);
	}
}
