/*
 * Undoable command that switches one source's CCX data. The value the source holds when the
 * command is built is kept for undo, and execute applies the new one.
 */
package onyx.core.source.colormanagement;

import onyx.core.source.ISource;
import onyx.framework.undomanager.ICommand;

class CCXDataCommand implements ICommand {

	private CCXData oldData;
	private CCXData newData;
	private ISource source;
	final ColorManagementTool tool;
	
	public CCXDataCommand(ColorManagementTool tool, ISource source, CCXData newData)
	{
		this.tool = tool;
		this.source = source;
		// Captured in the constructor, so the command must be built before the source's data
		// changes, or undo would restore the new value.
		this.oldData = source.getCCXData();
		this.newData = newData;				   		    
	}
	
	@Override
	public void execute() {
		source.setCCXData(newData);							
	}
	@Override
	public void unexecute() {
		source.setCCXData(oldData);	
	}
	
	@Override
	public String getCommandName() {
		return tool.getString("set_ccx_data");
	}
}
