/*
 * Edits a line pattern of ten rows, each row a pair of numbers stored in setting.PatternDef at
 * indexes 2k and 2k+1, plus the PatternSpreading flag. setupUI builds one D and one U spinner per
 * row from those values, a checkbox and two info labels, and registers the dialog as listener on
 * the spinners and the checkbox. stateChanged keeps editable only the rows up to one past the last
 * row holding a value. Spinner values are written back to PatternDef only in actionPerformed, for
 * any action source other than the checkbox. The checkbox writes its flag at once.
 */
package onyx.cutters.mutoh.ultima;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.ui.BasicDialog;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.HTMLWrapper;
import onyx.framework.utils.LayoutUtil;

public class UltimaLineTypeDialog extends BasicDialog
	implements ChangeListener
{
	/**
	 * The caller's settings object, held by reference, so the writes in actionPerformed land
	 * directly in the caller's instance.
	 */
	private UltimaCutterSetting setting;
	private JPanel content;
	/**
	 * Index k shows PatternDef[2k]. USpinner[k] shows PatternDef[2k+1].
	 */
	private JSpinner[] DSpinner;
	private JSpinner[] USpinner;
	private JCheckBox PatternSpreadingCheck;
	/**
	 * Count of rows up to and including the last row with a value above zero, from 0 to 10. Rows
	 * with index <= LastRow are enabled.
	 */
	private int LastRow;
	
	
	public UltimaLineTypeDialog(Component parent, boolean modal, 
		UltimaCutterSetting setting)
	{
		super(parent, modal);
		this.setting = setting;
		LastRow = 0;
		setupUI();
	}

	private void setupUI()
	{
		setTitle(UltimaCutter.getString("line_dialog_title"));
		
		//-----
		// Top Instructions
		//-----
		String instructionsText = HTMLWrapper.wrap(
			"<center>"
			+UltimaCutter.getString("line_instructions0")+"<br>"
			+UltimaCutter.getString("line_instructions1")+"<br>"
			+UltimaCutter.getString("line_instructions2")+"<br>"
			+UltimaCutter.getString("line_instructions3")+"<br>"
			+UltimaCutter.getString("line_instructions4")+"<br>"
			+UltimaCutter.getString("line_instructions5")+"<br><br>"
			+"</center>");
	
		JLabel instructionLabel = new JLabel(instructionsText);
		instructionLabel.setBackground(
			Customizer.getInstance().getColor("desktop_color"));
		instructionLabel.setOpaque(true);
		instructionLabel.setAlignmentY(JLabel.CENTER_ALIGNMENT);
		// The preferred size is padded by 50 by 30 and also set as minimum and maximum, so the
		// BoxLayout parent neither stretches nor squeezes the label.
		Dimension size = instructionLabel.getPreferredSize();
		instructionLabel.setHorizontalAlignment(JLabel.CENTER);
		size.width += 50;
		size.height += 30;
		instructionLabel.setPreferredSize(size);
		instructionLabel.setMaximumSize(size);
		instructionLabel.setMinimumSize(size);
		
		//-----
		// Input boxes U / D
		//-----
		JLabel[] ULabel = new JLabel[10];
		JLabel[] DLabel = new JLabel[10];
		// Entry 2k is row k's D model and 2k+1 its U model, mirroring the PatternDef layout.
		SpinnerNumberModel[] Model = new SpinnerNumberModel[20];
		String str;
		
		Dimension DimSpinner;
		DSpinner = new JSpinner[10];
		USpinner = new JSpinner[10];
		for (int k=0; k<10; k++) {
			// The step 0.5 selects the double constructor, so getValue returns a Double, which the
			// casts in this class rely on. Values are limited to 0..32768.
			Model[2*k] = new SpinnerNumberModel(setting.PatternDef[2*k], 0,
				32768, 0.5);
			DSpinner[k] = new JSpinner(Model[2*k]);
		    DSpinner[k].addChangeListener(this);
		    DSpinner[k].setAlignmentY(JSpinner.CENTER_ALIGNMENT);
		    // Pinning minimum and maximum to the natural size keeps the spinner from stretching
		    // inside its grid cell.
		    DimSpinner = DSpinner[k].getPreferredSize();
		    DSpinner[k].setPreferredSize(DimSpinner);
		    DSpinner[k].setMinimumSize(DimSpinner);
		    DSpinner[k].setMaximumSize(DimSpinner);
		    Model[2*k+1] = new SpinnerNumberModel(setting.PatternDef[2*k+1],
		    	0, 32768, 0.5);
		    USpinner[k] = new JSpinner(Model[2*k+1]);
		    USpinner[k].addChangeListener(this);
		    USpinner[k].setAlignmentY(JSpinner.CENTER_ALIGNMENT);
		    DimSpinner = USpinner[k].getPreferredSize();
		    USpinner[k].setPreferredSize(DimSpinner);
		    USpinner[k].setMinimumSize(DimSpinner);
		    USpinner[k].setMaximumSize(DimSpinner);
		    // Both labels of row k show the 1-based row number.
		    str = "" + (k+1);
		    DLabel[k] = new JLabel(str);
			DLabel[k].setAlignmentY(JLabel.CENTER_ALIGNMENT);
			ULabel[k] = new JLabel(str);
			ULabel[k].setAlignmentY(JLabel.CENTER_ALIGNMENT);
		}
		
		//-----
		// Enable rows up to one past the last row with a non-zero value
		LastRow = 0;
		double db1, db2;
		// Example: values only in rows 0 and 2 give LastRow 3. All zeros give 0. A value in row 9
		// gives 10.
		for (int k=0; k<10; k++) {
			db1 = ((Double) DSpinner[k].getValue()).doubleValue();
			db2 = ((Double) USpinner[k].getValue()).doubleValue();
			if (db1>0 || db2>0) LastRow = k+1;
		}
		for (int k=0; k<10; k++) {
			// Inclusive bound: one empty row after the last used one stays open for input, so with
			// LastRow 3 rows 0..3 are enabled, and with all zeros only row 0 is.
			DSpinner[k].setEnabled(k<=LastRow);
			USpinner[k].setEnabled(k<=LastRow);
		}
				
		
		Dimension labelDimension = new Dimension(100,100);
		JLabel downLabel = new JLabel(UltimaCutter.getString("line_tool_down"));
		downLabel.setMinimumSize(labelDimension);

		JLabel upLabel = new JLabel(UltimaCutter.getString("line_tool_up"));
		upLabel.setMinimumSize(labelDimension);

		JLabel downUnitLabel = new JLabel(UltimaCutter.getString("line_in_mm"));
		JLabel upUnitLabel = new JLabel(UltimaCutter.getString("line_in_mm"));


		// Filled row by row for a 5-column grid: two header rows of strut, label, strut, strut,
		// label, then per pattern row D label, D spinner, gap, U label, U spinner. This puts the
		// headers above the spinner columns.
		JPanel SpinnerPanel = new JPanel();
		SpinnerPanel.setLayout(new SpringLayout());
		
		SpinnerPanel.add(Box.createHorizontalStrut(10));
		SpinnerPanel.add(downLabel);
		SpinnerPanel.add(Box.createHorizontalStrut(10));
		SpinnerPanel.add(Box.createHorizontalStrut(10));
		SpinnerPanel.add(upLabel);
		SpinnerPanel.add(Box.createHorizontalStrut(10));
		SpinnerPanel.add(downUnitLabel);
		SpinnerPanel.add(Box.createHorizontalStrut(10));
		SpinnerPanel.add(Box.createHorizontalStrut(10));
		SpinnerPanel.add(upUnitLabel);
		 
		for (int k=0; k<10; k++) 
		{
			SpinnerPanel.add(DLabel[k]);
			SpinnerPanel.add(DSpinner[k]);
			SpinnerPanel.add(Box.createHorizontalStrut(10));
			SpinnerPanel.add(ULabel[k]);
			SpinnerPanel.add(USpinner[k]);
		}
		
		// The 12 rows by 5 columns must match the 60 components added above (10 header cells plus
		// 10 rows of 5). Adding a cell per row means changing these counts.
		LayoutUtil.makeCompactGrid(SpinnerPanel, 12, 5, 5, 5, 3, 3);
		
		
		// mitte instructions
		JPanel midPanel = new JPanel();
		midPanel.setLayout(new BoxLayout(midPanel, BoxLayout.X_AXIS));
		midPanel.setAlignmentX(CENTER_ALIGNMENT);
		midPanel.setOpaque(false);
		
		midPanel.add(Box.createHorizontalStrut(20));
		midPanel.add(instructionLabel);
		midPanel.add(Box.createHorizontalStrut(20));
		
		
		//Pattern spreading checkbox
		PatternSpreadingCheck = new JCheckBox(UltimaCutter.getString(
		"line_pattern_spreading"));
		PatternSpreadingCheck.setAlignmentX(CENTER_ALIGNMENT);
		// actionPerformed tells checkbox events from other actions by comparing the event source
		// with this field.
		PatternSpreadingCheck.addActionListener(this);
		PatternSpreadingCheck.setToolTipText(UltimaCutter.getString(
			"line_pattern_spreading_tip"));
		PatternSpreadingCheck.setSelected(setting.PatternSpreading);
		
		//Warning for pattern spreading
		String warningText = HTMLWrapper.wrap(
			"<center>"
			+UltimaCutter.getString("pattern_spread_warning")
			+"<br></center>");
	
		JLabel warningLabel = new JLabel(warningText);
		warningLabel.setBackground(
			Customizer.getInstance().getColor("desktop_color"));
		warningLabel.setOpaque(true);
		warningLabel.setAlignmentX(JLabel.CENTER_ALIGNMENT);
		Dimension size2 = warningLabel.getPreferredSize();
		warningLabel.setHorizontalAlignment(JLabel.CENTER);
		size2.width += 50;
		size2.height += 30;
		warningLabel.setPreferredSize(size2);
		warningLabel.setMaximumSize(size2);
		warningLabel.setMinimumSize(size2);
		
		//Pattern spreading panel
		JPanel pspreadingPanel = new JPanel();
		pspreadingPanel.setLayout(new BoxLayout(pspreadingPanel,BoxLayout.Y_AXIS));
		pspreadingPanel.setAlignmentX(CENTER_ALIGNMENT);
		pspreadingPanel.setOpaque(false);
		pspreadingPanel.setBorder(BorderFactory.createLineBorder(Color.black));
		pspreadingPanel.add(Box.createHorizontalStrut(20));
		pspreadingPanel.add(warningLabel);
		pspreadingPanel.add(Box.createHorizontalStrut(20));
		pspreadingPanel.add(PatternSpreadingCheck);
		
		
			
		// Content line up
		content = new JPanel();
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
		content.setOpaque(false);
		content.add(Box.createVerticalStrut(10));
		content.add(midPanel);
		content.add(Box.createVerticalStrut(10));
		content.add(pspreadingPanel);
		content.add(Box.createVerticalStrut(5));
		content.add(SpinnerPanel);
		
		setView(content);
		setAcceptVisible(true);
	}
	
	@Override
	public void actionPerformed(ActionEvent action) 
	{
		// Checkbox events update the flag immediately and return without reaching the base
		// handler.
		if(action.getSource() == PatternSpreadingCheck)
		{
			setting.PatternSpreading = PatternSpreadingCheck.isSelected();
			return;
		}
		else
		{
			// All twenty values, including those of disabled rows, are copied into PatternDef
			// before the base dialog processes the action.
			for (int k=0; k<10; k++) 
			{
					setting.PatternDef[2*k] = ((Double)DSpinner[k].getValue()).doubleValue();
					setting.PatternDef[2*k+1] = ((Double)USpinner[k].getValue()).doubleValue();
			}
			super.actionPerformed(action);
		}
	}
	
	@Override
	public void stateChanged(ChangeEvent event) 
	{
		boolean flag = false;
		// Only events from the row spinners cause an update. The loop stops at the first match.
		for (int k=0; k<10 && ! flag; k++) 
		{
			if ((event.getSource() == DSpinner[k]) 
			|| (event.getSource() == USpinner[k])) flag = true;
		}
		if (flag) {
			// Same pass as in setupUI. Entering a value in the open empty row enables the next
			// one. Zeroing the last used row disables the rows beyond the new LastRow.
			LastRow = 0;
			double db1, db2;
			for (int k=0; k<10; k++) {
				db1 = ((Double) DSpinner[k].getValue()).doubleValue();
				db2 = ((Double) USpinner[k].getValue()).doubleValue();
				if (db1>0 || db2>0) LastRow = k+1;
			}
			for (int k=0; k<10; k++) {
				DSpinner[k].setEnabled(k<=LastRow);
				USpinner[k].setEnabled(k<=LastRow);
			}
		}
	}
}
