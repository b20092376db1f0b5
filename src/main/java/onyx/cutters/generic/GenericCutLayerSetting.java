/*
 * Holds the command templates and axis scaling for a plotter-style cutter, and turns coordinates
 * into the byte strings the calibrator dialog writes. A coordinate pair goes through
 * convertToUnits, which converts to inches, multiplies by units per inch and truncates. The result
 * then fills the {1} and {2} slots of the line-to or move-to template, in x,y or y,x order
 * depending on feedDirX. GenericCutterProxy is the editing panel. It builds its controls on the
 * first updateProxy call and copies the field values back into the outer setting on later updates
 * and on most actions. Its calibrate button opens the dialog with this setting and its port
 * manager.
 */
package onyx.cutters.generic;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.comm.PortManager;
import onyx.cutter.impl.AbstractCutLayerSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ByteString;
import onyx.framework.utils.LayoutUtil;
import onyx.framework.utils.UnitConvert;

/**
 * Used to specify settings for Generic/HPGL Vinyl cutters.
 */
public class GenericCutLayerSetting extends AbstractCutLayerSetting
   {

   private static final String DEFAULT_INIT = "IN;PR;";
   private static final String DEFAULT_END = "PU;PA0,0;";

   /**
    * Base <i>line to</i> command.
    */
   private static final String DEFAULT_LINE_TO = "PD{1},{2};";

   /**
    * Base <i>move to</i> command
    */
   private static final String DEFAULT_MOVE_TO = "PU{1},{2};";

   /**
    * Default scale in device units per inch, used for both axes.
    */
   private static final double DEFAULT_UNITS = 1016;

   private static final boolean DEFAULT_FEED_DIR_X = false;

   /**
    * init and end are sent as they are, once when the calibrator opens the port and once before it
    * closes it.
    */
   private String init;

   /**
    * lineTo and moveTo are templates whose {1} and {2} are replaced by coordinates in getLineTo
    * and getMoveTo.
    */
   private String lineTo;

   private String moveTo;

   private String end;

   /**
    * Units per inch for each axis, multiplied by the inch value in convertToUnits.
    */
   private double unitsX;

   private double unitsY;

   /**
    * When true, slot {1} gets x and {2} gets y. When false, the default, the axes are swapped.
    */
   private boolean feedDirX = DEFAULT_FEED_DIR_X;

   /**
    * Not serialized. The no-argument constructor leaves it null, so the calibrator then builds its
    * own RS232 port.
    */
   private transient PortManager portManager;

   public GenericCutLayerSetting()
      {
      super();
      initTransients();
      // The default name comes from the cutter's string table; the proxy's name field edits it
      // later.
      this.settingName = GenericCutter.getString("default");
      init = DEFAULT_INIT;
      end = DEFAULT_END;
      moveTo = DEFAULT_MOVE_TO;
      lineTo = DEFAULT_LINE_TO;
      unitsX = DEFAULT_UNITS;
      unitsY = DEFAULT_UNITS;
      feedDirX = DEFAULT_FEED_DIR_X;
      }

   /**
    * This is the only constructor that sets portManager, which the calibrate button passes to the
    * dialog.
    */
   public GenericCutLayerSetting(PortManager mgr)
      {
      this();
      portManager = mgr;
      }

   /**
    * Gets the initial command to send to the cutter.
    *
    * @return the initial command
    */
   public ByteString getInit()
      {
      return new ByteString(init);
      }

   /*
    * needed for calibrator.
    */
   public ByteString getLineTo(int x, int y)
      {
      // Both coordinates are scaled first, then turned into decimal strings for the template.
      Point p = convertToUnits(x, y);
      String xStr = String.valueOf(p.x);
      String yStr = String.valueOf(p.y);

      String line = lineTo;
      // Each {n} becomes %n$s, so PD{1},{2}; turns into PD%1$s,%2$s; and String.format places the
      // arguments by position. Any other % sign in the template is also read as a format
      // specifier, and a malformed one makes String.format throw IllegalFormatException.
      line = line.replace("{", "%").replace("}", "$s");
      // With feedDirX false and a converted point of (150, 501), slot 1 gets 501 and slot 2 gets
      // 150, giving PD501,150;.
      if (feedDirX)
         return new ByteString(String.format(line, xStr, yStr));
      return new ByteString(String.format(line, yStr, xStr));
      }

   /**
    * Converts the x and y coordinates from mm to units
    * 
    * @param x x coordinate in mm
    * @param y y coordinate in mm
    * @return a {@link Point} object with the converted coordinates. x and
    *         y may not have a matching unit.
    */
   public Point convertToUnits(int x, int y)
      {
      // convert the count from mm to units
      int xUnit = (int) (UnitConvert.mm2inches(x) * unitsX);
      // Both axes are cast to int, which truncates toward zero. An inch value of 1.5 with 1016
      // units per inch gives 1524, and 1.9999 inches gives 2031, not 2032.
      int yUnit = (int) (UnitConvert.mm2inches(y) * unitsY);
      return new Point(xUnit, yUnit);
      }

   /*
    * Needed for calibrator.
    */
   public ByteString getMoveTo(int x, int y)
      {
      // Uses the same substitution and axis order as getLineTo, applied to the moveTo template.
      Point p = convertToUnits(x, y);
      String xStr = String.valueOf(p.x);
      String yStr = String.valueOf(p.y);

      String move = moveTo;
      move = move.replace("{", "%").replace("}", "$s");
      if (feedDirX)
         return new ByteString(String.format(move, xStr, yStr));
      return new ByteString(String.format(move, yStr, xStr));
      }

   /**
    * Gets the clean-up command to send to the cutter.
    *
    * @return the clean-up command.
    */
   public ByteString getEnd()
      {
      return new ByteString(end);
      }

   @Override
   public JComponent createProxy(UIProperty prop, UIType type)
      {
      // Each call builds a new panel and registers it with the inherited proxyManager, returning
      // whatever addProxy returns.
      return proxyManager.addProxy(new GenericCutterProxy());
      }

   private class GenericCutterProxy extends JPanel implements ActionListener,
         FocusListener, IVisualProxy
      {
      private static final long serialVersionUID = 4794566135029532256L;

      private GenericCutterTextField initField;
      private GenericCutterTextField endField;
      private GenericCutterTextField lineToField;
      private GenericCutterTextField moveToField;
      private GenericCutterNumberField unitsXField;
      private GenericCutterNumberField unitsYField;

      private JRadioButton xFeed;
      private JRadioButton yFeed;
      private JComboBox<String> originBox;
      private JButton calibrateButton;

      /**
       * The first updateProxy call builds the controls and sets this flag. Every later call syncs
       * values instead.
       */
      private boolean constructed = false;
      JTextField nameField;
      /**
       * Lets focusGained select the name only on the first focus of this panel.
       */
      boolean firstTime = true;

      @Override
      public JComponent getComponent()
         {
         return this;
         }

      @Override
      public void updateProxy(Object src)
         {
         if (!constructed)
            {
            constructed = true;

            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            setOpaque(false);

            JLabel nameLbl = new JLabel(GenericCutter.getString("name"));
            // The name field starts from the current settingName, and LabelListener writes each
            // edit straight back to it.
            nameField = new JTextField(settingName);
            nameField.getDocument().addDocumentListener(new LabelListener());
            nameField.addFocusListener(this);

            JPanel tPanel = new JPanel();
            tPanel.setLayout(new BoxLayout(tPanel, BoxLayout.X_AXIS));
            tPanel.add(nameLbl);
            tPanel.add(Box.createHorizontalStrut(5));
            tPanel.add(nameField);

            add(tPanel);
            add(Box.createVerticalStrut(10));

            // Each field starts with the stored value and receives this panel as its second
            // argument.
            initField = new GenericCutterTextField(init, this);
            endField = new GenericCutterTextField(end, this);
            lineToField = new GenericCutterTextField(lineTo, this);
            moveToField = new GenericCutterTextField(moveTo, this);
            unitsXField = new GenericCutterNumberField(unitsX, this); // double
            unitsYField = new GenericCutterNumberField(unitsY, this); // double

            xFeed = new JRadioButton(GenericCutter.getString("x_axis_feed"));
            yFeed = new JRadioButton(GenericCutter.getString("y_axis_feed"));
            calibrateButton = new JButton(GenericCutter.getString("calibrate_button_label"));

            Vector<String> originOptions = new Vector<>();
            originOptions.add(GenericCutter.getString("corner_top_left"));
            originOptions.add(GenericCutter.getString("corner_top_right"));
            originOptions.add(GenericCutter.getString("corner_bottom_left"));
            originOptions.add(GenericCutter.getString("corner_bottom_right"));
            originBox = new JComboBox<String>(originOptions);
            originBox.addActionListener(this);

            ButtonGroup group = new ButtonGroup();
            group.add(xFeed);
            group.add(yFeed);

            xFeed.addActionListener(this);
            yFeed.addActionListener(this);
            // The stored feed direction starts selected, and the button group keeps exactly one of
            // the two chosen. feedDirX is read from xFeed alone.
            group.setSelected(feedDirX ? xFeed.getModel() : yFeed.getModel(), true);
            calibrateButton.addActionListener(this);
            calibrateButton.setAlignmentX(JComponent.CENTER_ALIGNMENT);

            // Every field and the calibrate button are fixed at 150 pixels wide, at the natural
            // height of a text field.
            Dimension d = initField.getPreferredSize();
            d.width = 150;

            initField.setPreferredSize(d);
            initField.setMinimumSize(d);
            initField.setMaximumSize(d);

            endField.setPreferredSize(d);
            endField.setMinimumSize(d);
            endField.setMaximumSize(d);

            lineToField.setPreferredSize(d);
            lineToField.setMinimumSize(d);
            lineToField.setMaximumSize(d);

            moveToField.setPreferredSize(d);
            moveToField.setMinimumSize(d);
            moveToField.setMaximumSize(d);

            unitsXField.setPreferredSize(d);
            unitsXField.setMinimumSize(d);
            unitsXField.setMaximumSize(d);

            unitsYField.setPreferredSize(d);
            unitsYField.setMinimumSize(d);
            unitsYField.setMaximumSize(d);

            calibrateButton.setPreferredSize(d);
            calibrateButton.setMinimumSize(d);
            calibrateButton.setMaximumSize(d);

            // Labels are fixed at 100 pixels wide and match the field height, so the label and
            // field columns line up.
            Dimension lblSize = new Dimension(100, d.height);

            JPanel valuesPane = new JPanel();
            valuesPane.setOpaque(false);
            valuesPane.setLayout(new SpringLayout());

            // init
            JLabel initLbl = new JLabel(GenericCutter.getString("init_lbl"));
            initLbl.setPreferredSize(lblSize);
            initLbl.setMaximumSize(lblSize);
            initLbl.setMinimumSize(lblSize);
            valuesPane.add(initLbl);
            valuesPane.add(initField);

            // end
            JLabel endLbl = new JLabel(GenericCutter.getString("end_lbl"));
            endLbl.setPreferredSize(lblSize);
            endLbl.setMaximumSize(lblSize);
            endLbl.setMinimumSize(lblSize);
            valuesPane.add(endLbl);
            valuesPane.add(endField);

            // lineTo
            JLabel lineToLbl = new JLabel(GenericCutter.getString("line_to_lbl"));
            lineToLbl.setPreferredSize(lblSize);
            lineToLbl.setMaximumSize(lblSize);
            lineToLbl.setMinimumSize(lblSize);
            valuesPane.add(lineToLbl);
            valuesPane.add(lineToField);

            // moveTo
            JLabel moveToLbl = new JLabel(GenericCutter.getString("move_to_lbl"));
            moveToLbl.setPreferredSize(lblSize);
            moveToLbl.setMaximumSize(lblSize);
            moveToLbl.setMinimumSize(lblSize);
            valuesPane.add(moveToLbl);
            valuesPane.add(moveToField);

            // unitsX
            JLabel unitsXLbl = new JLabel(GenericCutter.getString("units_x_lbl"));
            unitsXLbl.setPreferredSize(lblSize);
            unitsXLbl.setMaximumSize(lblSize);
            unitsXLbl.setMinimumSize(lblSize);
            valuesPane.add(unitsXLbl);
            valuesPane.add(unitsXField);

            // unitsY
            JLabel unitsYLbl = new JLabel(GenericCutter.getString("units_y_lbl"));
            unitsYLbl.setPreferredSize(lblSize);
            unitsYLbl.setMaximumSize(lblSize);
            unitsYLbl.setMinimumSize(lblSize);
            valuesPane.add(unitsYLbl);
            valuesPane.add(unitsYField);

            // Lay out the panel.
            LayoutUtil.makeCompactGrid(valuesPane, 6, // rows
                  2, // cols
                  5, 5, // initX, initY
                  3, 3);// xPad, yPad

            // The etched box holds only the two feed direction radio buttons.
            JPanel settingsPane = new JPanel();
            settingsPane.setBorder(BorderFactory.createEtchedBorder());
            settingsPane.setOpaque(false);
            settingsPane.setLayout(new BoxLayout(settingsPane, BoxLayout.Y_AXIS));
            xFeed.setAlignmentX(JComponent.CENTER_ALIGNMENT);
            yFeed.setAlignmentX(JComponent.CENTER_ALIGNMENT);
            settingsPane.add(xFeed);
            settingsPane.add(yFeed);
            add(valuesPane);
            add(settingsPane);
            add(Box.createVerticalStrut(5));
            add(calibrateButton);
            add(Box.createVerticalStrut(10));
            }
         else
            {
            // Setting the text fires LabelListener, which writes the same text back into
            // settingName.
            nameField.setText(settingName);
            // Later calls copy every field into the outer setting, so anything typed since the
            // last sync takes effect here.
            init = initField.getText();
            end = endField.getText();
            lineTo = lineToField.getText();
            moveTo = moveToField.getText();
            // When a units field is empty or not a number, its previous value is kept.
            unitsX = parseUnits(unitsXField.getText(), unitsX);
            unitsY = parseUnits(unitsYField.getText(), unitsY);
            feedDirX = xFeed.isSelected();
            }
         }

      @Override
      public void actionPerformed(ActionEvent e)
         {
         // The dialog is modal, so setVisible blocks until it closes. It reads the templates
         // already stored on the setting, not text that is still unsynced in the fields.
         if (e.getSource() == calibrateButton)
            {
            // calibrate the cutter.
            new GenericCutLayerCalibratorDialog(this, true, GenericCutLayerSetting.this,
                  portManager).setVisible(true);
            }
         else
            {
            // Any other source, such as a feed radio button or the origin box, copies every field
            // into the setting, just like the later updateProxy calls.
            init = initField.getText();
            end = endField.getText();
            lineTo = lineToField.getText();
            moveTo = moveToField.getText();
            unitsX = parseUnits(unitsXField.getText(), unitsX);
            unitsY = parseUnits(unitsYField.getText(), unitsY);
            feedDirX = xFeed.isSelected();
            }
         }

      @Override
      public void focusGained(FocusEvent e)
         {
         // The whole name is selected once, on first focus, so typing replaces the default name.
         if (e.getSource() == nameField && firstTime)
            {
            nameField.selectAll();
            firstTime = false;
            }
         }

      @Override
      public void focusLost(FocusEvent e)
         {
         }

      /**
       * Text such as 1016.5 parses, with surrounding spaces allowed, and NaN or Infinity are
       * accepted as they stand. Text such as abc returns current, leaving the stored value
       * unchanged.
       */
      private double parseUnits(String text, double current)
         {
         try
            {
            return Double.valueOf(text);
            }
         catch (NumberFormatException ex)
            {
            return current;
            }
         }

      /**
       * The name is copied into settingName on every insert, removal or attribute change. The
       * other fields wait for an action or an update.
       */
      private class LabelListener implements DocumentListener
         {

         @Override
         public void insertUpdate(DocumentEvent e)
            {
            settingName = nameField.getText();
            }

         @Override
         public void removeUpdate(DocumentEvent e)
            {
            settingName = nameField.getText();
            }

         @Override
         public void changedUpdate(DocumentEvent e)
            {
            settingName = nameField.getText();
            }
         }

      }

   /**
    * Prints the axis-swapped line command for the point (150, 501), which is PD501,150, matching
    * what getLineTo builds when feedDirX is false.
    */
   public static void main(String[] args)
      {
      Point p = new Point(150, 501);
      String cmd = "PD{1},{2}".replace("{", "%").replace("}", "$s");
      String xStr = String.valueOf(p.x);
      String yStr = String.valueOf(p.y);
      String line = String.format(cmd, yStr, xStr);
      System.out.println(line);
      }

   }
