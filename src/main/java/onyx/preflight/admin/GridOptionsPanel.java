/*
 * Swing panel for editing layout grid settings: whether the grid shows, major spacing in
 * millimetres, minor subdivisions, grid colour and snap-to-grid, all kept as application
 * properties. The constructor first calls loadOptions to read the properties into the plain
 * fields, then builds each control from those fields. reloadSettings copies the fields back into
 * the controls. saveOptions commits typed text, writes each changed control value to its property,
 * updates the matching field and reports whether anything changed. Colours are stored as
 * semicolon-separated channel numbers through encodeColor and decodeColor.
 */
package onyx.preflight.admin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import onyx.core.placement.Grid;
import onyx.framework.controls.comboboxes.ColorSelectionComboBox;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.controls.spinners.InchEdit.DISPLAY_TYPE;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.UnitConvert;

@LanguageResourceKey("preflight/admin")
public class GridOptionsPanel extends JPanel implements ActionListener
{
	private static final long serialVersionUID = -6697006805844458034L;

	/**
	 * Look-and-feel label colours that enableGridOptions switches between, so labels and the
	 * colour combo look greyed when the grid is off.
	 */
	private Color enableTextColor = UIManager.getDefaults().getColor("Label.foreground");
	private Color disableTextColor = UIManager.getDefaults().getColor("Label.disabledForeground");
	private boolean showGrid;
	/**
	 * Whole millimetres, the same unit as the stored property and the spin field's setmmValue.
	 */
	private int majorGridSpacing;
	private int minorSubdivisions;
	private Color gridColor;
	private boolean snapToGrid;
	private Vector<Color> gridColors;
	private ColorSelectionComboBox pathColorCombo;
	private JCheckBox showGridCheckBox;
	private InchEdit majorSpacingInchEdit;
	private IntegerEdit subdivisionSpinner;
	private JCheckBox snapToGridCheckBox;
	private JLabel majorLabel;
	private JLabel minorLabel;
	/**
	 * Used when the loaded grid colour is not one of the palette entries.
	 */
	private Color defaultColor = Color.LIGHT_GRAY;

	public GridOptionsPanel()
	{
		super();
		setAlignmentX(Component.LEFT_ALIGNMENT);
		// Must come before the controls are built, because each control is set up from the fields
		// this fills.
		loadOptions();

		showGridCheckBox = new JCheckBox(getString("show_grid"));
		showGridCheckBox.setSelected(showGrid);
		showGridCheckBox.setFocusable(false);
		showGridCheckBox.addActionListener(this);

		majorSpacingInchEdit = new InchEdit();
		// The allowed spacing is 0.25 to 50 inches, given to the field in millimetres.
		majorSpacingInchEdit.setmmMinimum(UnitConvert.inches2mm(0.25));
		majorSpacingInchEdit.setmmMaximum(UnitConvert.inches2mm(50.0));
		majorSpacingInchEdit.setmmValue(majorGridSpacing);

		subdivisionSpinner = new IntegerEdit(minorSubdivisions, 1, 100, 1);

		gridColors = new Vector<Color>();

		// The palette follows the order of the Grid.GridColor constants, using each one's display
		// colour.
		for (Grid.GridColor color : Grid.GridColor.values()) 
		{
			gridColors.add(color.display);
		}

		pathColorCombo = new ColorSelectionComboBox(gridColors);
		pathColorCombo.setFocusable(false);
		Dimension d = pathColorCombo.getPreferredSize();
		pathColorCombo.setMaximumSize(d);
		pathColorCombo.setMinimumSize(d);

		// Color.equals compares all four channels, so a stored colour that differs from every
		// palette entry, even only in alpha, is swapped for light grey before it is selected.
		if (!gridColors.contains(gridColor)) gridColor = defaultColor; 

		pathColorCombo.setSelectedItem(gridColor);

		snapToGridCheckBox = new JCheckBox(getString("snap_to_grid"));
		snapToGridCheckBox.setSelected(snapToGrid);
		snapToGridCheckBox.setFocusable(false);

		JPanel temp;

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// Show Grid
		temp = new JPanel();
		temp.setOpaque(false);
		temp.setLayout(new BoxLayout(temp, BoxLayout.X_AXIS));
		temp.add(showGridCheckBox);
		temp.add(Box.createHorizontalGlue());
		add(temp);

		// Major Grid Spacing
		majorLabel = new JLabel(getString("grid_spacing_major"));
		minorLabel = new JLabel(getString("grid_spacing_minor"));

		// Both labels take the wider label's width, so the spacing and subdivision controls start
		// in the same column.
		Dimension size = majorLabel.getPreferredSize();
		size.width = Math.max(size.width, minorLabel.getPreferredSize().width);
		majorLabel.setSize(size);
		majorLabel.setMinimumSize(size);
		majorLabel.setMaximumSize(size);
		majorLabel.setPreferredSize(size);
		minorLabel.setSize(size);
		minorLabel.setMinimumSize(size);
		minorLabel.setMaximumSize(size);
		minorLabel.setPreferredSize(size);

		// The spacing field is at least 50 pixels wide, and the subdivision spinner gets the same
		// size so the two rows line up.
		size = majorSpacingInchEdit.getPreferredSize();
		size.width = Math.max(size.width, 50);
		majorSpacingInchEdit.setSize(size);
		majorSpacingInchEdit.setMinimumSize(size);
		majorSpacingInchEdit.setMaximumSize(size);
		majorSpacingInchEdit.setPreferredSize(size);
		subdivisionSpinner.setSize(size);
		subdivisionSpinner.setMinimumSize(size);
		subdivisionSpinner.setMaximumSize(size);
		subdivisionSpinner.setPreferredSize(size);

		JCheckBox tempLabel;

		temp = new JPanel();
		temp.setOpaque(false);
		temp.setLayout(new BoxLayout(temp, BoxLayout.X_AXIS));
		// The preferred width of an empty checkbox is used as an indent, lining these rows up with
		// the text of the show-grid checkbox above.
		tempLabel = new JCheckBox("");
		temp.add(Box.createHorizontalStrut(tempLabel.getPreferredSize().width));
		temp.add(majorLabel);
		temp.add(Box.createHorizontalStrut(40));
		temp.add(majorSpacingInchEdit);
		temp.add(Box.createHorizontalStrut(5));
		temp.add(pathColorCombo);
		temp.add(Box.createHorizontalGlue());

		// Minor Grid Spacing
		JPanel temp2 = new JPanel();
		temp2.setOpaque(false);
		temp2.setLayout(new BoxLayout(temp2, BoxLayout.X_AXIS));
		tempLabel = new JCheckBox("");
		temp2.add(Box.createHorizontalStrut(tempLabel.getPreferredSize().width));
		temp2.add(minorLabel);
		temp2.add(Box.createHorizontalStrut(40));
		temp2.add(subdivisionSpinner);
		temp2.add(Box.createHorizontalGlue());

		add(temp);
		add(temp2);

		// Snap to Grid
		temp = new JPanel();
		temp.setOpaque(false);
		temp.setLayout(new BoxLayout(temp, BoxLayout.X_AXIS));
		tempLabel = new JCheckBox("");
		temp.add(Box.createHorizontalStrut(tempLabel.getPreferredSize().width));
		temp.add(snapToGridCheckBox);
		temp.add(Box.createHorizontalGlue());
		add(temp);

		add(Box.createVerticalGlue());

		// Sets the starting enabled state from the loaded setting, the same way a click on the
		// show-grid checkbox would.
		enableGridOptions(showGrid);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Only the show-grid checkbox registers this listener. A click changes only the enabled
		// state; nothing is stored until saveOptions runs.
		if (e.getSource() == showGridCheckBox) enableGridOptions(showGridCheckBox.isSelected());
	}

	/**
	 * Affects only the major spacing field; its value stays in millimetres whichever precision or
	 * unit is shown.
	 */
	public void setControlPrecision(int precision)
	{
		majorSpacingInchEdit.setPrecision(precision);
	}

	public void setMetric(boolean isMetric)
	{
		if (isMetric)
		{
			majorSpacingInchEdit.setDisplay(DISPLAY_TYPE.CENTIMETERS);
		}
		else
		{
			majorSpacingInchEdit.setDisplay(DISPLAY_TYPE.INCHES);
		}
	}

	/**
	 * The snap checkbox is disabled with the rest, but only the two labels and the combo get their
	 * text colour changed here.
	 */
	private void enableGridOptions(boolean flag)
	{
		majorSpacingInchEdit.setEnabled(flag);
		subdivisionSpinner.setEnabled(flag);
		pathColorCombo.setEnabled(flag);
		snapToGridCheckBox.setEnabled(flag);

		if (flag)
		{
			majorLabel.setForeground(enableTextColor);
			minorLabel.setForeground(enableTextColor);
			pathColorCombo.setForeground(enableTextColor);
		}
		else
		{
			majorLabel.setForeground(disableTextColor);
			minorLabel.setForeground(disableTextColor);
			pathColorCombo.setForeground(disableTextColor);
		}
	}

	/**
	 * Defaults are 6 inches converted to millimetres, 3 subdivisions, grid hidden, grey and snap
	 * off. Only the fields change, so reloadSettings is needed to show the values. A non-numeric
	 * spacing or subdivision property makes parseInt throw NumberFormatException.
	 */
	public void loadOptions()
	{
		// Grid
		majorGridSpacing = Integer.parseInt(OnyxApp.getProperty("layout_major_grid_spacing", Integer.valueOf(UnitConvert.inches2mm(6.0)).toString()));
		minorSubdivisions = Integer.parseInt(OnyxApp.getProperty("layout_minor_subdivisions", "3"));
		showGrid = Boolean.parseBoolean(OnyxApp.getProperty("layout_show_grid", Boolean.FALSE.toString()));
		gridColor = decodeColor(OnyxApp.getProperty("layout_grid_color", encodeColor(Color.GRAY)));
		snapToGrid = Boolean.parseBoolean(OnyxApp.getProperty("layout_snap_to_grid", Boolean.FALSE.toString()));
	}

	public void reloadSettings()
	{
		//Grid
		showGridCheckBox.setSelected(showGrid);
		enableGridOptions(showGrid);
		majorSpacingInchEdit.setmmValue(majorGridSpacing);
		subdivisionSpinner.setValue(minorSubdivisions);
		snapToGridCheckBox.setSelected(snapToGrid);
		pathColorCombo.setSelectedItem(gridColor);
	}

	/**
	 * A ParseException from either commit is swallowed, so the comparisons below use whatever
	 * value the control already holds.
	 */
	public boolean saveOptions()
	{
		boolean requiresRestart = false;

		try
		{
			majorSpacingInchEdit.commitEdit();
		}
		catch (ParseException e)
		{
		}

		try
		{
			subdivisionSpinner.commitEdit();
		}
		catch (ParseException e)
		{
		}

		//Grid
		if (majorGridSpacing != (int) majorSpacingInchEdit.getmmValue())
		{
			majorGridSpacing = (int) majorSpacingInchEdit.getmmValue();
			OnyxApp.setProperty("layout_major_grid_spacing", Integer.toString(majorGridSpacing));
			requiresRestart = true;
		}

		if (minorSubdivisions != subdivisionSpinner.getValue().intValue())
		{
			minorSubdivisions = subdivisionSpinner.getValue();
			OnyxApp.setProperty("layout_minor_subdivisions", Integer.toString(minorSubdivisions));
			requiresRestart = true;
		}

		if (showGrid != showGridCheckBox.isSelected())
		{
			showGrid = showGridCheckBox.isSelected();
			OnyxApp.setProperty("layout_show_grid", Boolean.toString(showGrid));
			requiresRestart = true;
		}

		if (snapToGrid != snapToGridCheckBox.isSelected())
		{
			snapToGrid = snapToGridCheckBox.isSelected();
			OnyxApp.setProperty("layout_snap_to_grid", Boolean.toString(snapToGrid));
			requiresRestart = true;
		}

		// getRGB packs alpha too, so a change in alpha alone also counts as a change.
		Color tempColor = (Color) pathColorCombo.getSelectedItem();
		if (gridColor.getRGB() != tempColor.getRGB())
		{
			gridColor = tempColor;
			OnyxApp.setProperty("layout_grid_color", encodeColor(gridColor));
			requiresRestart = true;
		}

		// True when at least one property was rewritten; the fields now match the controls.
		return requiresRestart;
	}

	/**
	 * Reads "r;g;b" or "r;g;b;a". Fewer than three tokens gives grey. With exactly four tokens the
	 * fourth is alpha, so "128;128;128;255" gives opaque grey. With five or more tokens the extra
	 * tokens are ignored and the colour is opaque. A non-numeric token throws
	 * NumberFormatException.
	 */
	private static Color decodeColor(String color)
	{
		StringTokenizer st = new StringTokenizer(color, ";");

		int count = st.countTokens();

		if (count < 3) return Color.GRAY;

		int red = Integer.parseInt(st.nextToken());
		int green = Integer.parseInt(st.nextToken());
		int blue = Integer.parseInt(st.nextToken());
		int alpha = -1;

		if (count == 4) alpha = Integer.parseInt(st.nextToken());

		if (alpha != -1) return new Color(red, green, blue, alpha);

		return new Color(red, green, blue);
	}

	/**
	 * Always writes four fields, alpha included, so a value read back by decodeColor keeps its
	 * alpha.
	 */
	private static String encodeColor(Color color)
	{
		String delim = ";";
		StringBuilder sb = new StringBuilder();
		sb.append(color.getRed()).append(delim);
		sb.append(color.getGreen()).append(delim);
		sb.append(color.getBlue()).append(delim);
		sb.append(color.getAlpha());

		return sb.toString();
	}

	/**
	 * Looks up localised text by this class and the given key.
	 */
	private static String getString(String id)
	{
		return ResourceProvider.Factory.getInstance().getString(GridOptionsPanel.class, id);
	}

	/**
	 * Shows the panel alone in a frame that exits the program when closed.
	 */
	public static void main(String[] args)
	{
		JFrame frame = new JFrame();

		frame.add(new GridOptionsPanel());

		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}
}
