package onyx.core.printer;

import onyx.printer.PrintUtils;
import onyx.printer.exception.InvalidMediaModeException;
import onyx.printer.exception.InvalidPrinterException;
import onyx.printer.exception.PrintException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

import onyx.core.printer.exception.FrameInitializationException;
import onyx.core.printer.exception.JobInitializationException;
import onyx.core.printer.exception.PrintAbortException;
import onyx.core.printer.exception.ScanlineWriteException;
import onyx.core.requests.PrintServiceRequest;
import onyx.core.sourceimage.JAIPixelGrabber;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.activeobject.IResponse;
import onyx.framework.monitoring.DebugMonitor;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.TimeElapsed;

/**
 * JNIPrintService - Service that handles printing via JNI. It supports 
 * a PrintServiceRequest and uses a glomming approach where the producer
 * and consumer are separate threads that exchange scanlines from
 * a pool of Scanline instances. The memory pool which the scanlines are based
 * on is a single Java ByteBuffer. Each Scanline lends slices of this memory pool
 * to the JAIPixelGrabber and the PrintBridge to write image rows into it.
 */
public class JNIPrintService implements IPrintService
{
	// Preference for the number of scanline buffers allocated.
	final int NUM_SCANLINES =
		Integer.parseInt(OnyxApp.getProperty("num_print_scanlines", "10"));

	/**
	 * Each call's work is handed to this delegate first; it decides whether the call runs now or
	 * is queued as an active message.
	 */
	private final IActiveObjectDelegate activeDelegate;
	
	PrintServiceRequest printServiceRequest = null;
    
    ConcurrentLinkedQueue<Scanline> filledScanlineQueue = null;	// is synchronized...
    ConcurrentLinkedQueue<Scanline> emptyScanlineQueue = null;	// is synchronized...
    
    ByteBuffer memoryBlock = null;
    
    private ScanlineProducer producer = null;
    private ScanlineConsumer consumer = null;
    
    volatile boolean producerComplete = false;	// consumer tests this flag to get complete...
    boolean consumerComplete = false;	// queue monitor tests this flag to get complete...
    
    int emptyCount;
    int filledCount;
    
    PrintQueueMonitor queueMonitor;
	
    static String getString(String propertyKey)
    {
    	return PrintUtils.getString(propertyKey);
    }
	
	public JNIPrintService()
	{
		this.activeDelegate = ActiveObjectDelegate.getActiveDelegate();
		
		if(DebugMonitor.debugMonitoringEnabled()) {
			queueMonitor = new PrintQueueMonitor(this);
			DebugMonitor.addMonitor(queueMonitor, "PrintQueue Monitor");
		}
	}
	
	/**
	 * Perform the print service.
	 * 
	 * @param printServiceRequest The print service request to process.
	 */
	@Override
	public void doService(PrintServiceRequest printServiceRequest)
	{
		// When the delegate queues the call, this returns at once and the queued message runs
		// doService again later, which is when the setup below happens.
		if (activeDelegate.queueActiveMethod(
				new DoServiceActiveMessage(this, printServiceRequest)))
			return;
		
    	if (printServiceRequest == null)
    		return;
    	
    	final IPrintable printable = printServiceRequest.printable;
    	if (printable == null)
    		return;

    	// Get the size of the scanline buffer from the printable (JAI printable object)
    	final int scanlineSize = printable.getScanlineSize();
    	
    	// Stored before the threads are built because both constructors read the request through
    	// this service, and the consumer reads the printable's total.
    	this.printServiceRequest = printServiceRequest;
    	
    	// Allocate the scanline queues and the memory block...
        this.filledScanlineQueue = new ConcurrentLinkedQueue<Scanline>();
        this.emptyScanlineQueue = new ConcurrentLinkedQueue<Scanline>();
        
        // Allocate a big memory chunk, a direct byte buffer outside garbage collected memory...
        this.memoryBlock = ByteBuffer.allocateDirect(NUM_SCANLINES * scanlineSize);
    	
    	// Create the printing threads == a producer, a consumer...
    	this.producer = new ScanlineProducer(this);
    	// Created here but started only at the end, after the empty queue is full and the flags
    	// are reset, so neither thread can see a half-built pool.
    	this.consumer = new ScanlineConsumer(this);
    	
        // Clear the producerComplete flag...
        this.producerComplete = false;
        this.consumerComplete = false;
        
    	// Build a queue of empty Scanline objects, each pointing to a memory chunk/slice in memoryBlock...
    	this.emptyCount = NUM_SCANLINES;
    	this.filledCount = 0;
    	// Slice i covers bytes i*scanlineSize up to (i+1)*scanlineSize of the block; with 10
    	// scanlines of 4096 bytes, slice 3 is bytes 12288 to 16383. The index given to each
    	// Scanline is the slot the native layer is told about.
    	for (int index = 0; index < NUM_SCANLINES; index++)
    	{
    		// Slice the portion of the Direct Byte Buffer...
   			this.memoryBlock.position(index * scanlineSize);
	   		// slice() begins at the block's current position, so that position has to be set just
	   		// before each slice is taken.
	   		final ByteBuffer next = this.memoryBlock.slice();
	   		
	   		// Reduce the slice's limit to our buffer size...
	   		next.limit(scanlineSize);
	   			
	   		// Point a scanline object there...
	   		final Scanline scan = new Scanline(index, next);
	   		this.emptyScanlineQueue.offer(scan);
    	}
    	
    	// Grab the total number of scanlines to be printed while we're here...
    	int scanlineTotal = this.printServiceRequest.printable.getTotal();
    	// Recorded in the request tree so that progress can be reported against this total.
    	printServiceRequest.getTree().addNode("total_scanlines", Integer.toString(scanlineTotal));

        // Start all our threads.
    	this.producer.start();
        this.consumer.start();
	}
	
	
	
	/**
	 * Cancel all the queued work and enqueue work that will stop the service as
	 * soon as it can.
	 */
	@Override
	public void cancelService()
	{
		if (activeDelegate.queueActiveMethod(
				new CancelServiceActiveMessage(this)))
			return;

		// The consumer is stopped and joined before the producer, so it no longer reads filled
		// scanlines while the producer is winding down.
		try
		{
	        if (this.consumer != null)
	        {
	        	this.consumer.cancel();
	        	this.consumer.join();
	        }
	        
	        if (this.producer != null)
	        {
	        	this.producer.cancel();
	        	this.producer.join();
	        }
			
		}
		catch (InterruptedException e)
		{
		}
		finally
		{
	        // These are cleared and the fields set to null even if a join is interrupted, so a
	        // later doService begins with nothing left over.
	        if (this.emptyScanlineQueue != null)
	        	this.emptyScanlineQueue.clear();
	        if (this.filledScanlineQueue != null)
	        	this.filledScanlineQueue.clear();
	        
	        this.printServiceRequest = null;

	        this.emptyScanlineQueue = null;
	        this.filledScanlineQueue = null;
	        this.memoryBlock = null;
	        
			this.consumer = null;
			this.producer = null;
		}
	}

	/**
	 * Runs cancelService of the print service on its active object thread.
	 */
	static class CancelServiceActiveMessage implements IActiveMessage
	{
		private final JNIPrintService service;

		CancelServiceActiveMessage(JNIPrintService service)
		{
			this.service = service;
		}

		public void performAction()
		{
			service.cancelService();
		}
	}

	/**
	 * Runs doService of the print service on its active object thread.
	 */
	static class DoServiceActiveMessage implements IActiveMessage
	{
		private final JNIPrintService service;
		private final PrintServiceRequest request;

		DoServiceActiveMessage(JNIPrintService service, PrintServiceRequest request)
		{
			this.service = service;
			this.request = request;
		}

		public void performAction()
		{
			service.doService(request);
		}
	}

	/**
	 * Debug panel showing the fill levels of the scanline queues.
	 */

	static class PrintQueueMonitor
		extends JPanel
		implements ActionListener
	{

		/**
		 * Fixed serial version, as JPanel is Serializable.
		 */
		private static final long serialVersionUID = 3156597555797621361L;
	
		long sampleCount = 0;
		final JNIPrintService printService;
	
		JProgressBar filledBar;
		JProgressBar emptyBar;
		JLabel ratioLabel;
	
		Timer timer;
	
		double totalEmpty;
		double totalFilled;
	
		public PrintQueueMonitor(final JNIPrintService service)
		{
			super();
		
			this.printService = service;
		
			// The bar ranges go up to the pool size, since neither count can pass the number of
			// scanlines allocated.
			this.filledBar = new JProgressBar(0, printService.NUM_SCANLINES);
			this.filledBar.setString("Filled Scanlines");
			this.filledBar.setStringPainted(true);
			this.emptyBar = new JProgressBar(0, printService.NUM_SCANLINES);
			this.emptyBar.setString("Empty Scanlines");
			this.emptyBar.setStringPainted(true);
		
			this.ratioLabel = new JLabel("");
		
			this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			this.add(this.emptyBar);
			this.add(this.filledBar);
			this.add(Box.createVerticalStrut(5));
			this.add(this.ratioLabel);
			this.add(Box.createVerticalGlue());
		
			// A zero delay makes the timer fire as often as the event queue allows.
			this.timer = new Timer(0, this);
		}

		public void startTimer()
		{
			this.timer.start();
			// The running totals are reset each time the timer starts, so the averages cover only the
			// current print.
			this.totalEmpty = 0;
			this.totalFilled = 0;
			this.sampleCount = 0;
		}
	
		public void stopTimer()
		{
			this.timer.stop();
		}
	
		@Override
		public void actionPerformed(ActionEvent e)
		{
			if (e.getSource() == this.timer)
			{
				// The counts are read from the print threads without locking, so the values shown are
				// samples, not exact.
				if (printService.consumerComplete == false)
				{
					this.emptyBar.setValue(printService.emptyCount);
					this.filledBar.setValue(printService.filledCount);
				
					totalEmpty += printService.emptyCount;
					totalFilled += printService.filledCount;
					sampleCount++;

					double avgFilled = totalFilled / sampleCount;
					double avgEmpty = totalEmpty / sampleCount;
				
					// Average filled divided by average empty; for example, 3 filled and 7 empty on
					// average gives about 0.43. Zero is shown when no empty scanlines have been seen,
					// to avoid dividing by zero.
					double ratio = (avgEmpty > 0) ? avgFilled / avgEmpty : 0;
					this.ratioLabel.setText("[F: " + printService.filledCount + "] " 
									+ "[E: " + printService.emptyCount + "] " 
									+ Double.toString(ratio));
				
					this.updateUI();
				}
				else
				{
					this.emptyBar.setValue(0);
					this.filledBar.setValue(0);
					this.ratioLabel.setText("");
				}
			
			}
		}

	}

	/**
	 * A scanline lent a slice of the memory block shared with the native print layer; the index names
	 * the slice to that layer.
	 */
	static class Scanline implements IScanline
	{
		private final int index;
		private final ByteBuffer buffer;

		Scanline(int index, ByteBuffer buffer)
		{
			this.index = index;
			this.buffer = buffer;
		}

		/** @return the index of the slice in the memory block */
		public int index()
		{
			return index;
		}

		public void write(byte[] data, int offset, int length)
		{
			buffer.put(data, offset, length);
		}

		/** Fills the rest of the slice with zeros. */
		public void fillToEnd()
		{
			while (buffer.hasRemaining())
				buffer.put((byte) 0);
		}

		/** Empties the scanline so it can be filled again. */
		public void reset()
		{
			buffer.clear();
		}
	}

	/**
	 * Thread that hands filled scanlines to the native print bridge.
	 */

	static class ScanlineConsumer extends Thread
	{

		private volatile boolean cancel = false;
	
		PrintBridge bridge;
	
		int currentScanline = 0;
		final int totalScanlines;
	
		final JNIPrintService printService;

		public ScanlineConsumer(JNIPrintService service)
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
	            		final Scanline nextScan = printService.filledScanlineQueue.poll();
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
					if (e instanceof InvalidPrinterException)
						errString = JNIPrintService.getString("invalid_printer_error");
					else if (e instanceof InvalidMediaModeException)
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
		private boolean sendScanline(Scanline scanline)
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
				if (outputFolder.isDirectory() && outputFolder.list() != null && outputFolder.list().length > 0) 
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

	/**
	 * Thread that fills empty scanlines with rows of the print image.
	 */

	static class ScanlineProducer extends Thread
	{

		private volatile boolean cancel = false;

		final JNIPrintService printService;
	
		public ScanlineProducer(JNIPrintService service)
		{
			super("ScanlineProducer");
		
			this.printService = service;
		}
	
		@Override
		public void run()
		{
	    	try
	    	{
	        	// Get the IPrintable instance from the PrintServiceRequest...
	        	final IPrintable printable = printService.printServiceRequest.printable;
        	
	        	// Allocate a pixel grabber, a utility for the printable to grab pixel data...
	        	final JAIPixelGrabber pixelGrabber = new JAIPixelGrabber(printable.getPrintImage());
        	
	        	// scanlineIndex counts image rows handed over, and the loop ends when it reaches the
	        	// printable's total.
	        	int scanlineIndex = 0;
	        	int scanlineTotal = printable.getTotal();
        	
	        	// Buffer for one row of pixel data...
	        	byte[] rgbScanlineBuffer = new byte[printable.getScanlineSize()];
        	
	        	while (cancel == false && scanlineIndex < scanlineTotal)
	        	{
	        		// Grab a scanline buffer...
	        		Scanline nextScan = printService.emptyScanlineQueue.poll();
	        		if (nextScan != null)
	        		{
	        			printService.emptyCount--;
        			
	        			// Get the scanline from the pixel grabber...
	            		rgbScanlineBuffer = pixelGrabber.getScanLine(scanlineIndex, rgbScanlineBuffer);

	            		// Copy array into a scanline object ByteBuffer...
	            		nextScan.write(rgbScanlineBuffer, 0, rgbScanlineBuffer.length);	// begin from index 0 to length
	            		// The rest of the slice is filled in after the row is written, so data left
	            		// from an earlier row is not reused.
	            		nextScan.fillToEnd();
	            		scanlineIndex++;
        			
	        			printService.filledScanlineQueue.offer(nextScan);
	        			// The count is changed after the offer, so it can lag the queue for a moment.
	        			// It is used only by the monitor.
	        			printService.filledCount++;
	        		}
	        		else
	        			Thread.sleep(10);	// give the consumer a chance to process...
	        	}
	    	}
	    	catch (InterruptedException exception)
	    	{
	    		exception.printStackTrace();
	    	}
	    	finally
	    	{
	    		// Set in finally, so the consumer sees the producer as done even after an
	    		// interruption, and it then stops once the filled queue is empty.
	    		printService.producerComplete = true;
	    	}
		}

		public void cancel()
		{
			this.cancel = true;
		}
	}
}
