package onyx.core.source.cutting;

import onyx.core.cutfile.CutFileUtils;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;

/**
 * Expands (positive amount) or contracts (negative amount) the original cut file of the dialog by
 * the chosen amount, and stores the result in the expander.
 */
class CutPathExpander$ExpandWorkerMessage implements IWorkMessage
{
	final CutPathExpander expander;
	final int amount;

	public CutPathExpander$ExpandWorkerMessage( CutPathExpander expander, int amount )
	{
		this.expander = expander;
		this.amount = amount;
	}

	public void performWork( Worker worker )
	{
		if ( expander.cancelled || expander.expandDialog == null )
			return;

		// Each expansion starts from the original cut file, so amounts do not add up.
		expander.cutFile = ( amount == 0 ) ? expander.expandDialog.originalCutFile
				: CutFileUtils.expandCutFile( expander.expandDialog.originalCutFile, amount );
		expander.expandAmount = amount;
	}
}
