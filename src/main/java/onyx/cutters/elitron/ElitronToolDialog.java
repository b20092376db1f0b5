/*
 * Dialog that edits the eleven tool names of an ElitronCutterSetting. On construction it copies
 * setting.toolList into text fields and into a saved copy. Every action first copies all field
 * texts back into setting.toolList before BasicDialog handles it. cancel puts the saved names back
 * and marks the dialog cancelled, so okPressed then reports false.
 */
package onyx.cutters.elitron;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.ui.BasicDialog;
import onyx.framework.utils.LayoutUtil;

public class ElitronToolDialog extends BasicDialog implements ChangeListener, BasicDialog.DialogListener{
	
	private ElitronCutterSetting setting;
	private JPanel content;
	
	/**
	 * Slot i edits toolList[i], while the label beside it shows i+1, so tool 0 is displayed as 1.
	 */
	JTextField toolNameEdit[] = new JTextField[11];
	
	/** Tool names as they were when the dialog opened, restored on cancel. */
	private String savedToolNames[] = new String[11];
	/**
	 * Starts false, so okPressed reports true unless cancel has run.
	 */
	private boolean cancelled = false;
	
	/** Creates the dialog for editing the tool names */
	public ElitronToolDialog( Component caller, boolean modal, ElitronCutterSetting setting){
		super(caller,modal);
		this.setting = setting;
		setListener(this);
		setupUI();
	}
	 
	private void setupUI(){
		setTitle(ElitronCutter.getString("setting_configure_tools"));
		
		JLabel toolNumbers[] = new JLabel[11];
		for(int i = 0; i < 11; i++){
			toolNumbers[i] = new JLabel((i+1)+"");
			toolNumbers[i].setAlignmentY(0.5f);
			// Requires setting.toolList to be non-null with at least eleven entries.
			toolNameEdit[i] = new JTextField(setting.toolList[i]);
			savedToolNames[i] = setting.toolList[i];
		}
		
		JLabel titleLabel = new JLabel( ElitronCutter.getString("tool_name") );
		
		JPanel labelEditPanel = new JPanel();
		labelEditPanel.setLayout(new SpringLayout());
		
		labelEditPanel.add(Box.createHorizontalStrut(10));
		labelEditPanel.add(titleLabel);
		for(int i = 0; i < 11; i++){
			labelEditPanel.add(toolNumbers[i]);
			labelEditPanel.add(toolNameEdit[i]);
		}
		// Twelve rows of two cells: a header row (strut and title) plus one row per tool, matching
		// the 24 components added above.
		LayoutUtil.makeCompactGrid(labelEditPanel,12,2,5,5,3,3);
		
		JPanel p;
		p = new JPanel();
		p.setLayout( new BoxLayout(p,BoxLayout.X_AXIS) );
		p.setAlignmentX(0.5f);
		p.setOpaque( false );
		p.add( Box.createHorizontalStrut(20) );
		
		content = new JPanel();
		content.setLayout(new BoxLayout(content,BoxLayout.Y_AXIS));
		content.setOpaque( false );
		
		
		content.add( Box.createVerticalStrut(10) );
		content.add( p );
		content.add( Box.createVerticalStrut( 10 ) );
		content.add( labelEditPanel );

		setView( content );
		setAcceptVisible( true );
	}
	
	public void actionPerformed(ActionEvent e){
		for(int i = 0; i < 11; i++)
			setting.toolList[i] = toolNameEdit[i].getText();
		super.actionPerformed(e);
	}

	public void stateChanged( ChangeEvent e ){
	}
		
		/**
		 * Reports OK unless the dialog was cancelled.
		 */
		public boolean okPressed(){
		return !cancelled;
	}
	
	public void help(){
	}

	public void cancel(){
		for(int i = 0; i < 11; i++)
			setting.toolList[i] = savedToolNames[i];
		cancelled = true;
	}

	public void accept(){
		cancelled = false;
	}
}
/* vim: set ts=4 noexpandtab: */
