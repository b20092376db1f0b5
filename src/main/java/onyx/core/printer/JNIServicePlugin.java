package onyx.core.printer;

import onyx.printer.PrintUtils;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import onyx.core.requests.PrintServiceRequest;
import onyx.framework.monitoring.DebugMonitor;
import onyx.framework.ui.OnyxApp;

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
	JNIServicePlugin$PrintQueueMonitor queueMonitor;
	
	public JNIServicePlugin() {
		if(DebugMonitor.debugMonitoringEnabled()) {
			// The monitor only exists when debug monitoring is enabled, so every use of
			// queueMonitor checks for null.
			queueMonitor = new JNIServicePlugin$PrintQueueMonitor(this);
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
	public final JNIServicePlugin$ScanlineConsumer getConsumer() {
		return new JNIServicePlugin$ScanlineConsumer(this);
	}
	
	@Override
	public final JNIServicePlugin$ScanlineProducer getProducer() {
		return new JNIServicePlugin$ScanlineProducer(this);
	}
	
	//---------------------------------------------------------------------------------
	
	static String getString(String identifier) {
		return PrintUtils.getString(identifier);
	}
}
