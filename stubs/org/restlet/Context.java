// Stand-in for Restlet (org.restlet.Context): the parameters shared by a connector or application.
package org.restlet;

import org.restlet.data.Parameter;
import org.restlet.util.Series;

public class Context {

    private final Series<Parameter> parameters = new Series<Parameter>(Parameter.class);

    public Series<Parameter> getParameters() {
        return parameters;
    }
}
