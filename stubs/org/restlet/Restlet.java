// Stand-in for Restlet (org.restlet.Restlet): something that handles a call.
package org.restlet;

public abstract class Restlet {

    private Context context;

    protected Restlet() {
        this(null);
    }

    protected Restlet(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    void setContext(Context context) {
        this.context = context;
    }

    /** Handles the call, filling in the response. */
    public abstract void handle(Request request, Response response);
}
