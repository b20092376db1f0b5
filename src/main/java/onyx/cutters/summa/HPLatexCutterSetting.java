package onyx.cutters.summa;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.cutter.ICutterSetting;
import onyx.cutter.impl.AbstractCutterSetting;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

/**
 * The implementation of the ICutterSetting specific to the Summa cutter
 */

@LanguageResourceKey("cutters/summa")
@XStreamAlias("HPLatexCutterSetting")
public class HPLatexCutterSetting extends AbstractCutterSetting {

	
	/**
	 * Constructs a Summa Cutter Setting instance.
	 */
	public HPLatexCutterSetting() {
		super();
		initTransients();
		
		settingName = "Default";
	}

	@Override  
	public void initTransients() 
	{
		super.initTransients();
	}
	
	/**
	 * Creates a particular proxy
	 * 
	 * @param uiproperty The name of the uiproperty to create the proxy for
	 * @param type the type of the ui property to create
	 * @return A JComponent tied to the uiproperty that abstracts the internal object from the proxy
	 */
	public JComponent createProxy(UIProperty uiproperty, UIType type) {
		// Compared by reference: only the CONFIGURATION_UI constant gets the configuration proxy.
		if(uiproperty == ICutterSetting.CONFIGURATION_UI) {
			return proxyManager.addProxy(new ConfigurationProxy());
		}
		return new JPanel();
	}
	
	/**
	 * A proxy component to the existing object model
	 */
	private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener,IVisualProxy {

		private static final long serialVersionUID = -5492517545791236261L;
		
		boolean constructed = false;
		private boolean updating = false;
		
		boolean firstTime = true;
	
		public ConfigurationProxy() {
		}

		public JComponent getComponent() { 
			return this;
		}
		
		public void updateProxy(Object obj)
		{
			updating = true;
						
			// The layout is built only once; later updates do not rebuild the panel.
			if(!constructed) {
				this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				this.setAlignmentX(LEFT_ALIGNMENT);

				// Main Area
				JPanel paramArea = new JPanel();
				paramArea.setLayout(new SpringLayout());
				LayoutUtil.makeCompactGrid(paramArea, 0, 2, 5, 5, 3, 3);
				paramArea.setOpaque(false);
				add(paramArea);

				constructed = true;
			}
		
			updating = false;
		}
		
		public void focusGained(FocusEvent e) {
			if(firstTime) {
				
				firstTime = false;
			}
		}
		public void focusLost(FocusEvent e) {}
		public void actionPerformed(ActionEvent e) {}
		
		public void stateChanged(ChangeEvent e) {
			// The updating flag ignores change events fired while updateProxy is running.
			if(updating) {
				return;
			}
		}
	}
}
