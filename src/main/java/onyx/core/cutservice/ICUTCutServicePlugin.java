/*
 * Handles a cut by opening the cutter driver with the whole request file; no paths or layers are
 * cut one by one. It then tells the user, through a localized information dialog, that a script
 * named after the file's barcode with a .cut extension was generated. It returns true only when
 * open completed. Once a driver exists, closing it is always attempted, and close failures are
 * logged rather than thrown.
 */
package onyx.core.cutservice;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import onyx.cutfile.ICutFile;
import onyx.cutter.ICutterDriver;
import onyx.cutter.exceptions.CutterException;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.ErrorLog;

@LanguageResourceKey("core/cutservice")
public class ICUTCutServicePlugin implements ICutServicePlugin
{
	private AtomicBoolean cancelled = new AtomicBoolean(false);

	@Override
	public void	cancelCut(){
		this.cancelled.set(true);
	}
	
	@Override
	public boolean doCut(CutRequest request, ICutStatusListener listener){
		assert request != null;
		assert request.cutter != null;
		
		ICutterDriver driver = request.cutter.createDriver();
		ICutFile cutFile = request.cutFile;
		
		// Returning before the try keeps the finally block from calling close on a null driver.
		if(driver == null || cutFile == null) return false;

		boolean callbackResult = false;
		try{
			driver.open(cutFile);
			// Set right after open, so a completed open counts as success whatever happens with
			// the dialog.
			callbackResult = true;	
			
			MessageDialog scriptGeneratedMessage = new MessageDialog(getString("script_generated_message") + "\n\"" + request.cutFile.getBarcode() + ".cut\"", getString("script_generated_title"), MessageDialog.INFORMATION_MESSAGE);
			scriptGeneratedMessage.showDialog(true);
			
		} catch(IOException io){
			ErrorLog.getInstance().logError("IOException occurred while cutting. " + io.getLocalizedMessage());
		} catch(CutterException ce) {
			ErrorLog.getInstance().logError("CutterException occurred while cutting. " + ce.getLocalizedMessage());
		} catch(InterruptedException ie) {
			// An interrupt during open leaves the result false; the status is restored for code
			// further up this thread.
			Thread.currentThread().interrupt();
		}finally{
			try {
				driver.close();
			} catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
				ErrorLog.getInstance().logError("There was an error trying to close the driver");
			} catch (Exception e) {
				ErrorLog.getInstance().logError("There was an error trying to close the driver");
			}
		}
			
		return callbackResult;
	}
	
	/**
	 * Looks up a localized string for this class by key from the shared resource provider.
	 */
	private String getString(String key){
		return ResourceProvider.Factory.getInstance().getString(ICUTCutServicePlugin.class, key);
	}

}
