package onyx.mediamanager.steps;

import java.awt.Dimension;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.media.jai.PlanarImage;

import onyx.core.process.RipStatus;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageDimension;
import onyx.mediamanager.clone.PrintableMode;
import onyx.mediamanager.controls.StatusDisplayPanel;
import onyx.mediamanager.process.BasicPrintSettings;
import onyx.mediamanager.process.PrintOptions;

/**
 * This runs on the step's single-thread executor before ImagePrinterRunnable, and fills printImage
 * and previewImage for each sorted mode.
 */
class ImageProcessorRunnable implements Runnable
{
    Future<ISourceImage> f;
    
	int currentJob;
	final CloneExistingStep step;

	/** Used to remove time needed to render the preview images */
	long startTime;

	/** The amount of time remaining to complete all job */
	float timeRemaining;

	/**
	 * This will process all of the print jobs to create the final print
	 * files.
	 *
	 * @param parent The main class that contains this function
	 */
	public ImageProcessorRunnable( CloneExistingStep parent )
	{
		this.step = parent;
		f = null;
		currentJob = 0;
	}
	
	public void run()
	{
		 // Cancel the current job when the status panel is cancelled or closed.
        step.statusPanel
                .addListener(new StatusDisplayPanel.StatusDisplayPanelListener() {
                    public void cancel() {
                    	if( f != null )
                    	{
                    		f.cancel(true);
                    	}
                    }

                    public void close() {
                    	if( f != null )
                    	{
                    		f.cancel(true);
                    	}
                    }
                });
        // The status panel takes focus so that its cancel control can be reached with the
        // keyboard.
        step.statusPanel.grabFocus();

        // Choose the options to use for all images.
        BasicPrintSettings bps = new BasicPrintSettings(step.pageSize,
                        step.testFile.getRotate90(),
                        false,
                        false,
                        step.testFile.getSizePercentage(),
                        step.testFile.getProfileData(),
                        step.testFile.getUseColorTable(),
                        null,
                        null);

        //Set the processing status
        step.processingSuccess = true;

        // You need a status listener for each output.
        step.ip
                .setStatusListener(new RipStatus.Listener() {
                    public void ripStatusUpdated(RipStatus ripStatus) {
                        // Estimate the remaining time from the elapsed time
                        // and the progress made so far.
                        timeRemaining = ((System.currentTimeMillis() - startTime) / ripStatus.progress)
                                - (System.currentTimeMillis() - startTime);

                        if (ripStatus.state == RipStatus.State.INTERPRETING) {
                            // Update status and progress bar for INTERPRETING
                            step.setPrintStatus(currentJob,
                                            ripStatus.progress,
                                            StatusDisplayPanel.DisplayStatus.INTERPRETING,
                                            "Processing",
                                            (int) (timeRemaining / 1000.0));
                        } else if (ripStatus.state == RipStatus.State.RENDERING) {
                            // Update status and progress bar for RENDERING
                            step.setPrintStatus(currentJob,
                                            ripStatus.progress,
                                            StatusDisplayPanel.DisplayStatus.RENDERING,
                                            "Processing",
                                            (int) (timeRemaining / 1000.0));
                        }
                    }

                    public void ripComplete() {
                        // Nothing to do here.
                    }

                });

        // Update the UI to show it's working on a new job
        step.statusPanel.setNumberOfJobs(step.sortedMedias.size());
        step.statusPanel.setVisible(true);

        //Process each file to be printed
        for( PrintableMode mode : step.sortedMedias )
        {
            // Update the status panel
            step.setPrintStatus(++currentJob, 0,
                            StatusDisplayPanel.DisplayStatus.PROCESSING,
                            "Processing", -1);

            // Create the options based on the mode
            PrintOptions opt = new PrintOptions(mode.getMode());
            // Every mode reuses the same ImageProducer; only its print options change.
            step.ip.setPrintOptions(opt, bps);

            // Render the image.
            try {
                // Process the job.  This generates what will be sent to the printer.
                startTime = System.currentTimeMillis(); //Start timer on the render
                f = step.ip.getPrintImage();
                ISourceImage sio;
                
                // A null result is skipped quietly, so that mode keeps whatever printImage it had
                // before.
                if( (sio = f.get()) != null )
                {
                    // mode.printNum was set by layoutNest when the preview was laid out, so the
                    // printed labels match the preview numbers.
                    PlanarImage pi = step.labelImage(sio.getPlanarImage(), mode.printNum,
                            mode.getMode().getMedia().getName(), mode.getMode().getName(), sio.getResolution());
                    
                    mode.printImage = new JAISourceImage( pi, new ImageDimension(sio.getResolution(), new Dimension(pi.getWidth(), pi.getHeight()) ) );
                    // The preview image shared by all modes goes with each print request.
                    mode.previewImage = step.sourcePreviewImage;
                }
                
            }
            catch (InterruptedException ie)
            {
                step.processingSuccess = false;
                if(f != null)
                {
                	f.cancel(true);
                }
            	Thread.currentThread().interrupt();
            	ErrorLog.getInstance().logInfo("CloneExistingStep: InterruptedException while processing.");
            }
            catch(CancellationException ce)
            {
                step.processingSuccess = false;
                if(f != null)
                {
                	f.cancel(true);
                }
            	Thread.currentThread().interrupt();
            	ErrorLog.getInstance().logInfo("CloneExistingStep: CancellationException while processing.");
            }
            catch(ExecutionException ee)
            {
                step.processingSuccess = false;
            	ErrorLog.getInstance().logInfo("CloneExistingStep: ExecutionException while processing.");
            }
            finally
            {
                f = null;
            }

            if( !step.processingSuccess )
            {
                // The first failure stops processing, and the printer runnable then skips printing
                // entirely.
                break; //End loop if there's an error
            }
        }
	}
}
