package onyx.framework.serviceprovider;

import onyx.framework.activeobject.IResponse;
import onyx.framework.persistence.DataTree;

/**
 * A request to a service. Its tree holds the instructions of the request; the response is told
 * when the service has finished with it.
 */
public class ServiceRequest {

	private final String name;
	private final DataTree tree;
	private IResponse response;

	/**
	 * @param requestName the name of the request, also the name of its tree
	 * @param response told when the request is done; may be set later
	 */
	public ServiceRequest(String requestName, IResponse response) {
		this.name = requestName;
		this.tree = new DataTree(requestName);
		this.response = response;
	}

	public String getName() {
		return name;
	}

	/**
	 * The instructions of the request.
	 */
	public DataTree getTree() {
		return tree;
	}

	public IResponse getResponse() {
		return response;
	}

	public void setResponse(IResponse response) {
		this.response = response;
	}
}
