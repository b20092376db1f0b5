/*
 * Lets the user jog a cutter or plotter by hand to check a GenericCutJobSetting: the arrow buttons
 * shift an x/y position held in the dialog and send it to the port as a cut (pen down) or a plain
 * move. The port is chosen in the constructor but stays closed until Cut or Move is pressed. That
 * press opens the port and writes the setting's init string; afterwards the arrows send commands
 * and Cut/Move only switch the pen mode. Any other action writes the end string, closes the port
 * if open, then goes to BasicDialog's handler. The distance spinner sets the step every arrow
 * press uses.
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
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
 * A Dialog which allows the user to calibrate the plotter. The user can send commands to the 
 * plotter to move the pen around on the page.
 * This dialog will send the setting's init command when it opens a port and the end command when it 
 * closes the port. In between it will send only move and line commands.
 */
@SuppressWarnings("serial")
public class GenericCutJobCalibratorDialog extends BasicDialog implements ChangeListener 
{
	/**
	 * Supplies the init and end strings and builds the line-to and move-to commands for each
	 * position.
	 */
	private GenericCutJobSetting setting;
	private JPanel content;
	private JButton cutButton;
	private JButton moveButton;
	private JButton upButton;
	private JButton downButton;
	private JButton leftButton;
	private JButton rightButton;
	private JSpinner distanceSpinner;
	/**
	 * Loaded once for all dialogs, relative to GenericCutterCalibratorDialog's class; when an icon
	 * is null, setupUI gives that button a text label instead.
	 */
	private static final ImageIcon upArrow = ImageUtil.createImageIcon(GenericCutterCalibratorDialog.class, "resources/Up_Arrow.png");
	private static final ImageIcon downArrow = ImageUtil.createImageIcon(GenericCutterCalibratorDialog.class, "resources/Down_Arrow.png");
	private static final ImageIcon leftArrow = ImageUtil.createImageIcon(GenericCutterCalibratorDialog.class, "resources/Left_Arrow.png");
	private static final ImageIcon rightArrow = ImageUtil.createImageIcon(GenericCutterCalibratorDialog.class, "resources/Right_Arrow.png");
	/**
	 * Taken from the PortManager, or an RS232 port when none is given; opened only by the Cut/Move
	 * handler and closed only by the last branch of actionPerformed.
	 */
	private IPort port;
	/**
	 * The current position, starting at 0,0; up and left clamp at 0, so neither coordinate goes
	 * negative.
	 */
	private int x;
	private int y;
	/**
	 * Chooses between the setting's line-to (true, set by Cut) and move-to (false, set by Move)
	 * command in doAction.
	 */
	private boolean penDown = false;
	/**
	 * Gates the arrow buttons and decides whether closing must write the end string; it is set to
	 * true before the init string is written.
	 */
	private boolean portIsOpen = false;
	/**
	 * 1000 matches the spinner's initial value of 1.0 scaled by 1000 in stateChanged.
	 */
	private int stepSize = 1000;
	
	/**
	 * Constructs a new GenericCutJobCalibratorDialog.
	 * 
	 * @param owner the owning component.
	 * @param modal true if modal, false otherwise.
	 * @param setting the associated GenericCutJobSetting.
	 * @param portManager the port manager to get a hold of the active port.
	 */
	public GenericCutJobCalibratorDialog(Component owner, boolean modal, GenericCutJobSetting setting, PortManager portManager)
	{
		super(owner, modal);
		this.setting = setting;
		// Without a PortManager the dialog falls back to a fresh RS232 port with an empty second
		// argument.
		if(portManager != null)	this.port = portManager.getActivePort();
		else this.port = IPort.Factory.getPort(PortType.RS232, "");
		x = 0;
		y = 0;
		setupUI();
	}
	
	/**
	 * Helper method for setting up the UI.
	 */
	private void setupUI()
	{
		setTitle(GenericCutter.getString("calibrate_dialog_title"));
		StringBuilder sb = new StringBuilder();
		sb.append("<center><b>");
		sb.append(GenericCutter.getString("cutter_instruction0"));
		sb.append("</b><br>");
		sb.append(GenericCutter.getString("cutter_instruction1"));
		sb.append("<br>");
		sb.append(GenericCutter.getString("cutter_instruction2"));
		sb.append("<br>");
		sb.append(GenericCutter.getString("cutter_instruction3"));
		sb.append("<br></center>");
		String html = HTMLWrapper.wrap(sb.toString());
		JLabel htmlLabel = new JLabel(html);
		htmlLabel.setBackground(Customizer.getInstance().getColor("desktop_color"));
		htmlLabel.setOpaque(true);
		htmlLabel.setAlignmentY(0.5f);
		// The label's natural size plus 30 pixels each way is pinned as minimum, preferred and
		// maximum, so BoxLayout neither squeezes nor stretches the instructions.
		Dimension dim = htmlLabel.getPreferredSize();
		htmlLabel.setHorizontalAlignment(JLabel.CENTER);
		dim.width+=30;
		dim.height+=30;
		htmlLabel.setPreferredSize(dim);
		htmlLabel.setMaximumSize(dim);
		htmlLabel.setMinimumSize(dim);
		// Starts at 1.0 and steps by 0.05 between 0.05 and 10.0; stateChanged turns this into
		// stepSize.
		SpinnerNumberModel distanceSpinnerModel = new SpinnerNumberModel(1.0,0.05,10.0,0.05);
		distanceSpinner = new JSpinner(distanceSpinnerModel);
		distanceSpinner.addChangeListener(this);
		distanceSpinner.setAlignmentY(0.5f);
		// Pinning the spinner to its preferred size keeps the horizontal BoxLayout from stretching
		// it across the row.
		Dimension pd = distanceSpinner.getPreferredSize();
		distanceSpinner.setPreferredSize(pd);
		distanceSpinner.setMinimumSize(pd);
		distanceSpinner.setMaximumSize(pd);
		cutButton = new JButton(GenericCutter.getString("cut_button_label"));
		cutButton.addActionListener(this);
		cutButton.setAlignmentY(0.5f);
		moveButton = new JButton(GenericCutter.getString("move_button_label"));
		moveButton.addActionListener(this);
		moveButton.setAlignmentY(0.5f);
		// All four arrow buttons share this 68x68 size, so image and text buttons line up the
		// same.
		Dimension buttonDim = new Dimension(68,68);
		if (upArrow != null)
		{
			upButton = new JButton(upArrow);
		}
		else //no image available
		{
			upButton = new JButton(GenericCutter.getString("up_lbl"));
		}
		upButton.setToolTipText(GenericCutter.getString("move_up_tool_tip"));
		upButton.addActionListener(this);
		// The up button sits directly in the vertical content column, so it is centered with its X
		// alignment; the other arrows sit in horizontal rows and use Y alignment.
		upButton.setAlignmentX(0.5f);
		upButton.setPreferredSize(buttonDim);
		upButton.setMinimumSize(buttonDim);
		upButton.setMaximumSize(buttonDim);
		if (downArrow != null)
		{
			downButton = new JButton(downArrow);
		}
		else //no image available
		{
			downButton = new JButton(GenericCutter.getString("down_lbl"));
		}
		downButton.setToolTipText(GenericCutter.getString("move_down_tool_tip"));
		downButton.addActionListener(this);
		downButton.setAlignmentY(0.5f);
		downButton.setPreferredSize(buttonDim);
		downButton.setMinimumSize(buttonDim);
		downButton.setMaximumSize(buttonDim);
		if (leftArrow != null)
		{
			leftButton = new JButton(leftArrow);
		}
		else //no image available
		{
			leftButton = new JButton(GenericCutter.getString("left_lbl"));
		}
		leftButton.setToolTipText(GenericCutter.getString("move_left_tool_tip"));
		leftButton.addActionListener(this);
		leftButton.setAlignmentY(0.5f);
		leftButton.setPreferredSize(buttonDim);
		leftButton.setMinimumSize(buttonDim);
		leftButton.setMaximumSize(buttonDim);
		if (rightArrow != null)
		{
			rightButton = new JButton(rightArrow);
		}
		else //no image available
		{
			rightButton = new JButton(GenericCutter.getString("right_lbl"));
		}
		rightButton.setToolTipText(GenericCutter.getString("move_right_tool_tip"));
		rightButton.addActionListener(this);
		rightButton.setAlignmentY(0.5f);
		rightButton.setPreferredSize(buttonDim);
		rightButton.setMinimumSize(buttonDim);
		rightButton.setMaximumSize(buttonDim);
		
		// Cut on the left, Move on the right, with glue pushing them apart.
		JPanel middleRow = new JPanel();
		middleRow.setLayout(new BoxLayout(middleRow, BoxLayout.X_AXIS));
		middleRow.setAlignmentX(0.5f);
		middleRow.setOpaque(false);
		middleRow.add(cutButton);
		middleRow.add(Box.createHorizontalGlue());
		middleRow.add(moveButton);
		
		JLabel distanceLabel = new JLabel(GenericCutter.getString("distance_lbl"));
		distanceLabel.setAlignmentY(0.5f);
		JPanel distancePanel = new JPanel();
		distancePanel.setOpaque(false);
		distancePanel.setLayout(new BoxLayout(distancePanel, BoxLayout.X_AXIS));
		distancePanel.setAlignmentX(0.5f);
		distancePanel.add(distanceLabel);
		distancePanel.add(Box.createHorizontalStrut(10));
		distancePanel.add(distanceSpinner);
		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.Y_AXIS));
		buttonsPanel.setOpaque(false);
		buttonsPanel.setAlignmentY(0.5f);
		buttonsPanel.add(middleRow);
		buttonsPanel.add(Box.createVerticalGlue());
		buttonsPanel.add(distancePanel);
		
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));
		mainPanel.setAlignmentX(0.5f);
		mainPanel.setOpaque(false);
		mainPanel.add(Box.createHorizontalStrut(10));
		mainPanel.add(htmlLabel);
		mainPanel.add(Box.createHorizontalStrut(10));
		mainPanel.add(buttonsPanel);
		mainPanel.add(Box.createHorizontalStrut(10));
		
		// Left, down and right sit in one row below the lone up button, forming a cross of arrows.
		JPanel upDownPanel = new JPanel();
		upDownPanel.setLayout(new BoxLayout(upDownPanel, BoxLayout.X_AXIS));
		upDownPanel.setAlignmentX(0.5f);
		upDownPanel.setOpaque(false);
		upDownPanel.add(leftButton);
		upDownPanel.add(downButton);
		upDownPanel.add(rightButton);
		
		// Top to bottom: instructions with Cut/Move and distance, the up arrow, then the
		// left/down/right row, each gap 10 pixels.
		content = new JPanel();
		content.setLayout(new BoxLayout(content,BoxLayout.Y_AXIS));
		content.setOpaque(false);
		content.add(Box.createVerticalStrut(10));
		content.add(mainPanel);
		content.add(Box.createVerticalStrut(10));
		content.add(upButton);
		content.add(Box.createVerticalStrut(10));
		content.add(upDownPanel);
		content.add(Box.createVerticalStrut(10));
		
		this.setView(content);
		this.setAcceptVisible(true);
	}
	
	/**
	 * The listener callback for this dialog.
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Move up event.
		if(portIsOpen && e.getSource() == upButton)
		{
			// Example: y = 500 with stepSize 1000 gives -500, so y is clamped to 0; there is no
			// upper limit when moving down.
			y = y - stepSize > 0 ? y - stepSize : 0;
			doAction();
		}
		// Move down event.
		else if(portIsOpen && e.getSource() == downButton)
		{
			y += stepSize;
			doAction();
		}
		// Move left event.
		else if(portIsOpen && e.getSource() == leftButton)
		{
			// Same clamp as the up button, applied to x.
			x = x - stepSize > 0 ? x - stepSize : 0;
			doAction();
		}
		// Move right event.
		else if(portIsOpen && e.getSource() == rightButton)
		{
			x += stepSize;
			doAction();
		}
		// Cut or move button pressed.
		else if(e.getSource() == cutButton || e.getSource() == moveButton)
		{
			// The pen mode is switched before the open check, so pressing Cut or Move on an open
			// port only changes which command later arrow presses send.
			if(e.getSource() == cutButton) penDown = true;
			else penDown = false;
			try
			{
				if(portIsOpen)
				{
					return;
				}
				else
				{
					port.open();
					portIsOpen = true;
					// The init string is written once per opening; later arrow presses send only
					// line-to or move-to commands.
					port.write(setting.getInit());
				}
			}
			catch (IOException ioe)
			{
				MessageDialog md = new MessageDialog(
						content,
						GenericCutter.getString("calibrator_io_error_message"),
						GenericCutter.getString("calibrator_io_error_title"),
						0
				);
				md.showDialog(true);
			}
			catch (InterruptedException ie)
			{
				MessageDialog md = new MessageDialog(
						content,
						GenericCutter.getString("calibrator_io_error_message"),
						GenericCutter.getString("calibrator_io_error_title"),
						0
				);
				md.showDialog(true);
			}
		}
		// Send the end string and close the dialog.
		else
		{
			try
			{
				// With the port closed there is no end string to send, so the event goes straight
				// to BasicDialog.
				if(!portIsOpen)
				{
					super.actionPerformed(e);
					return;
				}
				else
				{
					// The end string must be written before close, while the port can still take
					// data.
					port.write(setting.getEnd());
					port.close();
					portIsOpen = false;
				}
			}
			catch (IOException ioe)
			{
				// Display message if we couldn't use the port this time.
				MessageDialog md = new MessageDialog(
						content,
						GenericCutter.getString("calibrator_io_error_message"),
						GenericCutter.getString("calibrator_io_error_title"),
						0
				);
				md.showDialog(true);
			}
			// Runs even after an I/O error, so the superclass still handles the event.
			super.actionPerformed(e);
		}
	}
	
	/**
	 * Moves the pen to the current x and y, cutting or not depending upon penDown.
	 */
	private void doAction()
	{
		try
		{
			ByteString bs;
			// Both commands get the absolute position from x and y, not the step, so the device
			// moves to where the dialog's counters say.
			if(penDown) bs = setting.getLineTo(x, y);
			else bs = setting.getMoveTo(x, y);
			port.write(bs);
		}
		catch (IOException ioe)
		{
			MessageDialog md = new MessageDialog(
					content,
					GenericCutter.getString("calibrator_io_error_message"),
					GenericCutter.getString("calibrator_io_error_title"),
					0
			);
			md.showDialog(true);
		}
	}

	public void stateChanged(ChangeEvent e)
	{
		if(e.getSource() == distanceSpinner)
		{
			SpinnerNumberModel sm = (SpinnerNumberModel)distanceSpinner.getModel();
			// Example: a spinner value of 2.5 gives 2500; intValue truncates, so the range is
			// about 50 to 10000.
			stepSize = Double.valueOf(sm.getNumber().doubleValue()*1000).intValue();
		}
	}
}
