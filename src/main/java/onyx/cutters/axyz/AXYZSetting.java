package onyx.cutters.axyz;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;

/**
 * This class is used to turn HPGLSettings on and off. 
 */
public class AXYZSetting implements IVisualProxyProvider{
	
	///////////////////////////////////
	// ======= Instance data ========
	///////////////////////////////////
	
	/** This is the setting */
	public HPGLSetting setting;
	
	/** this indicates if this setting is in use */
	public boolean isUsed;
	
	///////////////////////////////////
	// =============== Internal Data ================
	///////////////////////////////////
	
	/** this is the visual proxy manager */
	private transient VisualProxyManager proxyManager;
	
	///////////////////////////////////
	// ========= Constructor(s) ======
	///////////////////////////////////
	
	private AXYZSetting() {
		// The private constructor sets up the proxy manager, which is transient and so must be
		// rebuilt.
		super();
		initTransients();
	}
	
	/** Creates a new instance of this class */
	public AXYZSetting(HPGLSetting setting, boolean isUsed) {
		this();
		
		this.setting = setting;
		this.isUsed = isUsed;
	}
	
	///////////////////////////////////
	// ========= Public Methods ========
	///////////////////////////////////
	
	/** This inits the transients for this class */
	public void initTransients() {
		// Transient, so it must be called again after deserialization before createProxy is used.
		proxyManager = new VisualProxyManager();
	}
	
	/** {@inheritDoc} */
	public JComponent createProxy(UIProperty property, UIType type) {
		// Ignores the property and type, and always returns the configuration panel.
		return proxyManager.addProxy(new ConfigurationProxy());
	}
	
	///////////////////////////////////
	// ============== X Inner classes ===============
	///////////////////////////////////
	
	/** A proxy to configure this guy */
	private class ConfigurationProxy extends JPanel implements ActionListener, IVisualProxy {
		
		private static final long serialVersionUID = -2487923064251972115L;

		//		state data
		private boolean constructed = false;
		private JCheckBox usedCheckBox;
		
		/** Constructs a proxy for this class */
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
		
		/** {@inheritDoc} */
		public void updateProxy(Object args) {
			//		create the proxy once, update it other times
			if (!constructed) {
				
				{//		check box which determines whether or not this setting is used
					usedCheckBox = new JCheckBox(AXYZCutter.getString("enabled"));
					usedCheckBox.addActionListener(this);
					final Border margin = BorderFactory.createEmptyBorder(5, 5, 5, 5);
			        final CompoundBorder border = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), margin);
				    
				    //		create the border for this guy
				    this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				    this.setBorder(border);
				}
			        
		        //		place the objects into the panel
		        this.add(Box.createVerticalGlue());
				this.add(usedCheckBox);
				this.add(Box.createVerticalStrut(5));
				// Puts the wrapped setting's own configuration panel inside this one, once, when
				// it is first built.
				this.add(setting.createProxy(HPGLSetting.CONFIGURATION_UI, UIType.UI_NORMAL));
				this.add(Box.createVerticalGlue());
				
				this.constructed = true;
			}
			
			// Only the checkbox is refreshed here; the nested setting panel updates itself through
			// its own manager.
			usedCheckBox.setSelected(isUsed);
		}
		
		//////////////////////////////////
		//		 LISTENERS
		/////////////////////////////////

		public void actionPerformed(ActionEvent e) {
			// Only the flag is changed; no proxies are refreshed.
			if (e.getSource() == usedCheckBox) 
				isUsed = usedCheckBox.isSelected();
		}
	}
}
