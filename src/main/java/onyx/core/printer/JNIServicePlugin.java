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
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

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
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.monitoring.DebugMonitor;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.TimeElapsed;

/**
 * <code>JNIServicePlugin</code> is a class which utilizes a java native
 * interface to perform print service using a print bridge plugin.
 * This class has a Consumer that has work threads waiting and reading
 * from a buffer of data that is populated through a 
 * producer thread which retrieves scanline data and writes it to
 * the buffer.
 */
final class JNIServicePlugin implements PluggablePrintService.IServicePlugin {

	/**
	 * Number of scanline buffers shared by producer and consumer; read once per instance, so a
	 * property change only applies to new plugins. A non-numeric value throws
	 * NumberFormatException at construction.
	 */
	final int NUM_SCANLINES =
		Integer.parseInt(
			OnyxApp.getProperty("num_print_scanlines", "10")
		);

	PrintServiceRequest printServiceRequest;
	ByteBuffer memoryBlock;
	/**
	 * Buffers the producer may fill; together with filledScanlineQueue these hold every Scanline
	 * exactly once while a job runs.
	 */
	ConcurrentLinkedQueue<JNIPrintService.Scanline> emptyScanlineQueue = 
		new ConcurrentLinkedQueue<JNIPrintService.Scanline>();
	ConcurrentLinkedQueue<JNIPrintService.Scanline> filledScanlineQueue = 
		new ConcurrentLinkedQueue<JNIPrintService.Scanline>();

	AtomicBoolean consumerComplete = 
		new AtomicBoolean();
	AtomicBoolean producerComplete = 
		new AtomicBoolean();
	
	/**
	 * Counters mirror the queue sizes so the monitor can read them without walking the queues;
	 * every poll or offer is paired with a decrement or increment.
	 */
	final AtomicInteger filledCount = new AtomicInteger();
	final AtomicInteger emptyCount = new AtomicInteger();
	PrintQueueMonitor queueMonitor;
	
	public JNIServicePlugin() {
		if(DebugMonitor.debugMonitoringEnabled()) {
			// The monitor only exists when debug monitoring is enabled, so every use of
			// queueMonitor checks for null.
			queueMonitor = new PrintQueueMonitor(this);
			DebugMonitor.addMonitor(queueMonitor, "PrintQueue Monitor");
		}
	}

	
	
	// IServicePlugin implementation methods--------------------------------------------
	
	@Override
	public final void initialize(PrintServiceRequest parameters) {		
	
		//IPrintable.getScanlineSize() returns the size of scanline data in bytes
		int scanlineSize = 
			parameters.printable.getScanlineSize();

		// Kept so the consumer and producer can reach the printable and the request tree; both
		// must be created after this call.
		printServiceRequest = parameters;
		
		// Allocate a memory block for the the set of scanline buffers
		// based on the configurable property num_print_scanlines which 
		// determines how many scanlineSize length buffers will be allocated
		
		// this ByteBuffer will be a direct buffer
		memoryBlock = 
			ByteBuffer.allocateDirect(scanlineSize * NUM_SCANLINES);
		
		// make sure the queues are empty
		filledScanlineQueue.clear();
		// Clearing here drops Scanlines from a previous job, whose slices point into the old
		// memoryBlock.
		emptyScanlineQueue.clear();
		producerComplete.set(false);
		consumerComplete.set(false);
		
		// All buffers start empty, so emptyCount equals NUM_SCANLINES and filledCount is zero.
		emptyCount.set(NUM_SCANLINES);
		filledCount.set(0);


		// With scanlineSize 100 and 10 scanlines, slice i covers bytes i*100 to i*100+99 of the
		// one block, so the bridge sees them as consecutive regions.
		for(int i = 0; i<NUM_SCANLINES;i++) {
			// set the position of the memoryBlock ByteBuffer to "slice" off
			// a portion of the memoryBlock ByteBuffer creating a new ByteBuffer
			// "scanlineToBeWritten" which shares the memoryBlock's ByteBuffer
			// but limited to a scanlineSize region of the memory.
			memoryBlock.position(i*scanlineSize);
			
			// slice will create a buffer whose position '0' is the position
			// set above, so writes to this buffer only affect its own region
			// of the memoryBlock.
			ByteBuffer scanlineToBeWritten = memoryBlock.slice();

			// set how far we can write from this 
			scanlineToBeWritten.limit(scanlineSize);
			
			// The index is what the bridge receives, so it must match the slice's offset within
			// memoryBlock.
			JNIPrintService.Scanline newScanline = new JNIPrintService.Scanline(i, scanlineToBeWritten);
			
			emptyScanlineQueue.offer(newScanline);
		}
		
		IPrintable printable = printServiceRequest.printable;
		int total = printable.getTotal();
		
		printServiceRequest.getTree().addNode("total_scanlines", Integer.toString(total));
	}

	@Override
	public final void cancel() {
		if(emptyScanlineQueue != null) {
			emptyScanlineQueue.clear();
		}

		if(filledScanlineQueue != null) {
			filledScanlineQueue.clear();
		}

		// After cancel the request and block are gone, so initialize must run again before new
		// consumers or producers are made.
		printServiceRequest = null;
		memoryBlock = null;
	}
	
	@Override
	public final ScanlineConsumer getConsumer() {
		return new ScanlineConsumer(this);
	}
	
	@Override
	public final ScanlineProducer getProducer() {
		return new ScanlineProducer(this);
	}
	
	//---------------------------------------------------------------------------------
	
	static String getString(String identifier) {
		return PrintUtils.getString(identifier);
	}

	// Simple monitor which gives visual feedback to the current status of the scanline
	// buffer queues.
	static class PrintQueueMonitor extends JPanel implements ActionListener {
		/**
		 * Progress bars range from 0 to NUM_SCANLINES because each counter can never exceed the number
		 * of buffers.
		 */
		private static final long serialVersionUID = -3907537568156101135L;
		private JProgressBar filledBar;
		private JProgressBar emptyBar;
		private JLabel ratioLabel;
		private javax.swing.Timer timer;
		private double totalFilled;
		private double totalEmpty;
		private long sampleCount = 0;
		final JNIServicePlugin plugin;
	
		public PrintQueueMonitor(JNIServicePlugin plugin) {
			super();
			this.plugin = plugin;
			filledBar = 
				new JProgressBar(0, plugin.NUM_SCANLINES);
			filledBar.setString("Filled Scanlines");
			filledBar.setStringPainted(true);

			emptyBar = 
				new JProgressBar(0, plugin.NUM_SCANLINES);
			emptyBar.setString("Empty Scanlines");
			emptyBar.setStringPainted(true);

			ratioLabel = new JLabel("");
		
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			add(emptyBar);
			add(filledBar);
			add(Box.createVerticalStrut(5));
			add(ratioLabel);
			add(Box.createVerticalGlue());
			// A zero delay makes the timer fire as often as the Swing event thread allows.
			timer = new javax.swing.Timer(0, this);
		}

		public void startTimer() {
			timer.start();
			// Running totals are reset on each start so averages cover only the current job.
			totalFilled = 0;
			totalEmpty = 0;
			sampleCount = 0;
		}

		public void stopTimer() {
			timer.stop();
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			if(ae.getSource() == timer) {
				// consumerComplete is set true only on a successful finish, so a cancelled job keeps
				// the last values on screen.
				if(plugin.consumerComplete.get() != true) {
					emptyBar.setValue(plugin.emptyCount.get());
					filledBar.setValue(plugin.filledCount.get());
			
					totalEmpty+=plugin.emptyCount.get();
					totalFilled+=plugin.filledCount.get();
				
					sampleCount++;
				
					double avgFilled = totalFilled/sampleCount;
					double avgEmpty = totalEmpty/sampleCount;

					// The ratio stays 0 while no empty buffers have been seen, avoiding a division by
					// zero; above 1 means the consumer is the bottleneck.
					double ratio = 0;
					if(avgEmpty > 0) {
						ratio = avgFilled/avgEmpty;
					}
				
					ratioLabel.setText(
						"[F: " 
						+ plugin.filledCount
						+ "] [E: "
						+ plugin.emptyCount
						+ "] "
						+ Double.toString(ratio)
					);
					this.updateUI();
				}
				else {
					emptyBar.setValue(0);
					filledBar.setValue(0);
					ratioLabel.setText("");
				}
			}
		}
	}

	/**
	 * Drains filled scanlines into the print bridge and returns each buffer to the empty queue; runs
	 * alongside the producer on a separate worker.
	 */
	static class ScanlineConsumer implements IWorkMessage	{
		PrintBridge bridge;
		private Timer progressUpdateTimer;
		private TimeElapsed timeElapsed;
		private long timeRemaining;
		private long timeChecked;
	
		int currentScanline;
		final int totalScanlines;
		final JNIServicePlugin plugin;
	
		ScanlineConsumer(JNIServicePlugin plugin) {
			this.plugin = plugin;
			currentScanline = 0;
			// Requires initialize to have set printServiceRequest first, or this throws
			// NullPointerException.
			totalScanlines = this.plugin.printServiceRequest.printable.getTotal();
		}

		@Override
		public void performWork(Worker worker) {

			// When the bridge cannot start, cleanup runs directly because there is no bridge job to
			// cancel or finish.
			if(!startJob()) {
				cleanup(true);
				return;
			}

			JNIPrintService.Scanline targetScanline;
			while (true) {

				if(worker.checkTerminate()) {
					endJob(true);
					return;
				}

				// The filled counter is lowered before sending so the monitor never shows a buffer
				// that is in the bridge's hands.
				if((targetScanline = plugin.filledScanlineQueue.poll()) 
					!= null) {
					plugin.filledCount.decrementAndGet();
					if(!sendScanline(targetScanline)) {
						endJob(true);
						return;
					}
					// A buffer is returned to the empty queue only after the bridge accepts it; on
					// failure the loop ends and it is dropped.
					plugin.emptyScanlineQueue.offer(targetScanline);
					plugin.emptyCount.incrementAndGet();
				}
				// if no scanlines are currently available then check to see if
				// producer is complete, otherwise wait for more scanlines
				else {
					// Exit only when the queue is empty and the producer has finished, so no filled
					// scanline is left unsent.
					if(plugin.producerComplete.get() == true
						&& plugin.filledScanlineQueue.isEmpty()) {
						break;
					}
					else {
						try {
							Thread.sleep(10);
						}
						catch (InterruptedException ex) {
							// Empty Block
						}
					}
				}
			}

			endJob(false);
		}
	
		/**
		 * Reports failure to the listener immediately; cleanup later reports finishState again with
		 * the cancel message.
		 */
		private void failService(String error_msg) {
			ErrorLog.getInstance().logError(
				"Print Failed: " + error_msg
			);

			if(plugin.printServiceRequest.stateListener != null) {
				plugin.printServiceRequest.stateListener.finishState(false, error_msg);
			}
		}

		private boolean startJob() {
		    assert(plugin.printServiceRequest != null);
	   
			if(plugin.queueMonitor != null) {
				plugin.queueMonitor.startTimer();
			}
		
			timeElapsed = new TimeElapsed(true);
			timeElapsed.formatToErrorLog("Starting print");

			// start a timer to update the state listener with the latest
			// remaining time measurement
			progressUpdateTimer = new Timer(
					500, 
					new ActionListener() {
						public void actionPerformed(ActionEvent ae) {
							// Fires every 500 ms on the Swing thread and reads counters updated by the
							// worker thread; -1 means no estimate yet.
							long remaining = calculateRemainingMilliseconds();

							if(remaining != -1) {
								plugin.printServiceRequest.
									stateListener.setRemaining(remaining);
							}
						}
					
					}
			);
			progressUpdateTimer.start();
		
			// create the print bridge
			bridge = PrintBridge.createPrintObject(
				plugin.printServiceRequest.getTree().getNodeValue("printer")
			);

			// The bridge receives the whole block and buffer count, then addresses buffers by index in
			// scanlineReady.
			try {
				// start the plugin
				bridge.start(plugin.printServiceRequest.getTree(), plugin.memoryBlock, plugin.NUM_SCANLINES);
				return true;
			} 
			catch (PrintException err) {
				String error_msg = bridge.getErrorMessage();

				// A message from the bridge wins; only when it has none is one chosen from the
				// exception type.
				if(error_msg == null || error_msg.length() == 0) {
					// no specific error returned by the print bridge
					// plugin, therefore set the error message 
					// according to the type of PrintException that was
					// thrown.
				
					if(err instanceof InvalidPrinterException) {
						error_msg = JNIServicePlugin.getString("invalid_printer_error");
					}
					else if(err instanceof InvalidMediaModeException) {
						error_msg = JNIServicePlugin.getString("invalid_media_mode_error");
					}
					else if(err instanceof JobInitializationException) {
						error_msg = JNIServicePlugin.getString("job_initialization_error");
					}
					else if(
						err instanceof FrameInitializationException
					) {
						error_msg = JNIServicePlugin.getString("frame_initialization_error");
					}
					else if(err instanceof PrintAbortException) {
						error_msg = JNIServicePlugin.getString("print_abort_error");
					}
					else {
						error_msg = JNIServicePlugin.getString("unknown_print_error");
					}
				}
			
				failService(error_msg);
			}
			catch (onyx.framework.jni.exceptions.SecurityException err){
				failService(JNIServicePlugin.getString("key_error"));
			}
			catch(Exception err) {
				failService(JNIServicePlugin.getString("unknown_print_error"));
			}
			catch(UnsatisfiedLinkError e) {
				failService(JNIServicePlugin.getString("no_library_error"));
			}
		
			return false;
		}

		/**
		 * Returns false after reporting the cause; the buffer is reset in every case so it can be
		 * refilled.
		 */
		private boolean sendScanline(final JNIPrintService.Scanline targetScanline) {
			try {
				// ship the scanline to the plugin
				bridge.scanlineReady(targetScanline.index());
				// Counts sent scanlines for the remaining-time estimate.
				currentScanline++;
				return true;
			} catch (PrintException err) {
				if(err instanceof ScanlineWriteException) {
					failService(JNIServicePlugin.getString("scanline_write_error"));
				
				}
				else if(err instanceof PrintAbortException) {
					failService(JNIServicePlugin.getString("print_abort_error"));
				}
				else {
					failService(JNIServicePlugin.getString("unknown_print_error"));
				}
			}
			catch(NullPointerException e) {
				failService(JNIServicePlugin.getString("scanline_null_pointer_error"));
			}
			catch(UnsatisfiedLinkError e) {
				failService(JNIServicePlugin.getString("no_library_error"));
			}
			catch(OutOfMemoryError e) {
				failService(JNIServicePlugin.getString("no_memory"));
			}
			finally {
				// reset the scanline so it can be populated with new data
				targetScanline.reset();
			}
		
			return false;
		}

		/**
		 * Cleanup always runs, even if cancel or finish throws one of the caught errors.
		 */
		private void endJob(boolean error) {
			try {
				if(error) {
					plugin.printServiceRequest.stateListener.cancelState();
					bridge.cancel();
				} else {
					bridge.finish();
				}
			}
			catch(NullPointerException e) {
				failService(JNIServicePlugin.getString("end_job_null_pointer_error"));
			}
			catch(UnsatisfiedLinkError e) {
				failService(JNIServicePlugin.getString("no_library_error"));
			}
			finally {
				cleanup(error);
			}
		}

		private void cleanup(boolean error) {
			if(bridge != null) {
				bridge.destroy();
			}
		
			// rip queue print method: move the printed job out of the temp directory
			if(
				PrintMethod.getAppPrintMethod().equals(PrintMethod.RIP_QUEUE)
			) {
				String printer_directory = 
					OnyxApp.getProperty("input_dir")
					+File.separator+plugin.printServiceRequest.
						getTree().getNodeValue("printer")
							+File.separator;
				String RIPTempPath = printer_directory+"temp"+File.separator;
			
				File tempDir = new File(RIPTempPath);
				if(tempDir.isDirectory() && tempDir.list() != null && tempDir.list().length > 0) {
					boolean moved = true;
					if(!error) {
						// Takes the last name in the listing as the finished job file; list order is
						// not guaranteed by File.list.
						String tempFileName = 	
							tempDir.list()[tempDir.list().length-1];

						File tempToRename = new File (
							RIPTempPath+tempFileName
						);
						File unshared = new File (
							printer_directory+tempFileName
						);

						// Avoids overwriting an earlier job with the same name in the printer
						// directory.
						unshared = checkUniqueName(unshared);
						moved = tempToRename.renameTo(unshared);

						if(moved) {
							tempToRename.delete();
						}
						else {
							ErrorLog.getInstance().logError(
								"Could not move job file: " + tempToRename.getPath()
							);
						}
					}

					if(moved) {
						for(File temp: tempDir.listFiles()) {
							temp.delete();
						}

						tempDir.delete();
					}
				}
			}
		
			if(plugin.printServiceRequest.stateListener != null) {
				if(!error) {
					plugin.printServiceRequest.stateListener.finishState(
						true,
						JNIServicePlugin.getString("print_successful_message")
					);
				}
				else {
					plugin.printServiceRequest.stateListener.finishState(
						false,
						JNIServicePlugin.getString("print_canceled_message")
					);
				}
			}
		
			// stop the internal timer so it isn't still running
			// after this method completes
			if(progressUpdateTimer != null) {
				progressUpdateTimer.stop();
			}
		
			if(plugin.queueMonitor != null) {
				plugin.queueMonitor.stopTimer();
			}

			// consumerComplete is true only on success, so the monitor leaves cancelled values
			// visible.
			plugin.consumerComplete.set(!error);
		
			// timeElapsed is set at the start of startJob, so it is never null here.
			timeElapsed.stopTime();
		
			if(!error) {
				timeElapsed.formatToErrorLog("Finished printing");
			}
			else {
				timeElapsed.formatToErrorLog("Cancelled printing");
			}
		}
	
		private File checkUniqueName(File testFile) {
			if(!testFile.exists()) {
				return testFile;
			}

			String fileName = testFile.getName();
			// Assumes the name contains ".Job"; otherwise indexOf returns -1 and substring throws.
			String test = fileName.substring(0,fileName.indexOf(".Job"));
			fileName = testFile.getParent();

			do {

				// "name" becomes "name~1", then "name~2" and so on until no file exists; a non-numeric
				// suffix after "~" gets "~1" appended.
				if(test.contains("~")) {
					String number = test.substring(test.lastIndexOf('~')+1);
					try {
						int value = Integer.valueOf(number);
						test = test.substring(0,
							test.lastIndexOf('~')+1
						)+(++value);
					}
					catch(NumberFormatException e) {
						test = test+"~1";
					}
				} 
				else {
					test = test+"~1";
				}

				testFile = new File(fileName+File.separator+test.concat(".Job"));

			} while(testFile.exists());

			return testFile;
		}
		/**
		 * This method calculates the number of remaining milliseconds 
		 * @return estimated number of remaining milliseconds, or -1 if no
		 * estimate is available yet
		 */
		final long calculateRemainingMilliseconds() {
			if(timeElapsed == null) {
				return -1;
			}
		
			long currentTime = System.currentTimeMillis();
			long msElapsed = currentTime - timeElapsed.getStartTime();
		
			// Guards the division below: with no scanlines sent the percentage would be zero.
			if(totalScanlines == 0 || currentScanline == 0) {
				return -1;
			}
			
			// Example: 200 of 1000 scanlines in 10,000 ms gives 0.2, a total of 50,000 ms and 40,000
			// ms remaining.
			double percentCompleted = 
				currentScanline / (double)totalScanlines;
			double msTotal = msElapsed / percentCompleted;
	
			double msRemaining = msTotal - msElapsed;
		
			// do not report incorrect times until a minimum 
			// time has elapsed
			if(
					(currentTime - timeElapsed.getStartTime() < 7500) ||
					(currentScanline < 100)
			) {
				return -1;
			}
		
			// re-calculate the amount of time remaining every two seconds
			// otherwise return the previous value
			if(
					(timeChecked == 0) ||                          // first time measured
					(currentTime - timeChecked > 2000) ||          // get updated value
					(timeRemaining <= 0)                           // detect bad calc
			) {
				timeChecked = currentTime;
				timeRemaining = (long)msRemaining;
			}
		
			return timeRemaining;
		}
	}

	/**
	 * Reads scanlines from the print image into empty buffers, one row per buffer, in order from 0 to
	 * total-1.
	 */
	static class ScanlineProducer implements IWorkMessage
	{
		final JNIServicePlugin plugin;
	
		ScanlineProducer(JNIServicePlugin plugin) {
			this.plugin = plugin;
		}
	
		@Override
		public void performWork(final Worker worker)	{
			JNIPrintService.Scanline targetScanline = null;
			int count = 0;
	
			onyx.core.printer.IPrintable printable = plugin.printServiceRequest.printable;
		
			JAIPixelGrabber scanlineGrabber = new JAIPixelGrabber(printable.getPrintImage());
			
			int total = printable.getTotal();
			// One reusable array per run; each row is copied into a buffer before the next is grabbed.
			byte[] data = 
				new byte[printable.getScanlineSize()];	

			while(count < total) {
				// stop without marking the producer as complete
				if(worker.checkTerminate()) {
					// producerComplete stays false, so the consumer keeps waiting until it is
					// terminated too.
					return;
				}

				// poll for an empty scanline to load with scanline data
				// bytes from the printable
				if((targetScanline = plugin.emptyScanlineQueue.poll()) != null) {			
					plugin.emptyCount.decrementAndGet();
				
					scanlineGrabber.getScanLine(count,data);

					// write the scanline data bytes to the scanline buffer
					targetScanline.write(data,0,data.length);
				
					// fill the remainder of the scanline buffer
					targetScanline.fillToEnd();
					count++;
					// The filled buffer is queued before the counter rises, so the counter never
					// overstates what is in the queue.
					plugin.filledScanlineQueue.offer(targetScanline);
					plugin.filledCount.incrementAndGet();
				} 
				else {
					try {
						Thread.sleep(10);
					}
					catch (InterruptedException e) {
				
					}
				}
			}
		
			// Set only after all total rows are queued; the consumer relies on this to know the queue
			// will not refill.
			plugin.producerComplete.set(true);
		} 
	}
}
