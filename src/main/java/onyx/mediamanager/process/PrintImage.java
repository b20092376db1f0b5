/*
 * Coordinates preview and print preparation and the printing of one printable image as an active
 * object. preparePreview and preparePrint hand their work to the printable and move their state
 * from PREPARING to USEABLE when its response arrives. print needs a USEABLE print preparation. It
 * wraps the print-resolution source in a PrintFrame and passes it to a new inner PrintManager,
 * which builds the service request for the print provider. The request's page-state listener
 * routes the outcome back to printComplete, printFailed or cancelPrintComplete. These set
 * printState and notify the listeners.
 */
package onyx.mediamanager.process;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.media.jai.JAI;
import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.core.labels.SourceImageLabel;
import onyx.core.page.messages.PageStateChangedListener;
import onyx.core.printer.PrintMethod;
import onyx.core.printer.PrintProvider;
import onyx.core.process.RipStatus;
import onyx.core.requests.PrintServiceRequest;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.activeobject.IResponse;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.persistence.DataTree;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ErrorLog;

/**
 * Active object that prepares the preview and the print of a printable image,
 * sends the prepared image to the print provider and reports the results to
 * its listeners.
 */
@LanguageResourceKey("mediamanager/process")
public class PrintImage {

    ////////// NON CONSTANTS
    IPrintableImage printable;
    PrintOptions printOptions;
    private IActiveObjectDelegate activeDelegate;

    public PrintImage(IPrintableImage printable, PrintOptions printOptions) {
        this.printable = printable;
        this.printOptions = printOptions;
        this.listeners = new ListenerManager();
        activeDelegate = ActiveObjectDelegate.getActiveDelegate();
    }


    ///////EXTERNAL CONTROL METHODS
    public enum PrepareState {UNPREPARED, PREPARING, USEABLE};
    public enum PrintState {IDLE,PRINTING,COMPLETE};

    /**
     * Three independent states cover preview preparation, print preparation and the print run;
     * cancel inspects them in that order.
     */
    private PrepareState preparePreviewState = PrepareState.UNPREPARED;
    private PrepareState preparePrintState = PrepareState.UNPREPARED;
    private PrintState   printState = PrintState.IDLE;

    /**
     * Assigned in the constructor; it fans each event out to the registered listeners.
     */
    ListenerManager listeners;
    public void addListener(PrintImageListener listener) { listeners.addListener(listener); }
    public void removeListener(PrintImageListener listener) { listeners.removeListener(listener); }

    //////UI_PROPERTY STUFF
    public static final UIProperty UI_PROGRESS = new UIProperty(PrintImage.class.getName() + ".UI_PROGRESS");


    //////METHODS CONTROLLING AN OBJECT

    public void preparePreview() {
        // If the delegate queues the call, this invocation returns and the queued message calls
        // preparePreview again; only a call that is not queued runs the body. The other public and
        // completion methods here use the same pattern.
        if (activeDelegate.queueActiveMethod( new IActiveMessage() {
            public void performAction() {
                preparePreview();
            }
        })) {
            return;
        }
        // Set before handing off to the printable, so that cancel sees PREPARING while the preview
        // is being built.
        preparePreviewState = PrepareState.PREPARING;

        printable.preparePreview(printOptions, new IResponse() {
            public void respond() { preparePreviewComplete(); }
        });
    }
    final void preparePreviewComplete() {
        if (activeDelegate.queueActiveMethod( new IActiveMessage() {
            public void performAction() {
                preparePreviewComplete();
            }
        })) {
            return;
        }
        // Reached only through the printable's response; listeners receive a localized SUCCESS
        // message.
        preparePreviewState = PrepareState.USEABLE;
        listeners.previewResult(this, PrintImageState.SUCCESS, getString("preview_complete"));
    }

    public void preparePrint() {
        if (activeDelegate.queueActiveMethod( new IActiveMessage() {
            public void performAction() {
                preparePrint();
            }
        })) {
            return;
        }
        // The state is set to PREPARING before preparePrint is called, so a response delivered
        // synchronously applies USEABLE after it rather than being overwritten by it.
        preparePrintState = PrepareState.PREPARING;
        printable.preparePrint(printOptions, new IResponse() {
            public void respond() { preparePrintComplete(); }
        });
    }
    final void preparePrintComplete() {
        if (activeDelegate.queueActiveMethod( new IActiveMessage() {
            public void performAction() {
                preparePrintComplete();
            }
        })) {
            return;
        }
        preparePrintState = PrepareState.USEABLE;
        // Print preparation reports through processResult, not previewResult.
        listeners.processResult(this, PrintImageState.SUCCESS, getString("process_complete"));
    }

    public void print() {
        if (activeDelegate.queueActiveMethod( new IActiveMessage() {
            public void performAction() {
                print();
            }
        })) {
            return;
        }
        // The state checks live in startPrint, which runs only on the call that is not queued.
        startPrint();
    }


    //////DOING THE PRINTING PROCESS
    private PrintManager printManager = null;

    private void startPrint() {
        // Only a USEABLE print preparation leads to printing. UNPREPARED and PREPARING each just
        // log an error, so print must follow a completed preparePrint.
        if (preparePrintState == PrepareState.UNPREPARED) {
            ErrorLog.getInstance().logError("PrintImage is NOT prepared, cannot print without first preparing");
        } else if (preparePrintState == PrepareState.USEABLE) {
            // Listeners receive prePrintEvent before the frame and the manager are built.
            listeners.prePrintEvent(this);

            ISourceImage print = getPrint();
            PrintFrame printFrame = new PrintFrame(printable.getName(), print, printOptions);
            // Each print creates a fresh manager with fresh print settings, which replaces the
            // previous one.
            printManager = new PrintManager();
            // printState is set before the frame is submitted, so that cancel can reach the
            // manager while the request is outstanding.
            printState = PrintState.PRINTING;
            printManager.printFrame(printFrame);
        } else if (preparePrintState == PrepareState.PREPARING){
            ErrorLog.getInstance().logError("Already processing. Can't print now.");
        }
    }


	public onyx.printer.PrintSettings getPrintSettings(){
		// Null until the first print has started; afterwards these are the settings of the latest
		// manager.
		if(printManager != null){
			return printManager.getPrintSettings();
		}
		return null;
	}
	
	public RipStatus getRipStatus(){
		if(printable != null){
			return printable.getRipStatus();
		}
		return null;
	}
	
    final void printComplete() {
        if (activeDelegate.queueActiveMethod( new IActiveMessage() {
            public void performAction() {
                printComplete();
            }
        })) {
            return;
        }
        printState = PrintState.COMPLETE;

        // Cleanup
        JAI.getDefaultInstance().getTileCache().flush();
        // Listeners get postPrintEvent before printResult here, as they do in printFailed and
        // cancelPrintComplete.
        listeners.postPrintEvent(this);
        listeners.printResult(this, PrintImageState.SUCCESS,getString("print_complete"));
    }

    private void printFailed(final String message) {
        if (activeDelegate.queueActiveMethod( new IActiveMessage() {
            public void performAction() {
                printFailed(message);
            }
        })) {
            return;
        }
        // A failed print returns to IDLE rather than COMPLETE. preparePrintState stays USEABLE, so
        // print can be called again without preparing.
        printState = PrintState.IDLE;
        listeners.postPrintEvent(this);
        listeners.printResult(this, PrintImageState.FAIL, message);
    }

    //////CANCELLING


    public void cancel() {
        if (activeDelegate.queueActiveMethod( new IActiveMessage() {
            public void performAction() {
                cancel();
            }
        })) {
            return;
        }
        // Each call cancels only the first activity it finds, in the order preview preparation,
        // print preparation, print run; with nothing in progress it does nothing. The preparation
        // states go back to UNPREPARED here, while a print run is reset later by
        // cancelPrintComplete.
        if (preparePreviewState == PrepareState.PREPARING) {
            printable.cancel();
            preparePreviewState = PrepareState.UNPREPARED;
        } else if (preparePrintState == PrepareState.PREPARING) {
            printable.cancel();
            preparePrintState = PrepareState.UNPREPARED;
        } else if (printState == PrintState.PRINTING){
            printManager.cancelPrint();
        }
    }

    final void cancelPrintComplete() {
        if (activeDelegate.queueActiveMethod( new IActiveMessage() {
            public void performAction() {
                cancelPrintComplete();
            }
        })) {
            return;
        }
        listeners.postPrintEvent(this);
        listeners.printResult(this, PrintImageState.CANCEL,getString("print_cancelled"));
        // printState still reads PRINTING while the listeners run and becomes IDLE only after they
        // return.
        printState = PrintState.IDLE;
    }


    //////PROVIDE STANDARD OBJECTS
    public ISourceImage getPreview() {
        // The preview uses the preview resolution and getPrint uses the print resolution, both
        // read from the options at the time of the call.
        return printable.getPreview(printOptions.getPreviewResolution());
    }
    public ISourceImage getPrint() {
        return printable.getPrint(printOptions.getResolution());
    }
    public SourceImageLabel getImageLabel() {
        SourceImageLabel sil = printable.getImageLabel();
        // Sets the current options mode on the label object returned by the printable before
        // handing it out.
        sil.setMode(printOptions.getMode());
        return sil;
    }

    public PrepareState getPreparePreviewState() {
        return preparePreviewState;
    }
    public PrepareState getPreparePrintState() {
        return preparePrintState;
    }
    public PrintState getPrintState() {
        return printState;
    }


    //////PRIVATE ENCAPSULATED OBJECTS

    static class ListenerManager implements PrintImageListener {

        /**
         * Each notify method iterates over a copy of this list, so a listener may add or remove
         * listeners during a callback without disturbing the loop. addListener keeps duplicates,
         * and removeListener drops one occurrence per call.
         */
        private ArrayList<PrintImageListener> listeners;

        public ListenerManager() {
            listeners = new ArrayList<PrintImageListener>();
        }
        public void addListener(PrintImageListener listener) { listeners.add(listener); }
        public void removeListener(PrintImageListener listener) {
            if (listeners.contains(listener)) { listeners.remove(listener); }
        }

        public void printResult(PrintImage p, PrintImageState pis, String s) {
            for (PrintImageListener pil : new ArrayList<PrintImageListener>(listeners)) { pil.printResult(p, pis, s); }
        }
        public void previewResult(PrintImage p, PrintImageState pis, String s) {
            for (PrintImageListener pil : new ArrayList<PrintImageListener>(listeners)) { pil.previewResult(p, pis, s); }
        }
        public void processResult(PrintImage p, PrintImageState pis, String s) {
            for (PrintImageListener pil : new ArrayList<PrintImageListener>(listeners)) { pil.processResult(p, pis, s); }
        }
        public void prePrintEvent(PrintImage p) {
            for (PrintImageListener pil : new ArrayList<PrintImageListener>(listeners)) { pil.prePrintEvent(p); }
        }
        public void postPrintEvent(PrintImage p) {
            for (PrintImageListener pil : new ArrayList<PrintImageListener>(listeners)) { pil.postPrintEvent(p); }
        }

    }

    /////LANGUAGE ACCESS STUFF
    private static String getString(String sKey){
    	// Looks up the localized text for the key under the PrintImage class.
    	return ResourceProvider.Factory.getInstance().getString(PrintImage.class, sKey);
    }


    /**
     * An inner class, so its callbacks reach the enclosing object's printComplete, printFailed and
     * cancelPrintComplete, and it reads that object's printOptions and printable.
     */
    class PrintManager {

    	/**
    	 * Set when a frame is submitted and cleared by donePrinting; cancelPrint passes it to the
    	 * provider.
    	 */
    	private PrintServiceRequest  printServiceRequest = null;
        private IActiveObjectDelegate activeDelegate;
        private JPanel proxyPanelPM;
        
        private onyx.printer.PrintSettings printSettings;
		
        public PrintManager(){
            activeDelegate = ActiveObjectDelegate.getActiveDelegate();
            // Panel whose content is replaced with the printer control UI proxy on each
            // printFrame.
            proxyPanelPM = new TransPanel(new StackedBorderLayout());
            printSettings = new onyx.printer.PrintSettings();
        }
        
        public void printFrame(final PrintFrame frame) {
            if (activeDelegate.queueActiveMethod( new IActiveMessage() {
                public void performAction() {
                    printFrame(frame);
                }
            })) {
                return;
            }

            // The request is submitted first; after that the control UI proxy replaces whatever
            // the panel held before.
            submitFrameForPrinting(frame);
            proxyPanelPM.removeAll();
	        JComponent generatedComponent = PrintProvider.getInstance().createProxy(PrintProvider.PRINTER_CONTROL_UI, UIType.UI_NORMAL);
	        proxyPanelPM.add(generatedComponent, BorderLayout.CENTER);
	        proxyPanelPM.updateUI();
        }

        private void submitFrameForPrinting(final PrintFrame frame){
        	// The page-state listener carries the outcome back. Success goes through donePrinting
        	// to printComplete. Failure goes through printFailed, which resets printState. A cancel
        	// coming from the provider side calls cancelPrint.
        	this.printServiceRequest = new PrintServiceRequest("PrintFrame", null, frame, new PageStateChangedListener() {
                public void cancelState() {
                    PrintManager.this.cancelPrint();
                }
                public void finishState(boolean success, String s) {
                    if (success) {
                        donePrinting();
                    } else {
                        printFailed(s);
                    }
                }
            }, printSettings);

        	// Nodes go in this order: the print options, then job_name, then the frame's
        	// millimetre width and height and its options, then the RIP queue flags.
        	DataTree tree = printServiceRequest.getTree();

        	printOptions.modifyServiceRequest(printServiceRequest);
        	
        	tree.addNode("job_name", printable.getName());

        	//The frame itself is considered a unique part of the Servicerequest...
        	frame.modifyServiceRequest(printServiceRequest);
           	
        	//If the actual method is RIPQ put it there
        	boolean printToRIPQ = PrintMethod.getAppPrintMethod().equals(PrintMethod.RIP_QUEUE);
            
            // Written as "true" or "false". The job file node is added only for the RIP queue
            // method and is the frame name plus ".Job", so "photo1" gives "photo1.Job".
            tree.addNode("print_to_ripqueue", Boolean.valueOf(printToRIPQ).toString());
            if(printToRIPQ){
            	tree.addNode("ripqueue_job_file", frame.getName()+".Job");
            }

            // Hand the request over to the print provider
            PrintProvider.getInstance().requestPrint(printServiceRequest);
        }
        
        public onyx.printer.PrintSettings getPrintSettings(){
        	return printSettings;
        }

        final void donePrinting(){
            if (activeDelegate.queueActiveMethod( new IActiveMessage() {
                public void performAction() {
                    donePrinting();
                }
            })) {
                return;
            }
            // printComplete runs before the request is cleared, while the request is still held.
            printComplete();
            printServiceRequest = null;
        }

        
        public void cancelPrint(){
            if (activeDelegate.queueActiveMethod( new IActiveMessage() {
                public void performAction() {
                    cancelPrint();
                }
            })) {
                return;
            }
        	// The provider is asked to cancel first, and then listeners are told through
        	// cancelPrintComplete. Both cancel() and a cancel from the page-state listener arrive
        	// here.
        	PrintProvider.getInstance().cancelPrint(printServiceRequest);
        	cancelPrintComplete();
        }
        
    }

}
