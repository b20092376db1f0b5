// Stand-in for Restlet (org.restlet.data.ReferenceList): the references of a directory listing.
package org.restlet.data;

import java.util.ArrayList;

public class ReferenceList extends ArrayList<Reference> {

    private static final long serialVersionUID = 1L;
}
