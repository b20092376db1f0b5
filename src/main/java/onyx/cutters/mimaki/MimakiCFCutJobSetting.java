/*
 * Holds the job-level cut settings for the Mimaki CF cutter: a list of HPGL settings and a
 * manual-alignment flag, plus a Swing panel to edit them. The flag changes only through
 * setManualMarkDetect, which may pass the call to an active-object queue before it writes the flag
 * and refreshes every registered proxy. The panel is built by its first updateProxy call. Later
 * calls only copy settingName into the name field, and typing in that field writes settingName
 * straight back.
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

public class MimakiCFCutJobSetting extends AbstractCutJobSetting {

    /**
     * True by default. doSoftwareMarkDetect reads it inverted.
     */
    private boolean manualMarkDetect;
    /**
     * Starts empty. The list constructor appends the caller's entries in order, and the panel
     * shows one row for each user-configurable entry, in that order.
     */
    private LinkedList<HPGLSetting> settings;

    public MimakiCFCutJobSetting() {
        super();
        // This runs before settings is assigned, so initTransients skips its loop here and only
        // sets up the superclass state.
        initTransients();
        settings = new LinkedList<HPGLSetting>();
        settingName = MimakiCutter.getString("default");
        manualMarkDetect = true;
    }

    public MimakiCFCutJobSetting(LinkedList<HPGLSetting> _settings) {
        this();
        settings.addAll(_settings);
    }

    @Override
    public void initTransients() {
        super.initTransients();
        // The null check covers the constructor's call, which comes before the list exists. Later
        // calls also re-initialise each nested HPGL setting.
        if (settings != null) {
            for (HPGLSetting facs : settings) {
                facs.initTransients();
            }
        }
    }

    private void setManualMarkDetect(final boolean v) {
        // When queueActiveMethod returns true, the call has been wrapped as a message whose
        // performAction calls this method again with the same value, so this pass returns without
        // writing. The field is written only on a pass the queue declines.
        if (activeDelegate.queueActiveMethod(new IActiveMessage() {

            public void performAction() {
                setManualMarkDetect(v);
            }
        })) {
            return;
        }

        manualMarkDetect = v;
        // Each registered proxy then gets updateProxy, which refreshes its name field.
        proxyManager.updateProxies();
    }

    public Collection<HPGLSetting> getSettings() {
        return settings;
    }

    /**
     * Example: with the default flag of true this returns false, and unchecking manual alignment
     * makes it return true.
     */
    public boolean doSoftwareMarkDetect() {
        if (!manualMarkDetect) {
            return true;
        } else {
            return false;
        }
    }

    public JComponent createProxy(UIProperty hint,
            UIType type) {
        // Only the configuration hint gives a proxy registered with proxyManager. Any other hint
        // gets a blank panel that updates never reach.
        if (hint == ICutterSetting.CONFIGURATION_UI) {
            return proxyManager.addProxy(new ConfigurationProxy());
        } else {
            return new JPanel();
        }
    }

    private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, IVisualProxy {

        private static final long serialVersionUID = -6512812289910192421L;
        boolean constructed = false;
        JTextField nameField;
        boolean firstTime = true;
        /**
         * Set for the whole of updateProxy, so actionPerformed ignores events raised while the
         * panel is being filled.
         */
        private boolean updating = false;
        private JCheckBox manualMarkDetectChk;

        public ConfigurationProxy() {
            updateProxy(new Object());
        }

        public JComponent getComponent() {
            return this;
        }

        public void updateProxy(Object hint) {
            updating = true;

            if (!constructed) {
                setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
                setAlignmentX(0.5f);

                JLabel name = new JLabel(MimakiCutter.getString("name"));
                nameField = new JTextField();
                nameField.getDocument().addDocumentListener(new LabelListener());
                nameField.addFocusListener(this);
                JPanel p = new JPanel();
                p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
                p.add(name);
                p.add(Box.createHorizontalStrut(5));
                p.add(nameField);
                add(p);
                add(Box.createVerticalStrut(10));

                JPanel settingPanel = new JPanel();
                settingPanel.setLayout(new SpringLayout());

                // Counts grid rows: one for each configurable HPGL setting, plus the checkbox row
                // added below. For example, two configurable settings give cnt 3 and a 3x2 grid.
                int cnt = 0;
                for (HPGLSetting setting : settings) {
                    HPGLSetting fs;
                    if ((fs = setting).isUserConfigurable()) {
                        JLabel title = new JLabel();
                        title.setText(fs.getName());
                        JComponent fsProxy = fs.createProxy(HPGLSetting.CONFIGURATION_UI, null);
                        if (fsProxy instanceof JComponent) {
                            fsProxy.setOpaque(false);
                        }
                        settingPanel.add(title);
                        settingPanel.add(fsProxy);
                        cnt++;
                    }
                }

                manualMarkDetectChk = new JCheckBox();
                manualMarkDetectChk.addActionListener(this);
                settingPanel.add(new JLabel(MimakiCutter.getString("manual_alignment")));
                settingPanel.add(manualMarkDetectChk);
                manualMarkDetectChk.setSelected(manualMarkDetect);
                cnt++;

                // The row count must match the components added in label-then-control pairs, or
                // the two-column grid is sized wrongly.
                LayoutUtil.makeCompactGrid(settingPanel,
                        cnt, 2, //rows, cols
                        5, 5, //initX, initY
                        3, 3);  //xPad, yPad
                settingPanel.setOpaque(false);

                JPanel centeringPanel = new JPanel();
                centeringPanel.setOpaque(false);
                centeringPanel.setLayout(new BoxLayout(centeringPanel, BoxLayout.X_AXIS));
                centeringPanel.add(Box.createHorizontalGlue());
                centeringPanel.add(settingPanel);
                centeringPanel.add(Box.createHorizontalGlue());

                // Both the settings grid and the name field are pinned to the wider of their two
                // preferred widths so they line up in the vertical box. For example, a grid 240
                // wide and a field 120 wide both become 240 wide.
                int maxPreferredWidth = Math.max(settingPanel.getPreferredSize().width,
                        nameField.getPreferredSize().width);

                Dimension d = settingPanel.getPreferredSize();
                d.width = maxPreferredWidth;
                settingPanel.setSize(d);
                settingPanel.setMaximumSize(d);
                settingPanel.setMinimumSize(d);

                Dimension d2 = nameField.getPreferredSize();
                d2.width = maxPreferredWidth;
                nameField.setSize(d2);
                nameField.setMaximumSize(d2);
                nameField.setMinimumSize(d2);

                add(centeringPanel);
                constructed = true;
            }
            // Runs on every update. The document listener then writes the same text back into
            // settingName.
            nameField.setText(settingName);
            updating = false;
        }

        public void actionPerformed(ActionEvent evt) {
            if (updating) {
                return;
            }

            if (evt.getSource() == manualMarkDetectChk) {
                setManualMarkDetect(manualMarkDetectChk.isSelected());
            }
        }

        public void focusGained(FocusEvent e) {
            // Selects the whole name only on the first focus, so the default name can be typed
            // over. Later focus leaves the caret where it is.
            if (firstTime) {
                nameField.selectAll();
                firstTime = false;
            }
        }

        public void focusLost(FocusEvent e) {
        }

        private class LabelListener implements DocumentListener {

            public void insertUpdate(DocumentEvent de) {
                // Each insert, removal or attribute change copies the full field text into
                // settingName at once, without going through activeDelegate.
                settingName = nameField.getText();
            }

            public void removeUpdate(DocumentEvent de) {
                settingName = nameField.getText();
            }

            public void changedUpdate(DocumentEvent de) {
                settingName = nameField.getText();
            }
        }

    }
}
