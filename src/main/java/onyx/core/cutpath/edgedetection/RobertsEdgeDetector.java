package onyx.core.cutpath.edgedetection;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.media.jai.JAI;
import javax.media.jai.LookupTableJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.activeobject.Worker;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.LayoutUtil;

/**
 * Edge detector based on the Roberts cross gradient operator
 */
@LanguageResourceKey("core/cutpath")
public class RobertsEdgeDetector implements IEdgeDetector {

	/**
	 * Upper bounds for the advanced configuration spinners; the blur spinner steps by 2 up to this
	 * value.
	 */
	public static final int MAXIMUM_BLUR = 1000;
	public static final int MAXIMUM_BRIGHTNESS = 255;
	public static final int MAXIMUM_CONTRAST = 255;
	public static final int MAXIMUM_THRESHOLD = 255;
	
	/**
	 * Public so the configuration panels can read the current values when they build and refresh
	 * their spinners.
	 */
	public int blur;
	public int brightness;
	public int contrast;
	public int threshold;
	
	protected PlanarImage original;
	protected PlanarImage genImage;

	private final VisualProxyManager proxyManager; 
	private final IActiveObjectDelegate activeDelegate;
	
	public RobertsEdgeDetector() {

		this.blur = 0;
		// With brightness 1 and contrast 250 the LUT ramp is empty: grey levels below 250 map to 0
		// and the rest map to 255.
		this.brightness = 1;
		this.contrast = 250;
		this.threshold = 64;
		
		this.proxyManager = new VisualProxyManager();
		this.activeDelegate = ActiveObjectDelegate.getActiveDelegate();
		
	}
	
	/**
	 * @see IEdgeDetector#setImage(javax.media.jai.PlanarImage)
	 */
	public void setImage(PlanarImage original) {
		this.original = original;
	}

	public PlanarImage detectEdges() {
		
		// A null worker is passed because this direct call has no worker to report to.
		this.generateEdges(null);
		return this.genImage;
		
	}
	   
	/**
	 * Generate Edges based on the parameters
	 */
	protected void generateEdges(Worker worker)  {
			
		  // The grey image goes through the brightness/contrast LUT before any blur, so the blur
		  // works on the remapped levels.
		  RenderedOp img = JAI.create("lookup", JAICreator.toGreyScale(this.original, null), this.createLUT(this.brightness, this.contrast));
		  
		  // Filter
		  if (this.blur > 0)
			  img = JAICreator.gaussianBlur(img, this.blur, null);
		  
		  // Generate the edges
		  this.genImage = JAICreator.gradientMagnitude_Roberts(img, null);
		  
	}
	
	
	
	/**
	 * Create a LUT for changing the brightness and contrast.
	 * 
	 * Values below the ramp map to 0, values inside it rise linearly
	 * and values above it map to 255.
	 * 
	 * @param brightness  The width of the ramp
	 * @param contrast The centre of the ramp
	 * @return The LUT
	 */
	private LookupTableJAI createLUT(int brightness, int contrast) {
		
		// Example: brightness 101, contrast 128 gives a half-width of 50, so the ramp covers 78 to
		// 177 and rises by 255/101, about 2.52 per level.
		int src_low = contrast - (brightness >> 1); 
		int src_high = contrast + (brightness >> 1);
		if (src_low <= 0)  src_low = 0;
		// 256 is the exclusive end of the table, so the ramp and the top fill loop stay inside the
		// 256 entries.
		if (src_high > 256) src_high = 256;
		
		byte[] lut = new byte[256];
		// Brightness must not be 0; the spinner keeps it at 1 or more.
		double dest_during = (double)255 / (double)brightness;
		
		for(int i=0;i<src_low;i++)
			lut[i] = (byte)0;
		
		for(int i=src_low;i<src_high;i++)
			lut[i] = (byte)((i - src_low) * dest_during);
		
		for(int i=src_high;i<256;i++)
			lut[i] = (byte)255;
		
		// The table starts at index 0, so grey level i uses entry i.
		return new LookupTableJAI(lut, 0);
		
	}
	
	/**
	 * @see IEdgeDetector#getImage()
	 */
	public PlanarImage getImage() {
		return this.genImage;
	}
	
	public JComponent createProxy(UIProperty property, UIType type) {
		// Only the edge detector configuration property has a panel; NORMAL gets the spinners and
		// COMPACT gets the radio buttons.
		if (property == UI_EDGE_DETECTOR_CONFIGURATION && type == UIType.UI_NORMAL)
			return this.proxyManager.addProxy(new AdvancedConfiguration(this));
		else if (property == UI_EDGE_DETECTOR_CONFIGURATION && type == UIType.UI_COMPACT)
			return this.proxyManager.addProxy(new SimpleConfiguration(this));
		// Any other property or type has no component.
		return null;
	}

	
	/**
	 * Set the Blur Factor
	 * 
	 * @param blur  An integer value for the blur
	 */
	protected void setBlur(final int blur) {
		
		// When the delegate queues the call, return at once; the field is set and the panels
		// refreshed only on the call that is not queued.
		if (this.activeDelegate.queueActiveMethod(new SetBlurMessage(this, blur)))
				return;
		
		this.blur = blur;		
		// Refreshing the panels makes every open configuration view show the new value.
		this.proxyManager.updateProxies(null);
		
	}
	
	/**
	 * Set the Brightness Factor
	 * 
	 * @param brightness  An integer from 1 to MAXIMUM_BRIGHTNESS
	 */
	protected void setBrightness(final int brightness) {
		
		if (this.activeDelegate.queueActiveMethod(new SetBrightnessMessage(this, brightness)))
				return;
		
		this.brightness = brightness;	
		this.proxyManager.updateProxies(null);
		
	}
	
	/**
	 * Set the Contrast Factor
	 * 
	 * @param contrast  An integer from 1 to MAXIMUM_CONTRAST
	 */
	protected void setContrast(final int contrast) {
		
		if (this.activeDelegate.queueActiveMethod(new SetContrastMessage(this, contrast)))
				return;
		
		this.contrast = contrast;		
		this.proxyManager.updateProxies(null);
		
	}

	/**
	 * Set the Threshold Factor
	 * 
	 * @param threshold An integer from 0 to MAXIMUM_THRESHOLD
	 */
	protected void setThreshold(final int threshold) {
		
		if (this.activeDelegate.queueActiveMethod(new SetThresholdMessage(this, threshold)))
				return;
		
		this.threshold = threshold;		
		this.proxyManager.updateProxies(null);
		
	}
	
	/**
	 * Set the Detection Parameters 
	 * @param blur  An integer value for the blur factor (may be 0)
	 * @param brightness An integer from 1 to MAXIMUM_BRIGHTNESS
	 * @param contrast An integer from 1 to MAXIMUM_CONTRAST
	 * @param threshold An integer from 0 to MAXIMUM_THRESHOLD
	 */
	protected void setParameters(int blur, int brightness, int contrast, int threshold) {
		
	}
	
    /**
     * 	This is basically a shortcut for the resource bundle
     */
	final String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
	}

	/**
	 * Peform the Worker work, generate the Edges
	 */
	public void performWork(Worker worker) {
		try  {
			// Only EdgeDetectorException is turned into a FAILED status; other exceptions pass to
			// the caller.
			if (false) {
				throw (EdgeDetectorException) null;
			}
			this.generateEdges(worker);
		} catch (EdgeDetectorException be) {
			worker.sendStatus(new EdgeDetectorStatusMessage("Could not Generate Edges", EdgeDetectorStatusMessage.Status.FAILED));
		}
		
	}
	

	/**
	 * Runs setBlur of the detector on its active object thread.
	 */
	static class SetBlurMessage implements IActiveMessage {
		final RobertsEdgeDetector detector;
		final int blur;

		SetBlurMessage(RobertsEdgeDetector detector, int blur) {
			this.detector = detector;
			this.blur = blur;
		}

		public void performAction() {
			detector.setBlur(blur);
		}
	}

	/**
	 * Runs setBrightness of the detector on its active object thread.
	 */
	static class SetBrightnessMessage implements IActiveMessage {
		final RobertsEdgeDetector detector;
		final int brightness;

		SetBrightnessMessage(RobertsEdgeDetector detector, int brightness) {
			this.detector = detector;
			this.brightness = brightness;
		}

		public void performAction() {
			detector.setBrightness(brightness);
		}
	}

	/**
	 * Runs setContrast of the detector on its active object thread.
	 */
	static class SetContrastMessage implements IActiveMessage {
		final RobertsEdgeDetector detector;
		final int contrast;

		SetContrastMessage(RobertsEdgeDetector detector, int contrast) {
			this.detector = detector;
			this.contrast = contrast;
		}

		public void performAction() {
			detector.setContrast(contrast);
		}
	}

	/**
	 * Runs setThreshold of the detector on its active object thread.
	 */
	static class SetThresholdMessage implements IActiveMessage {
		final RobertsEdgeDetector detector;
		final int threshold;

		SetThresholdMessage(RobertsEdgeDetector detector, int threshold) {
			this.detector = detector;
			this.threshold = threshold;
		}

		public void performAction() {
			detector.setThreshold(threshold);
		}
	}

	/**
	 * This is an implementation of the advanced interface for the EdgeDetector
	 */
	static class AdvancedConfiguration implements ChangeListener, IVisualProxy {
	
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
		public AdvancedConfiguration(RobertsEdgeDetector detector) {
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

	/**
	 * This is an implementation of the simple interface for the EdgeDetector
	 */
	static class SimpleConfiguration implements ActionListener, IVisualProxy {
	
		private JRadioButton simpleButton;
		private JRadioButton complexButton;
	
		private JPanel panel;
		final RobertsEdgeDetector detector;
	
		public SimpleConfiguration(RobertsEdgeDetector detector) {
			this.detector=detector;
			this.createPanel();
		
		}
	
		public void createPanel() {

			this.panel = new JPanel();
			this.panel.setOpaque(false);
			this.panel.setLayout(new BoxLayout(this.panel, BoxLayout.Y_AXIS));

			this.simpleButton = new JRadioButton(detector.getString("simple_objects"));
			this.simpleButton.setOpaque(false);
			this.simpleButton.setToolTipText(detector.getString("simple_objects_tip"));
			this.simpleButton.addActionListener(this);
			// Simple objects is selected at the start; the button group allows only one selection at a
			// time.
			this.simpleButton.setSelected(true);

			this.complexButton = new JRadioButton(detector.getString("complex_objects"));
			this.complexButton.setOpaque(false);
			this.complexButton.setToolTipText(detector.getString("complex_objects_tip"));
			this.complexButton.addActionListener(this);

			ButtonGroup bg = new ButtonGroup();
			bg.add(this.simpleButton);
			bg.add(this.complexButton);

			this.panel.add(this.simpleButton);
			this.panel.add(this.complexButton);
		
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
			// TODO: Implement Updation code here
		}
	
		/**
		 * Selecting an object type currently leaves the parameters unchanged
		 */
		public void actionPerformed(ActionEvent actionEvent) {
		}
	
	}
}
