/*
 * Holds one cut job's settings and builds Swing panels that edit them: a name, a speed and an
 * offset with their allowed ranges, a vacuum mode and a tool index. createProxy registers each
 * ConfigurationProxy with the inherited proxyManager, and setName calls proxyManager.updateProxies
 * to refresh the registered panels. A panel builds its widgets lazily on its first updateProxy
 * call. It writes user edits straight into the outer instance's public fields and settingName, so
 * the setting object and all its panels share that state. The updating flag stops values loaded
 * into the spinners from being stored back as edits.
 */
package onyx.cutters.summa.summa_f;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.cutter.impl.AbstractCutJobSetting;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

@LanguageResourceKey("cutters/summa")
public class SummaFCutJobSetting extends AbstractCutJobSetting
{
    /**
     * Inclusive bounds that become the speed spinner's minimum and maximum. When a panel is first
     * built, speedValue must lie between them or SpinnerNumberModel throws
     * IllegalArgumentException.
     */
    private int          speedMin;
    private int          speedMax;
    public int           speedValue;
    /**
     * Inclusive bounds for offsetValue, used the same way by the offset spinner model.
     */
    private double       offsetMin;
    private double       offsetMax;
    public double        offsetValue;
    /**
     * Vacuum mode read when a panel is built: 1 selects reverse, 2 selects off, and any other
     * value leaves normal selected.
     */
    public int           vacSelection;
    /**
     * Index into the twelve-entry tool list of the combo box, for example 1 for "Drag Knife"; the
     * panel stores the chosen index back here.
     */
    public int           toolSelected;
    public boolean       cuttingTool;

    /**
     * Defaults are speed 30 within 1..100 and offset 0.25 within 0..1.5, both inside their ranges,
     * so a panel can be built from a fresh instance.
     */
    public SummaFCutJobSetting()
    {
        initTransients();
        this.settingName = getString("default");
        this.speedMin = 1;
        this.speedMax = 100;
        this.speedValue = 30;
        this.offsetMin = 0;
        this.offsetMax = 1.5;
        this.offsetValue = 0.25;

    }

    /**
     * Runs the default constructor first so the name and offset defaults are set, then replaces
     * only the speed range and value. speedValue2 must lie within speedMin2..speedMax2 for a later
     * panel to build.
     */
    public SummaFCutJobSetting(int vacStatus, int i1, int i2, int speedMin2,
            int speedMax2, int speedValue2)
    {
        this();

        speedMin = speedMin2;
        speedMax = speedMax2;
        speedValue = speedValue2;

    }

    /**
     * If queueActiveMethod accepts the message, this call returns at once and the message later
     * calls setName again. Only a call for which it returns false stores the name and refreshes
     * the registered panels.
     */
    public void setName(final String name)
    {
        if (activeDelegate.queueActiveMethod(new IActiveMessage()
            {
                public void performAction()
                {
                    setName(name);
                }
            })) { return; }

        settingName = name;
        proxyManager.updateProxies();
    }

    /**
     * Both arguments are ignored: each call creates a new panel, registers it with proxyManager
     * and returns the component that proxyManager hands back.
     */
    public JComponent createProxy(UIProperty contextProperty,
            UIType newTypeUsedByHost)
    {
        return proxyManager.addProxy(new ConfigurationProxy());
    }

    /**
     * Looks up localized text by key for this class through the shared ResourceProvider instance.
     */
    private String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(getClass(), key);
    }

    /**
     * Reads and writes the enclosing setting's fields directly, so user edits take effect without
     * setName and do not refresh other panels.
     */
    private class ConfigurationProxy extends JPanel implements ActionListener,
            FocusListener, ChangeListener, IVisualProxy
    {

        private static final long serialVersionUID = -5348316842533164373L;
        /**
         * Set once the widgets exist, so later updateProxy calls only reload values.
         */
        boolean                   constructed      = false;
        JSpinner                  offsetSpinner;
        SpinnerNumberModel        offsetModel;
        JSpinner                  speedSpinner;
        SpinnerNumberModel        speedModel;
        JTextField                nameField;

        private boolean           firstTime        = true;

        /**
         * True while updateProxy writes into the spinner models.
         */
        private boolean           updating;

        private JRadioButton      vacNormal;
        private JRadioButton      vacReverse;
        private JRadioButton      vacOff;
        private JComboBox<String> toolCombo;

        public JComponent getComponent()
        {
            return this;
        }

        /**
         * Builds the widgets on the first call only, then on every call loads the name, speed and
         * offset into them. Later calls leave the tool combo and the vacuum buttons as they were
         * first set.
         */
        public void updateProxy(Object context)
        {
            updating = true;

            if (!constructed)
            {
                this.setLayout(new BorderLayout());
                this.setOpaque(false);

                JLabel nameLabel = new JLabel(getString("name"));
                nameField = new JTextField();
                // The listener copies every change of the text into settingName and does not check
                // updating, so the setText further down also fires it.
                nameField.getDocument().addDocumentListener(new LabelListener());
                nameField.addFocusListener(this);

                JPanel namePanel = new JPanel();
                namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
                namePanel.add(nameLabel);
                namePanel.add(Box.createHorizontalStrut(5));
                namePanel.add(nameField);

                JLabel toolLabel = new JLabel("Tool");
                toolCombo = new JComboBox<String>();
                toolCombo.setEditable(false);
                toolCombo.addItem("Pen");
                toolCombo.addItem("Drag Knife");
                toolCombo.addItem("Cut Out Knife");
                toolCombo.addItem("Kiss Cutting Knife");
                toolCombo.addItem("Creasing Wheel");
                toolCombo.addItem("Oscillating knife");
                toolCombo.addItem("V-Cut 45");
                toolCombo.addItem("V-Cut 30");
                toolCombo.addItem("V-cut 22.5");
                toolCombo.addItem("V-Cut 15");
                toolCombo.addItem("V-Cut 0");
                toolCombo.addItem("Router");
                // The saved index is applied before the listener is added, so it does not reach
                // actionPerformed. An index below -1 or of 12 or more makes setSelectedIndex throw
                // IllegalArgumentException.
                toolCombo.setSelectedIndex(toolSelected);
                toolCombo.addActionListener(this);

                final JLabel offsetLabel = new JLabel(getString("offset"));
                // The offset steps by 1.0. With the default 0..1.5 range, one step up from 0.25
                // gives 1.25, and the next step would be 2.25, past the maximum, so the model
                // offers no next value.
                offsetModel = new SpinnerNumberModel(offsetValue, offsetMin,
                        offsetMax, 1.0);
                offsetSpinner = new JSpinner(offsetModel);
                offsetSpinner.addChangeListener(this);

                final JLabel speedLabel = new JLabel(getString("speed"));
                // Built from ints, so the model holds Integer values, which the cast in
                // stateChanged relies on.
                speedModel = new SpinnerNumberModel(speedValue, speedMin,
                        speedMax, 1);
                speedSpinner = new JSpinner(speedModel);
                speedSpinner.addChangeListener(this);

                // The offset label's preferred size is applied to both labels, and the speed
                // spinner's to both spinners, so the labels and spinners match in size.
                Dimension size = offsetLabel.getPreferredSize();
                size.width = Math.max(size.width,
                        offsetLabel.getPreferredSize().width);
                offsetLabel.setPreferredSize(size);
                offsetLabel.setMinimumSize(size);
                offsetLabel.setMaximumSize(size);
                offsetLabel.setSize(size);

                speedLabel.setPreferredSize(size);
                speedLabel.setMinimumSize(size);
                speedLabel.setMaximumSize(size);
                speedLabel.setSize(size);

                size = speedSpinner.getPreferredSize();
                size.width = Math.max(size.width,
                        speedSpinner.getPreferredSize().width);
                offsetSpinner.setPreferredSize(size);
                offsetSpinner.setMinimumSize(size);
                offsetSpinner.setMaximumSize(size);
                offsetSpinner.setSize(size);

                speedSpinner.setPreferredSize(size);
                speedSpinner.setMinimumSize(size);
                speedSpinner.setMaximumSize(size);
                speedSpinner.setSize(size);

                JPanel toolLine = new JPanel();
                toolLine.setLayout(new BoxLayout(toolLine, BoxLayout.X_AXIS));
                toolLine.add(toolLabel);
                toolLine.add(Box.createHorizontalStrut(5));
                toolLine.add(toolCombo);
                toolLine.add(Box.createHorizontalGlue());

                JPanel offsetLine = new JPanel();
                offsetLine.setLayout(new BoxLayout(offsetLine, BoxLayout.X_AXIS));
                offsetLine.add(offsetLabel);
                offsetLine.add(Box.createHorizontalStrut(5));
                offsetLine.add(offsetSpinner);
                offsetLine.add(Box.createHorizontalGlue());

                JPanel speedLine = new JPanel();
                speedLine.setLayout(new BoxLayout(speedLine, BoxLayout.X_AXIS));
                speedLine.add(speedLabel);
                speedLine.add(Box.createHorizontalStrut(5));
                speedLine.add(speedSpinner);
                speedLine.add(Box.createHorizontalGlue());

                JPanel vacPanel = new JPanel();
                vacPanel.setBorder(getTitledBorder(getString("vacuum")));
                vacPanel.setLayout(new SpringLayout());
                vacPanel.setOpaque(false);

                vacNormal = new JRadioButton(getString("vacuum_normal"));
                vacReverse = new JRadioButton(getString("vacuum_reverse"));
                vacOff = new JRadioButton(getString("vacuum_off"));
                vacPanel.add(vacNormal);
                vacPanel.add(vacReverse);
                vacPanel.add(vacOff);
                // The group allows at most one vacuum button to be selected; choosing one clears
                // the others.
                ButtonGroup group1 = new ButtonGroup();
                group1.add(vacNormal);
                group1.add(vacReverse);
                group1.add(vacOff);
                vacNormal.addActionListener(this);
                vacReverse.addActionListener(this);
                vacOff.addActionListener(this);

                // default Normal Vacuum
                vacNormal.setSelected(true);

                // Normal was selected just before, so any vacSelection other than 1 or 2 ends on
                // normal; the group deselects normal when reverse or off is chosen.
                if (vacSelection == 1)
                {
                    vacReverse.setSelected(true);
                } else if (vacSelection == 2)
                {
                    vacOff.setSelected(true);
                }
                LayoutUtil.makeCompactGrid(vacPanel, 3, 1, 5, 5, 3, 3);

                JPanel settingsPanel = new JPanel();
                settingsPanel.setLayout(new BoxLayout(settingsPanel,
                        BoxLayout.Y_AXIS));
                Border b = BorderFactory.createEmptyBorder(5, 5, 5, 5);
                settingsPanel.setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createTitledBorder(getString("settings")),
                        b));

                // Glue above and below the tool row shares the spare height, keeping the row
                // vertically centred.
                settingsPanel.add(Box.createVerticalGlue());
                settingsPanel.add(toolLine);
                settingsPanel.add(Box.createVerticalGlue());

                // Add it all together
                this.add(namePanel, BorderLayout.NORTH);
                this.add(settingsPanel, BorderLayout.CENTER);
                constructed = true;
            }

            // Now update with the settings
            nameField.setText(settingName);
            // These setValue calls run while updating is true, so the ChangeEvents they raise are
            // ignored by stateChanged rather than written back.
            speedModel.setValue(speedValue);
            offsetModel.setValue(offsetValue);

            updating = false;
        }

        public void focusGained(FocusEvent e)
        {
            // Selects the whole name only the first time this panel's field gains focus; later
            // focus leaves the selection alone.
            if (firstTime)
            {
                nameField.selectAll();
                firstTime = false;
            }
        }

        public void focusLost(FocusEvent e)
        {

        }

        /**
         * Only combo events store anything; events from any other source leave the setting
         * unchanged.
         */
        public void actionPerformed(ActionEvent e)
        {
            if (e.getSource() == toolCombo)
            {
                toolSelected = toolCombo.getSelectedIndex();
                return;
            }
        }

        public void stateChanged(ChangeEvent e)
        {
            // Changes caused by updateProxy loading values are not user edits and must not be
            // stored.
            if (updating) { return; }

            if (e.getSource() == speedSpinner)
            {
                speedValue = ((Integer) speedModel.getValue()).intValue();
                return;
            }

            if (e.getSource() == offsetSpinner)
            {
                // The offset model was built from doubles, so its value is a Double.
                offsetValue = ((Double) offsetModel.getValue()).doubleValue();
            }
        }

        /**
         * A lowered etched frame with the title, plus a 5-pixel inner margin on every side.
         */
        private Border getTitledBorder(String title)
        {
            return BorderFactory.createCompoundBorder(new TitledBorder(
                    BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                    title), BorderFactory.createEmptyBorder(5, 5, 5, 5));
        }

        /**
         * Keeps settingName equal to the text field on every insert, remove or attribute change of
         * its document.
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
