package onyx.cutters.roland;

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

/**
* The cut job setting for Roland cutters.
*
*/
@LanguageResourceKey ("cutters/roland")
public class RolandCutJobSetting extends AbstractCutJobSetting
{
   /**
	 * Minimum range of the force.
	 */
   private int forceMin;

   /**
	 * Maximum range of the force.
	 */
   private int forceMax;

   /**
	 * Current value of the force.
	 */
   public int forceValue;

   /**
	 * Minimum range of the speed.
	 */
   private int speedMin;

   /**
	 * Maximum range of the speed.
	 */
   private int speedMax;

   /**
	 * Current value of the speed.
	 */
   public int speedValue;

   /**
	 * Minimum range of the offset.
	 */
   private double offsetMin;

   /**
	 * Maximum range of the offset.
	 */
   private double offsetMax;

   /**
	 * Current value of the offset.
	 */
   public double offsetValue;

   /**
	 * The currently selected vacuum option.
	 */
   public int vacSelection;

   /**
	 * The user-defined percent vacuum value.
	 */
   public int vacPercentValue;

   /**
	 * The minimum value allowed for vacuum percent.
	 */
   private int vacPercentMin;

   /**
	 * The maximum value allowed for vacuum percent.
	 */
   private int vacPercentMax;

   /**
	 * Creates a new RolandCutJobSetting object with default ranges.
	 */
   public RolandCutJobSetting ()
   {
      // This must run before getString below, which goes through the resource machinery.
      initTransients ();

      settingName = getString ("default");

      // initial values for force
      forceMin = 1;
      // These defaults are the spinner bounds; each current value must lie within min..max, or
      // building the SpinnerNumberModel in the proxy throws IllegalArgumentException.
      forceMax = 300;
      forceValue = 60;

      // initial values for speed
      speedMin = 1;
      speedMax = 100;
      speedValue = 30;

      // initial values for offset
      offsetMin = 0.0;
      offsetMax = 1.5;
      offsetValue = 0.25;

      // initial values for vacuum percent
      vacPercentMin = 0;
      vacPercentMax = 100;
      vacPercentValue = 50;
   }

   /**
    * Creates a new RolandCutJobSetting object with specific user-defined ranges.
    *
    *    @param forceMin this setting's minimum force
    *    @param forceMax this setting's maximum force
    *    @param forceValue the initial force of this setting
    *    @param speedMin this setting's minimum speed
    *    @param speedMax this setting's maximum speed
    *    @param speedValue the initial speed of this setting
    */
   public RolandCutJobSetting (int forceMin, int forceMax, int forceValue,
                               int speedMin, int speedMax, int speedValue)
   {
      // Runs the default constructor first, so offset and vacuum keep their defaults and only
      // force and speed are overridden here.
      this ();

      // force
      this.forceMin = forceMin;
      // The arguments are not checked, so forceMin <= forceValue <= forceMax must hold or the
      // proxy's spinner model constructor throws.
      this.forceMax = forceMax;
      this.forceValue = forceValue;

      // speed
      this.speedMin = speedMin;
      // The same rule applies: speedMin <= speedValue <= speedMax.
      this.speedMax = speedMax;
      this.speedValue = speedValue;
   }

   /**
	 * Sets the current setting name.
	 *
	 *	@param name the new setting name
	 */
   public void setName (final String name)
   {
      // When the call is queued to the active object, the method returns at once and the queued
      // message calls setName again later. The early return stops the name being applied twice.
      if (activeDelegate.queueActiveMethod (new IActiveMessage()
                                              {
                                                 public void performAction ()
                                                 {
                                                    setName (name);
                                                 }
                                              }))
         return;

      settingName = name;
      // Pushes the new name into every open proxy.
      proxyManager.updateProxies ();
   }

   // The property and type are ignored; every call registers a new configuration panel with the
   // proxy manager.
   public JComponent createProxy (UIProperty property, UIType type)
   {
      return proxyManager.addProxy (new ConfigurationProxy ());
   }

   /**
    * Convenience method to access the resource provider.
    *
    *   @param id the id of the string
    *
    * @return the localized string
    */
   private String getString (String id)
   {
      return ResourceProvider.Factory.getInstance ().getString (getClass (), id);
   }

   /**
    * This proxy object will keep a reference to the cut settings parent,
    * as well as a set of references to all of the interactive UI elements.
    */
   private class ConfigurationProxy extends JPanel implements ActionListener, FocusListener, ChangeListener,
                                                             IVisualProxy
   {
      /**
		 * Serializable ID
		 */
		private static final long serialVersionUID = -6058758989876161840L;

		/**
		 * The widgets are built lazily on the first updateProxy, then reused on later calls.
		 */
		boolean constructed = false;

      // GUI elements of the configuration panel
      JSpinner offsetSpinner;
      SpinnerNumberModel offsetModel;
      JSpinner forceSpinner;
      SpinnerNumberModel forceModel;
      JSpinner speedSpinner;
      SpinnerNumberModel speedModel;
      JSpinner vacPercentSpinner;
      SpinnerNumberModel vacPercentModel;
      JTextField nameField;
      /**
       * Only the first focus on the name field selects its text, so later clicks keep the caret
       * where the user puts it.
       */
      private boolean firstTime = true;
      /**
       * Set while updateProxy pushes values into the models, so stateChanged can ignore the change
       * events this causes.
       */
      private boolean updating;
      private JRadioButton vacNormal;
      private JRadioButton vacStrong;
      private JRadioButton vacWeak;
      private JRadioButton vacPercent;

      public JComponent getComponent ()
      {
         return this;
      }

      /**
       * Builds the panel on the first call, then copies the setting's current values into the
       * widgets on every call.
       */
      public void updateProxy (Object data)
      {
         // Must be set before any setValue below, because each setValue fires a ChangeEvent back
         // into stateChanged.
         updating = true;
         if (!constructed)
         {
            setLayout (new BorderLayout ());
            setOpaque (false);
            JLabel nameLabel = new JLabel (getString ("name"));
            nameField = new JTextField ();
            nameField.getDocument ().addDocumentListener (new LabelListener ());
            nameField.addFocusListener (this);
            JPanel namePanel = new JPanel ();
            namePanel.setLayout (new BoxLayout (namePanel, BoxLayout.X_AXIS));
            namePanel.add (nameLabel);
            namePanel.add (Box.createHorizontalStrut (5));
            namePanel.add (nameField);

            // create a label to display the offset
            JLabel offsetLabel = new JLabel (getString ("offset"));

            // create the offset model
            offsetModel = new SpinnerNumberModel (offsetValue, offsetMin, offsetMax, 1.0);
            offsetSpinner = new JSpinner (offsetModel);
            offsetSpinner.addChangeListener (this);

            // create a label to display the force
            JLabel forceLabel = new JLabel (getString ("force"));

            // create the force model
            forceModel = new SpinnerNumberModel (forceValue, forceMin, forceMax, 1);
            forceSpinner = new JSpinner (forceModel);
            forceSpinner.addChangeListener (this);

            // create a label to display the speed
            JLabel speedLabel = new JLabel (getString ("speed"));

            // create the speed model
            speedModel = new SpinnerNumberModel (speedValue, speedMin, speedMax, 1);
            speedSpinner = new JSpinner (speedModel);
            speedSpinner.addChangeListener (this);

            // vacuum percent
            vacPercentModel = new SpinnerNumberModel (vacPercentValue, vacPercentMin, vacPercentMax, 1);
            vacPercentSpinner = new JSpinner (vacPercentModel);
            vacPercentSpinner.addChangeListener (this);
            // The percent spinner is editable only when the percent option (code 3) is selected.
            vacPercentSpinner.setEnabled (vacSelection == 3);

            // make sure all of the labels are the same size
            Dimension d = offsetLabel.getPreferredSize ();
            // All labels get the widest label's width, so the three spinners line up in one
            // column.
            d.width = Math.max (d.width, Math.max (forceLabel.getPreferredSize ().width,
                                                   speedLabel.getPreferredSize ().width));
            offsetLabel.setPreferredSize (d);
            offsetLabel.setMinimumSize (d);
            offsetLabel.setMaximumSize (d);
            offsetLabel.setSize (d);
            forceLabel.setPreferredSize (d);
            forceLabel.setMinimumSize (d);
            forceLabel.setMaximumSize (d);
            forceLabel.setSize (d);
            speedLabel.setPreferredSize (d);
            speedLabel.setMinimumSize (d);
            speedLabel.setMaximumSize (d);
            speedLabel.setSize (d);

            // make sure all of the spinners are the same size
            Dimension s = forceSpinner.getPreferredSize ();
            // Spinners take the wider of the force and speed preferred widths.
            s.width = Math.max (s.width, speedSpinner.getPreferredSize ().width);
            offsetSpinner.setPreferredSize (s);
            offsetSpinner.setMinimumSize (s);
            offsetSpinner.setMaximumSize (s);
            offsetSpinner.setSize (s);
            forceSpinner.setPreferredSize (s);
            forceSpinner.setMinimumSize (s);
            forceSpinner.setMaximumSize (s);
            forceSpinner.setSize (s);
            speedSpinner.setPreferredSize (s);
            speedSpinner.setMinimumSize (s);
            speedSpinner.setMaximumSize (s);
            speedSpinner.setSize (s);

            // create the offset panel
            JPanel offsetRow = new JPanel ();
            offsetRow.setLayout (new BoxLayout (offsetRow, BoxLayout.X_AXIS));
            offsetRow.add (offsetLabel);
            offsetRow.add (Box.createHorizontalStrut (5));
            offsetRow.add (offsetSpinner);
            offsetRow.add (Box.createHorizontalGlue ());

            // create the force panel
            JPanel forceRow = new JPanel ();
            forceRow.setLayout (new BoxLayout (forceRow, BoxLayout.X_AXIS));
            forceRow.add (forceLabel);
            forceRow.add (Box.createHorizontalStrut (5));
            forceRow.add (forceSpinner);
            forceRow.add (Box.createHorizontalGlue ());

            // create the speed panel
            JPanel speedRow = new JPanel ();
            speedRow.setLayout (new BoxLayout (speedRow, BoxLayout.X_AXIS));
            speedRow.add (speedLabel);
            speedRow.add (Box.createHorizontalStrut (5));
            speedRow.add (speedSpinner);
            speedRow.add (Box.createHorizontalGlue ());

            JPanel vacuumPanel = new JPanel ();
            vacuumPanel.setBorder (getTitledBorder (getString ("vacuum")));
            vacuumPanel.setLayout (new SpringLayout ());
            vacuumPanel.setOpaque (false);

            vacNormal = new JRadioButton (getString ("vacuum_normal"));
            vacStrong = new JRadioButton (getString ("vacuum_strong"));
            vacWeak = new JRadioButton (getString ("vacuum_weak"));
            vacPercent = new JRadioButton (getString ("vacuum_percent"));

            vacuumPanel.add (vacNormal);
            vacuumPanel.add (vacStrong);
            vacuumPanel.add (vacWeak);
            vacuumPanel.add (vacPercent);
            // The spinner is added after the four radio buttons, giving five rows in one column
            // for the grid below.
            vacuumPanel.add (vacPercentSpinner);

            ButtonGroup vacGroup = new ButtonGroup ();
            vacGroup.add (vacNormal);
            vacGroup.add (vacStrong);
            vacGroup.add (vacWeak);
            vacGroup.add (vacPercent);


            vacNormal.addActionListener (this);
            vacStrong.addActionListener (this);
            vacWeak.addActionListener (this);
            vacPercent.addActionListener (this);

            // Normal is selected first so that any vacSelection other than 1, 2 or 3 shows as
            // normal. The ButtonGroup then clears it when another button is selected.
            vacNormal.setSelected (true);
            if (vacSelection == 1)
            {
               vacStrong.setSelected (true);
            }
            else if (vacSelection == 2)
            {
               vacWeak.setSelected (true);
            }
            else if (vacSelection == 3)
            {
               vacPercent.setSelected (true);
            }
            // lay out the vacuum power panel
            LayoutUtil.makeCompactGrid (vacuumPanel,
                                        5, 1,
                                        5, 5,
                                        3, 3);

            // now you need to put these four panels together in a neat way
            JPanel settingsPanel = new JPanel ();
            settingsPanel.setLayout (new BoxLayout (settingsPanel, BoxLayout.Y_AXIS));
            Border emptyBorder = BorderFactory.createEmptyBorder (5, 5, 5, 5);
            settingsPanel.setBorder (BorderFactory.createCompoundBorder (
               BorderFactory.createTitledBorder (getString ("settings")), emptyBorder));
            settingsPanel.add (Box.createVerticalGlue ());
            settingsPanel.add (offsetRow);
            settingsPanel.add (Box.createVerticalGlue ());
            settingsPanel.add (forceRow);
            settingsPanel.add (Box.createVerticalStrut (5));
            settingsPanel.add (speedRow);
            settingsPanel.add (Box.createVerticalGlue ());
            settingsPanel.add (vacuumPanel);
            settingsPanel.add (Box.createVerticalGlue ());

            // add them all
            add (namePanel, BorderLayout.NORTH);
            add (settingsPanel, BorderLayout.CENTER);

            constructed = true;
         }

         // and update
         nameField.setText (settingName);
         // These values must still lie within the model bounds, or setValue throws
         // IllegalArgumentException.
         forceModel.setValue (forceValue);
         speedModel.setValue (speedValue);
         offsetModel.setValue (offsetValue);
         vacPercentModel.setValue (vacPercentValue);
         // Cleared only at the end, so user edits made from here on are written back to the
         // setting.
         updating = false;
      }

      public void focusGained (FocusEvent event)
      {
         if (firstTime)
         {
            nameField.selectAll ();
            firstTime = false;
         }
      }

      public void focusLost (FocusEvent event) { }

      /**
       * Maps the radio buttons to vacuum codes: 0 normal, 1 strong, 2 weak, 3 percent. Anything
       * not matched earlier counts as percent.
       */
      public void actionPerformed (ActionEvent event)
      {
         if (vacNormal.isSelected ())
         {
            vacSelection = 0;
         }
         else if (vacStrong.isSelected ())
         {
            vacSelection = 1;
         }
         else if (vacWeak.isSelected ())
         {
            vacSelection = 2;
         }
         else
         {
            vacSelection = 3;
         }
         // The percent spinner is enabled only for code 3; its value is kept while it is disabled.
         vacPercentSpinner.setEnabled (vacSelection == 3);
      }

      public void stateChanged (ChangeEvent event)
      {
         // ignore changes made while the proxy itself is updating
         if (updating)
            return;

         // check to see if the force spinner was changed
         if (event.getSource () == forceSpinner)
         {
            // The casts match the model types: the force, speed and vacuum percent models were
            // built from ints, so they hold Integer values. The offset model was built from
            // doubles, so it holds Double values.
            forceValue = ((Integer) forceModel.getValue ()).intValue ();
         }
         // check to see if the speed spinner was changed
         else if (event.getSource () == speedSpinner)
         {
            speedValue = ((Integer) speedModel.getValue ()).intValue ();
         }
         // check to see if the offset spinner was changed
         else if (event.getSource () == offsetSpinner)
         {
            offsetValue = ((Double) offsetModel.getValue ()).doubleValue ();
         }
         else if (event.getSource () == vacPercentSpinner)
         {
            vacPercentValue = ((Integer) vacPercentModel.getValue ()).intValue ();
         }
      }

      /**
       * Etched titled border with a 5-pixel inner margin.
       */
      private Border getTitledBorder (String label)
      {
         return BorderFactory.createCompoundBorder (
            new TitledBorder (BorderFactory.createEtchedBorder (EtchedBorder.LOWERED), label),
            BorderFactory.createEmptyBorder (5, 5, 5, 5));
      }

      /**
       * Copies the field text into settingName on every edit, without calling updateProxies, so
       * other proxies are not refreshed while the user types.
       */
      private class LabelListener implements DocumentListener
      {
         public void insertUpdate (DocumentEvent event)
         {
            settingName = nameField.getText ();
         }

         public void removeUpdate (DocumentEvent event)
         {
            settingName = nameField.getText ();
         }

         public void changedUpdate (DocumentEvent event)
         {
            settingName = nameField.getText ();
         }
      }
   }
}
