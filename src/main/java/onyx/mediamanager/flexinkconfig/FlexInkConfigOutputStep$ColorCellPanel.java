/*
 * Draws one process-channel cell as a color swatch, a name label and a "..." button, and opens the
 * spot-channel dialog when the button is pressed. The same class backs both the renderer and the
 * editor, so configure must run before each display, and only the editor instance passes an editor
 * reference. actionPerformed reads the editing row from the outer step's process table and derives
 * Lab values when none are stored. It also gathers the other spot aliases for duplicate checking,
 * then writes the dialog's results back into the shared ProcessChannel before ending the edit.
 */
package onyx.mediamanager.flexinkconfig;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

import onyx.core.source.colormanagement.NativeColorUtils;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.mediamanager.controls.SpotChannelConfigDialog;

class FlexInkConfigOutputStep$ColorCellPanel extends JPanel implements ActionListener {
	private static final long serialVersionUID = 3045151881776299397L;

	private JLabel nameLabel;
	private JButton configureButton;
	private JPanel colorPanel;
    /**
     * Set by configure; it stays null when this panel serves the renderer, so no edit is stopped
     * from there.
     */
    private FlexInkConfigOutputStep$ColorCellEditor editor;
	final FlexInkConfigOutputStep outer;
	
	FlexInkConfigOutputStep$ColorCellPanel(FlexInkConfigOutputStep step) {
		super();
		outer = step;
	
		setOpaque(true);
		setLayout(new StackedBorderLayout());

		nameLabel = new JLabel();
		
		configureButton = new JButton("...");
		configureButton.setOpaque(false);
		configureButton.addActionListener(this);
		
		// shrink button so right and left margin is only two pixels
		Insets insets = configureButton.getMargin();
		insets.right = 2;
		insets.left = 2;
		configureButton.setMargin(new Insets(insets.top, insets.left, insets.bottom, insets.right));

	    // color swatch for the channel
		colorPanel = new JPanel();
	    colorPanel.setPreferredSize(new Dimension(12, 12));
	    colorPanel.setBorder(BorderFactory.createLineBorder(Color.black));
	    this.add(colorPanel, "WestCenter");
	    this.add(Box.createHorizontalStrut(3), "West");
		this.add(nameLabel);
		this.add(configureButton, "East");
	}
		
	public void configure(JTable table, Object value, boolean isSelected, int row, int col, FlexInkConfigOutputStep$ColorCellEditor editor)
	{		
        this.editor = editor;
		
		if (isSelected) {
			setBackground(table.getBackground());
			nameLabel.setForeground(table.getForeground());
		}
		else {
			setBackground(table.getBackground());
			nameLabel.setForeground(table.getForeground());
		}
		
		FlexInkConfigOutputStep$ProcessChannel pc = (FlexInkConfigOutputStep$ProcessChannel)value;

		// For rows below getNumColors the button shows only outside column 0; later rows always
		// show it. The process table uses this panel only for column 0, so only spot rows get the
		// button, which matches ProcessTableModel.isCellEditable.
		if (row < outer.flexWizard.getColorInfo().getNumColors()) {
			if (col == 0)
				configureButton.setVisible(false);
			else
				configureButton.setVisible(true);
		} else
			configureButton.setVisible(true);

		String name = pc.getName();
		colorPanel.setBackground(pc.getColor());
		colorPanel.setVisible(true);
		nameLabel.setText(name);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// configure ink channel button
		if (e.getSource().equals(configureButton)) {
			// The editing row doubles as the index into processChannelList because the process
			// table has one row per list entry.
			int row = outer.processTable.getEditingRow();
		
			// process channel index
			FlexInkConfigOutputStep$ProcessChannel pc = outer.processChannelList.get(row);
			
		    OnxColorSpace cs = (OnxColorSpace) outer.flexWizard.getColorInfo().getCompatibleColorSpace();
		    // One-based spot number: with 4 color-space components, row 4 gives spot 1.
		    int spotNum = row - cs.getNumComponents() + 1;
		    String[] lab;
		    // Without stored Lab values, the dialog is seeded by converting the swatch color to
		    // Lab and storing each component as a string.
		    if (!pc.getLabSet())
		    {
			    // derive Lab values from the channel color
				{
				    double l,a,b;

		    		double[] labdoubles = NativeColorUtils.convertRGBToLab(pc.getColor().getRed(), pc.getColor().getGreen(), pc.getColor().getBlue());
		    		l = labdoubles[0];
		    		a = labdoubles[1];
		    		b = labdoubles[2];
		    		
					lab = new String[3];
					lab[0] = String.valueOf(l);
					lab[1] = String.valueOf(a);
					lab[2] = String.valueOf(b);				
				}
		    }
		    else
		    {
		    	lab = pc.getLab();
		    }
			String[] rgb = pc.getRGB();
		    ArrayList<String> aliasList = new ArrayList<String>();
		    // Only spot rows are scanned; the row being edited and channels without an alias are
		    // skipped, and the rest go to validateSpotName for duplicate checking.
		    for (int i = cs.getNumComponents(); i < outer.processChannelList.size(); i++)
		    {
		    	if (i == row)
		    		continue;
		    	
		    	FlexInkConfigOutputStep$ProcessChannel tempPc = outer.processChannelList.get(i);
		    	if (tempPc != null && tempPc.getAlias() != null && tempPc.getAlias().length() > 0)
		    	{
		    		aliasList.add(tempPc.getAlias());
		    	}
		    }
			
		    // be sure we have an opacity value, default to 75%
		    double opacity;
			if (pc.getOpacity() == null) {
				opacity = 75.0;
			} else {
				opacity = pc.getOpacity();
			}
			
		    SpotChannelConfigDialog spotDlg = new SpotChannelConfigDialog(outer.stepUI, 
		    	pc.getAlias(), lab, rgb, spotNum, true, true, 
		    	opacity);
		    
		    spotDlg.validateSpotName(aliasList.toArray(new String[aliasList.size()]), true);
		    
			spotDlg.setVisible(true);
			// Changes apply only on OK and only for non-empty fields, so a blank name or Lab entry
			// keeps the old value; setLab also recomputes the swatch color.
			if (spotDlg.okPressed()) {
				
				String name = spotDlg.getName();
				String L = spotDlg.getLValue();
				String a = spotDlg.getAValue();
				String b = spotDlg.getBValue();
				String[] RGB = spotDlg.getRGBValues();
				
				if (name != null && name.length() > 0)
				{
					pc.setAlias(name);
				}
				
				if (L != null && a != null && b != null && L.length() > 0 && a.length() > 0 && b.length() > 0)
				{
				    // change lab values and descriptive name
				    pc.setLab(L, a, b);
				}
				
				if (RGB != null && RGB.length == 3) {
					pc.setRGB(RGB[0], RGB[1], RGB[2]);
				}
				
				pc.setOpacity(spotDlg.getOpacityValue());
			}
			
			// Editing stops whether or not OK was pressed, so the table calls setValueAt, which
			// for column 0 only refreshes both tables.
			if (this.editor != null)
	            this.editor.stopCellEditing();
		}
	}
}
