/*
 * Title bar panel that also carries a tool type, JOB_TOOL or SOURCE_TOOL, and a UI property, which
 * callers read back through the getters. The tool type is not checked against those constants.
 */
package onyx.preflight.job;

import javax.swing.ImageIcon;

import onyx.framework.controls.TitleBarPanel;
import onyx.framework.ui.UIProperty;

public class ToolBarPanel extends TitleBarPanel
{
	private static final long serialVersionUID = -8962907688199714686L;
	
	public static final int JOB_TOOL = 0;
	public static final int SOURCE_TOOL = 1;
	
	private int toolType;
	private UIProperty property;
	
	public ToolBarPanel(String title, ImageIcon icon, int toolType, UIProperty property)
	{
		super(title, icon);
		this.toolType = toolType;
		this.property = property;
	}
	
	public int getToolType()
	{
		return toolType;
	}
	
	public UIProperty getUIProperty()
	{
		return property;
	}
	
}
