/*
 * Shows a dialog where the user enters the X and Y distances between marks, in millimetres or
 * inches, under instructions and tool-up and tool-down labels. Two spinners display the distances,
 * and each unit has its own pair of spinner models. Choosing the other unit's radio button
 * converts the stored distances by 25.4 and swaps the models. The public xDistance and yDistance
 * fields always hold the values in the unit reported by getUseMM, kept current by stateChanged and
 * actionPerformed. Constructor values are taken as millimetres, because millimetres are the
 * starting unit.
 */
package onyx.cutters.icut;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.HTMLWrapper;
import onyx.framework.utils.LayoutUtil;

/**
 * This class adjusts the dialog for changing the size and units used for calibration.
 */
public class ZCCScaleAdjustDialog extends BasicDialog implements ChangeListener
{
    private JPanel content;

	/**
	 * The same two spinners serve both units; only their models are exchanged when the unit
	 * changes.
	 */
	private JSpinner  XSpinner;
	private JSpinner  YSpinner;

    private JRadioButton mmAdjust;
    private JRadioButton inchAdjust;

	public double xDistance;
	public double yDistance;
	
	/**
	 * Unit of xDistance and yDistance. It is compared with the radio selection so that conversion
	 * happens only on a real change of unit.
	 */
	private boolean unitInMM = true;
	/**
	 * True while models are swapped and converted values pushed in, so that stateChanged cannot
	 * overwrite the converted distances with the stale values the new models briefly show.
	 */
	private boolean updating = false;
	
	/**
	 * One model per axis and unit, so millimetres step by 0.5 and inches by 0.05. Each model keeps
	 * its last value while it is not shown.
	 */
	private SpinnerNumberModel snmXmm;
	private SpinnerNumberModel snmYmm;
	private SpinnerNumberModel snmXin;
	private SpinnerNumberModel snmYin;
	
    /**
     * Constructor
     * @param theXDistance the initial X distance between marks
     * @param theYDistance the initial Y distance between marks
     * @param modal indicate if run modal
     */
    public ZCCScaleAdjustDialog(double theXDistance, double theYDistance, boolean modal)
    {
        super(OnyxApp.getOwningFrame(), modal);

        xDistance = theXDistance;
        yDistance = theYDistance;
        setupUI();
    }

    /**
     * To setup sub UI elements and hook it onto panel
     */
    private void setupUI()
    {
        setTitle(ZCCCutter.getString("line_dialog_title"));

        String text = HTMLWrapper.wrap(
        		new StringBuilder("<center>").
                append(ZCCCutter.getString("line_instructions0")).append("<br>").
                append(ZCCCutter.getString("line_instructions1")).append("<br>").
                append(ZCCCutter.getString("line_instructions2")).append("<br>").
                append(ZCCCutter.getString("line_instructions3")).append("<br>").
                append(ZCCCutter.getString("line_instructions4")).append("<br>").
                append(ZCCCutter.getString("line_instructions5")).append("<br><br></center>").
                toString());

    	JLabel instructions = new JLabel(text);
        instructions.setBackground(Customizer.getInstance().getColor("desktop_color"));
        instructions.setOpaque(true);
        instructions.setAlignmentY(JLabel.CENTER_ALIGNMENT);
        Dimension dim = instructions.getPreferredSize();
        instructions.setHorizontalAlignment(JLabel.CENTER);
        // The preferred size is padded by 50 by 30 pixels and also pinned as the minimum and
        // maximum, so the BoxLayout neither stretches nor squeezes the instructions.
        dim.width += 50;
        dim.height += 30;
        instructions.setPreferredSize(dim);
        instructions.setMaximumSize(dim);
        instructions.setMinimumSize(dim);

        JLabel xdistancelabel = new JLabel("X Distance between marks");
        JLabel ydistancelabel = new JLabel("Y Distance between marks");

        // The upper bound is Short.MAX_VALUE + 1, which is 32768. Values are Doubles because the
        // models are built from double arguments, and actionPerformed and stateChanged cast on
        // that basis.
        snmXmm = new SpinnerNumberModel(0.0, 0.0, (double)Short.MAX_VALUE+1, 0.5);
        snmYmm = new SpinnerNumberModel(0.0, 0.0, (double)Short.MAX_VALUE+1, 0.5);
        snmXin = new SpinnerNumberModel(0.0, 0.0, (double)Short.MAX_VALUE+1, 0.05);
        snmYin = new SpinnerNumberModel(0.0, 0.0, (double)Short.MAX_VALUE+1, 0.05);
        XSpinner = new JSpinner(snmXmm);
        YSpinner = new JSpinner(snmYmm);
        XSpinner.setValue(xDistance);
        YSpinner.setValue(yDistance);
        // Listeners are added only after the initial values are set, so setup fires no change
        // events into stateChanged.
        XSpinner.addChangeListener(this);
        YSpinner.addChangeListener(this);

        mmAdjust = new JRadioButton(ZCCCutter.getString("measurement_in_mm"));
        inchAdjust = new JRadioButton(ZCCCutter.getString("measurement_in_inches"));
        mmAdjust.addActionListener(this);
        inchAdjust.addActionListener(this);

        // Millimetres start selected to match unitInMM, which keeps the first radio click's
        // comparison in actionPerformed correct.
        mmAdjust.setSelected(unitInMM);

        JPanel distancePanel = new JPanel();
        distancePanel.setLayout(new SpringLayout());
		distancePanel.add(xdistancelabel);
        distancePanel.add(XSpinner);
        distancePanel.add(ydistancelabel);
        distancePanel.add(YSpinner);

        ButtonGroup group = new ButtonGroup();
        group.add(mmAdjust);
        group.add(inchAdjust);

        JPanel inputPanel = new JPanel();
        inputPanel.add(mmAdjust);
		inputPanel.add(inchAdjust);
        
        inputPanel.setLayout(new SpringLayout()); 
      
		// Two rows, each pairing a label with its spinner.
		LayoutUtil.makeCompactGrid(distancePanel, 2, 2, 5, 5, 3, 3);
		LayoutUtil.makeCompactGrid(inputPanel    , 2, 1, 5, 5, 3, 3);

        Dimension labelDim = new Dimension(100, 100);
        JLabel ToolDownLabel = new JLabel(ZCCCutter.getString("line_tool_down"));
        ToolDownLabel.setMinimumSize(labelDim);
        JLabel ToolUpLabel = new JLabel(ZCCCutter.getString("line_tool_up"));
        ToolUpLabel.setMinimumSize(labelDim);
        JLabel ToolDownMMLabel = new JLabel(ZCCCutter.getString("line_in_mm"));
        JLabel ToolUpMMLabel = new JLabel(ZCCCutter.getString("line_in_mm"));

        JPanel toolPanel = new JPanel();
        toolPanel.setLayout(new SpringLayout());
		toolPanel.add(Box.createHorizontalStrut(10));
		toolPanel.add(ToolDownLabel);
		toolPanel.add(Box.createHorizontalStrut(10));
		toolPanel.add(Box.createHorizontalStrut(10));
		toolPanel.add(ToolUpLabel);
		toolPanel.add(Box.createHorizontalStrut(10));
		toolPanel.add(ToolDownMMLabel);
		toolPanel.add(Box.createHorizontalStrut(10));
		toolPanel.add(Box.createHorizontalStrut(10));
		toolPanel.add(ToolUpMMLabel);
    	// The ten components form two rows of five, so each millimetre label sits under its tool
    	// label with the same struts around it.
    	LayoutUtil.makeCompactGrid(toolPanel, 2, 5, 5, 5, 3, 3);

        JPanel innerPanel = new JPanel();
        innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.X_AXIS));
        innerPanel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
        innerPanel.setOpaque(false);
        innerPanel.add(Box.createHorizontalStrut(20));
        innerPanel.add(instructions);
        innerPanel.add(Box.createHorizontalStrut(20));

        content = new JPanel();
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
        content.setOpaque(false);

        content.add(Box.createVerticalStrut(10));
        content.add(innerPanel);
        content.add(Box.createVerticalStrut(5));
		content.add(toolPanel);
        content.add(Box.createVerticalStrut(5));
		content.add(distancePanel);
        content.add(Box.createVerticalStrut(5));
		content.add(inputPanel);

        // add content panel to dialog
        setView(content);
        setAcceptVisible(true);
    }

    /**
     * To act on ui events raised by the user in the dialog
     * @param e object representing the action event that occurred
     */
    public void actionPerformed(ActionEvent e)
    {
    	// Both radio buttons route here. Clicking the already-active unit matches unitInMM and
    	// converts nothing.
    	if(mmAdjust.isSelected() && unitInMM == false){
			updating = true;
    		// Inches to millimetres at 25.4 mm per inch. For example, 2 in becomes 50.8 mm.
    		xDistance *= 25.4;
    		yDistance *= 25.4;
    		unitInMM = true;
			XSpinner.setModel(snmXmm);
			YSpinner.setModel(snmYmm);
			XSpinner.setValue(xDistance);
			YSpinner.setValue(yDistance);
			updating = false;
		}
    	else if(inchAdjust.isSelected() && unitInMM == true){
			updating = true;
    		// Millimetres to inches. For example, 100 mm becomes about 3.937 in, shown on the 0.05
    		// step model.
    		xDistance /= 25.4;
    		yDistance /= 25.4;
			unitInMM = false;
			XSpinner.setModel(snmXin);
			YSpinner.setModel(snmYin);
			XSpinner.setValue(xDistance);
			YSpinner.setValue(yDistance);
			updating = false;
		}

		// The distances are re-read from the spinners after any conversion, so the fields match
		// what is displayed.
		xDistance = (Double)XSpinner.getValue();
		yDistance = (Double)YSpinner.getValue();

        // let dialog perform default action
        super.actionPerformed(e);
    }

    /**
     * Coming from ChangeListener interface for changes of the distance spinners.
     * @param e object representing the change event that occurred
     */
    public void stateChanged(ChangeEvent e)
    {
		// Skipped during a model swap. Otherwise any spinner edit refreshes both fields, so they
		// track user typing and arrow clicks.
		if (!updating){
			xDistance = (Double)XSpinner.getValue();
			yDistance = (Double)YSpinner.getValue();
		}
	}
	
	/**
	 * Callers need this to read xDistance and yDistance correctly, since those fields change unit
	 * with the radio buttons.
	 */
	public boolean getUseMM() {
		return unitInMM;
	}
}
