/*
 * Holds per-layer options for this cutter, which are rotate by 180 degrees and use rail fiducials,
 * and builds a Swing panel that edits them along with the setting's name. createProxy registers a
 * ConfigurationProxy with the inherited proxyManager. updateProxy builds the widgets once and
 * then, on each call, writes settingName into the name field. Checkbox actions and keystrokes
 * write directly into rotate180, useRailFiducials and settingName, so the public fields always
 * reflect the panel's state.
 */
package onyx.cutters.jingwei;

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

public class AmeidaCutLayerSetting extends AbstractCutLayerSetting {
    
    public boolean rotate180;
    public boolean useRailFiducials;
    
    /**
     * A new layer setting is named "Default" with both options off.
     */
    public AmeidaCutLayerSetting() {
        initTransients();
        settingName = "Default";
        rotate180 = false;
        useRailFiducials = false;
    }
    
    /**
     * Only records nothing and refreshes proxies: if activeDelegate queues the call (returns
     * true), the method returns at once and the queued message later repeats it with the captured
     * values. Otherwise proxyManager.updateProxies runs.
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
     * Arguments are ignored. Every call adds another panel to proxyManager, which is the same
     * manager that setName refreshes.
     */
    public JComponent createProxy(UIProperty property, UIType type) {
        return proxyManager.addProxy(new ConfigurationProxy());
    }
    
    private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy {
        
        private static final long serialVersionUID = 4147668361223104020L;
        /**
         * Guards the one-time widget build in updateProxy.
         */
        private boolean constructed = false;
        private boolean updating = false;
        
        private JTextField nameField;
        /**
         * The first focus on the name field selects all of its text so that typing overwrites
         * "Default"; after that, focus leaves the caret as it is.
         */
        private boolean firstTime = true;
        private JLabel rotate180Label;
        private JCheckBox rotate180Check;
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
                // Unlike the job setting's panel, the name row is added before the first strut.
                add(n);
                
                //Create panel for optional features
                JPanel o = new JPanel();
                o.setLayout(new SpringLayout());
                o.setOpaque(false);
                //The Rail Fiducials Option
                railFiducialsLabel = new JLabel("Use Rail Fiducials");
                railFiducialsCheck = new JCheckBox();
                railFiducialsCheck.addActionListener(this);
                o.add(railFiducialsCheck);
                o.add(railFiducialsLabel);
                //Set initial selected state
                railFiducialsCheck.setSelected(useRailFiducials);
                
                //The Rotate 180 option
                rotate180Label = new JLabel(AmeidaCutter.getString("rotate_180"));
                rotate180Check = new JCheckBox();
                rotate180Check.addActionListener(this);
                o.add(rotate180Check);
                o.add(rotate180Label);
                rotate180Check.setSelected(rotate180);
                // The row and column counts must match the four children added to o: two rows of
                // checkbox plus label, with rail fiducials first and rotate 180 second.
                LayoutUtil.makeCompactGrid(o, 2, 2, 5, 5, 3, 3);
                
                
                add(Box.createVerticalStrut(5));
                add(o);
                add(Box.createVerticalStrut(5));
                
                constructed = true;
            }
           
            // setText fires a remove and then an insert. LabelListener briefly sets settingName to
            // "" and then back to the same text.
            nameField.setText(settingName);
            updating = false;
        }
        
        public void stateChanged(ChangeEvent e) {
            if (updating) {
                return;
            }
        }
        
        /**
         * Each edit copies the full text into settingName without trimming, so an empty field
         * means an empty name.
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
            // Two separate checks, but an event comes from only one checkbox, so at most one field
            // changes per event.
            if ((e.getSource() == rotate180Check) && (rotate180Check != null)) {
                rotate180 = rotate180Check.isSelected();
            }
            if ((e.getSource() == railFiducialsCheck) && (railFiducialsCheck != null)) {
                useRailFiducials = railFiducialsCheck.isSelected();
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
