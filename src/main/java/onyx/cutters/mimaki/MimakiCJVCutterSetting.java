/*
 * Holds a named list of HPGL settings for the cutter and builds a Swing panel to edit them. The
 * no-argument constructor sets up transient state, an empty list and a localized default name, and
 * the list constructor then copies in the given entries. createProxy returns a ConfigurationProxy
 * for the configuration property and registers it with the proxy manager. The proxy shows one
 * editor for each user-configurable HPGL setting, each supplied by that setting, and writes every
 * edit of its name field straight back into settingName.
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
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.cutter.ICutterSetting;
import onyx.cutter.impl.AbstractCutterSetting;
import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

public class MimakiCJVCutterSetting extends AbstractCutterSetting {


    /**
     * Ordered HPGL settings; configurable entries appear in the panel in this order.
     */
    private LinkedList<HPGLSetting> settings;

    public MimakiCJVCutterSetting() {
        // Runs before settings is assigned, so the loop in initTransients sees null and only the
        // superclass state is set up.
        initTransients();
        settings = new LinkedList<>();
        settingName = MimakiCutter.getString("default");
    }

    public MimakiCJVCutterSetting(LinkedList<HPGLSetting> s) {
        this();
        // Copies references into the fresh list, so the HPGLSetting objects themselves are shared
        // with the caller's list.
        settings.addAll(s);
    }

    @Override
    public void initTransients() {
        super.initTransients();
        // The null check covers the call from the constructor, made before the list exists.
        if (settings != null) {
            for (HPGLSetting setting : settings) {
                setting.initTransients();
            }
        }
    }

    /**
     * Returns the live list, not a copy, so changes made through it affect this setting directly.
     */
    public Collection<HPGLSetting> getSettings() { return settings; }
    
    public JComponent createProxy(UIProperty p, UIType t) {
        // Compares by reference; only the configuration property gets a registered, editable
        // proxy, and any other property gets an empty panel that is never refreshed.
        if (p == ICutterSetting.CONFIGURATION_UI) {
            return proxyManager.addProxy(new ConfigurationProxy());
        } else
            return new JPanel();
    }

    private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, IVisualProxy {
        private static final long serialVersionUID = -5375736203346634208L;

        /**
         * constructed makes updateProxy build the component tree once; firstTime limits select-all
         * to the first focus; updating is true while the panel refreshes itself.
         */
        boolean constructed = false;
        JTextField nameField;
        boolean firstTime = true;
        private boolean updating = false;

        public ConfigurationProxy() {
            updateProxy(new Object());
        }

        public JComponent getComponent() { return this; }


        /**
         * The first call builds the layout; every later call only copies settingName into the name
         * field.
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

                // Each configurable setting adds one label and one editor, so i counts grid rows;
                // non-configurable settings get no row.
                for (HPGLSetting sets : settings) {
                    if (sets.isUserConfigurable()) {
                        JLabel settingsLabel = new JLabel();
                        settingsLabel.setText(sets.getName());
                        JComponent settingsUI = sets.createProxy(HPGLSetting.CONFIGURATION_UI, null);
                        if (settingsUI instanceof JComponent) {
                            // Let the panel background show through.
                            settingsUI.setOpaque(false);
                        }
                        settingsPanel.add(settingsLabel);
                        settingsPanel.add(settingsUI);
                        i++;
                    }
                }

                // Lays out i rows by two columns, label then editor, matching the pairs added
                // above.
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
                // The settings panel and the name field are both pinned to the wider of the two
                // preferred widths, e.g. widths of 300 and 120 give both a width of 300, so the
                // name field lines up with the grid.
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
            if (updating) {
                return;
            }
        }

        public void focusGained(FocusEvent e) {
            // Selects the whole name on first focus only, so later focus places the caret
            // normally.
            if (firstTime) {
                nameField.selectAll();
                firstTime = false;
            }
        }

        public void focusLost(FocusEvent e) {}

        private class LabelListener implements DocumentListener {
            public void insertUpdate(DocumentEvent e) {
                // Every insert, removal or attribute change copies the full text into settingName,
                // so the name stays current without a save step.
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
