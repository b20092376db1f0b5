/*
 * Undoable command that sets whether one source uses a color table. The flag is read from the
 * tool's management panel when the command is built; execute applies it and undo applies its
 * opposite.
 */
package onyx.core.source.colormanagement;

import onyx.core.source.ISource;
import onyx.framework.undomanager.ICommand;

class ColorTableCommand implements ICommand {

	private ISource source;
	private boolean use;
	final ColorManagementTool tool;
	
	public ColorTableCommand(ColorManagementTool tool, ISource source)
	{
		this.tool = tool;
		this.source = source;
		use = tool.cmPanel.getUseColorTable();
	}
	
	@Override
	public void execute() {
		source.useColorTable(use);							
	}
	@Override
	public void unexecute() {
		source.useColorTable(!use);	
	}
	
	@Override
	public String getCommandName() {
		return tool.getString("set_use_color_table");
	}
}
