/*
 * Holds per-job cutter options (an ordered list of HPGL settings, a name and a manual alignment
 * flag) along with a Swing panel to edit them. The panel shows the editor of each
 * user-configurable HPGL setting plus a manual alignment checkbox. The checkbox routes through
 * setManualMarkDetect, which goes through the active-object delegate and then refreshes every
 * registered proxy. The name field writes each edit straight into settingName, and
 * doSoftwareMarkDetect reports the flag inverted.
 */
package onyx.cutters.mimaki;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.cutter.ICutterSetting;
import onyx.cutter.impl.AbstractCutJobSetting;
import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

public class MimakiCutJobSetting extends AbstractCutJobSetting {
    /**
     * Defaults to true, which makes doSoftwareMarkDetect return false.
     */
    private boolean manualMarkDetect;
    private LinkedList<HPGLSetting> settings;
    
    public MimakiCutJobSetting() {
        // Called while settings is still null, so only superclass transient state is set up here.
        initTransients();
        settings = new LinkedList<HPGLSetting>();
        settingName = MimakiCutter.getString("default");
        manualMarkDetect = true;
    }

    public MimakiCutJobSetting(LinkedList<HPGLSetting> s) {
        this();
        // Adds the given references, so the HPGLSetting objects are shared with the caller's list.
        settings.addAll(s);
    }

    @Override
    public void initTransients() {
        super.initTransients();
        // The null check covers the call from the constructor.
        if (settings != null) {
            for (HPGLSetting setting : settings) {
                setting.initTransients();
            }
        }
    }

    private void setManualMarkDetect(final boolean value) {
        // If the delegate queues the message, this call returns and the queued message calls the
        // method again with the same value; only a call that is not queued assigns the field and
        // refreshes proxies.
        if (activeDelegate.queueActiveMethod(new IActiveMessage(){
                                                public void performAction() {
                                                    setManualMarkDetect(value);
                                                }
                                            }))
            return;
        manualMarkDetect = value;
        // Refreshes every registered proxy, including the panel whose checkbox started the change.
        proxyManager.updateProxies();
    }

    /**
     * Returns the live list rather than a copy.
     */
    public Collection<HPGLSetting> getSettings() { return settings; }
    
    public boolean doSoftwareMarkDetect() {
        // Software detection is the inverse of manual mode: true only when manual alignment is
        // off.
        if (!manualMarkDetect)
            return true;
        return false;
    }

    public JComponent createProxy(UIProperty p, UIType t) {
        // Only the configuration property gets a proxy registered for refreshes; any other
        // property gets a plain empty panel.
        if (p == ICutterSetting.CONFIGURATION_UI) {
            return proxyManager.addProxy(new ConfigurationProxy());
        } else
            return new JPanel();
    }

    private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, IVisualProxy {
        private static final long serialVersionUID = 5145675243159072298L;

        /**
         * constructed guards one-time construction; updating marks a refresh in progress so
         * actionPerformed ignores its events; firstTime limits select-all to the first focus.
         */
        boolean constructed = false;
        JTextField nameField;
        boolean firstTime = true;
        private boolean updating = false;
        private JCheckBox manualMarkDetectChk;

        public ConfigurationProxy() {
            updateProxy(new Object());
        }

        public JComponent getComponent() {
            return this;
        }

        /**
         * Builds the component tree on the first call only; each later call just resets the name
         * field text from settingName.
         */
        public void updateProxy(Object tag) {
            updating = true;
            
            if (!constructed) {
                setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
                setAlignmentX(0.5f);

                JLabel nameLabel = new JLabel(MimakiCutter.getString("name"));
                nameField = new JTextField();
                nameField.getDocument().addDocumentListener(new LabelListener());
                nameField.addFocusListener(this);

                JPanel namePanel = new JPanel();
                namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));

                namePanel.add(nameLabel);
                namePanel.add(Box.createHorizontalStrut(5));
                namePanel.add(nameField);

                add(namePanel);
                add(Box.createVerticalStrut(10));

                JPanel settingsPanel = new JPanel();
                settingsPanel.setLayout(new SpringLayout());

                int i = 0;

                // One label and editor pair is added for each configurable setting, and i counts
                // the rows.
                for (HPGLSetting sets : settings) {
                    if (sets.isUserConfigurable()) {
                        JLabel settingsLabel = new JLabel();
                        settingsLabel.setText(sets.getName());
                        JComponent settingsUI = sets.createProxy(HPGLSetting.CONFIGURATION_UI, null);
                        if (settingsUI instanceof JComponent) {
                            settingsUI.setOpaque(false);
                        }
                        settingsPanel.add(settingsLabel);
                        settingsPanel.add(settingsUI);
                        i++;
                    }
                }

                manualMarkDetectChk = new JCheckBox();
                manualMarkDetectChk.addActionListener(this);

                settingsPanel.add(new JLabel(MimakiCutter.getString("manual_alignment")));
                settingsPanel.add(manualMarkDetectChk);
                // The checkbox is synced from the field only here, at construction; later
                // refreshes reset only the name text.
                manualMarkDetectChk.setSelected(manualMarkDetect);
                // Counts the checkbox row, so the grid has one row per configurable setting plus
                // one.
                i++;
                
                LayoutUtil.makeCompactGrid(settingsPanel, i, 2, 5, 5, 3, 3);

                settingsPanel.setOpaque(false);

                JPanel centeringPanel = new JPanel();
                centeringPanel.setOpaque(false);
                centeringPanel.setLayout(new BoxLayout(centeringPanel, BoxLayout.X_AXIS));
                centeringPanel.add(Box.createHorizontalGlue());
                centeringPanel.add(settingsPanel);
                centeringPanel.add(Box.createHorizontalGlue());
                add(centeringPanel);

                Dimension d;
                // Pins the settings grid and the name field to the larger preferred width, e.g.
                // 280 and 150 give both 280, so they line up.
                int nfWidth = Math.max(settingsPanel.getPreferredSize().width,
                                       nameField.getPreferredSize().width);

                d = settingsPanel.getPreferredSize();
                d.width = nfWidth;

                settingsPanel.setSize(d);
                settingsPanel.setMaximumSize(d);
                settingsPanel.setMinimumSize(d);

                d = nameField.getPreferredSize();
                d.width = nfWidth;
                nameField.setSize(d);
                nameField.setMaximumSize(d);
                nameField.setMinimumSize(d);

                constructed = true;
            }

            // Setting the text fires the document listener, which writes the same value back into
            // settingName.
            nameField.setText(settingName);
            updating = false;
        }

        public void actionPerformed(ActionEvent evt) {
            // Ignores events raised while the panel refreshes itself.
            if (updating) {
                return;
            }
            
            if (evt.getSource() == manualMarkDetectChk) {
                // Sends the new state through the active-object path rather than assigning the
                // field directly.
                setManualMarkDetect(manualMarkDetectChk.isSelected());
                return;
            }
        }
        
        public void focusGained(FocusEvent e) {
            // Selects the name once, on first focus, so later focus leaves the caret where the
            // user puts it.
            if (firstTime) {
                nameField.selectAll();
                firstTime = false;
            }
        }

        public void focusLost(FocusEvent e) {}

        private class LabelListener implements DocumentListener {
            public void insertUpdate(DocumentEvent e) {
                // Any edit copies the full text into settingName immediately.
                settingName = nameField.getText();
            }

            public void removeUpdate(DocumentEvent e) {
                settingName = nameField.getText();
            }

            public void changedUpdate(DocumentEvent e) {
                settingName = nameField.getText();
            }
        }
    }
}
