/*
 * Non-modal, resizable dialog that hosts a tool's view with neither accept nor cancel buttons, and
 * remembers the tool class so callers can tell which tool it shows. Accept, cancel and help do
 * nothing.
 */
package onyx.preflight.job;

import java.awt.Image;

import javax.swing.JComponent;

import onyx.core.util.ITool;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;

public class ToolDialog extends BasicDialog implements DialogListener
{
	private Class<? extends ITool> toolClass;

	public ToolDialog(Class<? extends ITool> toolClass, JComponent view, String title, Image iconImage)
	{
        super(false); // not modal
		this.toolClass = toolClass;
        setView(view);
        setTitle(title);
        setIconImage(iconImage);
        // Runs after setView so that pack sizes the dialog to the view.
        init();
	}
	
	/**
	 * Common initialization
	 */
	private void init()
	{
		setAcceptVisible(false);
		setCancelVisible(false);
        setResizable(true);
        setDisposeOnAction(true);
        pack();
	}
	
	public Class<? extends ITool> getToolClass()
	{
	    return toolClass;
	}
	
	public void accept()
	{
		
	}

	public void cancel()
	{

	}

	public void help()
	{

	}

}
