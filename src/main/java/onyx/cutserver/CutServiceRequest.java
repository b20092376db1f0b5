/*
 * Carries one cut job (cutter, cut file, cutter settings, rotation and copy count) through a
 * CutService, and reports back through the IResponse given at construction. sendRequest and
 * cancelRequest first try to hand themselves to the active-object delegate, and run their bodies
 * only when it declines. sendRequest then marks the request PREPARING and starts a CutService
 * whose completion callback calls the caller's response. A request that is cancelled before any
 * service exists is marked CANCELLED and answered at once.
 */
package onyx.cutserver;

import onyx.core.cutfile.CutFile;
import onyx.cutter.ICutter;
import onyx.cutter.ICutterSetting;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.activeobject.IResponse;
import onyx.framework.serviceprovider.ServiceRequest;

@Deprecated
public class CutServiceRequest extends ServiceRequest {
	public static enum Status { IDLE, PREPARING, PROCESSING, CANCELLED, FAILED, COMPLETED };
	private IActiveObjectDelegate activeDelegate;

	public enum Rotate {
		ROTATE_0,
		ROTATE_90,
		ROTATE_180,
		ROTATE_270
	}
	
	public boolean cancelled;
	
	private CutService service;
	private Status requestStatus;
	public ICutter cutter;
	public CutFile cutFile;
	public ICutterSetting cutterSetting;
	public Rotate rotateValue = Rotate.ROTATE_0;
	public int numCopies = 1;
	
	@Deprecated
	private CutServiceRequest(String requestName, IResponse response) {
		super(requestName, response);
		this.activeDelegate = ActiveObjectDelegate.getActiveDelegate();
		this.cancelled = false;
		this.service = null;
		this.requestStatus = Status.IDLE;
		this.cutter = null;
		this.cutFile = new CutFile();
		this.cutterSetting = null;
	}
	
	@Deprecated
	public CutServiceRequest(String requestName, IResponse response, ICutter cutter, CutFile file, ICutterSetting setting) {
		this(requestName, response);
		this.cutter = cutter;
		cutFile = file;
		cutterSetting = setting;	
	}

	@Deprecated
	public CutServiceRequest(String requestName, IResponse response, ICutter cutter, CutFile file, ICutterSetting setting, Rotate rotateValue, int numCopies) {
		this(requestName, response);
		this.cutter = cutter;
		cutFile = file;
		cutterSetting = setting;
		this.rotateValue = rotateValue;
		this.numCopies = numCopies;
	}

	@Deprecated
	public void sendRequest() {
		// When queueActiveMethod returns true, the call ends here and the same method runs again
		// later through performAction. The body below runs only when it returns false.
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				sendRequest();
			}	
		}))
			return;
		 
		setStatus(Status.PREPARING);
		IResponse response = new IResponse() {
			public void respond() {
				serviceComplete();
			}
		};
		service = new CutService(cutter, response);
		if (service != null)
			service.handleRequest(this);
		else
			cancel();
	}

	@Deprecated
	public void cancelRequest() {
		if (activeDelegate.queueActiveMethod(new IActiveMessage() {
			public void performAction() {
				cancelRequest();
			}
		}))
			return;
		// If no service has been started yet, there is nothing to stop and the request is left
		// unchanged.
		if (service != null)
			service.cancelService();
	}
	
	@Deprecated
	final void serviceComplete() {
		complete();
	}
	
	@Deprecated
	private void complete() {
		getResponse().respond();	
	}
	
	@Deprecated
	private void cancel() {
		cancelled = true;
		setStatus(CutServiceRequest.Status.CANCELLED);
		getResponse().respond();
	}

	@Deprecated
	public void setStatus(Status status) {
		this.requestStatus = status;
	}
	
	@Deprecated
	public Status getStatus() {
		return requestStatus;
	}
}
