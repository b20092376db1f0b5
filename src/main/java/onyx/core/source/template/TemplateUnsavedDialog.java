/*
 * Asks a yes, no or cancel question through the base dialog's accept, cancel and help buttons and
 * records which one closed it, for callers to read through buttonPressed.
 */
package onyx.core.source.template;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;

@LanguageResourceKey("core/sourcetool/template")
public class TemplateUnsavedDialog extends BasicDialog implements DialogListener {

	/**
	 * The button the user pressed.
	 */
	public enum Pressed { YES, NO, CANCEL }

	/**
	 * Stays CANCEL unless accept or cancel runs, so closing the dialog by other means reads as
	 * CANCEL.
	 */
	private Pressed buttonPressed = Pressed.CANCEL;
	
	
	public TemplateUnsavedDialog(Component parent) {
		super(parent, true);
		
		setTitle(getString("unsaved_dialog_title"));
		
		JPanel view = new JPanel();
		
		view.setLayout(new BoxLayout(view, BoxLayout.Y_AXIS));
		
		view.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)
		));
		
		view.setAlignmentX(Component.LEFT_ALIGNMENT);
		JLabel l;
		(l = new JLabel(
				getString("unsaved_dialog_message"),
				UIManager.getIcon("OptionPane.questionIcon"),
				JLabel.LEFT
		)).setAlignmentX(Component.LEFT_ALIGNMENT);
		
		view.add(l);
		
		view.add(Box.createVerticalStrut(10));
		
		setView(view);
		
		// the own overrides of these setters are no-ops, so the base class ones are called here
		super.setAcceptVisible(true);
		super.setCancelVisible(true);
		super.setHelpVisible(true);
		setDefaultButton(0);
		
		// Accept, cancel and help are relabeled yes, no and cancel; the methods below map them to
		// YES, NO and CANCEL.
		setAcceptText(getString("yes"));
		setCancelText(getString("no"));
		setHelpText(getString("cancel"));
		
		setIconsOnButtons(false);
		setListener(this);
		
		pack();
	}

	
	public Pressed buttonPressed() {
		return buttonPressed;
	}
	

	/**
	 * Empty so that code outside the constructor cannot hide a button; the two overrides below do
	 * the same.
	 */
	@Override
	public void setAcceptVisible(boolean visible) {}

	@Override
	public void setCancelVisible(boolean visible) {}

	@Override
	public void setHelpVisible(boolean visible) {}

	
	/**
	 * Records the answer, then disposes the dialog; cancel and help do the same for NO and CANCEL.
	 */
	public void accept() {
		buttonPressed = Pressed.YES;
		dispose();
	}

	public void cancel() {
		buttonPressed = Pressed.NO;
		dispose();
	}

	public void help() {
		buttonPressed = Pressed.CANCEL;
		dispose();
	}
	
	private static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(TemplateUnsavedDialog.class, key);
	}
}
