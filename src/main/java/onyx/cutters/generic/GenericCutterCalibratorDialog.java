/*
 * Lets the user jog the cutter head by hand to calibrate it. The constructor takes the port
 * manager's active port, or an RS232 port when no manager is given, and then builds the layout.
 * Pressing Cut or Move opens the port once, sends the setting's init sequence, and chooses whether
 * later jogs draw lines or only travel. Each arrow press then shifts x or y by stepSize and sends
 * a line-to or move-to command, but only while the port is open. Any other action sends the end
 * sequence, closes the port and passes the event to the base dialog. The spinner sets stepSize.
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

public class GenericCutterCalibratorDialog extends BasicDialog implements ChangeListener {
	
	private GenericCutterSetting setting;
	
	private JPanel content;
	
	private JButton cutButton;
	private JButton moveButton;
	private JButton upButton;
	private JButton downButton;
	private JButton leftButton;
	private JButton rightButton;
	private JSpinner distanceSpinner;
	
	private static final ImageIcon upArrow = ImageUtil.createImageIcon(GenericCutterCalibratorDialog.class, "resources/Up_Arrow.png");
	private static final ImageIcon downArrow = ImageUtil.createImageIcon(GenericCutterCalibratorDialog.class, "resources/Down_Arrow.png");
	private static final ImageIcon leftArrow = ImageUtil.createImageIcon(GenericCutterCalibratorDialog.class, "resources/Left_Arrow.png");
	private static final ImageIcon rightArrow = ImageUtil.createImageIcon(GenericCutterCalibratorDialog.class, "resources/Right_Arrow.png");
	
	private IPort port;
	
	/**
	 * Head position accumulated from arrow presses, starting at 0,0. It is sent as absolute
	 * coordinates in each command. Up and left presses keep it at zero or above.
	 */
	private int x;
	private int y;
	
	/**
	 * Set by the last Cut (true) or Move (false) press, and read by doAction to choose line-to or
	 * move-to.
	 */
	private boolean penDown = false;
	/**
	 * Gates the arrow buttons and makes sure the init sequence is sent only once per opening.
	 */
	private boolean portIsOpen = false;
	
	/**
	 * The default of 1000 equals the spinner's initial value of 1.0 times the factor of 1000
	 * applied in stateChanged.
	 */
	private int stepSize = 1000;
	
	public GenericCutterCalibratorDialog(Component parent, boolean modal,
			GenericCutterSetting setting, PortManager manager) {
		super(parent, modal);
		this.setting = setting;
		if(manager != null) {
			port = manager.getActivePort();
		} else {
			// With no manager, the factory supplies an RS232 port with an empty name.
			port = IPort.Factory.getPort(PortType.RS232, "");
		}
		x = 0;
		y = 0;
		setupUI();
	}
	
	private void setupUI() {
		setTitle(GenericCutter.getString("calibrate_dialog_title"));
		
		StringBuilder htmlString = new StringBuilder();
		htmlString.append("<center><b>");
		htmlString.append(GenericCutter.getString("cutter_instruction0"));
		htmlString.append("</b><br>");
		htmlString.append(GenericCutter.getString("cutter_instruction1"));
		htmlString.append("<br>");
		htmlString.append(GenericCutter.getString("cutter_instruction2"));
		htmlString.append("<br>");
		htmlString.append(GenericCutter.getString("cutter_instruction3"));
		htmlString.append("<br></center>");
		
		JLabel description = new JLabel(HTMLWrapper.wrap(htmlString.toString()));
		
		description.setBackground(Customizer.getInstance().getColor("desktop_color"));
		description.setOpaque(true);
		description.setAlignmentY(JLabel.CENTER_ALIGNMENT);
		
		Dimension descriptionDimension = description.getPreferredSize();
		description.setHorizontalAlignment(JLabel.CENTER);
		// Adds 30 pixels to each dimension so the HTML text has padding inside its coloured
		// background. Pinning the minimum, preferred and maximum sizes stops BoxLayout from
		// stretching the label.
		descriptionDimension.width += 30;
		descriptionDimension.height += 30;
		
		description.setPreferredSize(descriptionDimension);
		description.setMaximumSize(descriptionDimension);
		description.setMinimumSize(descriptionDimension);
		
		// The initial value is 1.0, the range is 0.05 to 10.0, and the step is 0.05. After
		// stateChanged multiplies by 1000, stepSize ranges from 50 to 10000.
		SpinnerNumberModel spinnerModel = new SpinnerNumberModel(1.0D,0.05D,10.0D,0.05D);
		
		distanceSpinner = new JSpinner(spinnerModel);
		distanceSpinner.addChangeListener(this);
		distanceSpinner.setAlignmentY(JSpinner.CENTER_ALIGNMENT);
		
		Dimension spinnerDimension = distanceSpinner.getPreferredSize();
		distanceSpinner.setPreferredSize(spinnerDimension);
		distanceSpinner.setMinimumSize(spinnerDimension);
		distanceSpinner.setMaximumSize(spinnerDimension);
		
		cutButton = new JButton(GenericCutter.getString("cut_button_label"));
		cutButton.addActionListener(this);
		cutButton.setAlignmentY(JButton.CENTER_ALIGNMENT);
		
		moveButton = new JButton(GenericCutter.getString("move_button_label"));
		moveButton.addActionListener(this);
		moveButton.setAlignmentY(JButton.CENTER_ALIGNMENT);
		
		// All four arrow buttons share this fixed 68 by 68 size, pinned as minimum, preferred and
		// maximum, so they line up in a cross.
		Dimension buttonDimension = new Dimension(68,68);
		// When the icon is null, the button falls back to a localized text label. The same pattern
		// repeats for the other three arrows.
		if(upArrow != null) {
			upButton = new JButton(upArrow);
		} else {
			upButton = new JButton(GenericCutter.getString("up_lbl"));
		}
		upButton.setToolTipText(GenericCutter.getString("move_up_tool_tip"));
		upButton.addActionListener(this);
		// Only the up button sets X alignment, because it sits directly in the vertical content
		// panel and must be centred horizontally. The other buttons sit in horizontal rows and set
		// Y alignment instead.
		upButton.setAlignmentX(JButton.CENTER_ALIGNMENT);
		
		upButton.setPreferredSize(buttonDimension);
		upButton.setMinimumSize(buttonDimension);
		upButton.setMaximumSize(buttonDimension);
		
		if(downArrow != null) {
			downButton = new JButton(downArrow);
		} else {
			downButton = new JButton(GenericCutter.getString("down_lbl"));
		}
		downButton.setToolTipText(GenericCutter.getString("move_down_tool_tip"));
		downButton.addActionListener(this);
		downButton.setAlignmentY(JButton.CENTER_ALIGNMENT);
		
		downButton.setPreferredSize(buttonDimension);
		downButton.setMinimumSize(buttonDimension);
		downButton.setMaximumSize(buttonDimension);
		
		if(leftArrow != null) {
			leftButton = new JButton(leftArrow);
		} else {
			leftButton = new JButton(GenericCutter.getString("left_lbl"));
		}
		leftButton.setToolTipText(GenericCutter.getString("move_left_tool_tip"));
		leftButton.addActionListener(this);
		leftButton.setAlignmentY(JButton.CENTER_ALIGNMENT);
		
		leftButton.setPreferredSize(buttonDimension);
		leftButton.setMinimumSize(buttonDimension);
		leftButton.setMaximumSize(buttonDimension);
		
		if(rightArrow != null) {
			rightButton = new JButton(rightArrow);
		} else {
			rightButton = new JButton(GenericCutter.getString("right_lbl"));
		}
		rightButton.setToolTipText(GenericCutter.getString("move_right_tool_tip"));
		rightButton.addActionListener(this);
		rightButton.setAlignmentY(JButton.CENTER_ALIGNMENT);
		
		rightButton.setPreferredSize(buttonDimension);
		rightButton.setMinimumSize(buttonDimension);
		rightButton.setMaximumSize(buttonDimension);
		
		JPanel actionPanel = new JPanel();
		actionPanel.setLayout(new BoxLayout(actionPanel, BoxLayout.X_AXIS));
		actionPanel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
		actionPanel.setOpaque(false);
		actionPanel.add(cutButton);
		actionPanel.add(Box.createHorizontalGlue());
		actionPanel.add(moveButton);
		
		JLabel distanceLabel = new JLabel(GenericCutter.getString("distance_lbl"));
		distanceLabel.setAlignmentY(JLabel.CENTER_ALIGNMENT);
		
		JPanel distancePanel = new JPanel();
		distancePanel.setOpaque(false);
		distancePanel.setLayout(new BoxLayout(distancePanel, BoxLayout.X_AXIS));
		distancePanel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
		distancePanel.add(distanceLabel);
		distancePanel.add(Box.createHorizontalStrut(10));
		distancePanel.add(distanceSpinner);
		
		JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
		leftPanel.setOpaque(false);
		leftPanel.setAlignmentY(JPanel.CENTER_ALIGNMENT);
		leftPanel.add(actionPanel);
		leftPanel.add(Box.createVerticalGlue());
		leftPanel.add(distancePanel);
		
		JPanel centerRow = new JPanel();
		centerRow.setLayout(new BoxLayout(centerRow, BoxLayout.X_AXIS));
		centerRow.setAlignmentX(JPanel.CENTER_ALIGNMENT);
		centerRow.setOpaque(false);
		centerRow.add(Box.createHorizontalStrut(10));
		centerRow.add(description);
		centerRow.add(Box.createHorizontalStrut(10));
		centerRow.add(leftPanel);
		centerRow.add(Box.createHorizontalStrut(10));
		
		// Left, down and right sit in a row under the up button, which forms the arrow cross.
		JPanel bottomRow = new JPanel();
		bottomRow.setLayout(new BoxLayout(bottomRow, BoxLayout.X_AXIS));
		bottomRow.setAlignmentX(JPanel.CENTER_ALIGNMENT);
		bottomRow.setOpaque(false);
		bottomRow.add(leftButton);
		bottomRow.add(downButton);
		bottomRow.add(rightButton);
		
		content = new JPanel();
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
		content.setOpaque(false);
		content.add(Box.createVerticalStrut(10));
		content.add(centerRow);
		content.add(Box.createVerticalStrut(10));
		content.add(upButton);
		content.add(Box.createVerticalStrut(10));
		content.add(bottomRow);
		content.add(Box.createVerticalStrut(10));
		
		setView(content);
		setAcceptVisible(true);
	}
	
	public void actionPerformed(ActionEvent ae) {
		
		// Arrow presses that arrive before Cut or Move has opened the port fall through every
		// branch except the last. As a result, they reach the close-and-delegate path instead of
		// moving the head.
		if(portIsOpen && ae.getSource() == upButton) {
			// The value is clamped at zero. For example, with y at 500 and stepSize at 1000, y
			// becomes 0 instead of -500. Moving down and right has no upper bound.
			y = (y - stepSize > 0)?y - stepSize:0;
			doAction();
		} else if(portIsOpen && ae.getSource() == downButton) {
			y = y + stepSize;
			doAction();
		} else if(portIsOpen && ae.getSource() == leftButton) {
			x = (x - stepSize > 0)?x - stepSize:0;
			doAction();
		} else if(portIsOpen && ae.getSource() == rightButton) {
			x = x + stepSize;
			doAction();
		} else if(ae.getSource() == cutButton || ae.getSource() == moveButton) {
			if(ae.getSource() == cutButton) {
				penDown = true;
			} else {
				penDown = false;
			}
			// The port is opened only on the first Cut or Move press. Later presses only switch
			// penDown. portIsOpen is set after open succeeds but before the init write, so if the
			// write fails the port still counts as open and is closed later. If open itself fails,
			// the flag stays false and the next press tries again.
			if(!portIsOpen) {
				try {
					port.open();
					portIsOpen = true;
					port.write(setting.getInit());
				} catch (IOException e) {
					new MessageDialog(content, GenericCutter.getString("calibrator_io_error_message"), 
							GenericCutter.getString("calibrator_io_error_title"), MessageDialog.ERROR_MESSAGE).showDialog(true);
				} catch (InterruptedException e) {
					new MessageDialog(content, GenericCutter.getString("calibrator_io_error_message"), 
							GenericCutter.getString("calibrator_io_error_title"), MessageDialog.ERROR_MESSAGE).showDialog(true);
				}				
			}
		} else {
			// This branch covers every other source, including the base dialog's own buttons. The
			// end sequence is written before closing. If that write throws, close is skipped,
			// portIsOpen stays true and the event is still passed on.
			try{
				if(portIsOpen) {
					port.write(setting.getEnd());
					port.close();
					portIsOpen = false;
				}
			} catch(IOException e) {
				new MessageDialog(content, GenericCutter.getString("calibrator_io_error_message"), 
						GenericCutter.getString("calibrator_io_error_title"), MessageDialog.ERROR_MESSAGE).showDialog(true);
			}
			// Delegating lets BasicDialog handle its accept and close behaviour after the port
			// work is done.
			super.actionPerformed(ae);
		}
	}
	
	/**
	 * Sends the accumulated absolute x and y, not an offset, as a line-to when penDown is set and
	 * as a move-to otherwise. A write failure shows an error dialog, and the position keeps its
	 * new value.
	 */
	private void doAction() {
		try{ 
			ByteString b;
			if(penDown) {
				b = setting.getLineTo(x, y);
			} else {
				b = setting.getMoveTo(x, y);
			}
			port.write(b);
		} catch (IOException e) {
			new MessageDialog(content, GenericCutter.getString("calibrator_io_error_message"), 
					GenericCutter.getString("calibrator_io_error_title"), MessageDialog.ERROR_MESSAGE).showDialog(true);
		}
	}

	@Override
	public void stateChanged(ChangeEvent event) {
		if(event.getSource() == distanceSpinner) {
			SpinnerNumberModel model = (SpinnerNumberModel) distanceSpinner.getModel();
			// The spinner value is scaled by 1000 and truncated to an int. For example, 2.25 gives
			// 2250.0 and then 2250. The round trip through String keeps the same double.
			Double n = 1000 * model.getNumber().doubleValue();
			stepSize = Double.valueOf(String.valueOf(n)).intValue();
		}
		
	}
}
