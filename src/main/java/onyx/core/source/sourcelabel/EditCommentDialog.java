/*
 * Modal dialog for editing a label comment in a word-wrapping text area that starts with the given
 * text. It is its own dialog listener, so only accept sets okPressed; after the blocking
 * setVisible call returns, the caller checks okPressed and then reads getComment, while cancel and
 * help leave the flag false.
 */
package onyx.core.source.sourcelabel;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.BasicDialog;

class EditCommentDialog extends BasicDialog implements BasicDialog.DialogListener
{
	private JTextArea textArea;
	/**
	 * Stays false unless accept runs, so closing the dialog any other way counts as not confirmed.
	 */
	private boolean okPressed = false;
	
	public EditCommentDialog(SourceLabelTool owner,String text)
	{
		//Modal dialog over the tool's comment area
		super(owner.commentEdit,true);
		setAcceptVisible(true);
		setCancelVisible(true);
		setDisposeOnAction(true);
		setTitle(owner.getString("edit_comment"));
		setListener(this);
		
		//Add UI
		JPanel panel;
		(panel = new JPanel()).setLayout(new StackedBorderLayout());
		// A null text, which the tool passes when the selected comments differ, opens the area
		// empty.
		textArea = new JTextArea(text,4,50);
		textArea.setWrapStyleWord(true);
		textArea.setLineWrap(true);
		JScrollPane scrollPane = new JScrollPane(textArea,ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setPreferredSize(new Dimension(100,50));
		panel.add(scrollPane);
		setView(panel);
	}
	
	public String getComment()
	{
		return textArea.getText();
	}
	
	public boolean okPressed()
	{
		return okPressed;
	}

	/*------------------------------------------------------------------------------------
	 * DialogListener Methods
	 *------------------------------------------------------------------------------------*/
	public void accept()
	{
		okPressed = true;
	}
	
	public void help()
	{
	}
	
	public void cancel()
	{
	}
}
