/*
 * Holds the per-job options for this cutter, which are the output format (XML by default) and
 * whether rail fiducials are used, and builds a Swing panel that edits them. createProxy registers
 * a new ConfigurationProxy with the inherited proxyManager. Its updateProxy builds the widgets on
 * the first call and, on every call, copies settingName into the name field. Edits flow straight
 * back into this object's fields from the document listener, the checkbox and the combo box.
 * AmeidaCutterDriver.open reads useRailFiducials and getOutputFormat when it writes a file.
 */
package onyx.cutters.jingwei;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.cutter.OutputFormat;
import onyx.cutter.impl.AbstractCutJobSetting;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

public class AmeidaCutJobSetting extends AbstractCutJobSetting {
    
    public boolean rotate180;
    /**
     * Passed by AmeidaCutterDriver.open to the XML writer as its rail-marks flag; toggled from the
     * proxy's checkbox.
     */
    public boolean useRailFiducials;
    /**
     * Chooses which branch AmeidaCutterDriver.open takes (XML or DXF) and supplies the output
     * file's extension; only the combo box's listener changes it after construction.
     */
    public OutputFormat format;
    
    /**
     * Defaults give a job named "Default" that writes XML without rail fiducials.
     */
    public AmeidaCutJobSetting() {
        initTransients();
        settingName = "Default";
        useRailFiducials = false;
        format = OutputFormat.XML;
        
    }
    
    public OutputFormat getOutputFormat() {
        return format;
    }
    
    /**
     * The limits are not stored here. If activeDelegate queues the call (returns true), the method
     * returns at once and the queued message later calls it again with the captured values. Only
     * the call that is not queued reaches updateProxies.
     */
    public void setForceConstraints(int min, int max, int step) {
        final int finalMin = min;
        final int finalMax = max;
        final int finalStep = step;
        if(activeDelegate.queueActiveMethod(new IActiveMessage() {
            public void performAction() {
                setForceConstraints(finalMin, finalMax, finalStep);
            }
        })){
            return;
        }
        proxyManager.updateProxies();
    }
    
    public void setName(String name) {
        settingName = name;
        proxyManager.updateProxies();
    }
    
    /**
     * property and type are ignored. Each call builds a fresh panel and registers it with the same
     * proxyManager whose updateProxies is called by setName and setForceConstraints.
     */
    public JComponent createProxy(UIProperty property, UIType type) {
        return proxyManager.addProxy(new ConfigurationProxy());
    }
    
    private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy {
        
        private static final long serialVersionUID = 6992607350932521860L;
        /**
         * Makes the widget construction in updateProxy run once per panel, so repeated updates
         * only refresh the name.
         */
        private boolean constructed = false;
        /**
         * True only while updateProxy runs; stateChanged is the only reader.
         */
        private boolean updating = false;
        
        private JComboBox<OutputFormat> outputFormat;
        private JTextField nameField;
        /**
         * Makes the first focus on the name field select all its text, so typing replaces the
         * default name; later focus gains leave the selection alone.
         */
        private boolean firstTime = true;
        private JLabel railFiducialsLabel;
        private JCheckBox railFiducialsCheck;
        public JComponent getComponent() {
            return this;
        }
        
        public void updateProxy(Object target) {
            updating = true;
            if (!constructed) {
                setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
                setOpaque(false);
                
                nameField = new JTextField();
                nameField.getDocument().addDocumentListener(new LabelListener());
                nameField.addFocusListener(this);
                
                JLabel l1 = new JLabel(AmeidaCutter.getString("name"));
                
                JPanel n = new JPanel();
                n.setOpaque(false);
                n.setLayout(new BorderLayout());
                n.add(l1, BorderLayout.WEST);
                n.add(nameField, BorderLayout.CENTER);
                
                //Create panels for different purposes
                JPanel railFiducialsPanel = new JPanel();
                railFiducialsPanel.setLayout(new SpringLayout());
                railFiducialsPanel.setOpaque(false);
                //The Rail Fiducials Option
                railFiducialsLabel = new JLabel("Use Rail Fiducials");
                railFiducialsCheck = new JCheckBox();
                railFiducialsCheck.addActionListener(this);
                railFiducialsPanel.add(railFiducialsCheck);
                railFiducialsPanel.add(railFiducialsLabel);
                
                // The checkbox and combo box take their state from the fields only here, at
                // construction; later updateProxy calls resync only the name field.
                railFiducialsCheck.setSelected(useRailFiducials);
                
                LayoutUtil.makeCompactGrid(railFiducialsPanel, 1, 2, 5, 5, 3, 3);
                
                //Create panel for format option
                JLabel l2 = new JLabel(AmeidaCutter.getString("output_format"));
                
                // The combo box offers exactly the two formats that AmeidaCutterDriver.open has
                // branches for.
                Vector<OutputFormat> format = new Vector<OutputFormat>(2);
                format.add( OutputFormat.XML);
                format.add( OutputFormat.DXF);
                
                outputFormat = new JComboBox<OutputFormat>(format);
                // The selection is set before the listener is attached, so this initial choice
                // does not call actionPerformed.
                outputFormat.setSelectedItem( AmeidaCutJobSetting.this.format);
                outputFormat.addActionListener(this);
                
                JPanel o = new JPanel();
                o.setOpaque(false);
                o.setLayout(new BorderLayout());
                o.add(l2, BorderLayout.WEST);
                o.add(outputFormat, BorderLayout.CENTER);

                add(n);
                add(Box.createVerticalStrut(5));
                add(o);
                add(Box.createVerticalStrut(5));
                add(railFiducialsPanel);
                add(Box.createVerticalStrut(5));
                

                constructed = true;
            }
             // setText replaces the document, firing a remove and then an insert, and
             // LabelListener copies the text each time. With "Default" in the field and
             // settingName "X", settingName briefly becomes "" and then "X" again.
             nameField.setText(settingName);
            
            updating = false;
        }       
        
        public void stateChanged(ChangeEvent e) {
            if (updating) {
                return;
            }
        }
        
        /**
         * Every document change copies the whole field text into settingName, keeping the two
         * equal. Nothing is trimmed, and an empty field gives an empty name.
         */
        private class LabelListener implements DocumentListener {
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
        
        public void actionPerformed(ActionEvent e) {
            if ((e.getSource() == railFiducialsCheck) && (railFiducialsCheck != null)) {
                useRailFiducials = railFiducialsCheck.isSelected();
            } 
            else if (e.getSource() == outputFormat) {
                // The format is read by index from the combo box model. Because the box holds only
                // XML and DXF, the result is one of those two.
                format = outputFormat.getItemAt( outputFormat.getSelectedIndex());
            }
        }
        
        public void focusGained(FocusEvent e) {
            if (e.getSource() == nameField && firstTime) {
                nameField.selectAll();
                firstTime = false;
            }
        }
        
        public void focusLost(FocusEvent e) {
        }
        
    }
    
}
