/*
 * Holds one device's descriptive fields as strings and renders them as a device XML element.
 * toString builds a standalone document and returns its text, while writeDeviceXML appends the
 * element into a DOM the caller owns. Both write the same child elements in the same order, except
 * that writeDeviceXML inserts a uri element after display_name, built from a base URI and the
 * URL-encoded display name.
 */
package onyx.dashboard.utils;

import onyx.framework.utils.XMLUtil;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Device
{
    public String name;
    public String displayName;
    public String media;
    public String status;
    public String placement;
    /**
     * Set from the constructor's flags parameter and written out as the triggerflags element.
     */
    public String triggerflags;
    public String pagesize;
    public String maxx;
    public String maxy;

    public Device(String name, String displayName, String media, String status, String placement,
                  String flags, String pagesize, String maxx, String maxy)
    {
        this.name = name;
        this.displayName = displayName;
        this.media = media;
        this.status = status;
        this.placement = placement;
        this.triggerflags = flags;
        this.pagesize = pagesize;
        this.maxx = maxx;
        this.maxy = maxy;
    }

    /**
     * Builds a new document on each call with device as its root element, and returns the text
     * that XMLUtil.writeXML makes from it.
     */
    public String toString()
    {
        Document doc = XMLUtil.createXMLDocument();

        Element deviceE = doc.createElement("device");

        Element nameE = doc.createElement("name");
        nameE.setTextContent(name);
        deviceE.appendChild(nameE);

        Element displayNameE = doc.createElement("display_name");
        displayNameE.setTextContent(displayName);
        deviceE.appendChild(displayNameE);

        Element mediaE = doc.createElement("media");
        mediaE.setTextContent(media);
        deviceE.appendChild(mediaE);

        Element statusE = doc.createElement("status");
        statusE.setTextContent(status);
        deviceE.appendChild(statusE);

        Element placementE = doc.createElement("placement");
        placementE.setTextContent(placement);
        deviceE.appendChild(placementE);

        Element triggerflagsE = doc.createElement("triggerflags");
        triggerflagsE.setTextContent(triggerflags);
        deviceE.appendChild(triggerflagsE);

        Element pagesizeE = doc.createElement("pagesize");
        pagesizeE.setTextContent(pagesize);
        deviceE.appendChild(pagesizeE);

        Element maxxE = doc.createElement("maxx");
        maxxE.setTextContent(maxx);
        deviceE.appendChild(maxxE);

        Element maxyE = doc.createElement("maxy");
        maxyE.setTextContent(maxy);
        deviceE.appendChild(maxyE);

        doc.appendChild(deviceE);

        return XMLUtil.writeXML(doc, true);
    }

    /**
     * Elements are created by doc, so doc must be the document that owns parent; the new element
     * is appended as parent's last child and nothing is returned.
     */
    public void writeDeviceXML(Document doc, Element parent, String baseUri)
    {
        Element deviceE = doc.createElement("device");

        Element nameE = doc.createElement("name");
        nameE.setTextContent(name);
        deviceE.appendChild(nameE);

        Element displayNameE = doc.createElement("display_name");
        displayNameE.setTextContent(displayName);
        deviceE.appendChild(displayNameE);

        Element uriE = doc.createElement("uri");
        // Example: baseUri "/devices" and displayName "Front Door" give "/devices/Front+Door",
        // because URLEncoder turns spaces into '+'; the joined string is then passed through
        // escapeXml11 before it is stored as text.
        uriE.setTextContent(StringEscapeUtils.escapeXml11(baseUri + "/" + EncodingUtils.encode(displayName)));
        deviceE.appendChild(uriE);

        Element mediaE = doc.createElement("media");
        mediaE.setTextContent(media);
        deviceE.appendChild(mediaE);

        Element statusE = doc.createElement("status");
        statusE.setTextContent(status);
        deviceE.appendChild(statusE);

        Element placementE = doc.createElement("placement");
        placementE.setTextContent(placement);
        deviceE.appendChild(placementE);

        Element triggerflagsE = doc.createElement("triggerflags");
        triggerflagsE.setTextContent(triggerflags);
        deviceE.appendChild(triggerflagsE);

        Element pagesizeE = doc.createElement("pagesize");
        pagesizeE.setTextContent(pagesize);
        deviceE.appendChild(pagesizeE);

        Element maxxE = doc.createElement("maxx");
        maxxE.setTextContent(maxx);
        deviceE.appendChild(maxxE);

        Element maxyE = doc.createElement("maxy");
        maxyE.setTextContent(maxy);
        deviceE.appendChild(maxyE);

        parent.appendChild(deviceE);
    }
}
