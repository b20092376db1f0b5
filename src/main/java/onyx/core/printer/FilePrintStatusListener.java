/*
 * Turns ImageStore status messages into FilePrintThread state. Progress messages refresh the
 * proxies and, when the request carries print settings, also set its completed fraction and
 * remaining-time estimate. Finished and failed messages reset progress, answer the request's
 * response and report the outcome to its state listener.
 */
package onyx.core.printer;

import onyx.framework.activeobject.IStatusListener;
import onyx.framework.activeobject.IStatusMessage;
import onyx.framework.media.ImageStore;

class FilePrintStatusListener implements IStatusListener
{
	final FilePrintThread printThread;

	FilePrintStatusListener(FilePrintThread printThread)
	{
		this.printThread = printThread;
	}

	public void receiveStatus(IStatusMessage message)
	{
		if (message instanceof ImageStore.PercentDoneMessage)
		{
			// The message gives a fraction, scaled here to the 0–100 range the proxies and time
			// estimates use; the settings below get the unscaled fraction.
			printThread.progress = ((ImageStore.PercentDoneMessage) message).getPercentage() * 100f;
			printThread.proxyManager.updateProxies();

			if (printThread.request != null && printThread.request.printSettings != null)
			{
				printThread.request.printSettings.setCompletedPercent(((ImageStore.PercentDoneMessage) message).getPercentage());
				printThread.request.printSettings.setRemainingMilliseconds(printThread.calculateRemainingMilliseconds());
			}
		}
		else if (message instanceof ImageStore.StoreFinishedMessage)
		{
			printThread.progress = 0f;
			printThread.proxyManager.updateProxies();

			// Like the check below, this call skips a missing request or response.
			if (printThread.request != null && printThread.request.getResponse() != null)
				printThread.request.getResponse().respond();
			
			if(printThread.request != null && printThread.request.stateListener != null)
			{
				// String.valueOf gives "null" instead of throwing when there is no response.
				printThread.request.stateListener.finishState(true, String.valueOf(printThread.request.getResponse()));
			}
		}
		else if (message instanceof ImageStore.StoreFailedMessage)
		{
			printThread.progress = 0f;
			// Set before updateProxies so the proxies show the failure text.
			printThread.display_string = printThread.write_failed;
			printThread.proxyManager.updateProxies();
			if (printThread.request != null && printThread.request.getResponse() != null)
				printThread.request.getResponse().respond();
			if(printThread.request != null && printThread.request.stateListener != null)
			{
				printThread.request.stateListener.finishState(false, String.valueOf(printThread.request.getResponse()));
			}
		}
	}
}
