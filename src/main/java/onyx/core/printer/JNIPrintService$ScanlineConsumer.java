package onyx.core.printer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Timer;

import onyx.core.printer.exception.FrameInitializationException;
import onyx.core.printer.exception.JobInitializationException;
import onyx.core.printer.exception.PrintAbortException;
import onyx.core.printer.exception.ScanlineWriteException;
import onyx.framework.activeobject.IResponse;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.TimeElapsed;
import onyx.printer.exception.InvalidMediaModeException;
import onyx.printer.exception.InvalidPrinterException;
import onyx.printer.exception.PrintException;

/**
 * Thread that hands filled scanlines to the native print bridge.
 */

class JNIPrintService$ScanlineConsumer extends Thread
{

	private volatile boolean cancel = false;
	
	PrintBridge bridge;
	
	int currentScanline = 0;
	final int totalScanlines;
	
	final JNIPrintService printService;

	public JNIPrintService$ScanlineConsumer(JNIPrintService service)
	{
		super("ScanlineConsumer");
		
		this.printService = service;
		// Read in the constructor, so doService has to set printServiceRequest before building
		// this thread.
		this.totalScanlines = this.printService.printServiceRequest.printable.getTotal();
	}

	@Override
	public void run()
	{
		assert this.printService.printServiceRequest != null;
		
		if (printService.queueMonitor != null)
			printService.queueMonitor.startTimer();
		
		Timer itemizedTimer = null;
		
		try
    	{
    		timeElapsed = new TimeElapsed(true);
    		timeElapsed.formatToErrorLog("Starting print");
    		
    		// Every 500 ms, the estimated time remaining is added to the request tree as an
    		// itemized "elapsed" node.
    		itemizedTimer = new Timer(500, new ActionListener()
    		{
				public void actionPerformed(ActionEvent e)
				{
					printService.printServiceRequest.getTree().addItemizedNode("elapsed",
							calculateRemainingMilliseconds());
				}
			});
    		
    		itemizedTimer.start();

    		// Start the job by getting a PrintBridge native layer instance.
        	bridge = 
    			PrintBridge.createPrintObject(
    				printService.printServiceRequest.getTree().getNodeValue("printer"));
        	
        	if (startJob())
        	{
        		// Iterate through the queue of filled scanlines until the producer is done and the queue is empty...
        		while (cancel == false)
        		{
            		// A scanline is polled, sent to the native layer and then offered back to the
            		// empty queue; this is how the same slices are reused.
            		final JNIPrintService$Scanline nextScan = printService.filledScanlineQueue.poll();
            		if (nextScan != null)
            		{
            			printService.filledCount--;
            			
            			// Call the native layer with the scanline's image data.
            			if (sendScanline(nextScan) == false)
            			{
            				cancel = true;
            				endJob();
            				return;	// some error
            			}
            			// This is reached only after a successful send. After a failed send the
            			// method returns, and the scanline is not put back.
            			printService.emptyScanlineQueue.offer(nextScan);
            			printService.emptyCount++;
            		}
            		else if (printService.producerComplete == false || printService.filledScanlineQueue.isEmpty() == false)	
            		{
            			// There are no more scanlines, and the producer is not complete...
            			Thread.sleep(10);
            		}
            		else
            		{
            			// There are no more scanlines, and the producer is complete
            			break;
            		}
        		}
        		
        		// endJob runs on a normal finish and also after a cancel. It calls cancel or
        		// finish on the bridge depending on the flag.
        		endJob();
        		
        		// Need to show success...
        		if (printService.printServiceRequest.stateListener != null)
        			printService.printServiceRequest.stateListener.finishState(!cancel,
        					JNIPrintService.getString("print_successful_message"));
        	}
    	}
    	catch (InterruptedException interruptedException)
    	{
    		// Must be canceled...
	   		if (printService.printServiceRequest.stateListener != null)
	   			printService.printServiceRequest.stateListener.finishState(false, 
							JNIPrintService.getString("print_canceled_message"));
    	}
		finally
		{
			if (itemizedTimer != null)
				itemizedTimer.stop();
			
			// Cleanup...
			if (printService.queueMonitor != null)
				printService.queueMonitor.stopTimer();
			
			// This is set in finally, so the queue monitor stops sampling however run ends.
			printService.consumerComplete = true;
			
			timeElapsed.stopTime();
			timeElapsed.formatToErrorLog("Finished printing");
			
        	// The request's response is sent on every exit path, including failure and cancel.
        	if (printService.printServiceRequest != null)
        	{
        		final IResponse response = printService.printServiceRequest.getResponse();
        		if (response != null)
        			response.respond();
        	}
		}
	}

	public void cancel()
	{
		this.cancel = true;
		// Besides setting the flag, this tells the state listener right away, before the loop
		// notices the flag.
		if (this.printService.printServiceRequest.stateListener != null)
			this.printService.printServiceRequest.stateListener.cancelState();
	}
	
	private void failService(String error)
	{
		ErrorLog.getInstance().logError("Print Failed: " + error);
		if (this.printService.printServiceRequest.stateListener != null)
   			this.printService.printServiceRequest.stateListener.finishState(false, error);
	}
	
	/**
	 * Handshake with the native layer - get ready to send scanlines.
	 */
	private boolean startJob()
	{
		try
		{
			// The native layer receives the whole shared block and the number of slots. After
			// this, only slot indices are passed to it.
			bridge.start(this.printService.printServiceRequest.getTree(), printService.memoryBlock, printService.NUM_SCANLINES);
			return true;
		}
		catch (final PrintException e)
		{
			String errString = bridge.getErrorMessage();
			if (errString == null || errString.length() == 0)
			{
				// The bridge's own error message is preferred. A fixed message chosen by exception
				// type is used only when the bridge gives none.
				if ((Object) e instanceof InvalidPrinterException)
					errString = JNIPrintService.getString("invalid_printer_error");
				else if ((Object) e instanceof InvalidMediaModeException)
					errString = JNIPrintService.getString("invalid_media_mode_error");
				else if (e instanceof JobInitializationException)
					errString = JNIPrintService.getString("job_initialization_error");
				else if (e instanceof FrameInitializationException)
					errString = JNIPrintService.getString("frame_initialization_error");
				else if (e instanceof PrintAbortException)
					errString = JNIPrintService.getString("print_abort_error");
				else
					errString = JNIPrintService.getString("unknown_print_error");
			}
			
			failService(errString);
			return false;
		}
		catch (final onyx.framework.jni.exceptions.SecurityException e)
		{
			failService(JNIPrintService.getString("key_error"));
			return false;
		}
		catch (final Exception e)
		{
			failService(JNIPrintService.getString("unknown_print_error"));
			return false;
		}
		catch (final UnsatisfiedLinkError e)
		{
			// There was no library to call print.
			failService(JNIPrintService.getString("no_library_error"));
			return false;
		}
	}

	/**
	 * Send one scanline to the native layer.
	 * 
	 * <p>When this method completes, it resets the scanline.</p>
	 */
	private boolean sendScanline(JNIPrintService$Scanline scanline)
	{
		try
		{
			// Only the index is passed, because the data is already in the shared direct buffer at
			// that slot.
			bridge.scanlineReady(scanline.index());
			currentScanline++;
			return true;
		}
		catch (final PrintException e)
		{
			if (e instanceof ScanlineWriteException)
				failService(JNIPrintService.getString("scanline_write_error"));
			else if (e instanceof PrintAbortException)
				failService(JNIPrintService.getString("print_abort_error"));
			else
				failService(JNIPrintService.getString("unknown_print_error"));
			
			return false;
		}
		catch (final NullPointerException e)
		{
			failService(JNIPrintService.getString("scanline_null_pointer_error"));
			return false;
		}
		catch (final UnsatisfiedLinkError e)
		{
			// There was no library to call scanlineReady.
			failService(JNIPrintService.getString("no_library_error"));
			return false;
		}
		catch (final OutOfMemoryError e)
		{
			// There was probably no system memory to call scanlineReady.
			failService(JNIPrintService.getString("no_memory"));
			return false;
		}
		finally
		{
			// The scanline is reset whether the send succeeds or fails, so it is ready to be
			// written again.
			scanline.reset();
		}
	}

	/**
	 * End the print.
	 * 
	 * <p>Call bridge.cancel() or bridge.finish() depending on whether the print has been
	 * canceled or completed.</p>
	 */
	private void endJob()
	{
		try
		{
			if (this.cancel)
				bridge.cancel();
			else
				bridge.finish();
		}
		catch (final NullPointerException e)
		{
			failService(JNIPrintService.getString("end_job_null_pointer_error"));
		}
		catch (final UnsatisfiedLinkError e)
		{
			failService(JNIPrintService.getString("no_library_error"));
		}
		finally
    	{
    		// The bridge is destroyed after cancel or finish even if an error was caught.
    		bridge.destroy();
    	}
		//in RIP queue mode, move the finished job from the temp directory into the printer's input directory
		if (PrintMethod.getAppPrintMethod().equals(PrintMethod.RIP_QUEUE)) {
			// The job file is written under input_dir/<printer>/temp and moved up to
			// input_dir/<printer> only once the print is done.
			String mainInputDir = OnyxApp.getProperty("input_dir")+File.separator+this.printService.printServiceRequest.getTree().getNodeValue("printer")+File.separator;
			String tempDir = mainInputDir+"temp"+File.separator;
			
			//here's where we ensure the file only gets written to the input directory once it's finished
			File outputFolder = new File(tempDir);
			if (outputFolder.isDirectory() && outputFolder.list() != null) 
			{
				//grab the last file in temp folder
				String fileName = outputFolder.list()[outputFolder.list().length-1];
				File printJobFile = new File(tempDir+File.separator+fileName);
				//now move it to the input directory if it hasn't been canceled
				if(cancel==false)
				{
					//rename the file to avoid conflicts
					File uniqueFile = checkUniqueName(new File(mainInputDir+File.separator+fileName));
					if (!printJobFile.renameTo(uniqueFile))
					{
						// keep the job file in the temp folder so the finished print is not lost
						ErrorLog.getInstance().logError("Could not move print job file: " + printJobFile.getPath());
						return;
					}
					printJobFile.delete();
				}
				else
					printJobFile.delete();
				//delete all remaining files in the outputFolder if any exist
				for (File printFile:outputFolder.listFiles())
					printFile.delete();
				
				//delete the directory itself
				outputFolder.delete();
			}
		}
	}
	
	//ensure that we don't overwrite an existing file in the directory
	private File checkUniqueName(File originalFile)
	{
		if(originalFile.exists())
		{
			String directory = originalFile.getParent();
			// This expects the name to contain ".Job"; without it, indexOf returns -1 and
			// substring throws.
			String originalName = originalFile.getName().substring(0, originalFile.getName().indexOf(".Job"));
			String appendedName = originalName;
					
			File possibleNewFile;
			do
			{
				//go back in string to check for ~num structure
				if(appendedName.contains("~"))
				{
					// With "A~3", the number after the first '~' is 3, so the next name tried is
					// "A~4". If the text after '~' is not a number, "~1" is added on the end.
					int endingIndex = appendedName.indexOf('~');
					String ending = appendedName.substring(endingIndex+1);
					try //if number is at end of string
					{
						int endingIncrement = Integer.valueOf(ending);	
						endingIncrement++;
						appendedName = appendedName.substring(0,appendedName.indexOf('~')+1) + endingIncrement;
						
					}
					catch(NumberFormatException e) //if ~ didn't indicate an increment
					{
						appendedName = appendedName + "~1";
					}
				}
				else //if file doesn't already contain a ~
					appendedName = appendedName + "~1";
				
				String newFileName = appendedName.concat(".Job");
				possibleNewFile = new File(directory + File.separator + newFileName);
			} while(possibleNewFile.exists());
			return possibleNewFile;
		}
		else
			return originalFile;
	}

	private long timeRemaining;
	private long timeChecked;
	
	private TimeElapsed timeElapsed;
	
	final long calculateRemainingMilliseconds()
	{
    	if (timeElapsed == null)
    		return -1;
    	
    	//get time statistics
    	long currentTimeMillis = System.currentTimeMillis();
    	long elapsedTimeMillis = currentTimeMillis - timeElapsed.getStartTime();
    	
    	
    	//guard against div by zeros or negative
    	if (currentScanline== 0 || totalScanlines == 0)
    		return -1;
    	
    	//calculate first estimate
    	double percentFinished = ((double) currentScanline)/((double)totalScanlines);
    	// Elapsed time is scaled up to an estimated total; for example, 20 s elapsed with 25%
    	// printed gives 80 s in total, so 60 s remain.
    	double msTot = ((double)elapsedTimeMillis/percentFinished);
    	double msRemainingEstimate = msTot - elapsedTimeMillis;
        
    	//wait until the print has run 7 and a half seconds and 100 print lines
    	//to give remaining time
    	if((currentTimeMillis - timeElapsed.getStartTime()) < 7500 || (currentScanline < 100))
    		return -1;
    	
    	//resample every two seconds or negative
    	if(timeChecked == 0 || (currentTimeMillis - timeChecked) > 2000 || timeRemaining <= 0)
    	{
    		//stabilize the averaging process by only updating every two seconds
    		timeChecked = currentTimeMillis;
    		// The estimate is recomputed at most every 2 s, or sooner if the last value was zero
    		// or less, so the number shown stays steady.
    		timeRemaining= (long) msRemainingEstimate;
    	}

    	return timeRemaining;
}
}
