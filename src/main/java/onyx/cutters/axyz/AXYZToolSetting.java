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

import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ByteString;

public class AXYZToolSetting extends HPGLSetting{
	/**
	 * The range and step are used only to build the spinner model and are not checked in the
	 * constructor.
	 */
	private int min, max, stepSize, value;
	
	/** This indicates if we should actually use this setting or not */
	private boolean enabled;

	
		
	//	internal data
	
	/** This is the delegate, responsible for creating active messages */
	protected transient IActiveObjectDelegate activeDelegate;

	
	///////////////////////////////////
	// ======= Constructor(s) ========
	///////////////////////////////////
	
	private AXYZToolSetting() {
		// Every tool setting begins enabled.
		super();
		initTransients();
		enabled = true;
	}
	
	public AXYZToolSetting(int min, int max, int value, int stepSize) {
		this();
		this.min = min;
		this.max = max;
		this.stepSize = stepSize;
		this.value	= value;
	}
	
	
	///////////////////////////////////
	// ========= Public Methods ========
	///////////////////////////////////
	
	
	/**
	 * {@inheritDoc}
	 */
	public void initTransients() {
		// Transient delegate; it must be set again after deserialization.
		super.initTransients();
		
		//		init our active object delegate
		activeDelegate = ActiveObjectDelegate.getActiveDelegate();
	}
	
	
	/** Sets the value.  If we are running the active delegator it'll run in another thread */
	private void setValue(final int value) {
		// When the delegate queues the call, this call returns and the queued run applies the
		// value later.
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
     * Implements the tool setting proxy for the axyz cutter
     */
	private class ConfigurationProxy extends JPanel implements ActionListener, ChangeListener, IVisualProxy {
		
		private static final long serialVersionUID = -7494324641145002104L;
		
		//		otherwise, store state here
		boolean constructed = false;
		
		//		create our settings
		JCheckBox enableCheckBox;
		JSpinner valueSpinner;
		
		private boolean updating = false;
		
		
		
		/**
		 * Constructor for this class
		 */
		public ConfigurationProxy() {
		}
		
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
								
				//		border config
				this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(AXYZCutter.getString("force")), 
					BorderFactory.createEmptyBorder(5, 5, 5, 5)));
				this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		        //		create our settings
				JLabel enableLabel 	= new JLabel(AXYZCutter.getString("enable"));
				enableCheckBox	  	= new JCheckBox();	
					enableCheckBox.addActionListener(this);		
					
				// The SpinnerNumberModel constructor rejects a value outside min and max.
				valueSpinner = new JSpinner(new SpinnerNumberModel(value, min, max, stepSize));
					valueSpinner.addChangeListener(this);
					
				
				//		place the objects into the panel
				add(Box.createHorizontalGlue());
		    	add(enableLabel);
		    	add(enableCheckBox);
		    	add(Box.createHorizontalStrut(5));
		    	add(valueSpinner);
		    	add(Box.createHorizontalGlue());
		    			        
		    	//		conguration complete
		        constructed = true;
			}
		
			// Stops the spinner's change event from writing back the value while it is being
			// refreshed.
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
				// Changed directly rather than through the delegate, with no proxy refresh.
				enabled = enableCheckBox.isSelected();
				valueSpinner.setEnabled(enabled);
			}
		}	
	}
    
	///////////////////////////////////
	// ========= Public Methods ========
	///////////////////////////////////
	
	public ByteString toByteString() {
		// While disabled, a ByteString built with 1 is sent instead of the tool command.
		if (!enabled) return new ByteString(1);
		
		// The fixed text "Tool" is sent whatever the stored value is.
		return new ByteString("Tool");
	}
}
