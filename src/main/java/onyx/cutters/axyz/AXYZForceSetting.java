package onyx.cutters.axyz;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.cutters.languages.hpgl2.HPGL2CommandBuilder;
import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ByteString;

/**
 * Provides the ability to enable a force setting for the AXYZ cutter.
 */
public class AXYZForceSetting extends HPGLSetting{
	
	/**
	 * The range and step are used only to build the spinner model; the constructor does not check
	 * that value lies within min and max.
	 */
	private int min, max, stepSize, value;
	
	/** This indicates if we should actually use this setting or not */
	private boolean enabled;
	
	///////////////////////////////////
	// ==== Internal/Transients ======
	///////////////////////////////////
	
	/** This is the delegate, responsible for creating active messages */
	protected transient IActiveObjectDelegate activeDelegate;

	
	///////////////////////////////////
	// ======= Constructor(s) ========
	///////////////////////////////////
	
	private AXYZForceSetting() {
		// The private constructor is the shared starting point; every setting begins enabled.
		super();
		initTransients();
		enabled = true;
	}
	
	public AXYZForceSetting(int min, int max, int value, int stepSize) {
		this();
		this.min = min;
		this.max = max;
		this.stepSize = stepSize;
		this.value = value;
	}
	
	
	///////////////////////////////////
	// ========= Public Methods ========
	///////////////////////////////////
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initTransients() {
		// Transient fields are not serialized, so this method is also where the delegate must be
		// set again after deserialization.
		super.initTransients();
		
		//		init our active object delegate
		activeDelegate = ActiveObjectDelegate.getActiveDelegate();
	}
	
	/** Sets the value.  If we are running the active delegator it'll run in another thread */
	private void setValue(final int value) {
		// If the delegate accepts the message, the call is re-run through the queue and this call
		// returns; the field is updated and the proxies are refreshed only on the pass that is not
		// queued.
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				setValue(value);
			}
		})) return;
		
		this.value = value;
		
		//		update the proxies (model-view style)
		proxyManager.updateProxies();
	}
		
	//		BUILDERS
	
	@Override
	public JComponent createProxy (UIProperty key, UIType type){
		//		user configuration panel
		if (key == HPGLSetting.CONFIGURATION_UI)
			return proxyManager.addProxy(new ConfigurationProxy());
				
		return new JPanel();	
	}
	
	///////////////////////////////////
	// =========== X inner classes =============
	///////////////////////////////////
	    
	//		PROXY
	
	/** 
     * Implements the force setting proxy for the axyz cutter
     */
	private class ConfigurationProxy extends JPanel implements ActionListener, ChangeListener, IVisualProxy {
		
		private static final long serialVersionUID = -2710338754493993866L;
		
		//		otherwise, store state here
		boolean constructed = false;
		
		//		create our settings
		JCheckBox enableCheckBox;
		JSpinner valueSpinner;
		
		private boolean updating = false;
		
		/** Constructor for this class */
		public ConfigurationProxy() {}
		
		/**
		 * {@inheritDoc}
		 */
		public JComponent getComponent() {
			return this;
		}
		///////////////////////////////////
		//			BUILDERS
		///////////////////////////////////
		
		/**
		 * {@inheritDoc}
		 */
		
		public void updateProxy(Object args) {
			//		create the proxy once, update it other times
			if (!constructed) {
				//			border config
				this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(AXYZCutter.getString("force")), 
					BorderFactory.createEmptyBorder(5, 5, 5, 5)));
				this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		
		        //			create our force settings
				final JLabel enableLabel 	= new JLabel(AXYZCutter.getString("enable"));
				enableCheckBox	  			= new JCheckBox();	
					enableCheckBox.addActionListener(this);		
					
				// Built from the current value and range; the SpinnerNumberModel constructor
				// rejects a value outside min and max.
				valueSpinner = new JSpinner(new SpinnerNumberModel(value, min, max, stepSize));
					valueSpinner.addChangeListener(this);
					
				
				
				//		place the objects into the panel
				this.add(Box.createHorizontalGlue());
		    	this.add(enableLabel);
		    	this.add(enableCheckBox);
		    	this.add(Box.createHorizontalStrut(5));
		    	this.add(valueSpinner);
		    	this.add(Box.createHorizontalGlue());
		    			        
		    	//		conguration complete
		        constructed = true;
			}
		
			// Setting this flag stops stateChanged from writing back the value that is being
			// pushed into the spinner.
			updating = true;
			
			enableCheckBox.setSelected(enabled);
			valueSpinner.setEnabled(enabled);
			valueSpinner.setValue(value);
			
			updating = false;
		}
		
		//////////////////////////////////
		//		LISTENERS
		/////////////////////////////////
		
		/** This is fired whenever the spinner changes */
		public void stateChanged(ChangeEvent e) {
			if (updating) return;
			
			if (e.getSource() == valueSpinner) {
				Integer value = (Integer)valueSpinner.getValue();
				setValue(value);
			}
		}
		
		public void actionPerformed (ActionEvent e) {
			if (e.getSource() == enableCheckBox) {
				// Changes enabled directly rather than through the delegate, and other proxies are
				// not refreshed.
				enabled = enableCheckBox.isSelected();
				valueSpinner.setEnabled(enabled);
			}
		}	
	}
    
	///////////////////////////////////
	// ========= Public Methods ========
	///////////////////////////////////
	
	public ByteString toByteString() {
		// While disabled, a ByteString built with 1 is sent instead of a force command.
		if (!enabled) return new ByteString(1);
		
		// Sends the stored force value as an HPGL2 force select command.
		return HPGL2CommandBuilder.ForceSelect(value, true);
	}
}
