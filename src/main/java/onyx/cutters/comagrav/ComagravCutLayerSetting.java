/*
 * Holds a layer-level setting: a name plus the index of the chosen tool, edited through a Swing
 * panel. setName goes through activeDelegate: when queueActiveMethod accepts the message, the work
 * is deferred and performAction later calls setName again with the same name. When it is not
 * accepted, the name is stored and the proxies refreshed directly. The panel builds a name field
 * and a combo of tool numbers 1 to 7 on its first updateProxy call, then writes edits back into
 * the enclosing setting.
 */
package onyx.cutters.comagrav;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.cutter.impl.AbstractCutLayerSetting;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

public class ComagravCutLayerSetting extends AbstractCutLayerSetting {
	/**
	 * Zero-based combo index, not the tool number: tool 1 is 0, tool 7 is 6. setSelectedIndex
	 * accepts only -1 to 6 here and throws IllegalArgumentException for other values.
	 */
	public int toolSelected;
	
	public ComagravCutLayerSetting() {
		initTransients();
	    // Default name comes from the cutter's localized "default" key.
	    settingName = getString("default");
	}

	/**
	 * Calls the no-argument constructor first so the transient setup and default name are in place
	 * before the tool index is set.
	 */
	public ComagravCutLayerSetting(int toolSelected) {
		this();
	    this.toolSelected = toolSelected;
	}
    
	public void setName(final String name) {
		// When queueActiveMethod returns true the message is queued and this call stops; the retry
		// inside performAction reaches the assignment only when queueActiveMethod then returns
		// false.
		if ( activeDelegate.queueActiveMethod(new IActiveMessage() {

			public void performAction() {
				setName(name);
			}
			
		}) )
			return;
		
        settingName = name;
        proxyManager.updateProxies();
    }

	public JComponent createProxy(UIProperty property, UIType uiType) {
        return proxyManager.addProxy(new ConfigurationProxy());
    }
    
    private class ConfigurationProxy extends JPanel 
    	implements ActionListener, FocusListener, ChangeListener, IVisualProxy {

		private static final long serialVersionUID = -2582743822156615564L;
		boolean constructed = false;
        JTextField nameField;
        private boolean firstTime = true;
        private boolean updating;
		private JComboBox<String> toolCombo;
            
    	public JComponent getComponent() {
    		return this;
    	}

        /**
         * Same flow as the job panel: build once, then copy settingName into the field on every
         * call.
         */
        public void updateProxy(Object property) {
        	updating = true;
        	if ( !constructed ) {
        		setLayout(new BorderLayout());
        		setOpaque(false);

        		JLabel nameLabel = new JLabel(getString("name"));
        		nameField = new JTextField();
        		nameField.getDocument().addDocumentListener(new LabelListener());
        		nameField.addFocusListener(this);
        		JPanel namePanel = new JPanel();
        		namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
        		namePanel.add(nameLabel);
        		namePanel.add(Box.createHorizontalStrut(5));
        		namePanel.add(nameField);
        		
        		JLabel forceLabel = new JLabel(getString("tool_number"));
        	    toolCombo = new JComboBox<String>();
        	    toolCombo.setEditable(false);
        	    // Adds items "1" to "7", so item i sits at index i - 1.
        	    for ( int i = 1 ; i <= 7 ; i++ ) toolCombo.addItem(String.valueOf(i));
        	    // Set before the listener is added on the next line, so the initial selection does
        	    // not write back to toolSelected.
        	    toolCombo.setSelectedIndex(toolSelected);
    			toolCombo.addActionListener(this);
        		JPanel forcePanel = new JPanel();
        		forcePanel.setLayout(new BoxLayout(forcePanel, BoxLayout.X_AXIS));
        		forcePanel.add(forceLabel);
        		forcePanel.add(Box.createHorizontalStrut(5));
        		forcePanel.add(toolCombo);
        		forcePanel.add(Box.createHorizontalGlue());
        		
        		JPanel gridPanel = new JPanel();
        		gridPanel.setLayout(new BoxLayout(gridPanel, BoxLayout.Y_AXIS));
        		Border emptyBorder = BorderFactory.createEmptyBorder(5,5,5,5);
        		Border lineBorder = BorderFactory.createTitledBorder(getString("settings"));
        		gridPanel.setBorder(BorderFactory.createCompoundBorder(lineBorder, emptyBorder));
        		gridPanel.add(Box.createVerticalGlue());
        		gridPanel.add(forcePanel);
        		gridPanel.add(Box.createVerticalGlue());
        		
        		add(namePanel, BorderLayout.NORTH);
        		add(gridPanel, BorderLayout.CENTER);
        		
        		constructed = true;
        	}
       		// The document listener is already attached, so this setText also rewrites
       		// settingName, briefly to the emptied text and then to the full name.
       		nameField.setText(settingName);
        	updating = false;
        }

/*
        ***************************************************************************
        * 
        * Listeners
        *
        ***************************************************************************
        */
        private class LabelListener implements DocumentListener {
            /**
             * Each of the three events copies the whole field text, keeping settingName equal to
             * the field content.
             */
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
        
        public void focusGained(FocusEvent e) {
        	// No source check is needed: only nameField registers this listener, so the first
        	// focus of the panel selects the whole name.
        	if ( firstTime ) {
        		nameField.selectAll();
        		firstTime = false;
        	}
        }

        public void focusLost(FocusEvent e) {
        	
        }

		public void actionPerformed(ActionEvent e) {
	    	if ( e.getSource() == toolCombo ) {
	    		// Stores the index, not the label: choosing "3" stores 2.
	    		toolSelected = toolCombo.getSelectedIndex();	    		
	    	}	    	
		}

		public void stateChanged(ChangeEvent e) {
            if (updating) return;
        }
        
    }

	/**
	 * Routes lookups through the cutter's resource method so this class shares its resource set.
	 */
	private String getString(String string) {
		return ComagravCutter.getString(string);
	}
}
