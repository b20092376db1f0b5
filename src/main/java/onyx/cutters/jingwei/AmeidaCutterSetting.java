/*
 * Holds the device-wide options for this cutter and builds a panel with one checkbox for rotating
 * output by 180 degrees. AmeidaCutterDriver.open reads rotate180 from this class to decide whether
 * to turn the geometry. createProxy registers a new ConfigurationProxy with the inherited
 * proxyManager. Its updateProxy builds the checkbox on the first call and does nothing on later
 * calls. The checkbox's listener writes straight into rotate180, so the field and the panel stay
 * in step as the user clicks.
 */
package onyx.cutters.jingwei;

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
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.cutter.impl.AbstractCutterSetting;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

public class AmeidaCutterSetting extends AbstractCutterSetting {
    
    public boolean rotate180;
    /**
     * Not set by the constructor, so it starts false, and no widget in this class changes it.
     */
    public boolean useRailFiducials;
    
    /**
     * A new cutter setting is named "Default" with rotation off.
     */
    public AmeidaCutterSetting() {
        initTransients();
        settingName = "Default";
        rotate180 = false;
    }
    
    /**
     * If activeDelegate queues the call (returns true), the method returns at once and the queued
     * message later calls it again with the same limits. Otherwise it only refreshes proxies; the
     * limits are not stored here.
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
     * The property and type are ignored; each call adds another panel to proxyManager.
     */
    public JComponent createProxy(UIProperty property, UIType type) {
        return proxyManager.addProxy(new ConfigurationProxy());
    }
    
    private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener, IVisualProxy {
        
        private static final long serialVersionUID = -2662348214800016302L;
        /**
         * Makes updateProxy build the checkbox once. With no name field, later calls change
         * nothing on screen.
         */
        private boolean constructed = false;
        private boolean updating = false;
        
        
        private JLabel rotate180Label;
        private JCheckBox rotate180Check;

        
        public JComponent getComponent() {
            return this;
        }
        
        public void updateProxy(Object target) {
            updating = true;
            if (!constructed) {
                setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
                setOpaque(false);
                
                //Create panel for optional features
                JPanel o = new JPanel();
                o.setLayout(new SpringLayout());
                o.setOpaque(false);
                //The Rotate 180 option
                rotate180Label = new JLabel(AmeidaCutter.getString("rotate_180"));
                rotate180Check = new JCheckBox();
                rotate180Check.addActionListener(this);
                o.add(rotate180Check);
                o.add(rotate180Label);
                // The checkbox copies rotate180 only here; later updateProxy calls do not resync
                // it.
                rotate180Check.setSelected(rotate180);
                // One row of two cells, the checkbox and its label, matching the two children
                // added to o.
                LayoutUtil.makeCompactGrid(o, 1, 2, 5, 5, 3, 3);
                
                add(Box.createVerticalStrut(5));
                add(o);
                add(Box.createVerticalStrut(5));
                
                constructed = true;
            }
            
            updating = false;
        }
        
        public void stateChanged(ChangeEvent e) {
            if (updating) {
                return;
            }
        }
        
        public void actionPerformed(ActionEvent e) {
            if ((e.getSource() == rotate180Check) && (rotate180Check != null)) {
                // Writes the new state immediately, so the next AmeidaCutterDriver.open sees it.
                rotate180 = rotate180Check.isSelected();
            }
        }
        
        public void focusGained(FocusEvent e) {
            
        }
        
        public void focusLost(FocusEvent e) {
        }
        
    }
    
}
