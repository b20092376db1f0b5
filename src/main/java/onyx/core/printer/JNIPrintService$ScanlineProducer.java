package onyx.core.printer;

import onyx.core.sourceimage.JAIPixelGrabber;

/**
 * Thread that fills empty scanlines with rows of the print image.
 */

class JNIPrintService$ScanlineProducer extends Thread
{

	private volatile boolean cancel = false;

	final JNIPrintService printService;
	
	public JNIPrintService$ScanlineProducer(JNIPrintService service)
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
        		JNIPrintService$Scanline nextScan = printService.emptyScanlineQueue.poll();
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
