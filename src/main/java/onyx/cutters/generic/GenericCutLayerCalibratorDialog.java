/*
 * Lets the user jog a cutter head through its port while calibrating. Arrow presses change a
 * position held in x and y and send it as a line or move command built by the shared
 * GenericCutLayerSetting. On the first press, the cut or move button opens the port and sends the
 * setting's init command. After that, those two buttons only choose whether arrow presses draw or
 * travel. Arrows send nothing until the port is open. Any other action event sends the end
 * command, closes the port and is then handed to BasicDialog. The distance spinner sets how far
 * each arrow press moves.
 */
package onyx.cutters.generic;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.comm.IPort;
import onyx.comm.PortManager;
import onyx.comm.PortType;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.ui.BasicDialog;
import onyx.framework.utils.ByteString;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.HTMLWrapper;
import onyx.framework.utils.ImageUtil;

/**
 * Dialog that lets the user move the cutter head step by step to calibrate
 * the cutter.
 */
public class GenericCutLayerCalibratorDialog extends BasicDialog implements ChangeListener
    {

   /**
    * Supplies every command written to the port. It is read at each write, so the dialog uses
    * whatever templates the setting holds at that moment.
    */
   private GenericCutLayerSetting setting;

   private JPanel content;
   private JButton cutButton;
   private JButton moveButton;
   private JButton upButton;
   private JButton downButton;
   private JButton leftButton;
   private JButton rightButton;
   private JSpinner distanceSpinner;

   /**
    * Icons load relative to GenericCutterCalibratorDialog. setupUI gives any arrow whose icon is
    * null a text label instead.
    */
   private static final ImageIcon upArrow = ImageUtil
         .createImageIcon(GenericCutterCalibratorDialog.class, "resources/Up_Arrow.png");
   private static final ImageIcon downArrow = ImageUtil
         .createImageIcon(GenericCutterCalibratorDialog.class, "resources/Down_Arrow.png");
   private static final ImageIcon leftArrow = ImageUtil
         .createImageIcon(GenericCutterCalibratorDialog.class, "resources/Left_Arrow.png");
   private static final ImageIcon rightArrow = ImageUtil
         .createImageIcon(GenericCutterCalibratorDialog.class, "resources/Right_Arrow.png");

   /**
    * Comes from the manager's active port, or is a new RS232 port when no manager is given. It is
    * opened and closed only in actionPerformed.
    */
   private IPort port;
   /**
    * Position starts at 0,0 in the same units as stepSize. Left and up presses clamp it at zero;
    * right and down presses have no upper bound.
    */
   private int x;
   private int y;
   /**
    * Set true by the cut button and false by the move button. doAction reads it to choose between
    * drawing a line and only travelling.
    */
   private boolean penDown = false;
   /**
    * Records whether this dialog opened the port, so init is sent once per open and the end
    * command is sent only while it is open.
    */
   private boolean portIsOpen = false;
   /**
    * Set to the spinner value times 1000, so the default 1000 matches the spinner's starting value
    * of 1.0.
    */
   private int stepSize = 1000;

   public GenericCutLayerCalibratorDialog(Component parent, boolean modal, GenericCutLayerSetting genericCutLayerSetting,
         PortManager portMgr)
      {
      super(parent, modal);
      this.setting = genericCutLayerSetting;

      // A null manager is allowed; a GenericCutLayerSetting built without a PortManager passes
      // null here.
      if (portMgr != null)
         {
         port = portMgr.getActivePort();
         }
      else
         {
         port = IPort.Factory.getPort(PortType.RS232, "");
         }
      x = 0;
      y = 0;
      setupUI();
      }

   private void setupUI()
      {
      setTitle(GenericCutter.getString("calibrate_dialog_title"));

      // The instructions are built as HTML so the JLabel renders the bold first line and the line
      // breaks.
      StringBuilder builder = new StringBuilder("<center><b>").append(GenericCutter
            .getString("cutter_instruction0")).append("</b><br>").append(
            GenericCutter.getString("cutter_instruction1")).append("<br>").append(
            GenericCutter.getString("cutter_instruction2")).append("<br>").append(
            GenericCutter.getString("cutter_instruction3")).append("<br></center>");
      String labelText = HTMLWrapper.wrap(builder.toString());
      JLabel topLabel = new JLabel(labelText);
      topLabel.setBackground(Customizer.getInstance().getColor("desktop_color"));
      topLabel.setOpaque(true);
      topLabel.setAlignmentY(JComponent.CENTER_ALIGNMENT);
      // The preferred size is padded by 30 pixels each way and fixed as minimum and maximum, so
      // BoxLayout neither stretches nor squeezes the label.
      Dimension d = topLabel.getPreferredSize();
      topLabel.setHorizontalAlignment(SwingConstants.CENTER);
      d.width += 30;
      d.height += 30;
      topLabel.setPreferredSize(d);
      topLabel.setMaximumSize(d);
      topLabel.setMinimumSize(d);

      // Range 0.05 to 10 in steps of 0.05, starting at 1.0. stateChanged turns this into a
      // stepSize from 50 to 10000.
      SpinnerNumberModel snm = new SpinnerNumberModel(1.0, .05, 10.0, 0.05);
      distanceSpinner = new JSpinner(snm);
      distanceSpinner.addChangeListener(this);
      distanceSpinner.setAlignmentY(JComponent.CENTER_ALIGNMENT);
      // The spinner is fixed at its preferred size so the horizontal box does not widen it.
      Dimension prefSize = distanceSpinner.getPreferredSize();
      distanceSpinner.setPreferredSize(prefSize);
      distanceSpinner.setMinimumSize(prefSize);
      distanceSpinner.setMaximumSize(prefSize);

      cutButton = new JButton(GenericCutter.getString("cut_button_label"));
      cutButton.addActionListener(this);
      cutButton.setAlignmentY(JComponent.CENTER_ALIGNMENT);

      moveButton = new JButton(GenericCutter.getString("move_button_label"));
      moveButton.addActionListener(this);
      moveButton.setAlignmentY(JComponent.CENTER_ALIGNMENT);

      // All four arrow buttons share this fixed 68 by 68 pixel size.
      Dimension butSize = new Dimension(68, 68);
      if (upArrow != null)
         {
         upButton = new JButton(upArrow);
         }
      else
         {
         upButton = new JButton(GenericCutter.getString("up_lbl"));
         }
      upButton.setToolTipText(GenericCutter.getString("move_up_tool_tip"));
      upButton.addActionListener(this);
      // upButton goes straight into the vertical content box, so its X alignment centres it there.
      // The other arrows sit in the horizontal bottomPanel.
      upButton.setAlignmentX(JComponent.CENTER_ALIGNMENT);
      upButton.setPreferredSize(butSize);
      upButton.setMinimumSize(butSize);
      upButton.setMaximumSize(butSize);

      if (downArrow != null)
         {
         downButton = new JButton(downArrow);
         }
      else
         {
         downButton = new JButton(GenericCutter.getString("down_lbl"));
         }
      downButton.setToolTipText(GenericCutter.getString("move_down_tool_tip"));
      downButton.addActionListener(this);
      downButton.setAlignmentY(JComponent.CENTER_ALIGNMENT);
      downButton.setPreferredSize(butSize);
      downButton.setMinimumSize(butSize);
      downButton.setMaximumSize(butSize);

      if (leftArrow != null)
         {
         leftButton = new JButton(leftArrow);
         }
      else
         {
         leftButton = new JButton(GenericCutter.getString("left_lbl"));
         }
      leftButton.setToolTipText(GenericCutter.getString("move_left_tool_tip"));
      leftButton.addActionListener(this);
      leftButton.setAlignmentY(JComponent.CENTER_ALIGNMENT);
      leftButton.setPreferredSize(butSize);
      leftButton.setMinimumSize(butSize);
      leftButton.setMaximumSize(butSize);

      if (rightArrow != null)
         {
         rightButton = new JButton(rightArrow);
         }
      else
         {
         rightButton = new JButton(GenericCutter.getString("right_lbl"));
         }
      rightButton.setToolTipText(GenericCutter.getString("move_right_tool_tip"));
      rightButton.addActionListener(this);
      rightButton.setAlignmentY(JComponent.CENTER_ALIGNMENT);
      rightButton.setPreferredSize(butSize);
      rightButton.setMinimumSize(butSize);
      rightButton.setMaximumSize(butSize);

      // Glue between cut and move pushes them to the two ends of their row.
      JPanel cmButPanel = new JPanel();
      cmButPanel.setLayout(new BoxLayout(cmButPanel, BoxLayout.X_AXIS));
      cmButPanel.setAlignmentX(JComponent.CENTER_ALIGNMENT);
      cmButPanel.setOpaque(false);
      cmButPanel.add(cutButton);
      cmButPanel.add(Box.createHorizontalGlue());
      cmButPanel.add(moveButton);

      JLabel distance = new JLabel(GenericCutter.getString("distance_lbl"));
      distance.setAlignmentY(JComponent.CENTER_ALIGNMENT);

      JPanel distControlsPanel = new JPanel();
      distControlsPanel.setOpaque(false);
      distControlsPanel.setLayout(new BoxLayout(distControlsPanel, BoxLayout.X_AXIS));
      distControlsPanel.setAlignmentX(JComponent.CENTER_ALIGNMENT);
      distControlsPanel.add(distance);
      distControlsPanel.add(Box.createHorizontalStrut(10));
      distControlsPanel.add(distanceSpinner);

      JPanel leftPanel = new JPanel();
      leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
      leftPanel.setOpaque(false);
      leftPanel.setAlignmentY(JComponent.CENTER_ALIGNMENT);
      leftPanel.add(cmButPanel);
      leftPanel.add(Box.createVerticalGlue());
      leftPanel.add(distControlsPanel);

      JPanel middlePanel = new JPanel();
      middlePanel.setLayout(new BoxLayout(middlePanel, BoxLayout.X_AXIS));
      middlePanel.setAlignmentX(JComponent.CENTER_ALIGNMENT);
      middlePanel.setOpaque(false);
      middlePanel.add(Box.createHorizontalStrut(10));
      middlePanel.add(topLabel);
      middlePanel.add(Box.createHorizontalStrut(10));
      middlePanel.add(leftPanel);
      middlePanel.add(Box.createHorizontalStrut(10));

      // Left, down and right form the row under upButton, giving an inverted-T arrangement of
      // arrows.
      JPanel bottomPanel = new JPanel();
      bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
      bottomPanel.setAlignmentX(JComponent.CENTER_ALIGNMENT);
      bottomPanel.setOpaque(false);
      bottomPanel.add(leftButton);
      bottomPanel.add(downButton);
      bottomPanel.add(rightButton);

      content = new JPanel();
      content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
      content.setOpaque(false);
      content.add(Box.createVerticalStrut(10));
      content.add(middlePanel);
      content.add(Box.createVerticalStrut(10));
      content.add(upButton);
      content.add(Box.createVerticalStrut(10));
      content.add(bottomPanel);
      content.add(Box.createVerticalStrut(10));
      // The assembled panel becomes the dialog's view.
      setView(content);
      setAcceptVisible(true);
      }

   @Override
   public void actionPerformed(ActionEvent e)
      {
      // Each arrow branch needs an open port. A press before the port is open skips these branches
      // and, since it is not cut or move, reaches the last branch, which hands it to BasicDialog.
      if (this.portIsOpen && e.getSource() == upButton)
         {
         // Clamped at zero: with y at 500 and a step of 1000, y becomes 0, not -500.
         y = (y - stepSize) > 0 ? y - stepSize : 0;
         doAction();
         }
      else if (this.portIsOpen && e.getSource() == downButton)
         {
         // Down and right add the step with no limit.
         y += stepSize;
         doAction();
         }
      else if (this.portIsOpen && e.getSource() == leftButton)
         {
         x = (x - stepSize) > 0 ? x - stepSize : 0;
         doAction();
         }
      else if (this.portIsOpen && e.getSource() == rightButton)
         {
         x += stepSize;
         doAction();
         }
      /*
       * if the event was from the cut or move button
       */
      else if (e.getSource() == cutButton || e.getSource() == moveButton)
         {
         // penDown is updated on every press, even when the port is already open, so later presses
         // just switch between cutting and moving.
         if (e.getSource() == cutButton)
            {
            penDown = true;
            }
         else
            {
            penDown = false;
            }
         /*
          * if the port is already open, we must have been clicking the
          * cut/move line command, so do nothing
          */
         if (this.portIsOpen)
            return;

         // otherwise we must have just opened the port.
         try
            {
            // The flag is set before the init write, so if that write throws, the flag stays true
            // and the next cut or move press will not reopen.
            port.open();
            this.portIsOpen = true;
            // send the init instructions.
            port.write(setting.getInit());
            }
         catch (IOException ioe)
            {
            // IO failures and interruption show the same error message, and the dialog stays open.
            MessageDialog dialog = new MessageDialog(content, GenericCutter
                  .getString("calibrator_io_error_message"), GenericCutter
                  .getString("calibrator_io_error_title"), MessageDialog.ERROR_MESSAGE);
            dialog.showDialog(true);
            }
         catch (InterruptedException ie)
            {
            MessageDialog dialog = new MessageDialog(content, GenericCutter
                  .getString("calibrator_io_error_message"), GenericCutter
                  .getString("calibrator_io_error_title"), MessageDialog.ERROR_MESSAGE);
            dialog.showDialog(true);
            }
         }
      // any other event closes the port (if open) and is passed on.
      else
         {
         try
            {
            // With no open port the event goes straight to BasicDialog; the return keeps it from
            // being passed on a second time below.
            if (!portIsOpen)
               {
               super.actionPerformed(e);
               return;
               }
            // The end command is written before the port is closed.
            port.write(setting.getEnd());
            port.close();
            this.portIsOpen = false;
            }
         catch (IOException ioe)
            {
            MessageDialog dialog = new MessageDialog(content, GenericCutter
                  .getString("calibrator_io_error_message"), GenericCutter
                  .getString("calibrator_io_error_title"), MessageDialog.ERROR_MESSAGE);
            dialog.showDialog(true);
            }
         // Reached after a successful close and also after an IO error, so the event is always
         // passed on. After an error portIsOpen is still true.
         super.actionPerformed(e);
         }
      }

   /**
    * Writes the current x and y as one command. The setting scales them to device units and fills
    * its template, ordering the axes by its feed direction.
    */
   private void doAction()
      {
      try
         {
         ByteString command = null;
         // if the pen is down, we want to draw a line to the new
         // coordinates.
         if (penDown)
            {
            command = setting.getLineTo(this.x, this.y);
            }
         // else we just want to move there.
         else
            {
            command = setting.getMoveTo(this.x, this.y);
            }
         port.write(command);
         }
      catch (IOException ioe)
         {
         MessageDialog dialog = new MessageDialog(content, GenericCutter
               .getString("calibrator_io_error_message"), GenericCutter.getString(
               "calibrator_io_error_title"), MessageDialog.ERROR_MESSAGE);
         dialog.showDialog(true);
         }
      }

   @Override
   public void stateChanged(ChangeEvent e)
      {
      // The new step only affects later presses; x and y keep their values. The cast truncates, so
      // 2.5 gives 2500, while a product landing just below a whole number after inexact decimal
      // steps drops to the integer below.
      if (e.getSource() == distanceSpinner)
         {
         SpinnerNumberModel model = (SpinnerNumberModel) distanceSpinner.getModel();
         double dSize = model.getNumber().doubleValue();
         dSize *= 1000;
         stepSize = Double.valueOf(String.valueOf(dSize)).intValue();
         }
      }
   }
