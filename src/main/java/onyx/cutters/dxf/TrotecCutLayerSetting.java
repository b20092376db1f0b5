/*
 * Holds the per-layer settings for Trotec DXF output: a name and two flags, rotate180 and
 * useRailFiducials. It also builds a Swing panel that edits them. Listeners on the panel write
 * each change straight into the enclosing setting's fields. Calling updateProxies on the proxy
 * manager makes each registered panel reload the name. A panel builds its widgets on its first
 * updateProxy call and reuses them afterwards, so its checkboxes take their starting state from
 * the fields only at that first call.
 */
package onyx.cutters.dxf;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.cutter.impl.AbstractCutLayerSetting;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

public class TrotecCutLayerSetting extends AbstractCutLayerSetting 
{
	public boolean      rotate180;
	public boolean      useRailFiducials;
	
	/**
	 * New layer settings start named Default with both flags cleared.
	 */
	public TrotecCutLayerSetting()
	{
		super();
		
		initTransients();
		
		settingName = "Default";
		rotate180 = false;
		useRailFiducials = false;
	}
	
	/**
	 * When queueActiveMethod accepts the message it returns true and this call ends at once; the
	 * queued message later runs this method again, and only the call that is not queued goes on to
	 * refresh every proxy. The min, max and step values are only passed along to that repeat call.
	 */
	public void setForceConstraints(int min, int max, int step)
	{
       if (activeDelegate.queueActiveMethod(new IActiveMessage()
       {
          public void performAction()
          {
             setForceConstraints(min, max, step);
          }
       }))
          return;
       
		proxyManager.updateProxies();
	}

	/**
	 * Stores the name and refreshes the panels; setting the name field's text then fires its
	 * document listener, which writes the same text back into settingName.
	 */
	public void setName(String settingName) 
	{
		this.settingName = settingName;
      proxyManager.updateProxies();
	}

	/**
	 * Each call builds and registers a new panel whatever property and type are asked for, and
	 * returns the component the proxy manager gives back.
	 */
	public JComponent createProxy(UIProperty property, UIType type)
	{

		return proxyManager.addProxy(new ConfigurationProxy());
	}
	
    /**
     * An inner class, so every listener method here reads and writes the enclosing setting's
     * fields directly.
     */
    private class ConfigurationProxy extends JPanel implements ActionListener,
        FocusListener, ChangeListener, IVisualProxy
    {
        private static final long            serialVersionUID    = 5775542894565481050L;

        /**
         * constructed guards the one-time widget build; updating is raised for the duration of
         * updateProxy.
         */
        private boolean                      constructed         = false;
        private boolean                      updating            = false;
        
        private JTextField                   nameField;
        /**
         * Lets focusGained select the whole name only the first time the field gains focus, so
         * later focus changes leave the caret where the user puts it.
         */
        private boolean                      firstTime           = true;
        private JLabel                       rotate180Label;
        private JCheckBox                    rotate180Check;
        private JLabel                       railFiducialsLabel;
        private JCheckBox                    railFiducialsCheck;

        public JComponent getComponent()
        {
           return this;
        }

        /**
         * Builds the widgets on the first call only, and later calls just reload the name; the
         * object argument is not read.
         */
        public void updateProxy(Object object)
        {
            updating = true;
            
            if (!constructed)
            {
                setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
                setOpaque(false);
                
                nameField = new JTextField();
                nameField.getDocument().addDocumentListener(new LabelListener());
                nameField.addFocusListener(this);
                
                JLabel label = new JLabel(TrotecCutter.getString("name"));
                JPanel panel = new JPanel();
                panel.setOpaque(false);
                panel.setLayout(new BorderLayout());
                panel.add(label, BorderLayout.WEST);
                panel.add(nameField, BorderLayout.CENTER);
                add(panel);

                JPanel panel3 = new JPanel();
                panel3.setLayout(new SpringLayout());
                panel3.setOpaque(false);
                
                railFiducialsLabel = new JLabel("Use Rail Fiducials");
                railFiducialsCheck  = new JCheckBox();
                
                railFiducialsCheck.addActionListener(this);
                
                panel3.add(railFiducialsCheck);
                panel3.add(railFiducialsLabel);
                
                // The checkbox state is copied from the fields only here, during the build, so
                // later changes to the fields do not show on an existing panel.
                railFiducialsCheck.setSelected(useRailFiducials);
                
                /*Rotate*/
                rotate180Label = new JLabel("Rotate 180");
                rotate180Check = new JCheckBox();
                rotate180Check.addActionListener(this);
                panel3.add(rotate180Check);
                panel3.add(rotate180Label);
                rotate180Check.setSelected(rotate180);
                
                // Arranges the four components as a 2 by 2 grid, each row holding a checkbox
                // followed by its label.
                LayoutUtil.makeCompactGrid(panel3, 2, 2, 5, 5, 3, 3);
                
                add(Box.createVerticalStrut(5));
                add(panel3);
                add(Box.createVerticalStrut(5));               
                constructed = true;
            }
            
            // Runs on every call so that each panel shows the current name, including after
            // setName.
            nameField.setText(settingName);

            updating = false;
        }
        public void stateChanged(ChangeEvent e)
        {
            if (updating)
    			return;
        }

        /**
         * Compares the event source with each checkbox and copies its selected state into the
         * matching field, so a click takes effect without any separate apply step.
         */
        public void actionPerformed(ActionEvent e)
        {
            if (e.getSource() == rotate180Check && rotate180Check != null)
               rotate180 = rotate180Check.isSelected();
            
            if (e.getSource() == railFiducialsCheck && railFiducialsCheck != null)
                useRailFiducials = railFiducialsCheck.isSelected();
        }
        
        public void focusGained(FocusEvent e)
        {
            if (e.getSource() == nameField && firstTime)
            {
                nameField.selectAll();
                firstTime = false;
            }
        }

        public void focusLost(FocusEvent e)
        {
        }
      
        /**
         * Copies the whole field text into settingName on every insert, removal or attribute
         * change, so the name follows each keystroke; replacing the text fires a removal and then
         * an insertion, which leaves the name briefly empty.
         */
        private class LabelListener implements DocumentListener
        {
            public void insertUpdate(DocumentEvent e)
            {
                settingName = nameField.getText();
            }

            public void removeUpdate(DocumentEvent e)
            {
                settingName = nameField.getText();
            }

            public void changedUpdate(DocumentEvent e)
            {
                settingName = nameField.getText();
            }
        }

     }
}
