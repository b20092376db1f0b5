/*
 * Holds the layer-level cut settings for the Mimaki CF cutter: an ordered list of HPGL settings
 * and a manual-alignment flag, along with a Swing editor for them. setManualMarkDetect may first
 * hand itself to the active-object queue, and once it runs it stores the flag and asks
 * proxyManager to refresh each registered proxy. The editor lays itself out on its first
 * updateProxy call. After that it only reloads the name field, whose edits flow straight back into
 * settingName.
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
import onyx.cutter.impl.AbstractCutLayerSetting;
import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

public class MimakiCFCutLayerSetting extends AbstractCutLayerSetting {

    /**
     * Defaults to true. doSoftwareMarkDetect exposes its negation.
     */
    private boolean manualMarkDetect;
    /**
     * Empty after the no-argument constructor. Its order sets the row order of the configurable
     * settings in the editor.
     */
    private LinkedList<HPGLSetting> settings;

    public MimakiCFCutLayerSetting() {
        super();
        // settings is still null at this point, so the override only initialises the superclass
        // here.
        initTransients();
        settings = new LinkedList<HPGLSetting>();
        settingName = MimakiCutter.getString("default");
        manualMarkDetect = true;
    }

    public MimakiCFCutLayerSetting(LinkedList<HPGLSetting> _settings) {
        this();
        // Appends after this() has set the default name and flag. A null list would throw a
        // NullPointerException.
        settings.addAll(_settings);
    }

    @Override
    public void initTransients() {
        super.initTransients();
        // Guards against the constructor's early call. Afterwards, each nested HPGL setting is
        // re-initialised too.
        if (settings != null) {
            for (HPGLSetting facs : settings) {
                facs.initTransients();
            }
        }
    }


    private void setManualMarkDetect(final boolean v) {
        // A true result means the same call was queued as a message that re-invokes this method
        // with v, so nothing is written on this pass. The flag changes only when the queue
        // declines.
        if (activeDelegate.queueActiveMethod(new IActiveMessage() {

            public void performAction() {
                setManualMarkDetect(v);
            }
        })) {
            return;
        }

        manualMarkDetect = v;
        // Triggers updateProxy on every registered proxy.
        proxyManager.updateProxies();
    }

    public Collection<HPGLSetting> getSettings() {
        return settings;
    }

    /**
     * Returns the inverse of the flag, e.g. false for the default true.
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
        // Only the configuration hint creates a proxy that proxyManager tracks and refreshes.
        // Every other hint returns an untracked empty panel.
        if (hint == ICutterSetting.CONFIGURATION_UI) {
            return proxyManager.addProxy(new ConfigurationProxy());
        } else {
            return new JPanel();
        }
    }

    private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, IVisualProxy {

        private static final long serialVersionUID = 5449499118128534891L;
        boolean constructed = false;
        JTextField nameField;
        boolean firstTime = true;
        /**
         * True throughout updateProxy, so any action event fired while the editor is being filled
         * is dropped.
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

                // Rows in the two-column grid: one for each user-configurable setting, plus one
                // for the manual-alignment checkbox. For example, one configurable setting yields
                // cnt 2 and four grid cells.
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

                // The row count has to equal the number of label/control pairs added above, or
                // makeCompactGrid lays out the wrong number of cells.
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

                // Fixes the grid and the name field to the larger of their preferred widths so
                // both have the same width in the vertical box. For example, widths of 180 and 260
                // both become 260.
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
            // Runs on each refresh. The resulting document events copy this same text back into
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
            // Selects the whole name on the first focus only, so it can be replaced by typing.
            // Later focus events do nothing.
            if (firstTime) {
                nameField.selectAll();
                firstTime = false;
            }
        }

        public void focusLost(FocusEvent e) {
        }

        private class LabelListener implements DocumentListener {

            public void insertUpdate(DocumentEvent de) {
                // Each kind of document change copies the entire field text into settingName
                // immediately, bypassing the active-object queue.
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
