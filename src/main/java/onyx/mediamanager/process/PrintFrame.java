/*
 * Wraps one source image as a printable frame that streams its pixel rows to a print data sender,
 * one scanline per call. The image, its resolution and its pixel and millimetre sizes are read
 * lazily from the source image on first use, and the frame is then USEABLE. A caller runs
 * prepareToSendScanlines first, which resets the row counters, stores the sender and builds the
 * pixel grabber. It then calls requestScanline repeatedly; each call pushes one row to the sender
 * until a null scanline marks the end. Both scanline methods first offer themselves to the
 * active-object delegate.
 */
package onyx.mediamanager.process;

import java.awt.Dimension;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import onyx.core.printer.IPrintDataSender;
import onyx.core.printer.IPrintable;
import onyx.core.printer.IScanline;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAIPixelGrabber;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.activeobject.IResponse;
import onyx.framework.media.jai.operator.AnnotatorDescriptor;
import onyx.framework.persistence.DataTree;
import onyx.framework.serviceprovider.ServiceRequest;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

public class PrintFrame implements IPrintable {
    
    static {
        // Runs once when the class is loaded, before any frame is created or used.
        AnnotatorDescriptor.initialize();
    }
    
    public static enum State {
        UNPREPARED, 
        USEABLE
    }

    private String frameName; // The Filename
    private IPrintDataSender printSender;  //Used when sending scanlines
    /**
     * Index of the next row to send. It runs from 0 up to lastScanLine, which
     * prepareToSendScanlines sets to the image height in pixels.
     */
    private int currscanline;
    private int lastScanLine;
    private IActiveObjectDelegate activeDelegate;

    private PlanarImage image;
    private JAIPixelGrabber grabber;
    private Dimension printSize;
    private Resolution printRes;
    /**
     * Size in pixels, used for the row count and the scanline byte length; printSize holds the
     * millimetre size instead.
     */
    private Dimension pixelPrintSize;
    private int numBands;
    private boolean toBePrinted;
    
    protected State state = State.UNPREPARED;

    private PrintOptions printOptions;
    private ISourceImage iSourceImage; // The data for the frame itself...
    
    public PrintFrame(String frameName, ISourceImage psrc, PrintOptions printOptions) {
        activeDelegate = ActiveObjectDelegate.getActiveDelegate();
        this.frameName = frameName;
        this.printOptions = printOptions;
        iSourceImage = psrc;
    }

    
    public String getName() {
        return frameName;
    }

    public boolean toBePrinted() {
        return toBePrinted;
    }
    
    /**
     * Get the image, its resolution and its pixel and millimetre sizes from the source image.
     */
    private void prepareImage() {
        ISourceImage psrc = iSourceImage;
        printRes = printOptions.getResolution();
        image = psrc.getPlanarImage();
        numBands = image.getNumBands();
        //Get the print size
        pixelPrintSize = new Dimension(image.getWidth(), image.getHeight());
        ImageDimension iDimPrintSize = psrc.getSize();
        printSize = new Dimension(iDimPrintSize.getWidthmm(), iDimPrintSize.getHeightmm());

        state = State.USEABLE;
    }


    /**
     * Calls to this should cause data to be transfered to this printable object and the scanline should be filled.
     * 
     */
    public void requestScanline(final IScanline scanline) {
        // If the delegate queues the call, this invocation returns and the queued message calls
        // requestScanline again. Only a call the delegate does not queue runs the body below.
        if (activeDelegate.queueActiveMethod( new IActiveMessage() {
            public void performAction() {
                requestScanline(scanline);
            }
        })) {
            return;
        }
        // Once every row has been sent, the sender receives a null scanline as the end marker, and
        // the counters and sender are cleared. A later call, with no sender left, returns without
        // sending anything. Example: with a height of 3, calls send rows 0, 1 and 2, and the
        // fourth call sends null.
        if (currscanline == lastScanLine) { // Assume we will never be requested to print a negative!
            if (printSender == null) {
                return;
            }
            printSender.printScanline(null);
            currscanline = 0;
            lastScanLine = 0;
            printSender = null;
            return;
        }
        //Read the line and write it into the scanline
        byte[] fullscanline = grabber.getScanLine(currscanline, null);
        scanline.write(fullscanline, 0, fullscanline.length);
        scanline.fillToEnd();
        currscanline++;
        printSender.printScanline(scanline);
    }

    public int getTotal() {
        // pixelPrintSize is only set by prepareImage, so this needs a prepared frame.
        return pixelPrintSize.height;
    }
    

    public int getScanlineSize() {
        // Width times band count; for example, 100 pixels wide with 3 bands gives 300.
        return pixelPrintSize.width * numBands;
    }

    /**
     * Request to the Frame that it prepares itself for sending scanlines according to what exists in printOptions.
     */
    public void prepareToSendScanlines(final IPrintDataSender printSender, final IResponse response) {
        if (activeDelegate.queueActiveMethod( new IActiveMessage() {
            public void performAction() {
                prepareToSendScanlines(printSender, response);
            }
        })) {
            return;
        }
        if (state == State.UNPREPARED) {
            prepareImage();
        }
        
        // Sets the row window to the whole image, from 0 up to its height, replacing any run that
        // was left unfinished.
        this.currscanline = 0;
        this.lastScanLine = getTotal();
        this.printSender = printSender;

        ParameterBlockJAI pblockNull = new ParameterBlockJAI("Null");
        pblockNull.setSource(image, 0);
        RenderedOp nuller = JAI.create("Null", image);
        // The grabber reads rows through a JAI Null operation over the prepared image, not from
        // the image directly.
        grabber = new JAIPixelGrabber(nuller);

        response.respond();  //to notify whoever asked we are done...
    }

    public PlanarImage getPrintImage() {
        // Prepares the frame lazily, so callers need not call prepareToSendScanlines first.
        if (state == State.UNPREPARED){
            prepareImage();
        }   
        if (state == State.USEABLE) {
            return image;
        } else {
            return null;
        }
    }
    
    public Resolution getPrintResolution() {
        if (state == State.UNPREPARED){
            prepareImage();
        }   
        if (state == State.USEABLE) {
            return printRes;
        } else {
            return null;
        }
    }    


	/**	
	 * Add stuff to the service-request.
	 */
	public void modifyServiceRequest(ServiceRequest servReq) {
	   	if (state == State.UNPREPARED){
	        prepareImage();
	    }
	    
		// Width and height are written in millimetres, taken from the source size rather than the
		// pixel size, before the print options add their own nodes.
		DataTree tree = servReq.getTree();
		tree.addNode("width", "" + printSize.width);
		tree.addNode("height", "" + printSize.height);
		printOptions.modifyServiceRequest(servReq);
	}		

}
