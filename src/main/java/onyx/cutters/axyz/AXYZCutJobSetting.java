package onyx.cutters.axyz;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.cutter.ICutterSetting;
import onyx.cutter.impl.AbstractCutJobSetting;
import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.framework.controls.textfields.DoubleTextField;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ProxyUtils;
import onyx.framework.utils.UnitConvert;

/**
 * This is the subclass of CutJobSetting for the AXYZ cutter.
 * It implements all logic associated with job settings.
 */
public class AXYZCutJobSetting extends AbstractCutJobSetting {

	///////////////////////////////////
	// ========= Instance Data ========
	///////////////////////////////////
	
	/** 
	 * This is a list of all available/used settings for the AXYZCutter.
	 * This includes all used "Setting/Welded Setting" classes.
	 * These are used to set cutter settings and perform other necessary
	 * operations on setting a file to be cut.
	 */
	private LinkedList<HPGLSetting> settings;
	
	/** This indicates if the media is feed in the X dir (true if yes, no otherwise) */
	private boolean xFeedDirection;
	
	/** This indicates the plotter "resolution in the x dir" (dpi) */
	private double pUnitX;
	
	/** This indicates the plotter "resolution in the y dir" (dpi) */
	private double pUnitY;
	
	
	///////////////////////////////////
	// ======= Constructor(s) ========
	///////////////////////////////////
	
	/**
	 * No-args constructor.  Creates a setting with an empty
	 * list of settings and the default values.
	 */
	public AXYZCutJobSetting() {
		super();
		// Runs before the settings list is created, so the null check in initTransients skips the
		// HPGL settings here; the copy constructor adds them afterwards.
		initTransients();
		
		//			create our settings
		this.settings = new LinkedList<HPGLSetting>();
		
		//			defaults
		settingName = "Default";
		// Defaults: media fed along Y, so convertPoint swaps the axes, and 1016 plotter units per
		// inch on both axes.
		xFeedDirection = false;
		pUnitX = 1016;
		pUnitY = 1016;
	}

	/**
	 * Creates an AXYZ cutter setting with the given list of settings.
	 */
	public AXYZCutJobSetting(LinkedList<HPGLSetting> settings) {
		this();
		// The caller's list is copied into this setting's own list, so later changes to the
		// caller's list are not seen here.
		this.settings.addAll(settings);
	}
	
	
	
	
	///////////////////////////////////
	// ========= Public Methods ========
	///////////////////////////////////
	
	/** Inits the transients classes for this setting */
	public void initTransients() {
		// The settings list is null while the constructor is still running, so the guard below
		// must stay for that call.
		super.initTransients();
		
		//		init the hpgl setting transients	
		if (settings != null)
			for (HPGLSetting setting : settings) 
				setting.initTransients();
	}
	
	/** Returns a copy of the list of settings */
	public Collection<HPGLSetting> getSettings() {
		// A new list is returned so callers cannot add or remove entries; the HPGLSetting objects
		// inside are still shared.
		return new LinkedList<HPGLSetting>(settings);
	}

	/**
	 * Converts a point in mm to plotter units, swapping the axes
	 * when the media is not fed in the X dir.
	 */
	public Point convertPoint(Point p) {
		// Example with the defaults: 25.4 mm is 1 inch, giving 1016 units. The casts truncate
		// toward zero rather than rounding.
		int newX, newY;
		
		if (xFeedDirection) {
			newX = (int)(UnitConvert.mm2inches(p.x) * pUnitX);
			newY = (int)(UnitConvert.mm2inches(p.y) * pUnitY);
		}
		else {
			// With Y feed, the output X comes from the input Y scaled by pUnitX, and the output Y
			// comes from the input X scaled by pUnitY.
			newX = (int)(UnitConvert.mm2inches(p.y) * pUnitX);
			newY = (int)(UnitConvert.mm2inches(p.x) * pUnitY);
		}
		
		return new Point(newX, newY);
	}
	
	/** {@inheritDoc} */
	public JComponent createProxy(UIProperty key, UIType type) {
		//		user configuration panel
		if (key == ICutterSetting.CONFIGURATION_UI)
			return proxyManager.addProxy(new ConfigurationProxy());
				
		// Any key other than CONFIGURATION_UI gets an empty panel that is not registered with the
		// proxy manager.
		return new JPanel();	
	}
	
	/** Main method used to test the setting proxy. */
	public static void main(String args[]) {
		//		create a list of settings
		LinkedList<HPGLSetting> settings = new LinkedList<HPGLSetting>();
		// The arguments are min, max, value and step size, so both settings start at 50 within the
		// range 0 to 100.
		settings.add(new AXYZForceSetting(0, 100, 50, 1));
		settings.add(new AXYZVelocitySetting(0, 100, 50, 1));
		
		AXYZCutJobSetting setting = new AXYZCutJobSetting(settings);
		// CONFIGURATION_UI is inherited from ICutterSetting, which is why it can be used here
		// without a qualifier.
		final JComponent visualProxy = setting.createProxy(CONFIGURATION_UI, UIType.UI_NORMAL);
		
		//		create the JFrame and run the proxy
		final JFrame frame = ProxyUtils.getProxyFrame(visualProxy, 500, 500);
		frame.pack();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}
	
	///////////////////////////////////
	// ================ Private Classes ================
	///////////////////////////////////

	/** 
	 * this provides a proxy to configure the setting
	 */
	private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, IVisualProxy {
		
		private static final long serialVersionUID = -3031424740399193628L;
		
		//		this is our state data
		boolean constructed = false;
		
		//		fields
		JTextField nameField;
		DoubleTextField plotterUnitXField, plotterUnitYField;
		JRadioButton xFeedButton, yFeedButton;
		
		boolean firstTime = true;
		
		/** Builds the proxy and fills it with the current values */
		public ConfigurationProxy() {
			// Builds the widgets straight away, so they exist before the proxy manager registers
			// this panel; the argument is ignored.
			updateProxy(new Object());
		}
		
		/**
		 * {@inheritDoc}
		 */
		public JComponent getComponent() {
			return this;
		}
		
		/**
		 * Builds the panels only on the first call; every call afterwards just copies the current
		 * fields back into the widgets.
		 */
		public void updateProxy (Object state) {	
			//	construct our proxy if it hasn't been constructed yet
			if (!constructed) {
				//	setup our border
				this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
				this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				this.setAlignmentX(Component.CENTER_ALIGNMENT);
				
				//		create all our panels
				final JPanel name = createNamePanel();
				name.setAlignmentX(Component.CENTER_ALIGNMENT);
				final JPanel hpgl2Settings = createHPGLSettingsPanel();
				hpgl2Settings.setAlignmentX(Component.CENTER_ALIGNMENT);
				final JPanel mediaFeedDir = createFeedDirSettingPanel();
				mediaFeedDir.setAlignmentX(Component.CENTER_ALIGNMENT);
				final JPanel plotterUnits = createPlotterUnitsPanel();
				plotterUnits.setAlignmentX(Component.CENTER_ALIGNMENT);
				
				//		force the preferred sizes to be the same width in all four forms
				int preferredWidth = Math.max(name.getPreferredSize().width, hpgl2Settings.getPreferredSize().width);
				// Takes the widest preferred width of the four panels, so that all of them line up
				// in the column.
				preferredWidth = Math.max(mediaFeedDir.getPreferredSize().width, preferredWidth);
				preferredWidth = Math.max(plotterUnits.getPreferredSize().width, preferredWidth);
				
				//		set the size of the panels
				setAbsoluteSize(name, new Dimension(preferredWidth, name.getPreferredSize().height));
				setAbsoluteSize(hpgl2Settings, new Dimension(preferredWidth, hpgl2Settings.getPreferredSize().height));
				setAbsoluteSize(mediaFeedDir, new Dimension(preferredWidth, mediaFeedDir.getPreferredSize().height));
				setAbsoluteSize(plotterUnits, new Dimension(preferredWidth, plotterUnits.getPreferredSize().height));
				
				//		add all our panels
				this.add(name);
				// These gaps are fixed sizes, and the glue added after the last panel takes up any
				// extra height.
				this.add(Box.createVerticalStrut(10));
				this.add(hpgl2Settings);
				this.add(Box.createVerticalStrut(5));
				this.add(mediaFeedDir);
				this.add(Box.createVerticalStrut(5));
				this.add(plotterUnits);
				
				//		the glue keeps the panel from stretching
				this.add(Box.createVerticalGlue());
				
				//		sweet we are done
				constructed = true;
			}
			
			//		update our name
			nameField.setText(settingName);
			
			//		update the media feed direction
			if (xFeedDirection) xFeedButton.setSelected(true);
			else yFeedButton.setSelected(true);
			
			//		update the plotter units
			plotterUnitXField.setValue(pUnitX);
			plotterUnitYField.setValue(pUnitY);
		}
		
		/**	creates the panel for the setting name */
		private JPanel createNamePanel() {
			final JLabel nameLabel = new JLabel(AXYZCutter.getString("name"));
			nameField 			   = new JTextField();
			// Every edit goes straight into settingName, including the setText made while the
			// proxy is refreshing.
			nameField.getDocument().addDocumentListener(new LabelListener());
			nameField.addFocusListener(this);
		
			final JPanel namePanel = new JPanel();
			namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
			namePanel.add(nameLabel);
			namePanel.add(Box.createHorizontalStrut(5));
			namePanel.add(nameField);
			
			return namePanel;
		}	
		
		/** Creates the panel for the HPGL2 properties */
		private JPanel createHPGLSettingsPanel() {
			// With no HPGL settings an empty, borderless panel is returned; its width of zero does
			// not affect the shared preferred width.
			if (settings.size() <= 0) return new JPanel();
			final CompoundBorder border = BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(AXYZCutter.getString("device_settings")), 
					BorderFactory.createEmptyBorder(5, 5, 5, 5));
			
			final JPanel panel = new JPanel();
			panel.setBorder(border);
			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
			for (HPGLSetting setting : settings)
				panel.add(setting.createProxy(HPGLSetting.CONFIGURATION_UI, UIType.UI_NORMAL));
			
			return panel;
		}
		
		private JPanel createPlotterUnitsPanel() {
			final CompoundBorder border = BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(AXYZCutter.getString("plotter_units")),
					BorderFactory.createEmptyBorder(5, 5, 5, 5));
			JPanel panel = new JPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
			panel.setBorder(border);

			plotterUnitXField = new DoubleTextField(15);
			plotterUnitXField.addFocusListener(this);
			plotterUnitYField = new DoubleTextField(15);
			plotterUnitYField.addFocusListener(this);
			
			final JLabel xLabel = new JLabel(AXYZCutter.getString("x_dir"));
			final JLabel yLabel = new JLabel(AXYZCutter.getString("y_dir"));
				
			//	give both labels the width of the wider one
			Dimension prefSize = xLabel.getPreferredSize();
			// Only the Y label is compared against the X label's width. The Dimension returned by
			// getPreferredSize is changed in place and then used for both labels.
			for (JLabel label : new JLabel[] {yLabel}) {
				prefSize.width = Math.max(prefSize.width, label.getPreferredSize().width);
			}
			setAbsoluteSize(xLabel, prefSize);
			setAbsoluteSize(yLabel, prefSize);
			
			JPanel xPanel = new JPanel();
			xPanel.setLayout(new BoxLayout(xPanel, BoxLayout.X_AXIS));
			xPanel.add(xLabel);
			xPanel.add(Box.createHorizontalStrut(5));
			xPanel.add(plotterUnitXField);
			
			panel.add(xPanel);
			
			JPanel yPanel = new JPanel();
			yPanel.setLayout(new BoxLayout(yPanel, BoxLayout.X_AXIS));
			yPanel.add(yLabel);
			yPanel.add(Box.createHorizontalStrut(5));
			yPanel.add(plotterUnitYField);
			
			panel.add(yPanel);
			return panel;
		}

		/**	Sets an absolute preferred, max and min size for this component */
		private void setAbsoluteSize(Component target, Dimension size) {
			target.setSize(size);
			target.setMinimumSize(size);
			target.setMaximumSize(size);
			target.setPreferredSize(size);
		}
		
		/** Creates a panel with the media feed direction as an option */
		private JPanel createFeedDirSettingPanel() {
			final CompoundBorder border = BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(AXYZCutter.getString("media_feed_dir")),
					BorderFactory.createEmptyBorder(5, 5, 5, 5));
			
			final JPanel panel = new JPanel();
			panel.setBorder(border);
			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
			
			final ButtonGroup mediaDirGroup = new ButtonGroup();
			xFeedButton = new JRadioButton(AXYZCutter.getString("x_dir"));
			xFeedButton.addActionListener(this);
			yFeedButton = new JRadioButton(AXYZCutter.getString("y_dir"));
			yFeedButton.addActionListener(this);
			mediaDirGroup.add(xFeedButton);
			mediaDirGroup.add(yFeedButton);
			
			panel.add(xFeedButton);
			panel.add(yFeedButton);
			return panel;
		}
		
		//	listeners
		
		@Override
		public void focusGained(FocusEvent e) {
			// Selects the whole name only the first time any listened field gains focus, including
			// the plotter unit fields.
			if (firstTime) {
				nameField.selectAll();
				firstTime = false;
			} 
		}

		@Override
		public void focusLost(FocusEvent e) {
			// Plotter units are stored only when a field loses focus, so a value that is typed but
			// never blurred is not kept.
			if (e.getSource() == plotterUnitXField) pUnitX = plotterUnitXField.getValue();
			else if (e.getSource() == plotterUnitYField) pUnitY = plotterUnitYField.getValue();
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Both radio buttons are in one group, so the state of the X button alone gives the
			// feed direction.
			if (e.getSource() == xFeedButton || e.getSource() == yFeedButton)
				xFeedDirection = xFeedButton.isSelected();	
		}
		
		/** 
	     * trivial class to listen for typing events in the name field
	     * this is used to change the name of the setting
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
