/*
 * Lists the page sizes of one printer, found by the decoded "printerid" attribute, as XML. By
 * default each size name is escaped into a name attribute. When showData is "true", the detail
 * strings from PrinterInfo are inserted as they stand. An unknown printer gives an empty
 * page_sizes element with the default status. An IOException from getPrinterInfo is logged and
 * sets 500, but the same empty document is still returned. OPTIONS requests get only CORS headers.
 */
package onyx.dashboard.resources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import onyx.dashboard.AutoServ;
import onyx.dashboard.utils.EncodingUtils;
import onyx.dashboard.utils.HTTPUtils;
import onyx.dashboard.utils.Printer;
import onyx.dashboard.utils.PrinterInfo;
import onyx.framework.utils.ErrorLog;

import org.apache.commons.lang3.StringEscapeUtils;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;

/**
 * Provides a resource based REST interface to dashboard.
 *
 */
public class PageSizeResource extends ServerResource
{
    /**
     * Answers a CORS preflight with the CORS headers and an empty body.
     */
    @Override
    protected Representation options()
    {
        HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
        return new StringRepresentation("", MediaType.TEXT_PLAIN);
    }

    @Override
    protected Representation options(Variant variant)
    {
        HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
        return new StringRepresentation("", MediaType.TEXT_PLAIN);
    }

    /**
     * get()
     * Returns the page sizes for the specified printer.
     * If the printer is not found, an empty list is returned.
     */
    protected Representation get(Variant variant)
    {
        assert variant.getMediaType().equals(MediaType.TEXT_XML);


        String printerId = EncodingUtils.decode((String)getRequest().getAttributes().get("printerid"));
        Printer printer = AutoServ.getPrinter(printerId);

        String showData = HTTPUtils.getParameter(getRequest(), "showData");
        boolean data = false;
        if (showData != null)
        {
            // Matches "true" ignoring case; any other value keeps the plain name list.
            data = showData.equalsIgnoreCase(("true"));
        }
        ArrayList<String> list = new ArrayList<String>();
        if (printer != null)
        {
            try
            {
                PrinterInfo pio = printer.getPrinterInfo();

                if (data)
                {
                    // Detail strings are appended later without escaping, so each must already be
                    // XML markup for the reply to stay well formed.
                    list.addAll(pio.pageSizeDetails);
                }
                else
                {
                    list.addAll(pio.pageSizeList);
                }
            }
            catch (IOException ex)
            {
                ErrorLog.getInstance().logError(ex.getMessage());
                // Only the status changes here. The list is still empty, so an empty page_sizes
                // document follows with a 500 status.
                setStatus(Status.SERVER_ERROR_INTERNAL);
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        sb.append("<page_sizes>\n");
        String escapedPageSize;

        for (String pageSize : list)
        {
            if (!data)
            {
                // escapeXml11 escapes quotes, ampersands and angle brackets, so a name like a"b is
                // written as a&quot;b inside the attribute.
                escapedPageSize = StringEscapeUtils.escapeXml11(pageSize);
                sb.append("\t<page name=\"" + escapedPageSize + "\" />\n");
            }
            else
            {
                sb.append("\t" + pageSize + "\n");
            }
        }
        sb.append("</page_sizes>");
        HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
        Representation rep = new StringRepresentation(sb.toString(), MediaType.TEXT_XML);

        // This makes sure the device doesn't cache the page.
        rep.setExpirationDate(new Date());

        return rep;
    }

    /**
     * Only TEXT_XML is offered, which is what makes the assert in get hold.
     */
    public List<Variant> getVariants()
    {
        List<Variant> variants = new LinkedList<Variant>();

        // XML is the only supported variant
        variants.add(new Variant(MediaType.TEXT_XML));

        return variants;
    }

}
