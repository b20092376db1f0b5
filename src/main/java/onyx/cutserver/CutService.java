/*
 * Runs a cut request through its stages: handleRequest stores the request and opens a
 * CutProgressDialog on the Swing event thread, processRequest creates a CutWorkerMessage and a
 * Worker for it, and workerComplete turns the worker's result into a request status and a final
 * notification. Each entry point first offers itself to the active-object delegate. When
 * queueActiveMethod returns true, the same call is wrapped as a message and the current invocation
 * returns, so the body runs only when the delegate declines to queue it. Progress text and value
 * live in package fields that WorkerProgressProxy reads whenever the proxy manager refreshes its
 * proxies.
 */
package onyx.cutserver;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import onyx.cutserver.CutServiceRequest.Status;
import onyx.cutter.ICutter;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.dialogs.ConfirmDialog;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;

/**
 * Service that manages the cutting process for a cut request.
 * 
 */
@Deprecated
@LanguageResourceKey("cutserver")
public class CutService implements IVisualProxyProvider{
    /**
     * Obtained once in the base constructor; it decides, for every entry point, whether the call
     * is queued or run directly.
     */
    private IActiveObjectDelegate activeDelegate;
    private VisualProxyManager proxyManager;
    private IResponse serviceCompleteResponse;
    private ICutter cutter;
    /**
     * Current request: set by handleRequest, or by processRequest when still null, and cleared by
     * serviceCompleted.
     */
    CutServiceRequest request;
    /**
     * Non-null while a cut is under way; processRequest ignores new calls until workerComplete
     * clears it.
     */
    CutWorkerMessage cutWorkerMessage = null;
    Worker worker = null;
    /**
     * Latest progress text and a fraction from 0 to 1; WorkerProgressProxy scales the fraction to
     * its bar resolution.
     */
    String workerProgressString = "";
    double workerProgressValue = 0;
    CutProgressDialog progressDialog = null;
    
    /**
     * The base constructor is reached through this(...) from the public ones, so every instance
     * gets a delegate and a proxy manager.
     */
    private CutService(){
        activeDelegate = ActiveObjectDelegate.getActiveDelegate();
        proxyManager = new VisualProxyManager();
    }

    public CutService(ICutter cutter) {
        this();
        this.cutter = cutter;
    }
    
    /**
     * The shorter constructors leave the completion response null; serviceCompleted checks for
     * that.
     */
    public CutService(ICutter cutter, IResponse serviceCompleteResponse) {
        this(cutter);
        this.serviceCompleteResponse = serviceCompleteResponse;
    }
    
    public void handleRequest(final CutServiceRequest request) {
        if(activeDelegate.queueActiveMethod(new IActiveMessage() {
            public void performAction() {
                handleRequest(request);
            }
        })) return;
        
        this.request = request;
        
        // The dialog is built on the Swing event thread and reads this.request, which is set just
        // above.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
            	progressDialog = new CutProgressDialog(CutService.this);
            	progressDialog.setVisible(true);
            }
        });
    }
    
    /**
     * Actually process the request received by the service.
     * 
     * @param request
     */
    public void processRequest(final CutServiceRequest request) {
        if(activeDelegate.queueActiveMethod(new IActiveMessage() {
            public void performAction() {
                processRequest(request);
            }
        })) return;
        // Guards against starting a second worker while one message is still held.
        if(cutWorkerMessage != null) return;
        
        if (this.request == null) {
            this.request = request;
        }
        
        request.setStatus(Status.PROCESSING);
        
        cutWorkerMessage = new CutWorkerMessage(this, request);
        // workerComplete is attached as the response handed to the Worker.
        worker = new Worker(cutWorkerMessage, new IResponse() {
            public void respond() {
                workerComplete();
            }
        });
        
        // Refreshes the proxies so the progress view picks up the new worker message and its
        // driver's status UI.
        proxyManager.updateProxies();
    }
    
    public void cancelService() {
        if(activeDelegate.queueActiveMethod(new IActiveMessage() {
            public void performAction() {
                cancelService();
            }
        })) return;
        
        // With a worker present, cancellation is passed to it; CutWorkerMessage checks the worker
        // between steps and reports CANCELLED. With no worker, the request is cancelled and
        // completed here.
        if (worker != null) {
            worker.cancel();
        } else {
            request.setStatus(Status.CANCELLED);
            serviceCompleted();
        }
    }
    
    final void workerComplete() {
        if(activeDelegate.queueActiveMethod(new IActiveMessage() {
            public void performAction() {
                workerComplete();
            }
        })) return;
        
        // The dialog is closed before the result is read, so every outcome removes the progress
        // dialog.
        if (progressDialog != null) {
            progressDialog.setVisible(false);
            progressDialog.dispose();
            progressDialog = null;
        }
        
        // Both fields are cleared before the switch, so a retry through handleRequest can start a
        // fresh worker in processRequest.
        WorkerResult result = cutWorkerMessage.getResult();
        cutWorkerMessage = null;
        worker = null;
        
        switch (result) {
        case FAILED:
            request.setStatus(Status.FAILED);
            // On failure the user is asked whether to cut again: yes restarts with the same
            // request through handleRequest, and no finishes the service.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ConfirmDialog dialog = new ConfirmDialog(true, getString("cutservice_recut_title"), getString("cutservice_recut_text"), false);
                    dialog.setPosition(BasicDialog.WindowPosition.CENTERWINDOW);
                    dialog.showDialog(true);
                    if (dialog.yesPressed()) {
                        handleRequest(request);
                    } else {
                        serviceCompleted();
                    }
                }
            });
            break;
                
        case CANCELLED:
            request.setStatus(Status.CANCELLED);
            serviceCompleted();
            break;
                
        case COMPLETED:
            request.setStatus(Status.COMPLETED);
            serviceCompleted();
            break;
        }
    }
    
    final void setWorkerProgress(final String workerProgressString, final double workerProgressValue) {
        if(activeDelegate.queueActiveMethod(new IActiveMessage() {
            public void performAction() {
                setWorkerProgress(workerProgressString, workerProgressValue);
            }
        })) return;

        this.workerProgressString = workerProgressString;
        this.workerProgressValue = workerProgressValue;
        // Proxies read the two fields above, so they are assigned before the refresh.
        proxyManager.updateProxies();
    }
    
    final void serviceCompleted() {
        if(activeDelegate.queueActiveMethod(new IActiveMessage() {
            public void performAction() {
                serviceCompleted();
            }
        })) return;
        
        request = null;
        
        if (serviceCompleteResponse != null) {
            serviceCompleteResponse.respond();
        }
    }
    
    /**
     * Each call adds a new proxy to the manager; the properties and UI type are not used.
     */
    public JComponent createProxy(UIProperty properties, UIType uiType) {
        return proxyManager.addProxy(new WorkerProgressProxy(this));
    }
    
    /**
     * Looks up localized text by key for this class through the resource provider factory.
     */
    final String getString(String stringKey) {
    	return ResourceProvider.Factory.getInstance().getString(this.getClass(), stringKey);
    }
}
