package onyx.cutserver;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import onyx.cutter.CutProvider;
import onyx.cutter.ICutter;
import onyx.cutter.ICutterType;
import onyx.framework.controls.comboboxes.GenericComboBox;

class CutServerFileChooser$OptionsPanel extends JPanel implements 
	ComponentListener, PropertyChangeListener {
	private static final long serialVersionUID = -92797314927892951L;
	GenericComboBox<CutServerFileChooser$CutterListEntry> cutterCombo;
	final CutServerFileChooser chooser;

	/**
	 * chooser and fc are the same object when built by setupOpenDialog, so both listeners attach
	 * to that chooser.
	 */
	public CutServerFileChooser$OptionsPanel(CutServerFileChooser chooser, JFileChooser fc) {
		this.chooser = chooser;
		this.setLayout(new FlowLayout());
		TitledBorder border = BorderFactory.createTitledBorder(CutServerFileChooser.getString("select_cutter"));
		this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0), border));
		chooser.addComponentListener(this);
		fc.addPropertyChangeListener(this);

		// Replaces the chooser's list on every panel creation, so entries from an earlier dialog
		// do not pile up.
		chooser.listModel = new DefaultListModel<CutServerFileChooser$CutterListEntry>();
		chooser.listModel.clear();

		cutterCombo = new GenericComboBox<CutServerFileChooser$CutterListEntry>();
		cutterCombo.setFocusable(false);
		cutterCombo.setEnabled(true);
		CutProvider cutProvider = CutProvider.getInstance();
		// Copied into a new list so sorting does not reorder the provider's collection; the sort
		// needs the cutter types to be Comparable.
		ArrayList cutterTypes = new ArrayList(cutProvider.getAllCutterTypes());
		Collections.sort(cutterTypes);
		for (Iterator<?> iter = cutterTypes.iterator(); iter.hasNext(); ) {
			ICutterType cutterType = (ICutterType) iter.next();
			for (Iterator<?> iterCutter = cutterType.getCutterInstances().iterator(); iterCutter.hasNext(); ) {
				ICutter cutter = (ICutter) iterCutter.next();
				chooser.listModel.addElement(new CutServerFileChooser$CutterListEntry(cutter, cutterType));
				cutterCombo.addItem(new CutServerFileChooser$CutterListEntry(cutter, cutterType));
			}
		}
		
		// Selects the first entry only when one exists. The frame exits at startup when there are no cutter
		// types, but a type with no instances still leaves the combo empty.
		if (cutterCombo.getItemCount() > 0) {
			cutterCombo.setSelectedIndex(0);
		}
		
		add(cutterCombo);
	}

	public void propertyChange(PropertyChangeEvent e) {
	}
	
	public Dimension getPreferredSize() {
	    // Adds 14 pixels of padding to the combo width with a 150-pixel floor; a 100-wide combo
	    // gives 150, a 200-wide combo gives 214. The height is always 150.
	    Dimension p = new Dimension(cutterCombo.getPreferredSize().width, 150);
	    p.width += 14;
        if (p.width < 150) {
            p.width = 150; 
        }

	    return p;
    }

    public void componentHidden(ComponentEvent e) {
	}
	public void componentMoved(ComponentEvent e) {
	}
	public void componentResized(ComponentEvent e) {
	}
	public void componentShown(ComponentEvent e) {
	}
}
