/*
 * Holds the list of HPGL settings that make up one named Datagraph configuration and builds the
 * panel that edits it. The panel shows a name field tied to settingName. Below it, a two-column
 * grid holds a label and a proxy for each user-configurable setting. Edits to the field are copied
 * into settingName as they happen.
 */
package onyx.cutters.datagraph;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.cutter.impl.AbstractCutterSetting;
import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

public class DatagraphCutterSetting extends AbstractCutterSetting{
	
	private LinkedList<HPGLSetting> settings;
	
	public DatagraphCutterSetting(LinkedList<HPGLSetting> hpglsettings){
		// Runs the no-argument constructor first, so the list exists before the given settings are
		// copied in.
		this();

		this.settings.addAll(hpglsettings);
	}
	
	public DatagraphCutterSetting(){
		// Runs before settings is assigned, which is why initTransients checks for null.
		initTransients();
		
		// always start with an empty list
		this.settings = new LinkedList<HPGLSetting>();
	
		settingName = DatagraphCutter.getString("default");
	}
	
	public void initTransients(){
		super.initTransients();

		// Skipped when called from the constructor; on later calls each stored setting restores
		// its own transients.
		if(this.settings != null)
			for(HPGLSetting s : this.settings)
				s.initTransients();
		
	}
	
	public Collection<HPGLSetting> getSettings(){
		// Returns the live list, so a caller's changes alter this configuration.
		return this.settings;
	}
	
	
	public JComponent createProxy(UIProperty prop, UIType type) 
	{
		return proxyManager.addProxy(new ConfigurationProxy());
	}
	
	private class ConfigurationProxy extends JPanel implements FocusListener, IVisualProxy
	{
		private static final long serialVersionUID = -8007949403013327706L;

		boolean constructed = false;
		JTextField name;
		boolean firstTime = true;
		
		public ConfigurationProxy(){
			// Builds the panel during construction; the argument is ignored.
			updateProxy(new Object());
		}
		
		public JComponent getComponent() {
			return this;
		}

		public void updateProxy(Object newObject) {
			if(!constructed){
				this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				this.setAlignmentX(JPanel.CENTER_ALIGNMENT);
				
				// make the name the first item
				JLabel nl = new JLabel(DatagraphCutter.getString("name"));
				name = new JTextField();
				name.addFocusListener(this);
				name.getDocument().addDocumentListener(new LabelListener());
				JPanel name_ = new JPanel();
				name_.setLayout(new BoxLayout(name_,BoxLayout.X_AXIS));
				name_.add(nl);
				name_.add(Box.createHorizontalStrut(5));
				name_.add(name);
				
				add(name_);

				add(Box.createVerticalStrut(10));
				
				JPanel proxies = new JPanel();
				proxies.setLayout(new SpringLayout());
				
				// The count sets the grid's row number, so it must match the pairs added below.
				int toolOptionCount = 0; // keeps track of the number of options that we have 
				for(Iterator<HPGLSetting> it = settings.iterator(); it.hasNext();){
					HPGLSetting setting = it.next();
					// Settings that are not user-configurable get no row.
					if( setting.isUserConfigurable() ){
						JLabel l = new JLabel();
						l.setText(setting.getName());
						
						JComponent proxy = setting.createProxy(HPGLSetting.CONFIGURATION_UI,null);
						
						if(proxy instanceof JComponent){
							JComponent c = proxy;
							c.setOpaque(false);								
						}

						proxies.add(l);
						proxies.add(proxy);
						
						toolOptionCount++;
					}
				}
				
				// Lays the label and proxy pairs out as toolOptionCount rows of two columns.
				LayoutUtil.makeCompactGrid(proxies, toolOptionCount, 2, 5, 5, 3, 3);
				proxies.setOpaque(false);
				
				JPanel proxyPane = new JPanel();
				proxyPane.setOpaque(false);
				proxyPane.setLayout(new BoxLayout(proxyPane,BoxLayout.X_AXIS));
				proxyPane.add(Box.createHorizontalGlue());
				proxyPane.add(proxies);
				proxyPane.add(Box.createHorizontalGlue());
				
				// For example, a 300-wide grid and a 120-wide field are both fixed at 300.
				int width = Math.max(proxies.getPreferredSize().width, name.getPreferredSize().width);
				
				// make all the proxies the same size
				Dimension d = proxies.getPreferredSize();
				d.width = width;
				proxies.setSize(d);
				proxies.setMaximumSize(d);
				proxies.setMinimumSize(d);
				
				d = name.getPreferredSize();
				d.width = width;
				name.setSize(d);
				name.setMaximumSize(d);
				name.setMinimumSize(d);
				
				add(proxyPane);
				constructed = true;
			}
			// Setting the text fires LabelListener, which writes the same value back to
			// settingName.
			this.name.setText(settingName);			
		}

		private class LabelListener implements DocumentListener{
			public void insertUpdate(DocumentEvent de) {
				// Each edit copies the whole field text, so settingName always matches what is
				// shown.
				settingName = name.getText();
			}

			public void removeUpdate(DocumentEvent de) {
				settingName = name.getText();
			}

			public void changedUpdate(DocumentEvent de) {
				settingName = name.getText();
			}
		}
		
		public void focusGained(FocusEvent e) { 
			// Selects the text only on the first focus, so later focus changes leave the caret
			// where the user put it.
			if(firstTime){
				name.selectAll();
				firstTime = false;
			}
		}
		
		public void focusLost(FocusEvent e) { }
	}
	
}
