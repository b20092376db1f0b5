/*
 * Holds one job setting's speed, offset, vacuum mode and tool index in public fields and provides
 * a Swing panel to edit them. createProxy registers a ConfigurationProxy with the proxy manager.
 * updateProxy builds the panel once and, on every call, copies the name, speed and offset from the
 * fields into the widgets. Listeners on the widgets write the user's changes back into the same
 * fields. setName goes through the active delegate first and refreshes all proxies once it has
 * applied the name.
 */
package onyx.cutters.summa.optiscout;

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
public class OptiSCOUTCutJobSetting extends AbstractCutJobSetting
{
    /**
     * Speed bounds become the minimum and maximum of the speed spinner model.
     */
    private int speedMin;
    private int speedMax;
    /**
     * Public and written directly by the speed spinner listener.
     */
    public int speedValue;
    /**
     * Offset bounds become the limits of the offset spinner model.
     */
    private double offsetMin;
    private double offsetMax;
    public double offsetValue;    
    /**
     * Vacuum mode: 0 normal, 1 reverse, 2 off. This follows the mapping in actionPerformed and
     * updateProxy.
     */
    public int vacSelection;
    /**
     * Index into the tool combo's twelve entries, 0 for Pen up to 11 for Router.
     */
    public int toolSelected;
    public boolean cuttingTool;

    /**
     * Defaults: speed 30 within 1..100, offset 0.25 within 0.0..1.5. Vacuum and tool keep Java's
     * default of 0, meaning normal vacuum and Pen.
     */
    public OptiSCOUTCutJobSetting()
    {
        initTransients();
        this.settingName = getString("default");
        this.speedMin=1;
        this.speedMax=100;
        this.speedValue=30;
        this.offsetMin=0.00;
        this.offsetMax=1.5;
        this.offsetValue=0.25;
    }
    
    /**
     * Runs the default constructor first, so the offset keeps its defaults and only vacuum and
     * speed are replaced. For example, (1, x, y, 5, 50, 20) gives reverse vacuum and speed 20
     * within 5..50. speedValue must lie within the bounds, or SpinnerNumberModel throws
     * IllegalArgumentException when the panel is built.
     */
    public OptiSCOUTCutJobSetting(int vacSelect, int offsetType, int qualityType,int speedMin, int speedMax, int speedValue)
    {
      this();
      this.vacSelection = vacSelect;
      this.speedMin=speedMin;
      this.speedMax = speedMax;
      this.speedValue = speedValue;
    }

    @Override
    public void setName(final String name)
    {
        // When queueActiveMethod returns true, this call returns at once and the queued message
        // calls setName again later. Otherwise the name is set here and every registered proxy is
        // refreshed.
        if (activeDelegate.queueActiveMethod(new IActiveMessage() {
            public void performAction()
            {
                OptiSCOUTCutJobSetting.this.setName(name);
            }
        }))
            return;
        this.settingName = name;
        proxyManager.updateProxies();
    }
    

    @Override
    public JComponent createProxy(UIProperty property, UIType uiType)
    {
        // Every call creates and registers a new panel; property and uiType are not consulted.
        return proxyManager.addProxy(new ConfigurationProxy());
    }

    private String getString(String key)
    {
        // Lookup is keyed on the runtime class of the setting.
        return ResourceProvider.Factory.getInstance().getString(getClass(), key);
    }

    /**
     * The panel listens to its own widgets and writes their values straight into the outer
     * setting's fields.
     */
    private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener,  IVisualProxy
    {
        private static final long serialVersionUID = 3453507344470954638L;
        JTextField nameField;
        JSpinner speedSpinner;
        SpinnerNumberModel speedModel;
        JSpinner offsetSpinner;
        SpinnerNumberModel offsetModel;
        private JComboBox<String> toolCombo;
        /**
         * Ensures the widgets are built only on the first updateProxy call.
         */
        boolean constructed = false;
        /**
         * Limits the select-all on focus to the first focus only.
         */
        private boolean firstTime = true;
        /**
         * Set while updateProxy pushes values into the models, because setValue fires ChangeEvents
         * that stateChanged must ignore.
         */
        private boolean updating;
        private JRadioButton vacNormal;
        private JRadioButton vacReverse;
        private JRadioButton vacOff;    

        public JComponent getComponent()
        {
            return this;
        }
        
        @SuppressWarnings("deprecation")
        public void updateProxy(Object userData)
        {
            updating = true;
            
            // Later calls skip this block and only refresh the values set after it.
            if (!constructed)
            {
                setLayout(new BorderLayout());
                setOpaque(false);

                JLabel namelabel;
                namelabel = new JLabel(getString("name"));
                nameField = new JTextField();
                // Every edit copies the text into settingName directly, without calling setName,
                // so other proxies are not refreshed.
                nameField.getDocument().addDocumentListener(
                new LabelListener());
                nameField.addFocusListener(this);
                JPanel panel = new JPanel();
                panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
                panel.add(namelabel);
                panel.add(Box.createHorizontalStrut(5));
                panel.add(nameField);
                
                //comboLabel for the box to choose what tool you want for cutting
                JLabel comboLabel = new JLabel("Tool");
                toolCombo=new JComboBox<String>();
                toolCombo.setEditable(false);
                toolCombo.addItem("Pen");//corresponds to integer 0
                toolCombo.addItem("Drag Knife");//corresponds to integer 1
                toolCombo.addItem("Cut Out Knife");//corresponds to integer 2
                toolCombo.addItem("Kiss Cutting Knife");//corresponds to integer 3
                toolCombo.addItem("Creasing Wheel");//corresponds to integer 4
                toolCombo.addItem("Oscillating knife");//corresponds to integer 5
                toolCombo.addItem("V-Cut 45");//corresponds to integer 6
                toolCombo.addItem("V-Cut 30");//corresponds to integer 7
                toolCombo.addItem("V-cut 22.5");//corresponds to integer 8
                toolCombo.addItem("V-Cut 15");//corresponds to integer 9
                toolCombo.addItem("V-Cut 0");//corresponds to integer 10
                toolCombo.addItem("Router");//corresponds to integer 11
                // The index is selected before the listener is attached, so this initial selection
                // does not reach actionPerformed. An index outside -1..11 makes JComboBox throw
                // IllegalArgumentException.
                toolCombo.setSelectedIndex(toolSelected);
                toolCombo.addActionListener(this);
                
              // Offset model does not say otherwise but this is a float in nature
                
                JLabel offsetLabel = new JLabel(getString("offset"));
                // Built from double arguments, so the model holds Double values; stateChanged
                // casts to Double for that reason.
                offsetModel = new SpinnerNumberModel(offsetValue, offsetMin, offsetMax, 1);
                offsetSpinner  = new JSpinner(offsetModel);
                offsetSpinner.addChangeListener(this);    
                
                JLabel speedLabel = new JLabel(getString("speed"));
                // Built from int arguments, so the model holds Integer values. The initial value
                // must lie within min..max or the constructor throws.
                speedModel = new SpinnerNumberModel(speedValue,speedMin,speedMax,1);
                speedSpinner = new JSpinner(speedModel);
                speedSpinner.addChangeListener(this);
                
                // The speed label is given the offset label's size so that the labels line up.
                Dimension size1 = offsetLabel.getPreferredSize();
                Dimension size2 = offsetLabel.getPreferredSize();
                size1.width = Math.max(size1.width, size2.width);
                offsetLabel.setPreferredSize(size1);
                offsetLabel.setMinimumSize(size1);
                offsetLabel.setMaximumSize(size1);
                offsetLabel.setSize(size1);
                speedLabel.setPreferredSize(size1);
                speedLabel.setMinimumSize(size1);
                speedLabel.setMaximumSize(size1);
                speedLabel.setSize(size1);
                
                // Both spinners are given the speed spinner's preferred size and are pinned to it
                // as minimum and maximum.
                Dimension size3 = speedSpinner.getPreferredSize();
                Dimension size4 = speedSpinner.getPreferredSize();
                size3.width = Math.max(size3.width, size4.width);
                offsetSpinner.setPreferredSize(size3);
                offsetSpinner.setMinimumSize(size3);
                offsetSpinner.setMaximumSize(size3);
                offsetSpinner.setSize(size3); 
                speedSpinner.setPreferredSize(size3);
                speedSpinner.setMinimumSize(size3);
                speedSpinner.setMaximumSize(size3);
                speedSpinner.setSize(size3);
                
                // The trailing glue keeps the label and combo pressed to the left edge.
                JPanel comboPanel = new JPanel();//create a box to put the tools in
                comboPanel.setLayout(new BoxLayout(comboPanel, BoxLayout.X_AXIS));
                comboPanel.add(comboLabel);//addLabel
                comboPanel.add(Box.createHorizontalStrut(5));//gap between the label and the combo box
                comboPanel.add(toolCombo);//add the combo box
                comboPanel.add(Box.createHorizontalGlue()); // add glue
                
                JPanel offsetPanel = new JPanel();  
                offsetPanel.setLayout(new BoxLayout(offsetPanel, BoxLayout.X_AXIS));
                offsetPanel.add(offsetLabel);
                offsetPanel.add(Box.createHorizontalStrut(5));
                offsetPanel.add(offsetSpinner);
                offsetPanel.add(Box.createHorizontalGlue()); // add glue
                
                JPanel speedPanel = new JPanel();  
                speedPanel.setLayout(new BoxLayout(speedPanel, BoxLayout.X_AXIS));
                speedPanel.add(speedLabel);
                speedPanel.add(Box.createHorizontalStrut(5));
                speedPanel.add(speedSpinner);
                speedPanel.add(Box.createHorizontalGlue()); // add glue
                   
                // The vacuum panel uses SpringLayout and is arranged by LayoutUtil.makeCompactGrid
                // once all three buttons have been added.
                JPanel vacuumPanel = new JPanel();
                vacuumPanel.setBorder(getTitledBorder(getString("vacuum")));
                vacuumPanel.setLayout(new javax.swing.SpringLayout());

                vacuumPanel.setOpaque(false);
                vacNormal = new JRadioButton(getString("vacuum_normal"));
                vacReverse = new JRadioButton(getString("vacuum_reverse"));
                vacOff = new JRadioButton(getString("vacuum_off"));
                vacuumPanel.add(vacNormal);
                vacuumPanel.add(vacReverse);
                vacuumPanel.add(vacOff);
                // The group keeps exactly one button selected, so selecting one clears the others.
                ButtonGroup vacuumGroup = new ButtonGroup();
                vacuumGroup.add(vacNormal);
                vacuumGroup.add(vacReverse);
                vacuumGroup.add(vacOff);
                vacNormal.addActionListener(this);
                vacReverse.addActionListener(this);
                vacOff.addActionListener(this);

                // Normal is selected first as the fallback. setSelected fires no ActionEvent, so
                // vacSelection is not rewritten here. For example, vacSelection 2 shows Off, while
                // any value other than 1 or 2 shows Normal and leaves the field unchanged.
                vacNormal.setSelected(true);
                if(vacSelection == 1){
                    vacReverse.setSelected(true);
                }else if(vacSelection == 2){
                    vacOff.setSelected(true);
                }
                
                LayoutUtil.makeCompactGrid(vacuumPanel, 
                3, 1, 
                5, 5, 
                3, 3); 
                
                // The settings panel holds the tool row between vertical glue; the name row sits
                // at the top of the border layout.
                JPanel settingsPanel = new JPanel();
                settingsPanel.setLayout(new BoxLayout(settingsPanel, BoxLayout.Y_AXIS));
                Border settingspadding = BorderFactory.createEmptyBorder(5,5,5,5);
                Border settingstitle = BorderFactory.createTitledBorder(getString("settings"));
                settingsPanel.setBorder(BorderFactory.createCompoundBorder(settingstitle, settingspadding));
                settingsPanel.add(Box.createVerticalGlue());
                settingsPanel.add(comboPanel);
                settingsPanel.add(Box.createVerticalGlue());
                add(panel,BorderLayout.NORTH);
                add(settingsPanel,BorderLayout.CENTER);
                constructed = true;
            }
               // Runs on every call. Setting the text triggers LabelListener, which writes the
               // same name back. The tool and vacuum widgets are set only when the panel is first
               // built.
               nameField.setText(settingName);
              speedModel.setValue(speedValue);
              offsetModel.setValue(offsetValue);
              // Cleared only after both models are set, so the ChangeEvents from those updates are
              // ignored.
              updating=false;
        }

        public void focusGained(FocusEvent e)
        {
            // The first focus selects the whole name, so typing replaces the default name.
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
         * All three document events copy the full text, so settingName follows every keystroke.
         * This includes the setText done in updateProxy, because the updating flag is not checked
         * here.
         */
        private class LabelListener implements DocumentListener
        {

            public void insertUpdate(DocumentEvent event)
            {
                settingName = nameField.getText();
            }

            public void removeUpdate(DocumentEvent event)
            {
                settingName = nameField.getText();
            }

            public void changedUpdate(DocumentEvent event)
            {
                 settingName = nameField.getText();
            }
        }

        // allow focus to choose what tool i want to use to cut
        public void actionPerformed(ActionEvent event)
        {
            // The combo stores its selected index as the tool number. The radio buttons map
            // Normal, Reverse and Off to 0, 1 and 2.
            if(event.getSource() == toolCombo){
                toolSelected = toolCombo.getSelectedIndex();
            }else if(event.getSource() == vacNormal){
                vacSelection = 0;
            }else if(event.getSource() == vacReverse){
                vacSelection = 1;
            }else if(event.getSource() == vacOff){
                vacSelection = 2;
            }
       }

        public void stateChanged(ChangeEvent event)
        {
            // Skips the ChangeEvents fired by updateProxy's own setValue calls, so nothing is
            // written back during a refresh.
            if(updating)
                return;
            
            // Each cast matches its model's value type, and events from any other source are
            // ignored.
            if (event.getSource() == speedSpinner)
                speedValue=((Integer)speedModel.getValue()).intValue();
            else if (event.getSource() == offsetSpinner)
                offsetValue = ((Double)offsetModel.getValue()).doubleValue();
            else
                return;
        }

            private Border getTitledBorder(String name){
                    // An etched, lowered titled border wrapped around 5-pixel inner padding on
                    // every side.
                    return BorderFactory.createCompoundBorder(
                    new TitledBorder(BorderFactory.createEtchedBorder(
                    EtchedBorder.LOWERED), name),
                    BorderFactory.createEmptyBorder(5,5,5,5));
            }
    }
}
