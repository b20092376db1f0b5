/*
 * Holds the text commands a simple serial cutter needs: init, end, and pen-down and pen-up move
 * templates. The defaults are HPGL strings, and the setting turns x/y positions into command bytes
 * for callers such as the calibrator dialog. getLineTo and getMoveTo both scale the position
 * through convertToUnits, then fill the template's {1} and {2} slots, swapping the two numbers
 * unless feedDirX is set. The inner GenericCutterProxy is the editing panel returned by
 * createProxy. Its first updateProxy call builds it; later updateProxy calls and its action events
 * copy its fields back into this setting, and its calibrate button opens the calibrator on this
 * setting.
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
import onyx.cutter.impl.AbstractCutJobSetting;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ByteString;
import onyx.framework.utils.LayoutUtil;
import onyx.framework.utils.UnitConvert;

/**
 * A GenericCutJobSetting is the AbstractCutJobSetting for this package. It provides basic 
 * HPGL functionality for simple Serial cutting/drawing devices.
 */
public class GenericCutJobSetting extends AbstractCutJobSetting
{
	private static final String DEFAULT_INIT = "IN;PR;";
	private static final String DEFAULT_END = "PU;PA0,0;";
	/**
	 * Templates use {1} and {2} as slots for the two coordinates; getLineTo and getMoveTo rewrite
	 * them into String.format positional specifiers.
	 */
	private static final String DEFAULT_LINE_TO = "PD{1},{2};";
	private static final String DEFAULT_MOVE_TO = "PU{1},{2};";
	/**
	 * Scale factor applied by convertToUnits after the inches conversion, used for both axes
	 * unless edited.
	 */
	private static final double DEFAULT_UNITS = 1016.0;
	/**
	 * false means the two converted coordinates are swapped when filled into the templates.
	 */
	private static final boolean DEFAULT_FEED_DIR_X = false;

	private String init;
	private String lineTo;
	private String moveTo;
	private String end;
	/**
	 * Per-axis factors, so each axis can be calibrated separately through the proxy's units
	 * fields.
	 */
	private double unitsX;
	private double unitsY;
	private boolean feedDirX = DEFAULT_FEED_DIR_X;
	
	/**
	 * Transient, so it is left out of serialization; when it is null the calibrator dialog falls
	 * back to its own RS232 port.
	 */
	private transient PortManager portManager;
	
	public GenericCutJobSetting()
	{
		// Runs before the defaults below, so these assignments take effect after whatever
		// initTransients sets.
		this.initTransients();
		this.settingName = GenericCutter.getString("default");
		this.init = DEFAULT_INIT;
		this.end = DEFAULT_END;
		this.moveTo = DEFAULT_MOVE_TO;
		this.lineTo = DEFAULT_LINE_TO;
		this.unitsX = DEFAULT_UNITS;
		this.unitsY = DEFAULT_UNITS;
		this.feedDirX = DEFAULT_FEED_DIR_X;
	}
	
	public GenericCutJobSetting(PortManager pm)
	{
		this();
		this.portManager = pm;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public ByteString getInit()
	{
		// Sent as-is, with no slot substitution; the calibrator writes it once after opening the
		// port.
		return new ByteString(init);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public ByteString getLineTo(int x, int y)
	{
		Point p = this.convertToUnits(x, y);
		String s1 = String.valueOf(p.x);
		String s2 = String.valueOf(p.y);
		// "{" becomes "%" and "}" becomes "$s", so the default "PD{1},{2};" turns into
		// "PD%1$s,%2$s;". A {3} slot would throw MissingFormatArgumentException, and a literal %
		// in the template is read as a format specifier.
		String ls = lineTo.replace("{", "%").replace("}", "$s");
		// Example with the default template: a converted point (150, 501) gives "PD150,501;" when
		// feedDirX is true and "PD501,150;" when it is false.
		if(feedDirX)
			return new ByteString(String.format(ls, s1, s2));
		else
			return new ByteString(String.format(ls, s2, s1));
	}
	
	/**
	 * Converts millimeters to inches then multiplies each value by its UNITS value
	 * and returns the result as a Point.
	 * 
	 * @param x the x value in millimeters.
	 * @param y the y value in millimeters.
	 * @return the collated x,y coordinates in units.
	 */
	public Point convertToUnits(int x, int y)
	{
		// The int casts truncate toward zero, so fractional device units are dropped.
		int newX = (int)(UnitConvert.mm2inches(x)*unitsX);
		int newY = (int)(UnitConvert.mm2inches(y)*unitsY);
		return new Point(newX, newY);
	}

	/**
	 * {@inheritDoc}
	 */
	public ByteString getMoveTo(int x, int y)
	{
		Point p = this.convertToUnits(x, y);
		String s1 = String.valueOf(p.x);
		String s2 = String.valueOf(p.y);
		// Same rewriting and axis swap as getLineTo, applied to the move-to template.
		String mt = moveTo.replace("{", "%").replace("}", "$s");
		if(feedDirX)
			return new ByteString(String.format(mt, s1, s2));
		else
			return new ByteString(String.format(mt, s2, s1));
	}

	/**
	 * {@inheritDoc}
	 */
	public ByteString getEnd()
	{
		return new ByteString(end);
	}

	/**
	 * Returns an IVisualProxy of a GenericCutJobSetting.
	 * 
	 * {@inheritDoc}
	 */
	public JComponent createProxy(UIProperty property, UIType uiType)
	{
		// The property and uiType arguments are ignored; every call registers and returns a new
		// panel bound to this setting.
		return proxyManager.addProxy(new GenericCutterProxy());
	}
	
	/**
	 * Main method for testing the behavior of this class.
	 * 
	 * @param args nothing happens if these arguments are provided.
	 */
	public static void main(String args[])
	{
		// Replays the template rewriting with the axes swapped: "PD{1},{2}" with (150, 501) prints
		// "PD501,150".
		Point p0 = new Point(150,501);
		String moveTo = "PD{1},{2}";
		String s1 = String.valueOf(p0.x);
		String s2 = String.valueOf(p0.y);
		String mt = moveTo.replace("{", "%").replace("}", "$s");
		String result = String.format(mt, s2, s1);
	    System.out.println(result);
	}
	
	
	/**
	 * An inner class which is the visual proxy for GenericCutJobSetting.
	 */
	@SuppressWarnings("serial")
	private class GenericCutterProxy extends JPanel implements ActionListener, FocusListener, IVisualProxy
	{
		private static final long serialVersionUID = -8208939949172950307L;
		/**
		 * Created with this panel as their second argument and read back with getText whenever
		 * values are copied into the setting.
		 */
		private GenericCutterTextField initField;
		private GenericCutterTextField endField;
		private GenericCutterTextField lineToField;
		private GenericCutterTextField moveToField;
		private GenericCutterNumberField unitsXField;
		private GenericCutterNumberField unitsYField;
		private JRadioButton xFeed;
		private JRadioButton yFeed;
		@SuppressWarnings("unused")
		private JComboBox<String> originBox;
		private JButton calibrateButton;
		/**
		 * Makes the first updateProxy call build the panel and later calls copy values back
		 * instead of building it again.
		 */
		private boolean constructed = false;
		JTextField nameField;
		/**
		 * Lets focusGained select the whole name only on the first focus, so later clicks can
		 * place the caret.
		 */
		boolean firstTime = true;
		
		public JComponent getComponent() {
			return this;
		}

		/**
		 * On the first call builds the proxy's components from the values of the owning 
		 * GenericCutJobSetting and registers the listeners. Later calls refresh the name 
		 * field and copy the other fields' values back into the owning setting.
		 * 
		 * {@inheritDoc}
		 */
		@SuppressWarnings("unchecked")
		public void updateProxy(Object newSource) {
			if(!constructed) {
				constructed = true;
				this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				this.setOpaque(false);
				JLabel nameLabel = new JLabel(GenericCutter.getString("name"));
				nameField = new JTextField(settingName);
				DocumentListener pl = new LabelListener();
				nameField.getDocument().addDocumentListener(pl);
				nameField.addFocusListener(this);
				JPanel namePanel = new JPanel();
				namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
				namePanel.add(nameLabel);
				namePanel.add(Box.createHorizontalStrut(5));
				namePanel.add(nameField);
				this.add(namePanel);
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
				Vector<String> cornerNames = new Vector<String>();
				cornerNames.add(GenericCutter.getString("corner_top_left"));
				cornerNames.add(GenericCutter.getString("corner_top_right"));
				cornerNames.add(GenericCutter.getString("corner_bottom_left"));
				cornerNames.add(GenericCutter.getString("corner_bottom_right"));
				originBox = new JComboBox<String>(cornerNames);
				originBox.addActionListener(this);
				ButtonGroup bg = new ButtonGroup();
				bg.add(xFeed);
				bg.add(yFeed);
				xFeed.addActionListener(this);
				yFeed.addActionListener(this);
				// The selected button reflects the saved feedDirX value.
				bg.setSelected(feedDirX ? xFeed.getModel() : yFeed.getModel(), true);
				calibrateButton.addActionListener(this);
				calibrateButton.setAlignmentX(0.5f);
				// All fields and the calibrate button share initField's preferred height with a
				// fixed width of 150, so the grid columns line up.
				Dimension dim = initField.getPreferredSize();
				dim.width = 150;
				initField.setPreferredSize(dim);
				initField.setMinimumSize(dim);
				initField.setMaximumSize(dim);
				endField.setPreferredSize(dim);
				endField.setMinimumSize(dim);
				endField.setMaximumSize(dim);
				lineToField.setPreferredSize(dim);
				lineToField.setMinimumSize(dim);
				lineToField.setMaximumSize(dim);
				moveToField.setPreferredSize(dim);
				moveToField.setMinimumSize(dim);
				moveToField.setMaximumSize(dim);
				unitsXField.setPreferredSize(dim);
				unitsXField.setMinimumSize(dim);
				unitsXField.setMaximumSize(dim);
				unitsYField.setPreferredSize(dim);
				unitsYField.setMinimumSize(dim);
				unitsYField.setMaximumSize(dim);
				calibrateButton.setPreferredSize(dim);
				calibrateButton.setMinimumSize(dim);
				calibrateButton.setMaximumSize(dim);
				// Labels get a fixed width of 100 and the field height, so each label matches its
				// field's row.
				Dimension labelDim = new Dimension(100, dim.height);
				
				JPanel fieldPanel = new JPanel();
				fieldPanel.setOpaque(false);
				fieldPanel.setLayout(new SpringLayout());
				JLabel l1 = new JLabel(GenericCutter.getString("init_lbl"));
				l1.setPreferredSize(labelDim);
				l1.setMaximumSize(labelDim);
				l1.setMinimumSize(labelDim);
				fieldPanel.add(l1);
				fieldPanel.add(initField);
				JLabel l2 = new JLabel(GenericCutter.getString("end_lbl"));
				l2.setPreferredSize(labelDim);
				l2.setMaximumSize(labelDim);
				l2.setMinimumSize(labelDim);
				fieldPanel.add(l2);
				fieldPanel.add(endField);
				JLabel l3 = new JLabel(GenericCutter.getString("line_to_lbl"));
				l3.setPreferredSize(labelDim);
				l3.setMaximumSize(labelDim);
				l3.setMinimumSize(labelDim);
				fieldPanel.add(l3);
				fieldPanel.add(lineToField);
				JLabel l4 = new JLabel(GenericCutter.getString("move_to_lbl"));
				l4.setPreferredSize(labelDim);
				l4.setMaximumSize(labelDim);
				l4.setMinimumSize(labelDim);
				fieldPanel.add(l4);
				fieldPanel.add(moveToField);
				JLabel l5 = new JLabel(GenericCutter.getString("units_x_lbl"));
				l5.setPreferredSize(labelDim);
				l5.setMaximumSize(labelDim);
				l5.setMinimumSize(labelDim);
				fieldPanel.add(l5);
				fieldPanel.add(unitsXField);
				JLabel l6 = new JLabel(GenericCutter.getString("units_y_lbl"));
				l6.setPreferredSize(labelDim);
				l6.setMaximumSize(labelDim);
				l6.setMinimumSize(labelDim);
				fieldPanel.add(l6);
				fieldPanel.add(unitsYField);
				// The grid needs exactly rows × 2 components: six label/field pairs give 5+1 rows,
				// and this count must change whenever a pair is added or removed.
				LayoutUtil.makeCompactGrid(fieldPanel, 5+1, 2, 5, 5, 3, 3);
				
				JPanel buttonPanel = new JPanel();
				buttonPanel.setBorder(BorderFactory.createEtchedBorder());
				buttonPanel.setOpaque(false);
				buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
				xFeed.setAlignmentX(0.5f);
				yFeed.setAlignmentX(0.5f);
				buttonPanel.add(xFeed);
				buttonPanel.add(yFeed);
				this.add(fieldPanel);
				this.add(buttonPanel);
				this.add(Box.createVerticalStrut(5));
				this.add(calibrateButton);
				this.add(Box.createVerticalStrut(10));
			}
			else
			{
				// setText replaces the document, so LabelListener fires and reassigns settingName,
				// ending with the same text.
				nameField.setText(settingName);
				init = initField.getText();
                end = endField.getText();
                lineTo = lineToField.getText();
                moveTo = moveToField.getText();
                // When a units field is empty or not a number, its previous value is kept.
                unitsX = parseUnits(unitsXField.getText(), unitsX);
                unitsY = parseUnits(unitsYField.getText(), unitsY);
                // The setting reads the radio button state, so ending up on yFeed turns feedDirX
                // off.
                feedDirX = xFeed.isSelected();
			}
		}

		/**
		 * Registers as an ActionListener to various UI components. When the source is 
		 * the calibrateButton, a GenericCutJobCalibratorDialog is shown for the owning 
		 * GenericCutJobSetting. Otherwise the state of the UI components is transferred 
		 * to the owning GenericCutJobSetting.
		 * 
		 * {@inheritDoc}
		 */
		public void actionPerformed(ActionEvent e)
		{
			// Every source other than the calibrate button triggers the copy below: the two feed
			// radio buttons, the origin combo box and any text field event this panel receives.
			if(e.getSource() == calibrateButton)
			{
				// The dialog is modal and gets the outer setting itself, so it sends the values
				// last copied in from these fields; portManager may be null here.
				GenericCutJobCalibratorDialog dialog = new GenericCutJobCalibratorDialog(this, true, GenericCutJobSetting.this, portManager);
				dialog.setVisible(true);
			}
			else
			{
				init = initField.getText();
				end = endField.getText();
				lineTo = lineToField.getText();
				moveTo = moveToField.getText();
				unitsX = parseUnits(unitsXField.getText(), unitsX);
				unitsY = parseUnits(unitsYField.getText(), unitsY);
				feedDirX = xFeed.isSelected();
			}
		}

		/**
		 * Selects the whole name the first time the name field gains focus.
		 * 
		 * {@inheritDoc}
		 */
		public void focusGained(FocusEvent e)
		{
			if(e.getSource() == nameField && firstTime)
			{
				nameField.selectAll();
				firstTime = false;
			}
		}

		public void focusLost(FocusEvent e) {}

		private double parseUnits(String text, double current)
		{
			try
			{
				// Double.valueOf trims surrounding whitespace and also accepts forms such as
				// "1e3", "NaN" and "Infinity".
				return Double.valueOf(text);
			}
			catch(NumberFormatException ex)
			{
				return current;
			}
		}
	
		
		/**
		 * An inner class which listens for changes in the text value of the name 
		 * text field.
		 */
		private class LabelListener implements DocumentListener
		{
			public void insertUpdate(DocumentEvent e) {
				// Each insert or removal writes the whole current text to settingName, so the
				// setting's name follows every keystroke without waiting for updateProxy.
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
