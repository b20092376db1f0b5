package onyx.core.printer;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.media.jai.PlanarImage;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

import onyx.core.printer.exception.FrameInitializationException;
import onyx.core.printer.exception.JobInitializationException;
import onyx.core.printer.exception.PrintAbortException;
import onyx.core.printer.exception.ScanlineWriteException;
import onyx.core.requests.PrintServiceRequest;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.monitoring.DebugMonitor;
import onyx.framework.persistence.DataTree;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.TimeElapsed;
import onyx.printer.exception.InvalidMediaModeException;
import onyx.printer.exception.InvalidPrinterException;
import onyx.printer.exception.PrintException;

/**
 * Print service plugin that streams raster data blocks from a producer to a consumer.
 *
 */
@LanguageResourceKey("core/printer")
final class RasterServicePlugin implements PluggablePrintService.IServicePlugin {
	
	/**
	 * Atomic boolean indicating whether the consumer has either finished or has been cancelled.
	 */
	AtomicBoolean consumerStopped = new AtomicBoolean();
	
	/**
	 * Atomic boolean indicating whether the producer has either finished or has been cancelled.
	 */
	AtomicBoolean producerStopped = new AtomicBoolean();
	
	/**
	 * Atomic boolean indicating whether the printing process has failed.
	 */
	AtomicBoolean printFailed = new AtomicBoolean(false);

	/**
	 * Filled data queue between consumer and producer.
	 */
	BlockingQueue<RasterData> filledDataQueue;

	/**
	 * Print service request.
	 */
	PrintServiceRequest printServiceRequest;

	/**
	 * Number of filled blocks to allow in the queues.
	 */
	final int num_queued_blocks = 
		Integer.parseInt( OnyxApp.getProperty( "num_print_raster_chunks", "2" ) );

	/**
	 * Print queue monitor.
	 */
	PrintQueueMonitor queueMonitor;
	
	/**
	 * Consumer worker thread.
	 */
	Thread consumerWorker = null;
	/**
	 * Guards consumerWorker, which the consumer thread sets while cancel() and the producer's
	 * finally block read it to interrupt a blocked take().
	 */
	Object consumerWorkerLock = new Object();
	
	/**
	 * The queue capacity comes from the num_print_raster_chunks property, default 2, read once at
	 * field initialization. A non-numeric value makes construction throw NumberFormatException.
	 */
	RasterServicePlugin() {
		
		// initialize monitors only if required
		if( DebugMonitor.debugMonitoringEnabled() ) {
			// create monitors
			queueMonitor = new PrintQueueMonitor();
			DebugMonitor.addMonitor( queueMonitor, "PrintQueue Monitor" );	
		}
		
		// create queues
		filledDataQueue = new ArrayBlockingQueue<RasterData>( num_queued_blocks );
	}
	
	@Override
	public final void initialize( 
		final PrintServiceRequest printServiceRequest ) {
		// Resets shared state so that one plugin instance can serve several requests. Stale
		// blocks, or stop flags left true from a previous job, would end or corrupt the new one.
		// printFailed is reset here as well, so a failure does not carry over to later jobs.
		this.printServiceRequest = printServiceRequest;

		filledDataQueue.clear();

		producerStopped.set( false );
		consumerStopped.set( false );
		printFailed.set( false );

		final PlanarImage printImage = this.printServiceRequest.printable.getPrintImage();
		assert printImage.getSampleModel() instanceof PixelInterleavedSampleModel;

		// scanline_size is the bytes per row for a pixel-interleaved image: width times samples
		// per pixel. For example, 1000 pixels wide with 3 bands gives 3000.
		this.printServiceRequest.getTree().addNode( "total_scanlines", Integer.toString( printImage.getHeight() ) );
		this.printServiceRequest.getTree().addNode( "scanline_size", Integer.toString( ( printImage.getWidth() * printImage.getSampleModel().getNumDataElements() ) ) );
	}

	@Override
	public final void cancel() {
		// The consumer registers itself under this lock, so a cancel arriving before registration
		// interrupts nothing.
		synchronized( consumerWorkerLock ) {
			if( consumerWorker != null ) {
				consumerWorker.interrupt();
			}
		}
	}

	@Override
	public final IWorkMessage getConsumer() {
		return new RasterConsumer();
	}

	@Override
	public final IWorkMessage getProducer() {
		return new RasterProducer();
	}
	
	static String getString( final String key ) {
		return ResourceProvider.Factory.getInstance().getString( JNIPrintService.class, key );
	}

	/**
	 * Debug panel that polls the fill level of the queue. The constructor only creates it when
	 * debug monitoring is enabled.
	 */
	class PrintQueueMonitor extends JPanel implements ActionListener {

		private static final long serialVersionUID = 1600083509322406520L;

		/**
		 * Progress bar to display number of filled blocks.
		 */
		private JProgressBar filledBar;
		
		/**
		 * Timer to trigger progress updates.
		 */
		private Timer timer;
		
		public PrintQueueMonitor() {
			super();
			
			filledBar = new JProgressBar( 0, num_queued_blocks );
			filledBar.setString( "Filled Blocks" );
			filledBar.setStringPainted( true );
					
			this.setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
			this.add( filledBar );
			this.add( Box.createVerticalStrut( 5 ) );
			this.add( Box.createVerticalGlue() );
			
			// A delay of 0 makes the Swing timer fire as fast as the event thread allows. The
			// firing happens only between startJob and cleanup.
			timer = new Timer( 0, this );
		}
		
		public void startTimer() {
			timer.start();
		}
		
		public void stopTimer() {
			timer.stop();
		}
		
		@Override
		public void actionPerformed( final ActionEvent event ) {
			// display values from filled block queue
			if( event.getSource() == timer ) {
				final boolean hasFinished = consumerStopped.get();
				
				// update fill value
				if( !hasFinished ) {
					// The size is read without locking, so the bar shows an approximate fill level
					// of 0 to num_queued_blocks.
					filledBar.setValue( filledDataQueue.size() );
					this.updateUI();
				}
				else {
					filledBar.setValue( 0 );
				}
			}
		}

	}

	class RasterConsumer implements IWorkMessage {
		/**
		 * Print bridge performing actual print.
		 */
		PrintBridge bridge;

		/**
		 * Time at which the print job started.
		 */
		private TimeElapsed timeElapsed;
		
		/**
		 * Time at which the remaining time was last checked.
		 */
		private long timeChecked;

		/**
		 * Remaining time at time checked.
		 */
		private long timeRemaining;

		/**
		 * Current scanline in rasterization.
		 */
		double currentScanline;

		/**
		 * Total number of scanlines.
		 */
		int totalScanlines;
		
		/**
		 * Progress display update timer.
		 */
		private Timer progressUpdateTimer;
		
		/**
		 * The total comes from printable.getTotal(), not from the image height. Progress assumes
		 * the two agree.
		 */
		RasterConsumer() {
			totalScanlines = printServiceRequest.printable.getTotal();
		}
		
		@Override
		public void performWork( final Worker worker ) {
			synchronized( consumerWorkerLock ) {
				// Registration is needed before the first take(), so the producer's finally block
				// can wake this thread when it stops.
				consumerWorker = Thread.currentThread();
			}
			
			try {
				if ( startJob() == false ) {
					return;
				}
				
				boolean userCanceled = false;
				
				// process elements until the producer is stopped
				while( producerStopped.get() == false && 
						worker.checkTerminate() == false ) {
					RasterData queueData;
					
					try {
						// Blocks until a block arrives. The producer's interrupt on completion
						// breaks this wait when the queue stays empty.
						queueData = filledDataQueue.take();
						
						// process data
						if( processData( queueData ) == false ) {
							userCanceled = true;
							break;
						}
					}
					catch( InterruptedException exception ) {
						// interrupted, stop consuming from the queue
						break;
					}
				}
				
				// producer has finished (or has been cancelled),
				// finish consuming data that may still remain in
				// the queue
				final ArrayList<RasterData> drainedQueueData = new ArrayList<RasterData>();
				// The loop exits as soon as producerStopped is true, even if blocks remain queued.
				// Draining here prints them instead of dropping the tail of the image.
				filledDataQueue.drainTo( drainedQueueData );

				for( final RasterData drainData : drainedQueueData ) {
					if( processData( drainData ) == false ) {
						userCanceled = true;
						break;
					}
				}

				// A terminate request counts as a cancel even if every block was sent.
				if (worker.checkTerminate() == true) {
					userCanceled = true;
				}

				// Passing true means cancel. Any producer failure turns the job into a
				// cancellation.
				endJob( userCanceled || printFailed.get() );
			}
			catch( Exception exception ) {
				ErrorLog.getInstance().logError( exception.toString() );
				// endJob passes through to cleanup, and cleanup dereferences timeElapsed. An
				// exception thrown before startJob assigned it would fail again here.
				endJob( true );
			}
			finally {
				// consumer is now finished
				consumerStopped.set( true );
			}
		}
		
		private boolean startJob() {
			// print server request must be set
			assert printServiceRequest != null;

			if( queueMonitor != null ) {
				queueMonitor.startTimer();
			}
			
			timeElapsed = new TimeElapsed( true );
			timeElapsed.formatToErrorLog( "Starting print" );
			
			// Reports progress every 500 ms on the Swing thread. currentScanline is read there
			// without synchronization.
			progressUpdateTimer = new Timer( 500, new ActionListener() {
				@Override
				public void actionPerformed( final ActionEvent event ) {
					// report progress and estimated remaining time
					if( printServiceRequest.stateListener != null ) {
						printServiceRequest.stateListener.updateState( currentScanline / totalScanlines, calculateRemainingMilliseconds() );
					}
				}
			} );
			progressUpdateTimer.start();
			
			// grab printer name from data
			bridge = PrintBridge.createPrintObject( printServiceRequest.getTree().getNodeValue( "printer" ) );

			// start the image print job
			try {
				// get the print tree
				final DataTree printTree = printServiceRequest.getTree();

				// log settings
				if( printTree != null ) {
					ErrorLog.getInstance().logDebug( "Print Request: \n" + printTree );
				}

				// Every failure path below calls cleanup(true) itself and returns false, so
				// performWork returns without calling endJob. That avoids a second bridge
				// teardown.
				bridge.start( printTree );
			} 
			catch( PrintException exception ) {
				String messageString = bridge.getErrorMessage();

				// A message from the bridge takes precedence. Only the listed exception types are
				// considered to carry user-presentable messages, and all others fall back to a
				// generic string.
				if( messageString == null || 
						messageString.length() == 0 ) {
					if ( exception instanceof InvalidPrinterException ||
						 exception instanceof InvalidMediaModeException ||
						 exception instanceof JobInitializationException ||
						 exception instanceof FrameInitializationException ||
						 exception instanceof PrintAbortException ) {

						// display an error message
						messageString = exception.getLocalizedMessage();
					}
					else {
						// display an error message
						messageString = RasterServicePlugin.getString( "unknown_print_error" );
					}
				}

				failService( messageString );
				cleanup( true );
				return false;
			}
			catch( onyx.framework.jni.exceptions.SecurityException e ) {
				failService( RasterServicePlugin.getString( "key_error" ) );
				cleanup( true );
				return false;
			}
			catch( Exception e ) {
				failService( RasterServicePlugin.getString( "unknown_print_error" ) ); 
				cleanup( true );
				return false;
			}
			catch( UnsatisfiedLinkError e ) {
				failService( RasterServicePlugin.getString( "no_library_error" ) );
				cleanup( true );
				return false;
			}

			return true;
		}
		
		/**
		 * Returns false on any failure. The caller treats false as a cancel and stops sending
		 * further blocks.
		 */
		private boolean processData( final RasterData rasterData ) {
			// send the image data array to the printer
			try {
				final byte[] data = rasterData.getData();
				final int scanlines = rasterData.getNumScanlines();
				
				bridge.processArray( data, scanlines );
				
				// update the current scanline
				currentScanline += scanlines;
			} 
			catch( PrintException exception ) {
				if ( exception instanceof ScanlineWriteException ) {
					failService( RasterServicePlugin.getString( "scanline_write_error" ) );
				}
				else if( exception instanceof PrintAbortException ) {
					failService( RasterServicePlugin.getString( "print_abort_error" ) );
				}
				else {
					failService( RasterServicePlugin.getString( "unknown_print_error" ) );
				}
				return false;
			}
			catch( NullPointerException exception ) {
				failService( RasterServicePlugin.getString( "scanline_null_pointer_error" ) );
				return false;
			}
			catch( UnsatisfiedLinkError exception ) {
				failService( RasterServicePlugin.getString( "no_library_error" ) );
				return false;
			}
			catch( OutOfMemoryError e ) {
				failService( RasterServicePlugin.getString( "no_memory" ) );
				return false;
			}
			
			return true;
		}

		/**
		 * true means the job is cancelled, false means it finished normally. The bridge is
		 * finished or cancelled accordingly, and cleanup always runs.
		 */
		private void endJob( final boolean status ) {
			final boolean finalStatus = status;
			
			// A failed producer gets a generic failure report, even though status already forces
			// the cancel path below.
			if( printFailed.get() == true ) {
				failService( RasterServicePlugin.getString( "unknown_print_error" ) );
			}
			
			// finish the image print job
			try {
				if( finalStatus == false ) {
					bridge.finish();
				}
				else {
					bridge.cancel();

					// clear the progress display
					printServiceRequest.stateListener.cancelState();
				}
			} 
			catch( NullPointerException exception ) {
				failService( RasterServicePlugin.getString( "end_job_null_pointer_error" ) );
			}
			catch( UnsatisfiedLinkError exception ) {
				failService( RasterServicePlugin.getString( "no_library_error" ) );
			}
			finally {
				cleanup( finalStatus );
			}
		}
		
		/**
		 * Runs on both the failure path of startJob and the endJob path, so bridge may be null
		 * here.
		 */
		private void cleanup( final boolean status ) {
			
			final boolean userCanceled = status;
			
			if ( bridge != null ) {
				bridge.destroy();
			}
			
			if( PrintMethod.getAppPrintMethod().equals( PrintMethod.RIP_QUEUE ) ) {
				File printFolder = SPPrinter.getInputFolder( printServiceRequest.getTree().getNodeValue( "printer" ) );
				File tempFolder = new File( printFolder, "temp" );

				// move the last temp file to the printer input folder
				if( tempFolder.isDirectory() ) {
					if( userCanceled == false && tempFolder.list().length > 0 ) {
						// Takes the last entry of an unsorted File.list(), whose order is not
						// guaranteed. An empty folder moves nothing.
						final String name = tempFolder.list()[ tempFolder.list().length - 1 ];
						final File tempFile = new File( tempFolder, name );
						final File printFile = new File( printFolder, name );
						tempFile.renameTo( checkUniqueName( printFile ) );
						// Removes the temp file if the rename did not move it. After a successful
						// rename, the old path no longer exists.
						tempFile.delete();
					}

					// clear folder
					for( final File file : tempFolder.listFiles() ) {
						file.delete();
					}
					
					// delete the folder
					tempFolder.delete();
				}
			}
			
			if( printServiceRequest.stateListener != null ) {
				if( userCanceled == false ) {
					printServiceRequest.stateListener.finishState( true, RasterServicePlugin.getString( "print_successful_message" ) );
				}
				else {
					printServiceRequest.stateListener.finishState( false, RasterServicePlugin.getString( "print_canceled_message" ) );
				}
			}
			
			if( progressUpdateTimer != null ) {
				progressUpdateTimer.stop();
			}
			
			if( queueMonitor != null ) {
				queueMonitor.stopTimer();
			}
			
			timeElapsed.stopTime();
			
			if ( userCanceled == false ) {
				timeElapsed.formatToErrorLog( "Finished printing" );
			}
			else {
				timeElapsed.formatToErrorLog( "Cancelled printing" );
			}
		}

		/**
		 * Returns printFile unchanged when it is free. Otherwise it appends or increments a ~N
		 * suffix before ".Job" until the name is unused, so a.Job becomes a~1.Job, then a~2.Job.
		 * The name must contain ".Job", or substring throws.
		 */
		private File checkUniqueName( final File printFile ) {
			if( printFile.exists() ) {
				final String path = printFile.getParent();
				String fileName = printFile.getName().substring( 0, printFile.getName().indexOf( ".Job" ) );

				File newFile = null;
				do {
					if( fileName.contains( "~" ) ) {
						String checkInt = fileName.substring( fileName.lastIndexOf( '~' ) + 1 );

						try {
							int uniqueName = Integer.valueOf( checkInt );
							// A non-numeric suffix gets a new numeric ~N suffix appended instead.
							fileName = fileName.substring( 0, fileName.lastIndexOf( '~' ) + 1 ) + ( uniqueName + 1 );
						}
						catch( NumberFormatException exception ) {
							// suffix after '~' is not a number
							fileName += "~1";
						}
					}
					else {
						fileName += "~1";
					}

					newFile = new File( path + File.separator + fileName + ".Job" );
				} 
				while( newFile.exists() );

				return newFile;
			}
			return printFile;
		}
		
		/**
		 * Calculates the remaining time to print the remaining scanlines
		 * 
		 * @return remaining milliseconds, or -1 if no estimate is available yet
		 */
		final long calculateRemainingMilliseconds() {
			if( timeElapsed == null ) {
				return -1;
			}
			
			final long currentTime = System.currentTimeMillis();
			final long elapsedTime = currentTime - timeElapsed.getStartTime();

			double remainingTime = -1;

			// Extrapolates linearly. For example, 20 s elapsed at 250 of 1000 scanlines gives a
			// ratio of 0.25, a total of 80 s and a remaining time of 60 s.
			if( totalScanlines != 0 && currentScanline != 0 ) {
				// calculate the ratio of current to ( current + remaining )
				final double ratio = ( (double) currentScanline ) / ( (double) totalScanlines );

				// adjust to total time
				remainingTime = ( (double) elapsedTime ) / ratio;

				// remove the elapsed time to get remaining time
				remainingTime -= elapsedTime;
				
				// no estimate until at least 7.5 seconds and 100 scanlines have passed
				if ( currentTime - timeElapsed.getStartTime() < 7500 || currentScanline < 100 ) {
					return -1;
				}

				// allow time check update
				if ( timeChecked == 0 || 
					 currentTime - timeChecked > 2000 ||
					 timeRemaining <= 0 ) {
					// store current time and current remaining time
					timeChecked = currentTime;
					timeRemaining = (long)remainingTime;
				}
				
				return timeRemaining;
			}

			return -1;
		}
		
		/**
		 * May be called several times per job. Each call reports finishState(false) again, and
		 * cleanup later reports once more.
		 */
		private void failService( final String errorMessage ) {
			ErrorLog.getInstance().logError( "Print Failed: " + errorMessage );		
			if ( printServiceRequest.stateListener != null ) {
				printServiceRequest.stateListener.finishState( false, errorMessage );
			}
		}
	}

	/**
	 * Class representing a single rasterized data block
	 * with associated scanline count
	 * 
	 */
	static class RasterData {

		/**
		 * Array of rasterized data.
		 */
		private byte[] data;
		
		/**
		 * Number of scanlines represented by the raster data.
		 */
		private int numScanlines;
		
		RasterData( final byte[] data, final int numScanlines ) {
			this.data = data;
			this.numScanlines = numScanlines;
		}
		
		public final byte[] getData() {
			return data;
		}
		
		public final int getNumScanlines() {
			return numScanlines;
		}
	}

	class RasterProducer implements IWorkMessage {
		RasterProducer() {
		}
		
		@Override
		public void performWork( Worker worker ) {
			// get the print image
			try {
				final PlanarImage printImage = printServiceRequest.printable.getPrintImage();

				// iterate over the scanlines of the tiled image
				// first compute tile scanline
				final int tileHeight = printImage.getTileHeight();
				
				final int minTileX = printImage.getMinTileX();
				final int minTileY = printImage.getMinTileY();
				
				// Each band spans all tile columns and one tile row. The intersection with the
				// bounds trims the partial tiles at the edges and the last short band.
				final int tileCount = printImage.getNumXTiles();

				final Rectangle imageScanlineRegion = new Rectangle( printImage.tileXToX( minTileX ), 
						printImage.tileYToY( minTileY ), tileCount * printImage.getTileWidth(), tileHeight );
				final Rectangle imageBounds = printImage.getBounds();

				while( imageScanlineRegion.intersects( imageBounds ) == true && 
						worker.checkTerminate() == false && 
						consumerStopped.get() == false ) {
					// only process if we have room:
					if( filledDataQueue.size() < num_queued_blocks ) {
						Raster imageScanline = printImage.getData( imageScanlineRegion.intersection( imageBounds ) );
						assert( imageScanline.getTransferType() == DataBuffer.TYPE_BYTE );
						
						// Copies just the region's samples, packed row by row, so the length is
						// width times height times bands even when the raster is a child
						// with an offset.
						final byte[] data = (byte[]) imageScanline.getDataElements( imageScanline.getMinX(), 
								imageScanline.getMinY(), imageScanline.getWidth(), imageScanline.getHeight(), null );
						final int numScanlines = imageScanline.getHeight();
						
						try {
							// enqueue into the rasterization queue
							filledDataQueue.put( new RasterData( data, numScanlines ) );
						} 
						catch( InterruptedException exception ) {
							// interrupted while waiting, mark the print as failed
							ErrorLog.getInstance().logError( getClass() + " - Interrupted during add - " + exception.getMessage() );
							// The band is still advanced after an interrupt, so that block is
							// skipped and the job is reported as failed.
							printFailed.set( true );
						}
						
						// Moves down one tile row. The loop ends once the region lies entirely
						// below the image bounds.
						imageScanlineRegion.translate( 0, imageScanlineRegion.height );
					}
				}
			}
			catch( Exception e ) {
				ErrorLog.getInstance().logError( e.toString() );
				printFailed.set( true );
			}
			finally {
				// stopped rasterizing (completed or cancelled)
				producerStopped.set( true );

				// interrupt the consumer in case it is
				// attempting to dequeue data
				synchronized( consumerWorkerLock ) {
					if( consumerWorker != null ) {
						consumerWorker.interrupt();
					}
				}
			}
		}

	}
}
