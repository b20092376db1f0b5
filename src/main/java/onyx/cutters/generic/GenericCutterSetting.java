/*
 * Holds a generic cutter's command templates and per-axis unit scales, and turns millimetre
 * coordinates into command strings for the device. The constructor fills every field from the
 * defaults; getInit, getMoveTo, getLineTo and getEnd then read those fields and return ByteString
 * commands. Coordinates pass through convertToUnits first, then fill the {1} and {2} placeholders
 * of the move or line template, in an order set by the feed direction. The inner Swing proxy edits
 * the same fields: its first updateProxy call builds the panel, and later calls, field actions and
 * name edits copy what the user typed back into the setting.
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
import onyx.cutter.impl.AbstractCutterSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ByteString;
import onyx.framework.utils.LayoutUtil;
import onyx.framework.utils.UnitConvert;

//-------------------------------------------------------------------
public class GenericCutterSetting extends AbstractCutterSetting
{

//-------------------------------------------------------------------

	//Defaults:	
	private static final String DEFAULT_INIT = "IN;PR;";
	private static final String DEFAULT_END = "PU;PA0,0;";
	/**
	 * Placeholders are numbered: {1} takes the first format argument and {2} the second, which
	 * getLineTo and getMoveTo swap when the feed runs along Y.
	 */
	private static final String DEFAULT_LINE_TO = "PD{1},{2};";
	private static final String DEFAULT_MOVE_TO = "PU{1},{2};";
	/**
	 * Used as the starting scale for both axes; convertToUnits multiplies the inch value from
	 * UnitConvert.mm2inches by this factor.
	 */
	private static final double DEFAULT_UNITS = 1016.0;
	private static final boolean DEFAULT_FEED_DIR_X = false;

	//Fields:
	private String init;
	private String lineTo;
	private String moveTo;
	private String end;
	/**
	 * Per-axis scale factors, stored separately so the calibration dialog or the user can set X
	 * and Y to different values.
	 */
	private double unitsX;
	private double unitsY;
	/**
	 * When true, x fills {1} and y fills {2}; when false, the two coordinates trade places in
	 * every move and line command.
	 */
	private boolean feedDirX = false;
	/**
	 * Transient, so Java serialization does not store it; it stays null unless the PortManager
	 * constructor is used, and the calibration dialog receives that value.
	 */
	private transient PortManager portManager;

//-------------------------------------------------------------------

	public GenericCutterSetting()
	{
		// Runs before the fields are set, so the setting starts from a known state whichever
		// constructor is called.
		initTransients();
		settingName = GenericCutter.getString("default");
		init = DEFAULT_INIT;
		end = DEFAULT_END;
		moveTo = DEFAULT_MOVE_TO;
		lineTo = DEFAULT_LINE_TO;
		unitsX = DEFAULT_UNITS;
		unitsY = DEFAULT_UNITS;
		feedDirX = DEFAULT_FEED_DIR_X;
	}

//-------------------------------------------------------------------

	public GenericCutterSetting(PortManager aPortManager)
	{
		// Chains to the default constructor so all templates and scales are set before the port
		// manager is attached.
		this();
		portManager = aPortManager;
	}

//-------------------------------------------------------------------

	public ByteString getInit()
	{
		return new ByteString(init);
	}

//-------------------------------------------------------------------

	public ByteString getLineTo(int x, int y)
	{

		// Coordinates are scaled to device units before formatting, so the template always
		// receives whole-number strings.
		Point p = convertToUnits(x,y);
		String x_str = String.valueOf(p.x);
		String y_str = String.valueOf(p.y);

		// Turns each {n} into %n$s, a positional String.format specifier; "PD{1},{2};" becomes
		// "PD%1$s,%2$s;". A template can use only {1} and {2}: {3} has no matching argument, and
		// String.format also reads any literal '%' as a specifier.
		String tmp = lineTo.replace("{", "%");
		tmp = tmp.replace("}", "$s");

		String cmd;
		if (feedDirX){
			cmd = String.format(tmp, x_str, y_str);
		} else { //reverse x and y if the feed direction is along y axis
			// With p = (400, 800) and feedDirX false, the default template yields "PD800,400;".
			cmd = String.format(tmp, y_str, x_str);
		}

		return new ByteString(cmd);
	}

//-------------------------------------------------------------------

	public Point convertToUnits(int x, int y)
	{
		// The (int) cast truncates toward zero, so any fractional device unit is dropped instead
		// of rounded.
		int lineto_x = (int)(UnitConvert.mm2inches(x)*unitsX);
		int lineto_y = (int)(UnitConvert.mm2inches(y)*unitsY);

		return new Point(lineto_x, lineto_y);
	}

//-------------------------------------------------------------------

	public ByteString getMoveTo(int x, int y)
	{

		Point p = convertToUnits(x,y);
		String x_str = String.valueOf(p.x);
		String y_str = String.valueOf(p.y);
		// Works the same way as getLineTo, but starts from the pen-up template.
		String tmp = moveTo.replace("{", "%");
		tmp = tmp.replace("}", "$s");

		String cmd;
		if (feedDirX){
			cmd = String.format(tmp, x_str, y_str);
		} else { //reverse x and y if the feed direction is along y axis
			cmd = String.format(tmp, y_str, x_str);
		}

		return new ByteString(cmd);
	}

//-------------------------------------------------------------------

	public ByteString getEnd()
	{
		return new ByteString(end);
	}

//-------------------------------------------------------------------

	public JComponent createProxy(UIProperty prop, UIType random)
	{
		// Each call makes a new proxy panel and registers it with proxyManager; all the panels
		// edit this same setting object.
		return proxyManager.addProxy(new GenericCutterProxy());
	}

//-------------------------------------------------------------------

	private class GenericCutterProxy extends JPanel
	implements ActionListener, FocusListener, IVisualProxy
	{

	//-------------------------------------------------------------------

		private static final long serialVersionUID = -9091520241051550066L;

		//Fields:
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

		//Proxy components for simple "Cutter Setting UI Properties"
		JTextField nameField;

		//State flags:
		private boolean constructed = false;
		/**
		 * Limits the select-all on the name field to its first focus, so later clicks can place
		 * the caret normally.
		 */
		boolean firstTime = true;

//-------------------------------------------------------------------

		public JComponent getComponent()
		{
			return this;
		}

//-------------------------------------------------------------------

		public void updateProxy(Object data)
		{

			if (!constructed){

				// Set at once so that a repeated call while the UI is being built cannot start a
				// second build.
				constructed = true;

				this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				this.setOpaque(false);

				//Create fields:
				//Label:
				JLabel nameLabel = new JLabel(GenericCutter.getString("name"));
				nameField = new JTextField(settingName);
				// Every edit to the name writes straight through to settingName, without waiting
				// for an action event.
				nameField.getDocument().addDocumentListener(new LabelListener());
				nameField.addFocusListener(this);
				JPanel namePane = new JPanel();
				namePane.setLayout(new BoxLayout(namePane, BoxLayout.X_AXIS));

				namePane.add(nameLabel);
				namePane.add(Box.createHorizontalStrut(5));
				namePane.add(nameField);
				this.add(namePane);

				this.add(Box.createVerticalStrut(10));

				initField = new GenericCutterTextField(init, this);
				endField = new GenericCutterTextField(end, this);
				lineToField = new GenericCutterTextField(lineTo, this);
				moveToField = new GenericCutterTextField(moveTo, this);

				unitsXField = new GenericCutterNumberField(unitsX, this);
				unitsYField = new GenericCutterNumberField(unitsY, this);

				xFeed = new JRadioButton(GenericCutter.getString("x_axis_feed"));
				yFeed = new JRadioButton(GenericCutter.getString("y_axis_feed"));
				calibrateButton = new JButton(GenericCutter.getString("calibrate_button_label"));

				Vector<String> vec = new Vector<String>();
				vec.add(GenericCutter.getString("corner_top_left"));
				vec.add(GenericCutter.getString("corner_top_right"));
				vec.add(GenericCutter.getString("corner_bottom_left"));
				vec.add(GenericCutter.getString("corner_bottom_right"));
				originBox = new JComboBox<String>(vec);

				// Choosing a corner triggers actionPerformed, which copies all field values back
				// into the setting.
				originBox.addActionListener(this);

				//Radio button group for feed direction
				ButtonGroup feed = new ButtonGroup();
				feed.add(xFeed);
				feed.add(yFeed);
				xFeed.addActionListener(this);
				yFeed.addActionListener(this);
				// The selected button reflects the stored feedDirX value.
				feed.setSelected(feedDirX ? xFeed.getModel() : yFeed.getModel(), true);
				calibrateButton.addActionListener(this);

				//Make calibrate button, centered
				calibrateButton.setAlignmentX(JComponent.CENTER_ALIGNMENT);

				//create dimension objects for component sizes:
				Dimension textDimension = initField.getPreferredSize();
				// Only the width is fixed; the height keeps the text field's preferred height so
				// that the labels (labelDimension) line up with the rows.
				textDimension.width = 150;

				Dimension labelDimension = new Dimension(100, textDimension.height);

				// Setting the preferred, minimum and maximum sizes to the same value stops the
				// layouts from stretching or squeezing the fields.
				initField.setPreferredSize(textDimension);
				initField.setMinimumSize(textDimension);
				initField.setMaximumSize(textDimension);

				endField.setPreferredSize(textDimension);
				endField.setMinimumSize(textDimension);
				endField.setMaximumSize(textDimension);

				lineToField.setPreferredSize(textDimension);
				lineToField.setMinimumSize(textDimension);
				lineToField.setMaximumSize(textDimension);

				moveToField.setPreferredSize(textDimension);
				moveToField.setMinimumSize(textDimension);
				moveToField.setMaximumSize(textDimension);

				unitsXField.setPreferredSize(textDimension);
				unitsXField.setMinimumSize(textDimension);
				unitsXField.setMaximumSize(textDimension);

				unitsYField.setPreferredSize(textDimension);
				unitsYField.setMinimumSize(textDimension);
				unitsYField.setMaximumSize(textDimension);

				calibrateButton.setPreferredSize(textDimension);
				calibrateButton.setMinimumSize(textDimension);
				calibrateButton.setMaximumSize(textDimension);


				//Text fields panel
				JPanel textFieldPane = new JPanel();
				textFieldPane.setOpaque(false);
				textFieldPane.setLayout(new SpringLayout());

				JLabel label = new JLabel(GenericCutter.getString("init_lbl"));
				label.setPreferredSize(labelDimension);
				label.setMaximumSize(labelDimension);
				label.setMinimumSize(labelDimension);

				textFieldPane.add(label);
				textFieldPane.add(initField);

				label = new JLabel(GenericCutter.getString("end_lbl"));
				label.setPreferredSize(labelDimension);
				label.setMaximumSize(labelDimension);
				label.setMinimumSize(labelDimension);

				textFieldPane.add(label);
				textFieldPane.add(endField);

				label = new JLabel(GenericCutter.getString("line_to_lbl"));
				label.setPreferredSize(labelDimension);
				label.setMaximumSize(labelDimension);
				label.setMinimumSize(labelDimension);

				textFieldPane.add(label);
				textFieldPane.add(lineToField);

				label = new JLabel(GenericCutter.getString("move_to_lbl"));
				label.setPreferredSize(labelDimension);
				label.setMaximumSize(labelDimension);
				label.setMinimumSize(labelDimension);

				textFieldPane.add(label);
				textFieldPane.add(moveToField);

				label = new JLabel(GenericCutter.getString("units_x_lbl"));
				label.setPreferredSize(labelDimension);
				label.setMaximumSize(labelDimension);
				label.setMinimumSize(labelDimension);

				textFieldPane.add(label);
				textFieldPane.add(unitsXField);

				label = new JLabel(GenericCutter.getString("units_y_lbl"));
				label.setPreferredSize(labelDimension);
				label.setMaximumSize(labelDimension);
				label.setMinimumSize(labelDimension);

				textFieldPane.add(label);
				textFieldPane.add(unitsYField);

				// Six rows by two columns must match the six label/field pairs added above; adding
				// a pair means updating the row count.
				LayoutUtil.makeCompactGrid(textFieldPane,
                                     6, 2,
                                     5, 5,  //init x,y
                                     3, 3); //x,y pad


				//Create panel for feed direction selection
				JPanel feedPanel = new JPanel();
				feedPanel.setBorder(BorderFactory.createEtchedBorder());
				feedPanel.setOpaque(false);
				feedPanel.setLayout(new BoxLayout(feedPanel, BoxLayout.Y_AXIS));
				xFeed.setAlignmentX(JComponent.CENTER_ALIGNMENT);
				yFeed.setAlignmentX(JComponent.CENTER_ALIGNMENT);

				feedPanel.add(xFeed);
				feedPanel.add(yFeed);

				//add all the panels to this
				this.add(textFieldPane);
				this.add(feedPanel);

				this.add(Box.createVerticalStrut(5));
				this.add(calibrateButton);
				this.add(Box.createVerticalStrut(10));

			} else { //Proxy has been constructed, populate fields:

				// Puts the current settingName back in the box; the earlier lines pull the edited
				// templates, scales and feed choice into the setting.
				nameField.setText(settingName);
				init = initField.getText();
				end = endField.getText();
				lineTo = lineToField.getText();
				moveTo = moveToField.getText();
				// When a units field is empty or not a number, its previous value is kept.
				unitsX = parseUnits(unitsXField.getText(), unitsX);
				unitsY = parseUnits(unitsYField.getText(), unitsY);
				// Only the X button is tested; since the ButtonGroup allows a single choice, any
				// other state means a Y feed.
				feedDirX = xFeed.isSelected();

			}
		}

//-------------------------------------------------------------------

		public void actionPerformed(ActionEvent evt)
		{

			//Update all fields
			Object src = evt.getSource();
			if (src == calibrateButton){
				// The dialog gets this panel, the outer setting and the port manager, so
				// calibration can read and change the same fields.
				GenericCutterCalibratorDialog dialog = new GenericCutterCalibratorDialog(this, true, GenericCutterSetting.this, portManager);
				dialog.setVisible(true);
				// Returns early, so clicking calibrate does not copy field text into the setting.
				return;
			}

			//update fields of the source after an action performed
			init = initField.getText();
			end = endField.getText();
			lineTo = lineToField.getText();
			moveTo = moveToField.getText();
			unitsX = parseUnits(unitsXField.getText(), unitsX);
			unitsY = parseUnits(unitsYField.getText(), unitsY);
			feedDirX = xFeed.isSelected();
		}
//-------------------------------------------------------------------

		public void focusGained(FocusEvent evt)
		{

			Object src = evt.getSource();
			// Focus events from other components are ignored.
			if (src == nameField){   //Select text if gained focus:
				if (firstTime){
					nameField.selectAll();
					firstTime = false;
				}
			}
		}

//-------------------------------------------------------------------

		public void focusLost(FocusEvent evt)
		{
		}

		/**
		 * Falls back to current when the text fails to parse: "" or "abc" keep the previous scale,
		 * while " 508 " becomes 508.0 because Double.valueOf trims surrounding whitespace.
		 */
		private double parseUnits(String text, double current)
		{
			try
			{
				return Double.valueOf(text);
			}
			catch(NumberFormatException ex)
			{
				return current;
			}
		}

//-------------------------------------------------------------------

		private class LabelListener implements DocumentListener
		{

			public void insertUpdate(DocumentEvent e)
			{
				// All three callbacks read the whole text again, so typing, deleting and attribute
				// changes all leave settingName equal to the field.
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

		} //end LabelListener

	} //end GenericCutterProxy

	public static void main (String[] args){
		// Standalone check of the template conversion: with the Y-feed argument order it prints
		// "PD501,150".
		Point p = new Point(150,501);
		String x_str = String.valueOf(p.x);
		String y_str = String.valueOf(p.y);

		String template = "PD{1},{2}";
		String tmp = template.replace("{", "%");
		tmp = tmp.replace("}","$s");

		String cmd = String.format(tmp,y_str, x_str);
		System.out.println(cmd);
	}
} //end GenericCutterSetting
