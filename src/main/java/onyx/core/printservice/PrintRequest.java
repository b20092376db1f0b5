package onyx.core.printservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.w3c.dom.Document;

import onyx.core.sourceimage.ISourceImage;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IPrinter;
import onyx.printer.PageSize;

/**
 * This class encapsulates all the information about a print request that you
 * should need to specify in order to request a print to the PrintService.
 * 
 */
public class PrintRequest
{

    public final String jobName;

    public final ISourceImage printImage;

    public final ISourceImage previewImage;

    public final IPrinter printer;

    public final IMediaGroup mediaGroup;

    public final IMedia media;

    public final IMode mode;

    public final PageSize pageSize;

    public final boolean linearizationEnabled;

    public final boolean inkLimitingEnabled;

    public final boolean greyBalanceEnabled;

    public final boolean calcInkUsageEnabled;

    /**
     * Instantiates the print request with the specified attributes
     * 
     * @param jobName
     *            - print job name
     * @param sourceImage
     *            - instance of {@link ISourceImage}
     * @param previewImage
     *            - preview instance of {@link ISourceImage}
     * @param printer
     *            - {@link IPrinter} that the print job will be sent to
     * @param mediaGroup
     *            - {@link IMediaGroup}
     * @param media
     *            - {@link IMedia}
     * @param mode
     *            - {@link IMode}
     * @param pageSize
     *            - instance of {@link PageSize}
     */
    public PrintRequest (String jobName, ISourceImage sourceImage, ISourceImage previewImage,
            IPrinter printer, IMediaGroup mediaGroup,
            IMedia media, IMode mode, PageSize pageSize)
    {
        // Linearization, ink limiting and grey balance all default to enabled.
        this (jobName, sourceImage, previewImage, printer, mediaGroup, media, mode, pageSize, true, true, true);
    }

    public PrintRequest (String jobName, ISourceImage sourceImage, ISourceImage previewImage, IPrinter printer,
            IMediaGroup mediaGroup, IMedia media, IMode mode, PageSize pageSize,
            boolean linearizationEnabled, boolean inkLimitingEnabled, boolean greyBalanceEnabled)
    {
        this.jobName = jobName;
        this.printImage = sourceImage;
        this.previewImage = previewImage;
        this.printer = printer;
        this.mediaGroup = mediaGroup;
        this.media = media;
        this.mode = mode;
        this.pageSize = pageSize;
        this.linearizationEnabled = linearizationEnabled;
        this.inkLimitingEnabled = inkLimitingEnabled;
        this.greyBalanceEnabled = greyBalanceEnabled;
        // Not taken from a parameter: the config file is read again on every construction, so two
        // requests built around a change to the file can differ.
        this.calcInkUsageEnabled = isUsingPrintMetryx();
    }

    public String toString ()
    {
        StringBuilder sb = new StringBuilder ("PrintRequest: ");
        sb.append ("\n\tJobName:\t\t").append (this.jobName);
        sb.append ("\n\tImage:\t\t\t").append (this.printImage);
        sb.append ("\n\tPrinter:\t\t");
        // Each component may be null; a placeholder is printed instead of dereferencing it.
        sb.append (this.printer != null ? this.printer.getName () : "No Printer");
        sb.append ("\n\tMediaGroup:\t\t");
        sb.append (this.mediaGroup != null ? this.mediaGroup.getName () : "No MediaGroup");
        sb.append ("\n\tMedia:\t\t\t");
        sb.append (this.media != null ? this.media.getName () : "No Media");
        sb.append ("\n\tMode:\t\t\t");
        sb.append (this.mode != null ? this.mode.getName () : "No Mode");
        sb.append ("\n\tPageSize:\t\t");
        sb.append (this.pageSize != null ? this.pageSize.getName () : "No PageSize");
        sb.append ("\n\tLinearization Enabled:\t").append (this.linearizationEnabled);
        sb.append ("\n\tInkLimiting Enabled:\t").append (this.inkLimitingEnabled);
        sb.append ("\n\tGreyBalance Enabled:\t").append (this.greyBalanceEnabled);
        sb.append ("\n\tCalcInkUsage Enabled:\t").append (this.calcInkUsageEnabled);
        return sb.toString ();
    }

    /**
     * Checks whether or not this print request is using PrintMetryx
     * This is checked based on the presence of and data in the the file
     * ../PrintMetryx/PrintMetryx.cfg.  If this file doesn't exist, or if
     * the data says PrintMetryx is turned off, then the return value is false.
     * 
     * @return boolean - true if the PrintRequest is using print metryx only;
     *         otherwise false
     */
    public static boolean isUsingPrintMetryx ()
    {
        // Relative path, resolved against the process working directory, not the install location.
        File pmCfgFile = new File ("../PrintMetryx/PrintMetryx.cfg");
        boolean ret = false;
        if (pmCfgFile.exists ())
        {
            try
            {
                // The FileInputStream is not closed here.
                Document configDoc = XMLUtil.loadXML (new FileInputStream (pmCfgFile));
                String pmModeName = "PrintMetryxSettings/UsingPM/@value";
                String pmMode = XMLUtil.getAttributeValue (configDoc, pmModeName);
                // Only the exact lowercase string "true" enables it; "TRUE", " true" or a missing
                // attribute all give false.
                if (pmMode != null && pmMode.equals ("true"))
                    ret = true;
            }
            catch (FileNotFoundException e)
            {
                // Read and parse failures are logged and the method falls back to false instead of
                // throwing.
                ErrorLog.getInstance ().logError ("Could not open " + pmCfgFile.getAbsolutePath ());
                e.printStackTrace ();
            }
            catch (XMLParsingException e)
            {
                ErrorLog.getInstance ().logError ("Error parsing " + pmCfgFile.getAbsolutePath ());
                e.printStackTrace ();
            }
        }
        return ret;
    }
}
