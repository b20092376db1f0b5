/*
 * Dialog for editing the four ink boundary margins of a page size. Its spinners show values in
 * centimetres or inches, depending on the metric property. Each spinner change is written into a
 * working clone. accept copies all four values onto the original page size and saves the printer
 * only when a change was recorded, while cancel just disposes of the dialog. Margins are taken
 * from the page size with mm2inches and written back as the spinner's truncated mm value.
 */
package onyx.mediamanager.steps;

import java.awt.Component;
import java.awt.GridLayout;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.UnitConvert;
import onyx.printer.PageSize;

class EditPageSizeDialog extends BasicDialog implements ChangeListener, DialogListener
{

	/**
	 * Both defaults are overwritten in the constructor from the application properties, before the
	 * spinners that use them are created.
	 */
	boolean metric = false;

    private int precision = 1;

	private InchEdit leftSpinner;
	private InchEdit rightSpinner;
	private InchEdit topSpinner;
	private InchEdit bottomSpinner;

	private PageSize original;

	/**
	 * Receives every spinner change. The original page size is touched only in accept.
	 */
	private PageSize workingCopy;
    
    /**
     * Set by any spinner change event and read by accept to decide whether anything is copied and
     * saved.
     */
    private boolean changed;

    final ConfigurePrinterCapabilitiesPanel panel;
    
	EditPageSizeDialog(ConfigurePrinterCapabilitiesPanel configurePrinterCapabilitiesPanel, Component parent, PageSize pageSize)
    {
        super(parent, true);
        
        panel = configurePrinterCapabilitiesPanel;
        
        precision = Integer.parseInt(OnyxApp.getProperty("precision", "1"));
        metric = OnyxApp.getProperty("metric", "false").equals("true");

        // This local grid panel shadows the panel field, so inside the constructor "panel" is the
        // grid; accept uses the field.
        TransPanel panel = new TransPanel(new GridLayout(2, 4, 10, 10));

        leftSpinner = createInchEdit();
        topSpinner = createInchEdit();
        rightSpinner = createInchEdit();
        bottomSpinner = createInchEdit();

        if (pageSize != null)
        {
        	original = pageSize;
        	workingCopy = pageSize.clone();
            leftSpinner.setValue(UnitConvert.mm2inches(pageSize.getLeftInkBoundary()));
            topSpinner.setValue(UnitConvert.mm2inches(pageSize.getTopInkBoundary()));
            rightSpinner.setValue(UnitConvert.mm2inches(pageSize.getRightInkBoundary()));
            bottomSpinner.setValue(UnitConvert.mm2inches(pageSize.getBottomInkBoundary()));
        }
        else
        {
        	// Without a page size there is no original, and the working copy starts as a blank
        	// PageSize.
        	workingCopy = new PageSize();
        }

        panel.add(new JLabel(StepUtils.getString("left_margin")));
        panel.add(leftSpinner);

        panel.add(new JLabel(StepUtils.getString("top_margin")));
        panel.add(topSpinner);

        panel.add(new JLabel(StepUtils.getString("right_margin")));
        panel.add(rightSpinner);

        panel.add(new JLabel(StepUtils.getString("bottom_margin")));
        panel.add(bottomSpinner);

        panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

        setView(panel);

        setTitle(StepUtils.getString("edit_page_margins"));
        setAcceptVisible(true);
        setCancelVisible(true);
        setDefaultButton(0);
        // The window's close control does nothing. The dialog closes only through accept or
        // cancel, and both dispose of it.
        setCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        setListener(this);
        setDisposeOnAction(true);
        setIconsOnButtons(false);
    }

    public void stateChanged(ChangeEvent e)
    {
        Object src = e.getSource();

        // The spinner's value in hundredths of a millimetre is truncated to an int. For example,
        // 1290.9 is stored as 1290.
        if (src == leftSpinner)
            workingCopy.setLeftInkBoundary((int)leftSpinner.getmmValue());
        else if (src == topSpinner)
            workingCopy.setTopInkBoundary((int)topSpinner.getmmValue());
        else if (src == rightSpinner)
            workingCopy.setRightInkBoundary((int)rightSpinner.getmmValue());
        else if (src == bottomSpinner)
        	workingCopy.setBottomInkBoundary((int)bottomSpinner.getmmValue());
        
        changed = true;
    }

    /**
     * commitEdit pushes each spinner's editor text into its value. If any text fails to parse,
     * accept returns with the dialog still open and nothing written.
     */
    public void accept()
    {
        try
        {
            leftSpinner.commitEdit();
            rightSpinner.commitEdit();
            topSpinner.commitEdit();
            bottomSpinner.commitEdit();
        }
        catch (ParseException e)
        {
        	return;
        }
        
        if (changed)
        {
        	original.setLeftInkBoundary(workingCopy.getLeftInkBoundary());
        	original.setTopInkBoundary(workingCopy.getTopInkBoundary());
        	original.setRightInkBoundary(workingCopy.getRightInkBoundary());
        	original.setBottomInkBoundary(workingCopy.getBottomInkBoundary());
        	// Saves the printer directly instead of calling updateTable, so the capability tables
        	// are not rebuilt here.
        	panel.printer.save();
        }
        
        dispose();
    }

    public void cancel()
    {
        dispose();
    }

    public void help()
    {
    }


    /**
     * Uses the display unit and precision read in the constructor, so those fields must be set
     * before this is called. The editor's text field is made read-only, so values change only
     * through the spinner itself.
     */
    private InchEdit createInchEdit()
    {
    	InchEdit edit = new InchEdit();

        edit.setDisplay(metric ? InchEdit.DISPLAY_TYPE.CENTIMETERS : InchEdit.DISPLAY_TYPE.INCHES);
        edit.setPrecision(precision);
        edit.addChangeListener(this);

        JComponent textField = edit.getEditor();
        if (textField instanceof JTextField)
            ((JTextField)textField).setEditable(false);

        return(edit);
    }
    
	
}
