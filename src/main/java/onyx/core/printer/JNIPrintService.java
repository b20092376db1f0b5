package onyx.core.printer;

import onyx.printer.PrintUtils;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

import onyx.core.requests.PrintServiceRequest;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.monitoring.DebugMonitor;
import onyx.framework.ui.OnyxApp;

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
    
    ConcurrentLinkedQueue<JNIPrintService$Scanline> filledScanlineQueue = null;	// is synchronized...
    ConcurrentLinkedQueue<JNIPrintService$Scanline> emptyScanlineQueue = null;	// is synchronized...
    
    ByteBuffer memoryBlock = null;
    
    private JNIPrintService$ScanlineProducer producer = null;
    private JNIPrintService$ScanlineConsumer consumer = null;
    
    volatile boolean producerComplete = false;	// consumer tests this flag to get complete...
    boolean consumerComplete = false;	// queue monitor tests this flag to get complete...
    
    int emptyCount;
    int filledCount;
    
    JNIPrintService$PrintQueueMonitor queueMonitor;
	
    static String getString(String propertyKey)
    {
    	return PrintUtils.getString(propertyKey);
    }
	
	public JNIPrintService()
	{
		this.activeDelegate = ActiveObjectDelegate.getActiveDelegate();
		
		if(DebugMonitor.debugMonitoringEnabled()) {
			queueMonitor = new JNIPrintService$PrintQueueMonitor(this);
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
				new JNIPrintService$DoServiceActiveMessage(this, printServiceRequest)))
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
        this.filledScanlineQueue = new ConcurrentLinkedQueue<JNIPrintService$Scanline>();
        this.emptyScanlineQueue = new ConcurrentLinkedQueue<JNIPrintService$Scanline>();
        
        // Allocate a big memory chunk, a direct byte buffer outside garbage collected memory...
        this.memoryBlock = ByteBuffer.allocateDirect(NUM_SCANLINES * scanlineSize);
    	
    	// Create the printing threads == a producer, a consumer...
    	this.producer = new JNIPrintService$ScanlineProducer(this);
    	// Created here but started only at the end, after the empty queue is full and the flags
    	// are reset, so neither thread can see a half-built pool.
    	this.consumer = new JNIPrintService$ScanlineConsumer(this);
    	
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
	   		final JNIPrintService$Scanline scan = new JNIPrintService$Scanline(index, next);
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
				new JNIPrintService$CancelServiceActiveMessage(this)))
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

}
