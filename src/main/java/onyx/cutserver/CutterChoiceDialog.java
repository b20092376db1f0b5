/*
 * Asks the user to pick one cutter family from a list of names, shown in a combo box below a
 * localized prompt. After the dialog closes, getSelectedCutterFamily returns the chosen name if
 * accept ran, and null otherwise.
 */
package onyx.cutserver;

import java.util.Collection;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;

@LanguageResourceKey("cutserver")
public class CutterChoiceDialog extends BasicDialog implements DialogListener {
	private JComboBox<String> cutterCombo;
	private String selectedCutterFamily;
	/**
	 * Holds the names in the same order as the combo box, so a combo index is also an index here;
	 * it stays empty when the constructor gets null.
	 */
	private Vector<String> cutterFamilies = new Vector<>();
	
	public CutterChoiceDialog(String title, Collection<String> cutters) {
		super(true);
		if (title != null)
			this.setTitle(title);
		
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setAlignmentX(0.0f);
		panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
			
		// Message
		ResourceProvider rp = ResourceProvider.Factory.getInstance();
		JLabel label = new JLabel(rp.getString(CutterChoiceDialog.class, "choose_cutter"));
		panel.add(label);
		
		// Build combobox of family names
		if (cutters != null)
			cutterFamilies = new Vector<>(cutters);
		
		int count = cutterFamilies.size();
		String[] families = new String[count];
		if (count > 0)
			for (int i = 0; i < count; i++) 
				families[i] = cutterFamilies.get(i);
		
		panel.add(Box.createVerticalStrut(5));
        cutterCombo = new JComboBox<>(families);
        cutterCombo.setAlignmentX(0.0f);
        panel.add(cutterCombo);
        
		
		this.setView(panel);
    	this.setAcceptVisible(true);
    	this.setCancelVisible(true);
    	this.setDefaultButton(0);
    	this.setListener(this);
    	this.pack();
	}
	
	public String getSelectedCutterFamily() {
		return selectedCutterFamily;
	}

	public void accept() {
		int selected = cutterCombo.getSelectedIndex();
		// The combo was filled from cutterFamilies in order, so the selected index picks the
		// matching name; for example, index 2 of [A, B, C] gives C.
		selectedCutterFamily = cutterFamilies.get(selected);
		this.dispose();
	}

	public void cancel() {
		// Closing without accept leaves selectedCutterFamily null.
		this.dispose();
	}

	public void help() {}
}
