/*
 * Holds one cutting layer's editable values (name, speed, tool offset, tool index and vacuum mode)
 * and builds Swing panels that edit those values in place. The default constructor sets a
 * localized default name and fixed speed and offset ranges. The second constructor keeps those
 * defaults but replaces the speed range and value. Each panel from createProxy is registered with
 * the inherited proxyManager and builds its widgets on its first updateProxy call. The widget
 * listeners write user edits straight into the outer fields, so panel and setting share state with
 * no separate save step.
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
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.cutter.impl.AbstractCutLayerSetting;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.LayoutUtil;

@LanguageResourceKey("cutters/summa")
public class SummaFCutLayerSetting extends AbstractCutLayerSetting
{
    /**
     * Defaults for a new layer: speed 30 within 1 to 100, and offset 0.25 within 0.0 to 1.5.
     */
    public SummaFCutLayerSetting()
    {
        initTransients();

        settingName = getString("default");
        speedMin = 1;
        speedMax = 100;
        speedValue = 30;
        
        offsetMin = 0.0;
        offsetMax = 1.5;
        offsetValue = 0.25;
    }

    public SummaFCutLayerSetting(int w, int h, int c, int speedMin, int speedMax, int speedValue)
    {
        // Chaining first keeps the default name and offset range, so only the speed triple differs
        // from a default layer.
        this();

        this.speedMin = speedMin;
        this.speedMax = speedMax;
        this.speedValue = speedValue;
    }

    /**
     * Renames the layer. When activeDelegate.queueActiveMethod accepts the message it returns true
     * and this call ends at once; the queued message calls setName again with the same name. The
     * assignment and refresh therefore run only on a call where queueing returns false.
     */
    public void setName(final String name)
    {
        if(activeDelegate.queueActiveMethod(new IActiveMessage()
        {
            public void performAction()
            {
                setName(name);
            }
        }))
        {
            return;
        }

        settingName = name;
        // Asks the proxy manager to refresh its registered panels, so the new name reaches their
        // text fields.
        proxyManager.updateProxies();
    }

    /**
     * Ignores property and uiType; every call creates a new panel and returns whatever addProxy
     * gives back for it.
     */
    public JComponent createProxy(UIProperty property, UIType uiType)
    {
        return proxyManager.addProxy(new ConfigurationProxy());
    }

    /**
     * Looks up key in the shared ResourceProvider, scoped to this object's runtime class.
     */
    private String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(getClass(), key);
    }

    /**
     * Bounds for the speed spinner model; speedValue holds the current speed and is written by
     * that spinner.
     */
    private int speedMin;
    private int speedMax;
    public int speedValue;
    /**
     * Bounds for the offset spinner model; offsetValue holds the current offset as a double.
     */
    private double offsetMin;
    private double offsetMax;
    public double offsetValue;
    
	/**
	 * Vacuum mode as set by the radio buttons: 0 normal, 1 reverse, 2 off.
	 */
	public int vacSelection;
	/**
	 * Index into the tool combo's item list, from 0 for Pen to 15 for Milling Multipass.
	 */
	public int toolSelected;
	public boolean cuttingTool;

    /**
     * Editing panel for the enclosing setting that acts as its own listener for the combo, radio
     * buttons, spinners and name focus. Every handler writes directly into the outer fields.
     */
    private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener,IVisualProxy
    {
        private static final long serialVersionUID = -7976824872296754974L;

        public JComponent getComponent()
        {
            return this;
        }

        /**
         * Builds the widgets once, then copies the current name, speed and offset into them on
         * this call and every later one. The property argument is not read.
         */
        public void updateProxy(Object property)
        {
            // While updating is true, stateChanged ignores spinner events, so the model updates
            // below cannot feed their own values back as user edits.
            updating = true;

            // Runs on the first call only, because constructed stays true afterwards.
            if(!constructed)
            {
                setLayout(new BorderLayout());
                setOpaque(false);

                JLabel nameLabel = new JLabel(getString("name"));
                nameField = new JTextField();
                // Each edit to the text is copied straight into settingName, which bypasses
                // setName, its queueing and its proxy refresh.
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
            	toolCombo.addItem("Cut Out Knife Multipass");
            	toolCombo.addItem("Kiss Cutting Knife");
            	toolCombo.addItem("Creasing Wheel");
            	toolCombo.addItem("Oscillating knife");
            	toolCombo.addItem("POT");
            	toolCombo.addItem("Rotary knife");
            	toolCombo.addItem("V-Cut 45");
            	toolCombo.addItem("V-Cut 30");
            	toolCombo.addItem("V-cut 22.5");
            	toolCombo.addItem("V-Cut 15");
            	toolCombo.addItem("V-Cut 0");
            	toolCombo.addItem("Milling");
            	toolCombo.addItem("Milling Multipass");
            	// The initial index is applied before the listener is attached, so this selection
            	// does not reach actionPerformed.
            	toolCombo.setSelectedIndex(toolSelected);
            	toolCombo.addActionListener(this);

                JLabel offsetLabel = new JLabel(getString("offset"));
                // Built from double arguments, so the model holds Double values; stateChanged
                // relies on this for its cast.
                offsetModel = new SpinnerNumberModel(offsetValue, offsetMin, offsetMax, 1);
                offsetSpinner = new JSpinner(offsetModel);
                offsetSpinner.addChangeListener(this);

                

                JLabel speedLabel = new JLabel(getString("speed"));
                // Built from int arguments, so the model holds Integer values, matching the cast
                // in stateChanged.
                speedModel = new SpinnerNumberModel(speedValue, speedMin, speedMax, 1);
                speedSpinner = new JSpinner(speedModel);
                speedSpinner.addChangeListener(this);

                // Gives both labels the offset label's preferred size as their fixed minimum,
                // preferred and maximum size, so BoxLayout cannot stretch them and the rows start
                // their controls at the same x.
                Dimension dim = offsetLabel.getPreferredSize();
                dim.width = Math.max(offsetLabel.getPreferredSize().width,offsetLabel.getPreferredSize().width);
                offsetLabel.setPreferredSize(dim);
                offsetLabel.setMinimumSize(dim);
                offsetLabel.setMaximumSize(dim);
                offsetLabel.setSize(dim);
                speedLabel.setPreferredSize(dim);
                speedLabel.setMinimumSize(dim);
                speedLabel.setMaximumSize(dim);
                speedLabel.setSize(dim);

                // The same pinning is applied to both spinners, using the speed spinner's
                // preferred size.
                dim = speedSpinner.getPreferredSize();
                dim.width = Math.max(speedSpinner.getPreferredSize().width,speedSpinner.getPreferredSize().width);
                offsetSpinner.setPreferredSize(dim);
                offsetSpinner.setMinimumSize(dim);
                offsetSpinner.setMaximumSize(dim);
                offsetSpinner.setSize(dim);
                speedSpinner.setPreferredSize(dim);
                speedSpinner.setMinimumSize(dim);
                speedSpinner.setMaximumSize(dim);
                speedSpinner.setSize(dim);
                
                
                // Each row places its label, a 5-pixel gap and its control, with trailing glue
                // that takes the spare width and keeps the row left-aligned.
                JPanel toolPanel = new JPanel();
                toolPanel.setLayout(new BoxLayout(toolPanel, BoxLayout.X_AXIS));
                toolPanel.add(toolLabel);
                toolPanel.add(Box.createHorizontalStrut(5));
                toolPanel.add(toolCombo);
                toolPanel.add(Box.createHorizontalGlue());
                
                JPanel offsetPanel = new JPanel();
                offsetPanel.setLayout(new BoxLayout(offsetPanel, BoxLayout.X_AXIS));
                offsetPanel.add(offsetLabel);
                offsetPanel.add(Box.createHorizontalStrut(5));
                offsetPanel.add(offsetSpinner);
                offsetPanel.add(Box.createHorizontalGlue());
                
                JPanel speedPanel = new JPanel();
                speedPanel.setLayout(new BoxLayout(speedPanel, BoxLayout.X_AXIS));
                speedPanel.add(speedLabel);
                speedPanel.add(Box.createHorizontalStrut(5));
                speedPanel.add(speedSpinner);
                speedPanel.add(Box.createHorizontalGlue());
                
                

                JPanel vacPanel = new JPanel();
                {
                    vacPanel.setBorder(getTitledBorder(getString("vacuum")));
                    vacPanel.setLayout(new SpringLayout());

                    vacPanel.setOpaque(false);
                    vacNormal = new JRadioButton(getString("vacuum_normal"));
                    vacReverse = new JRadioButton(getString("vacuum_reverse"));
                    vacOff = new JRadioButton(getString("vacuum_off"));
                    vacPanel.add(vacNormal);
                    vacPanel.add(vacReverse);
                    vacPanel.add(vacOff);

                    // The group makes the three buttons mutually exclusive, so vacSelection always
                    // matches a single button.
                    ButtonGroup vacGroup = new ButtonGroup();
                    vacGroup.add(vacNormal);
                    vacGroup.add(vacReverse);
                    vacGroup.add(vacOff);
                    vacNormal.addActionListener(this);
                    vacReverse.addActionListener(this);
                    vacOff.addActionListener(this);

                    // Normal is selected first as the fallback. Any vacSelection other than 1 or
                    // 2, such as 0 or 7, leaves Normal shown.
                    vacNormal.setSelected(true);
                    if(vacSelection == 1)
                    {
                        vacReverse.setSelected(true);
                    }
                    else if(vacSelection == 2)
                    {
                        vacOff.setSelected(true);
                    }

                    LayoutUtil.makeCompactGrid(vacPanel,
                            3, 1,
                            5, 5,  //initX, initY
                            3, 3);  //xPad, yPad
                }

                

                JPanel leftPanel = new JPanel();
                leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
                // The empty border adds 5 pixels of padding inside the titled frame.
                Border borderPadding = BorderFactory.createEmptyBorder(5, 5, 5, 5);
                TitledBorder titleBorder = BorderFactory.createTitledBorder(getString("settings"));
                CompoundBorder finalBorder = BorderFactory.createCompoundBorder(titleBorder, borderPadding);
                leftPanel.setBorder(finalBorder);
                // Glue above and below the tool row centres it vertically in the panel.
                leftPanel.add(Box.createVerticalGlue());
                
                leftPanel.add(toolPanel);
                leftPanel.add(Box.createVerticalGlue());

                // The name row spans the top, and the settings panel takes the remaining centre
                // area.
                add(namePanel, BorderLayout.NORTH);
                add(leftPanel, BorderLayout.CENTER);

                constructed = true;
            }

            // Setting the text fires LabelListener, which writes the same text back into
            // settingName.
            nameField.setText(settingName);

            // These model updates fire ChangeEvents, which stateChanged drops because updating is
            // still true.
            speedModel.setValue(speedValue);
            offsetModel.setValue(offsetValue);

            updating = false;
        }

        JSpinner offsetSpinner;
        SpinnerNumberModel offsetModel;
        JSpinner speedSpinner;
        SpinnerNumberModel speedModel;


        JTextField nameField;

        /**
         * Copies the field's whole text into settingName on inserts, removals and attribute
         * changes alike.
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

        /**
         * Only the first focus gain selects all the text, so a default name can be typed over at
         * once; later focus gains leave the caret alone.
         */
        private boolean firstTime = true;
        public void focusGained(FocusEvent fe)
        {
            if(firstTime)
            {
                nameField.selectAll();
                firstTime = false;
            }
        }

        public void focusLost(FocusEvent fe)
        {
        }

        /**
         * Routes each event by its source. A combo change stores the new index and returns; a
         * radio click stores the vacuum code using the same 0, 1, 2 mapping that updateProxy
         * reads.
         */
        public void actionPerformed(ActionEvent e)
        {
         	if( e.getSource() == toolCombo){
        		toolSelected = toolCombo.getSelectedIndex();
        		return;
        	}
            if(e.getSource() == vacNormal)
            {
                vacSelection = 0;
            }
            else if(e.getSource() == vacReverse)
            {
                vacSelection = 1;
            }
            else if(e.getSource() == vacOff)
            {
                vacSelection = 2;
            }
        }

        /**
         * Copies a spinner's new value into the matching outer field, unless updateProxy is the
         * one setting it.
         */
        public void stateChanged(ChangeEvent ce)
        {
            if(updating)
            {
                return;
            }

            if(ce.getSource() == speedSpinner)
            {
            	// The cast holds because the speed model was built from int values.
            	speedValue = (Integer)speedModel.getValue();
                return;
            }
            if(ce.getSource() == offsetSpinner)
            {
                // The cast holds because the offset model was built from double values.
                offsetValue = (Double)offsetModel.getValue();
            }
        }

        /**
         * Frames a group in a lowered etched line carrying the title, with 5 pixels of padding
         * inside.
         */
        private Border getTitledBorder(String title)
        {
            return BorderFactory.createCompoundBorder(
                    new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), title),
                    BorderFactory.createEmptyBorder(5, 5, 5, 5));
        }

        /**
         * Set once the widgets exist; until then the widget fields stay null.
         */
        boolean constructed = false;
        private boolean updating;

        private JRadioButton vacNormal;
        private JRadioButton vacReverse;
        private JRadioButton vacOff;


        private JComboBox<String> toolCombo;
    }
}
