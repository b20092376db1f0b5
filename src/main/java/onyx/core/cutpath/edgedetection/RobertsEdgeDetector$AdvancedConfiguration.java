package onyx.core.cutpath.edgedetection;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.ui.IVisualProxy;
import onyx.framework.utils.LayoutUtil;

/**
 * This is an implementation of the advanced interface for the EdgeDetector
 */
class RobertsEdgeDetector$AdvancedConfiguration implements ChangeListener, IVisualProxy {
	
	private JSpinner blurSpinner;
	private JSpinner brightnessSpinner;
	private JSpinner contrastSpinner;
	private JSpinner thresholdSpinner;
	
	private JPanel panel;
	
	/**
	 * Set while updateProxy writes into the spinners, so the change events this causes are not
	 * sent back to the detector.
	 */
	private boolean updating;
	final RobertsEdgeDetector detector;

	/**
	 * Construct a new Configuration UI
	 */
	public RobertsEdgeDetector$AdvancedConfiguration(RobertsEdgeDetector detector) {
		// The detector must be set before createPanel, which reads its values and strings.
		this.detector=detector;
		this.updating = false;
		
		this.createPanel();
	}

		public void createPanel() {
		
		this.panel = new JPanel();
		this.panel.setOpaque(false);
		this.panel.setLayout(new BoxLayout(this.panel, BoxLayout.Y_AXIS));

		// Set up the Blur Spinner
		this.blurSpinner = new JSpinner();
		this.blurSpinner.setOpaque(false);
		// Each model starts from the detector's current value, so it must already lie within the
		// bounds given here.
		SpinnerNumberModel blurModel = new SpinnerNumberModel(detector.blur, 0, RobertsEdgeDetector.MAXIMUM_BLUR, 2);
		this.blurSpinner.setModel(blurModel);				
		this.blurSpinner.setToolTipText(detector.getString("blur_tip"));
		this.blurSpinner.addChangeListener(this);
		
		// Set up the Brightness Spinner
		this.brightnessSpinner = new JSpinner();
		this.brightnessSpinner.setOpaque(false);
		SpinnerNumberModel brightnessModel = new SpinnerNumberModel(detector.brightness, 1, RobertsEdgeDetector.MAXIMUM_BRIGHTNESS, 2);
		this.brightnessSpinner.setModel(brightnessModel);				
		this.brightnessSpinner.setToolTipText(detector.getString("brightness_tip"));
		this.brightnessSpinner.addChangeListener(this);
		
		// Set up the Contrast Spinner
		this.contrastSpinner = new JSpinner();
		this.contrastSpinner.setOpaque(false);
		SpinnerNumberModel contrastModel = new SpinnerNumberModel(detector.contrast, 1, RobertsEdgeDetector.MAXIMUM_CONTRAST, 2);
		this.contrastSpinner.setModel(contrastModel);				
		this.contrastSpinner.setToolTipText(detector.getString("contrast_tip"));
		this.contrastSpinner.addChangeListener(this);
		
		// Set up the Threshold Spinner
		this.thresholdSpinner = new JSpinner();
		this.thresholdSpinner.setOpaque(false);
		SpinnerNumberModel thresholdModel = new SpinnerNumberModel(detector.threshold, 0, RobertsEdgeDetector.MAXIMUM_THRESHOLD, 1);
		this.thresholdSpinner.setModel(thresholdModel);				
		this.thresholdSpinner.setToolTipText(detector.getString("threshold_tip"));
		this.thresholdSpinner.addChangeListener(this);
		
		// Create Labels
		JLabel blurLabel = new JLabel(detector.getString("blur"));
		JLabel brightnessLabel = new JLabel(detector.getString("brightness"));
		JLabel contrastLabel = new JLabel(detector.getString("contrast"));
		JLabel thresholdLabel = new JLabel(detector.getString("threshold"));
		
		// Put everything in order
		JPanel brightnessBlurPanel = new JPanel();
		brightnessBlurPanel.setOpaque(false);
		brightnessBlurPanel.setLayout(new SpringLayout());
		brightnessBlurPanel.setAlignmentY(JPanel.TOP_ALIGNMENT);
		brightnessBlurPanel.add(brightnessLabel);
		brightnessBlurPanel.add(this.brightnessSpinner);
		brightnessBlurPanel.add(blurLabel);
		brightnessBlurPanel.add(this.blurSpinner);
		LayoutUtil.makeCompactGrid(brightnessBlurPanel, 2, 2, 0, 0, 5, 5);
		
		JPanel contrastThresholdPanel = new JPanel();
		contrastThresholdPanel.setOpaque(false);
		contrastThresholdPanel.setLayout(new SpringLayout());
		contrastThresholdPanel.setAlignmentY(JPanel.TOP_ALIGNMENT);
		contrastThresholdPanel.add(contrastLabel);
		contrastThresholdPanel.add(this.contrastSpinner);
		contrastThresholdPanel.add(thresholdLabel);
		contrastThresholdPanel.add(this.thresholdSpinner);
		LayoutUtil.makeCompactGrid(contrastThresholdPanel, 2, 2, 0, 0, 5, 5);
		
		JPanel settingsPanel = new JPanel();
		settingsPanel.setOpaque(false);
		settingsPanel.setLayout(new BoxLayout(settingsPanel,BoxLayout.X_AXIS));
		settingsPanel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
		settingsPanel.add(brightnessBlurPanel);
		settingsPanel.add(Box.createHorizontalStrut(25));
		settingsPanel.add(contrastThresholdPanel);
		
		// Fixing the size to the preferred size stops the box layout from stretching the grids.
		Dimension settingsDimension = settingsPanel.getPreferredSize();
		settingsPanel.setMaximumSize(settingsDimension);
		settingsPanel.setMinimumSize(settingsDimension);
		settingsPanel.setPreferredSize(settingsDimension);
		
		// Add it all up
		this.panel.add(settingsPanel);
	}
		
		/**
		 * When a state changes, update the internal parameters
		 */
		public void stateChanged(ChangeEvent changeEvent) {
			// Without this check, updateProxy would call the setters again, and each setter
			// refreshes every panel in turn.
			if (this.updating)
				return;
			
			// The source is compared by identity, so only the spinner that changed sends its
			// value.
			if (changeEvent.getSource() == blurSpinner) 
				detector.setBlur(((Integer)this.blurSpinner.getValue()).intValue());

			if (changeEvent.getSource() == brightnessSpinner) 
				detector.setBrightness(((Integer)this.brightnessSpinner.getValue()).intValue());

			if (changeEvent.getSource() == contrastSpinner) 
				detector.setContrast(((Integer)this.contrastSpinner.getValue()).intValue());
			
			if (changeEvent.getSource() == thresholdSpinner) 
				detector.setThreshold(((Integer)this.thresholdSpinner.getValue()).intValue());
		}
		
	/**
	 * @see onyx.framework.ui.IVisualProxy#getComponent()
	 */
	public JComponent getComponent() {
		return this.panel;
	}

	/**
	 * @see onyx.framework.ui.IVisualProxy#updateProxy(java.lang.Object)
	 */
	public void updateProxy(Object data) {
		// The flag must be cleared afterwards; while it stays set, edits from the user are
		// ignored.
		this.updating = true;

		this.blurSpinner.setValue(detector.blur);
		this.brightnessSpinner.setValue(detector.brightness);
		this.contrastSpinner.setValue(detector.contrast);
		this.thresholdSpinner.setValue(detector.threshold);
		
		this.updating = false;
	}

}
