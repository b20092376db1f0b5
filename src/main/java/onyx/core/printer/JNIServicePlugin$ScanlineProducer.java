package onyx.core.printer;

import onyx.core.sourceimage.JAIPixelGrabber;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;

/**
 * Reads scanlines from the print image into empty buffers, one row per buffer, in order from 0 to
 * total-1.
 */
class JNIServicePlugin$ScanlineProducer implements IWorkMessage
{
	final JNIServicePlugin plugin;
	
	JNIServicePlugin$ScanlineProducer(JNIServicePlugin plugin) {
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
