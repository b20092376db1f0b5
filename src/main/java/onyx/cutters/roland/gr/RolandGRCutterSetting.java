package onyx.cutters.roland.gr;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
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

/**
 * Strings such as "default", "name" and "settings" are looked up under this resource key through
 * getString.
 */
@LanguageResourceKey("cutters/roland")
public class RolandGRCutterSetting extends AbstractCutterSetting
{
	public RolandGRCutterSetting()
	{
		initTransients();
		
		settingName = getString("default");
	}
	
	public void setName(final String name)
	{
		// If queueActiveMethod accepts the call, it is deferred as a message that re-enters
		// setName later, so this invocation returns without touching the name.
		if(activeDelegate.queueActiveMethod
		(
			new IActiveMessage()
			{
				public void performAction() { RolandGRCutterSetting.this.setName(name); }
			}
		)) return;
		
		settingName = name;
		
		proxyManager.updateProxies();
	}
	
	public JComponent createProxy(UIProperty property, UIType type) { return proxyManager.addProxy(new ConfigurationProxy()); }
	
	private String getString(String key) { return ResourceProvider.Factory.getInstance().getString(getClass(), key); }
	
	private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy
	{
		private static final long serialVersionUID = -5329304674816825850L;
		
		public JComponent getComponent() { return this; }
		
		boolean constructed = false;
		
		JTextField nameField;
		
		public void updateProxy(Object data)
		{
			// The flag is raised while the field is filled from settingName, so stateChanged
			// ignores events caused by the refresh itself.
			updating = true;
			
			// The components are built once, on the first update, and later updates only refresh
			// the text.
			if(!constructed)
			{
				setLayout(new BorderLayout());
				setOpaque(false);
				
				final JLabel label = new JLabel(getString("name"));
				
				nameField = new JTextField();
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);
				
				final JPanel labelPanel = new JPanel(); labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
				labelPanel.add(label);
				labelPanel.add(Box.createHorizontalStrut(5));
				labelPanel.add(nameField);
				
				final JPanel settingsPanel = new JPanel(); settingsPanel.setLayout(new BoxLayout(settingsPanel, BoxLayout.Y_AXIS));
				
				final Border innerBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
				settingsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(getString("settings")), innerBorder));
				
				// The glue keeps the titled settings box filling the centre while it holds no
				// settings.
				settingsPanel.add(Box.createVerticalGlue());
				
				add(labelPanel, BorderLayout.NORTH);
				add(settingsPanel, BorderLayout.CENTER);
				
				constructed = true;
			}
			
			// Setting the text fires the document listener, which writes the same value back into
			// settingName.
			nameField.setText(settingName);
			
			updating = false;
		}
		
		/**
		 * Any edit, insert or removal copies the whole field text into settingName directly,
		 * without going through setName, so other proxies are not refreshed.
		 */
		private class LabelListener implements DocumentListener
		{
			public void insertUpdate(DocumentEvent e) { settingName = nameField.getText(); }
			public void removeUpdate(DocumentEvent e) { settingName = nameField.getText(); }
			public void changedUpdate(DocumentEvent e) { settingName = nameField.getText(); }
		}
		
		/**
		 * This is per proxy, so each proxy selects its text on its own first focus.
		 */
		private boolean firstTime = true;
		
		public void focusGained(FocusEvent e)
		{
			//the whole name is selected only the first time the field gains focus
			if(firstTime)
			{
				nameField.selectAll();
				
				firstTime = false;
			}
		}
		
		public void focusLost(FocusEvent e) { }
		
		private boolean updating = false;
		
		public void actionPerformed(ActionEvent e) { }
		
		public void stateChanged(ChangeEvent e)
		{
			if(updating) return;
		}
	}
}
