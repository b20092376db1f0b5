package onyx.core.printer;

import java.awt.BorderLayout;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.jcip.annotations.GuardedBy;

import onyx.core.requests.PrintServiceRequest;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.CompoundResponse;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.activeobject.IResponse;
import onyx.framework.serviceprovider.ServiceRequest;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;

/**
 * The top level print provider to execute print requests.
 *
 */
public class PrintProvider implements IVisualProxyProvider 
{
	
	public static final UIProperty PRINTER_CONTROL_UI = new UIProperty("onyx.core.printer.PRINTER_CONTROL_UI");
	public static final UIProperty PRINTER_DEBUG_MONITOR = new UIProperty("onyx.core.printer.PRINTER_DEBUG_MONITOR");
	@GuardedBy("PrintProvider.class")
	private static PrintProvider instance;

	private final IActiveObjectDelegate activeDelegate;
	private final VisualProxyManager proxyManager;
	private final LinkedList<ArgumentHolder> callList;
	private final HashMap<ServiceRequest, Integer> serviceMap;
	/**
	 * Every printer array below has this length; index i in each array belongs to the same printer
	 * slot.
	 */
	private static final int numPrinters = 1;

    private final IPrintService [] services = new IPrintService[numPrinters];
    private final IPrintService [] fileServices = new IPrintService[numPrinters];
    private final IPrintService[] screenPrinters = new IPrintService[numPrinters];
    private final IPrintService[] systemPrinters = new IPrintService[numPrinters];
    private final IPrintService[] activeServices = new IPrintService[numPrinters];
    private final boolean [] inUse = new boolean[numPrinters];

    /**
     * Construct a new PrintProvider
     */
	private PrintProvider() {
		activeDelegate = ActiveObjectDelegate.getActiveDelegate();
		proxyManager = new VisualProxyManager();
		callList = new LinkedList<ArgumentHolder>();
		serviceMap = new HashMap<ServiceRequest, Integer>();
		// Defaults to the pluggable service when the property is unset; parseBoolean is true only
		// for "true", in any letter case.
		boolean useNewService = Boolean.parseBoolean(OnyxApp.getProperty("use_alternate_printservice", "true"));

        for(int index=0;index<numPrinters;index++) {
        	if (useNewService)
        		services[index] = new PluggablePrintService(new RasterServicePlugin());
        	else 
        		services[index] = new JNIPrintService();
        	fileServices[index] = new FilePrintThread();
        	
        	screenPrinters[index] = new ScreenPrinter();
        	systemPrinters[index] = new SystemPrintThread();
            inUse[index] = false;
        }
        
        resetPrinterConfigFlag();
	}
	
	/**
	 * Delete the printer configuration flag file, or schedule it for deletion on exit
	 */
    private void resetPrinterConfigFlag()
    {
    	// Resolves to records/opchbr.utd under onyx_home_dir. If the file cannot be deleted now,
    	// it is removed when the JVM exits.
    	String path = new File( new File(OnyxApp.getProperty("onyx_home_dir"), "records"), "opchbr.utd").getAbsolutePath();
    	if (path != null)
    	{
    		File file = new File(path);
    		if (file.exists())
    		{
    			if(!file.delete())	//if the file cannot be deleted, delete on exit
    			{
    				file.deleteOnExit();
    			}
    		}
    	}
    }

    /**
     * Gets the singleton instance of PrintProvider
     * 
     * @return	The singleton instance of PrintProvider
     */
	public static synchronized PrintProvider getInstance() 
	{
		// Synchronized, so only one instance is ever created.
		if (instance == null) 
			instance = new PrintProvider();

		return instance;
	}

	/**
	 * Queue a new print request and start it if a printer is free.
	 * 
	 * @param request	The PrintServiceRequest to process
	 */
	public void requestPrint(PrintServiceRequest request) 
	{
        // When the delegate accepts the call as a task, nothing else happens here; the queue and
        // slot changes below run only when it returns false.
        if (activeDelegate.queueActiveMethod(new PrintRequestTask(this, request))) {
            return;
        }

        // The request is queued before looking for a free slot, so with every slot busy it waits
        // until printDone frees one.
        callList.addLast(new ArgumentHolder(request, request.getResponse()));

        for(int index=0;index<numPrinters;index++)
        {
        	if(!inUse[index])
        	{	//we found an unused printer
        		inUse[index] = true;            
        		// Takes the oldest queued request, keeping jobs in arrival order.
        		startNextPrint(callList.removeFirst(), index);	//start the first service in the list
        		return;
        	}
        	
        }
   	}

	/**
	 * Cancel the print job of the given tokenMap.
	 * 
	 * @param tokenMap	Service request corresponding to print job to cancel
	 */
    public void cancelPrint(ServiceRequest tokenMap) 
    {
        if (activeDelegate.queueActiveMethod(new CancelPrintTask(this, tokenMap))) {
            return;
        }
        
		Integer index;
        // A map entry is removed when its slot is assigned to another request; the lookup gives the
        // slot this request holds.
        Iterator<ArgumentHolder> queued = callList.iterator();
        while (queued.hasNext())
        {
        	if (queued.next().request.equals(tokenMap))
        		queued.remove();
        }
        if ((index = serviceMap.get(tokenMap))!=null && index>=0 && activeServices[index]!=null)
        {
        	activeServices[index].cancelService();
        	inUse[index] = false;
        }
    }
    
    /**
     * Method called when a printjob finishes printing
     * 
     * @param printerID	The printer id of the print job that finished
     */
    final void printDone(int printerID) 
    {
    	// When another job is waiting, the slot stays marked in use and goes straight to that job.
    	if (activeDelegate.queueActiveMethod(new PrintDoneTask(this, printerID))) 
    		return;
    	
    	//start the next queued job, if any
    	if (!callList.isEmpty()) 
    	{
    		//taking job out of list
            startNextPrint(callList.removeFirst(), printerID);
        } 
    	else 
        	inUse[printerID] = false;	//no job to print, makePrinter available
    }
    
    
    /**
     * Start the next print job given by the service holder
     * 
     * @param serviceHolder	The service holder for the print job
     * @param serviceID		The service id to use
     */
    private void startNextPrint(ArgumentHolder serviceHolder, int serviceID)
    {
    	// Wraps the request's existing response together with a PrintResponseTask for this slot.
    	serviceHolder.request.setResponse(new CompoundResponse(new PrintResponseTask(this, serviceID), serviceHolder.request.getResponse()));
    	serviceMap.values().remove(serviceID);
    	serviceMap.put(serviceHolder.request, serviceID);
    	
		// The method is read anew for each job, so a changed setting applies to the next job, not
		// to ones already running.
		switch(PrintMethod.getAppPrintMethod())
		{
		case IMAGE_WRITER:	//start the file thread
			activeServices[serviceID] = fileServices[serviceID];
			fileServices[serviceID].doService(serviceHolder.request);
			break; 
		case SCREEN_PRINTER:
			activeServices[serviceID] = screenPrinters[serviceID];
			screenPrinters[serviceID].doService(serviceHolder.request);
			break;
		case SYSTEM_DRIVER:
			activeServices[serviceID] = systemPrinters[serviceID];
			systemPrinters[serviceID].doService(serviceHolder.request);
			break;
		case PRINT_DIRECT:
        case RIP_QUEUE:
        default:
            activeServices[serviceID] = services[serviceID];
            services[serviceID].doService(serviceHolder.request);
            break;
		}
    }

    /* (non-Javadoc)
     * @see onyx.framework.ui.IVisualProxyProvider#createProxy(onyx.framework.ui.UIProperty, onyx.framework.ui.UIType)
     */
    public JComponent createProxy(UIProperty property, UIType type) {
        // Compared by identity against the shared constant.
        if(property == PRINTER_CONTROL_UI)
        {
        	switch(PrintMethod.getAppPrintMethod())
        	{
        	case IMAGE_WRITER:
        		return proxyManager.addProxy(new FileServiceProxy());
        	case SCREEN_PRINTER:
        		// SCREEN_PRINTER gets a plain panel that is not registered with the proxy manager.
        		// SYSTEM_DRIVER falls to the default case.
        		return new JPanel();
        	case PRINT_DIRECT:
    		case RIP_QUEUE:
    		default:
    			return proxyManager.addProxy(new ServiceProxy());
        	}
        }
        else
        {
        	return new JPanel();
        }
    }

	/**
	 * Holds a queued PrintServiceRequest
	 *
	 */
	static class ArgumentHolder {
	    public PrintServiceRequest request;

	    /**
	     * The response argument is not kept; it is read back from the request when the job starts.
	     */
	    public ArgumentHolder(PrintServiceRequest request, IResponse response) {
	        this.request = request;
	    }
	}

	static class FileServiceProxy extends JPanel implements IVisualProxy
	{
		private static final long serialVersionUID = -2415432408490124697L;
		boolean constructed = false;

		public JComponent getComponent() {
			return this;
		}

		/**
		 * Sets up the layout only on the first update; the message itself is ignored.
		 */
		public void updateProxy(Object message) {
			if(!constructed)
			{
				initializeUI();
				constructed = true;
			}		
		}
	
		private void initializeUI()
		{
			setLayout(new BorderLayout());
		}
	}

	static class ServiceProxy extends JPanel implements IVisualProxy
	{
		private static final long serialVersionUID = -4836612657512021551L;
		boolean constructed = false;

		public JComponent getComponent() {
			return this;
		}

		/**
		 * Sets up the layout only on the first update; the message itself is ignored.
		 */
		public void updateProxy(Object message) {
			if(!constructed)
			{
				initializeUI();
				constructed = true;
			}		
		}
	
		private void initializeUI()
		{
			setLayout(new BorderLayout());
		}
	}
}
