/*
 * Holds one printing selection (printer, media group, media, mode, page size, dot pattern and
 * resolution) together with name strings for the first five. Choices come from a class-wide list
 * of active printers built once from the system repository. Constructors take as much of the
 * selection as the caller knows and fill in the rest through the setDefaults overloads, each of
 * which tries stricter validity checks before looser ones. They then derive page size, dot pattern
 * and resolution from the chosen printer and mode. Setters keep each object and its name in step,
 * and readResolve follows the stored names back down through printer, group, media and mode to
 * rebuild the live objects.
 */
package onyx.core.printer;

import java.util.ArrayList;
import java.util.Collection;

import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider.Factory;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.Resolution;
import onyx.printer.IDotPattern;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IPrinter;
import onyx.printer.PageSize;
import onyx.printer.impl.basic.BasicPrinterFactory;
import onyx.repository.PrinterRepository;
import onyx.repository.SystemRepository;

/**
 * PrinterSettings represents the printer, mediaGroup, media, mode, pageSize, dotPattern, and
 * resolution to print with. It also has defaults for when the user has not selected an item.
 * The strings of the selected names are also kept to be restored during object reconstruction.
 */
@LanguageResourceKey("preflight/job")
public class PrinterSettings
{
    /**
     * Live selection objects; any of them may be null when nothing was found. dotPattern and
     * resolution are always derived from the mode rather than chosen directly.
     */
    private IPrinter printer;
    private IMediaGroup mediaGroup;
    private IMedia media;
    private IMode mode;
    private PageSize pageSize;
    private IDotPattern dotPattern;
    private Resolution resolution;

    /**
     * Names of the selected objects, set to "" when the object is null. readResolve uses them to
     * look the objects up again, so any code that changes an object must also change its name.
     */
    private String printerName;
    private String mediaGroupName;
    private String mediaName;
    private String modeName;
    private String pageSizeName;

    /**
     * Shared by every instance and filled once when the class loads; readResolve and the
     * no-argument setDefaults search only this list.
     */
    static private ArrayList<IPrinter> allPrinters = new ArrayList<IPrinter>();
    static
    {
        // The repository may return null or an empty collection; either one leaves the list empty,
        // and a later setDefaults() call then finds nothing.
        Collection<PrinterRepository> printers = SystemRepository.getInstance().getPrinters();
        int maxPrinters = OnyxApp.getInstance().getNumPrinters();
        int remainingPrinters = maxPrinters;
        if (printers != null && !printers.isEmpty())
        {
            for (PrinterRepository printerRepository : printers)
            {
                IPrinter printer = printerRepository.createPrinter();
                if (printer != null && printer.isActive())
                {
                    // Only non-null, active printers count toward the limit from getNumPrinters.
                    // The post-decrement tests the count before using it up: with a limit of 2 and
                    // three active printers the checks see 2, 1 and 0, so two printers are added
                    // and the third logs an error and stops the loop. A limit of 0 adds none.
                    if (0 >= remainingPrinters--)
                    {
                        ErrorLog.getInstance().logError("Your system has more active printers than the " +
                                maxPrinters + " allowed.  Limiting the active printers to " + maxPrinters + ".");
                        break;
                    }
                    allPrinters.add(printer);
                }
            }
        }
        // Only shrinks the capacity; nothing in this class adds to the list afterwards.
        allPrinters.trimToSize();
    }

    /**
     * setDefaults() either fills printer, group, media and mode or exits the process. The
     * constructor then takes the printer's default page size (getDefaultPageSize also sets
     * pageSizeName) and the mode's dot pattern and resolution.
     */
    public PrinterSettings()
    {
        setDefaults();
        printerName = printer != null ? printer.getName() : "";
        mediaGroupName = mediaGroup != null ? mediaGroup.getName() : "";
        mediaName = media != null ? media.getName() : "";
        modeName = mode != null ? mode.getName() : "";
        pageSize = getDefaultPageSize(printer);
        dotPattern = getDefaultDotPattern(mode);
        resolution = getDefaultResolution(mode);
    }

    /**
     * Tries the given printer first. this.printer stays null only when that printer has no mode at
     * all, and then the search widens to every printer. setDefaults(printer) expects a non-null
     * printer because it calls getMediaGroups on it. printerName records the argument's name,
     * while getPrinterName reads the printer actually chosen.
     */
    public PrinterSettings(IPrinter printer)
    {
        setDefaults(printer);
        if (this.printer == null)
        {
            setDefaults();
        }
        printerName = printer != null ? printer.getName() : "";

        pageSize = getDefaultPageSize(this.printer);
        dotPattern = getDefaultDotPattern(mode);
        resolution = getDefaultResolution(mode);
    }

    /**
     * Same narrowing-to-widening pattern: the given group, then any group on the given printer,
     * then any printer. Each step runs only when the one before found no mode and so left
     * this.printer null.
     */
    public PrinterSettings(IPrinter printer, IMediaGroup mediaGroup)
    {
        setDefaults(printer, mediaGroup);
        if (this.printer == null)
        {
            setDefaults(printer);
            if (this.printer == null)
            {
                setDefaults();
            }
        }
        printerName = printer != null ? printer.getName() : "";
        mediaGroupName = mediaGroup != null ? mediaGroup.getName() : "";

        pageSize = getDefaultPageSize(this.printer);
        dotPattern = getDefaultDotPattern(mode);
        resolution = getDefaultResolution(mode);
    }

    /**
     * Four levels of fallback; setDefaults(printer, mediaGroup, media) settles the selection only
     * when the given media has at least one mode.
     */
    public PrinterSettings(IPrinter printer, IMediaGroup mediaGroup, IMedia media)
    {
        setDefaults(printer, mediaGroup, media);
        if (this.printer == null)
        {
            setDefaults(printer, mediaGroup);
            if (this.printer == null)
            {
                setDefaults(printer);
                if (this.printer == null)
                {
                    setDefaults();
                }
            }
        }
        printerName = printer != null ? printer.getName() : "";
        mediaGroupName = mediaGroup != null ? mediaGroup.getName() : "";
        mediaName = media != null ? media.getName() : "";

        pageSize = getDefaultPageSize(this.printer);
        dotPattern = getDefaultDotPattern(mode);
        resolution = getDefaultResolution(mode);
    }

    public PrinterSettings(IPrinter printer, IMediaGroup mediaGroup, IMedia media,
                           IMode mode)
    {
        // A complete mode is accepted as is, together with the three objects passed beside it,
        // with no check that they belong together. An incomplete mode is dropped and the same
        // fallback chain as the three-argument constructor picks one. mode is dereferenced here
        // first, so it must be non-null.
        if (mode.isComplete())
        {
            this.printer = printer;
            this.mediaGroup = mediaGroup;
            this.media = media;
            this.mode = mode;
        }
        else
        {
            setDefaults(printer, mediaGroup, media);
            if (this.printer == null)
            {
                setDefaults(printer, mediaGroup);
                if (this.printer == null)
                {
                    setDefaults(printer);
                    if (this.printer == null)
                    {
                        setDefaults();
                    }
                }
            }
        }
        printerName = printer != null ? printer.getName() : "";
        mediaGroupName = mediaGroup != null ? mediaGroup.getName() : "";
        mediaName = media != null ? media.getName() : "";
        modeName = mode != null ? mode.getName() : "";

        // Uses this.mode, the mode actually chosen, which differs from the argument when the
        // fallback ran.
        pageSize = getDefaultPageSize(this.printer);
        dotPattern = getDefaultDotPattern(this.mode);
        resolution = getDefaultResolution(this.mode);
    }

    /**
     * Stores every argument unchecked, nulls included, and only derives dot pattern and resolution
     * from the mode. Unlike the other choosing constructors it never calls setDefaults, so it
     * neither searches nor can exit the process.
     */
    public PrinterSettings(IPrinter printer, IMediaGroup mediaGroup, IMedia media,
                           IMode mode, PageSize pageSize)
    {
        this.printer = printer;
        printerName = printer != null ? printer.getName() : "";
        this.mediaGroup = mediaGroup;
        mediaGroupName = mediaGroup != null ? mediaGroup.getName() : "";
        this.media = media;
        mediaName = media != null ? media.getName() : "";
        this.mode = mode;
        modeName = mode != null ? mode.getName() : "";
        this.pageSize = pageSize;
        pageSizeName = pageSize != null ? pageSize.getName() : "";

        dotPattern = getDefaultDotPattern(this.mode);
        resolution = getDefaultResolution(this.mode);
    }

    /**
     * Field-by-field shallow copy: both instances share the same printer, media and mode objects,
     * but either can later be pointed at different ones through the setters.
     */
    public PrinterSettings(PrinterSettings settings)
    {
        printer = settings.printer;
        printerName = settings.printerName;
        mediaGroup = settings.mediaGroup;
        mediaGroupName = settings.mediaGroupName;
        media = settings.media;
        mediaName = settings.mediaName;
        mode = settings.mode;
        modeName = settings.modeName;
        pageSize = settings.pageSize;
        pageSizeName = settings.pageSizeName;

        dotPattern = settings.dotPattern;
        resolution = settings.resolution;
    }

    /**
     * Rebuilds the selection after reconstruction from the stored names, matching the printer by
     * exact name in allPrinters. If no printer matches, nothing else is touched and this instance
     * is returned unchanged.
     */
    private Object readResolve()
    {
        IPrinter printer = null;
        for (IPrinter aPrinter : allPrinters)
        {
            if (aPrinter.getName().equals(printerName))
            {
                printer = aPrinter;
                setPrinter(aPrinter);
                break;
            }
        }

        // Each level is looked up inside the one above it, so a missing group stops the media and
        // mode lookups. setMediaGroup(null) or setMedia(null) still runs first and clears that
        // level's name to "". An unknown page size name falls back to the printer's default page
        // size.
        if (printer != null)
        {
            PageSize pageSize = printer.getPageSize(pageSizeName);
            if (pageSize == null)
            {
                pageSize = printer.getDefaultPageSize();
            }
            setPageSize(pageSize);

            IMediaGroup mediaGroup = printer.getMediaGroup(mediaGroupName);
            setMediaGroup(mediaGroup);
            if (mediaGroup != null)
            {
                IMedia media = mediaGroup.getMedia(mediaName);
                setMedia(media);
                if (media != null)
                {
                    IMode mode = media.getMode(modeName);
                    setMode(mode);
                    if (mode != null)
                    {
                        // The dot pattern and resolution are read from a mode that supports
                        // SETTINGS; when the found mode does not, a basic one is built for the
                        // same media through BasicPrinterFactory.
                        if (!mode.isSupported(IMode.SupportedOperation.SETTINGS))
                        {
                            mode = mode.getRepository().createMode(new BasicPrinterFactory(), mode.getMedia());
                        }
                        dotPattern = mode.getDotPattern();
                        resolution = mode.getResolution();
                    }
                }
            }
        }
        return this;
    }

    public IPrinter getPrinter()
    {
        return printer;
    }

    /**
     * Returns the shared static list itself, not a copy, so any change a caller makes is seen by
     * every instance and by later default searches.
     */
    public static Collection<IPrinter> getAllPrinters()
    {
        return allPrinters;
    }

    /**
     * Name getters read the current object, not the stored name field, and give "" when that
     * object is null.
     */
    public String getPrinterName()
    {
        if (printer != null)
        {
            return printer.getName();
        }
        return "";
    }

    public IMediaGroup getMediaGroup()
    {
        return mediaGroup;
    }

    public String getMediaGroupName()
    {
        if (mediaGroup != null)
        {
            return mediaGroup.getName();
        }
        return "";
    }

    public IMedia getMedia()
    {
        return media;
    }

    public String getMediaName()
    {
        if (media != null)
        {
            return media.getName();
        }
        return "";
    }

    public IMode getMode()
    {
        return mode;
    }

    public String getModeName()
    {
        if (mode != null)
        {
            return mode.getName();
        }
        return "";
    }

    public PageSize getPageSize()
    {
        return pageSize;
    }

    public String getPageSizeName()
    {
        if (pageSize != null)
        {
            return pageSize.getName();
        }
        return "";
    }

    public IDotPattern getDotPattern()
    {
        return dotPattern;
    }

    public String getDotPatternName()
    {
        if (dotPattern != null)
        {
            return dotPattern.getName();
        }
        return "";
    }

    public Resolution getPrintResolution()
    {
        return resolution;
    }

    /**
     * Setters replace both the object and its name but do not re-derive dependent levels, so
     * setting a printer leaves the old group, media and mode in place.
     */
    public void setPrinter(IPrinter printer)
    {
        this.printer = printer;
        printerName = printer != null ? printer.getName() : "";
    }

    public void setMediaGroup(IMediaGroup mediaGroup)
    {
        this.mediaGroup = mediaGroup;
        mediaGroupName = mediaGroup != null ? mediaGroup.getName() : "";
    }

    /**
     * A media that does not support SETTINGS is replaced by one its repository builds through
     * BasicPrinterFactory for the same media group, and the stored name comes from that
     * replacement. If the repository returns null, the media ends up null and the name "".
     */
    public void setMedia(IMedia media)
    {
        if (media != null && !media.isSupported(IMedia.SupportedOperation.SETTINGS))
        {
            media = media.getRepository().createMedia(new BasicPrinterFactory(), media.getMediaGroup());
        }
        this.media = media;
        mediaName = media != null ? media.getName() : "";
    }

    /**
     * Same basic-mode substitution as setMedia. The mode also drives resolution and dotPattern, so
     * both are overwritten here; setMode(null) leaves mode, resolution and dotPattern null and
     * modeName "".
     */
    public void setMode(IMode mode)
    {
        if (mode != null && !mode.isSupported(IMode.SupportedOperation.SETTINGS))
        {
            mode = mode.getRepository().createMode(new BasicPrinterFactory(), mode.getMedia());
        }
        this.mode = mode;
        modeName = mode != null ? mode.getName() : "";
        resolution = mode != null ? mode.getResolution() : null;
        dotPattern = mode != null ? mode.getDotPattern() : null;
    }

    public void setPageSize(PageSize pageSize)
    {
        this.pageSize = pageSize;
        pageSizeName = pageSize != null ? pageSize.getName() : "";
    }

    /**
     * Three passes over all printers in list order, each taking the first hit: a complete mode
     * under a valid group and valid media, then any complete mode, then any mode at all. Only
     * printer, mediaGroup, media and mode are set; names and derived fields are left to the
     * caller. If no printer has any mode, an error dialog is shown and the process exits with
     * status 3, so this call never returns without a selection.
     */
    public void setDefaults()
    {
        // first, find a printer/mediaGroup/media/mode that is valid/complete
        for (IPrinter aPrinter : allPrinters)
        {
            for (IMediaGroup aMediaGroup : aPrinter.getMediaGroups())
            {
                if (!aMediaGroup.isValid())
                {
                    continue;
                }
                for (IMedia aMedia : aMediaGroup.getAllMedias())
                {
                    if (!aMedia.isValid())
                    {
                        continue;
                    }
                    for (IMode aMode : aMedia.getAllModes())
                    {
                        if (aMode.isComplete())
                        {
                            printer = aPrinter;
                            mediaGroup = aMediaGroup;
                            media = aMedia;
                            mode = aMode;
                            return;
                        }
                    }
                }
            }
        }

        // second, find a printer/mediaGroup/media/mode that is complete
        for (IPrinter aPrinter : allPrinters)
        {
            for (IMediaGroup aMediaGroup : aPrinter.getMediaGroups())
            {
                for (IMedia aMedia : aMediaGroup.getAllMedias())
                {
                    for (IMode aMode : aMedia.getAllModes())
                    {
                        if (aMode.isComplete())
                        {
                            printer = aPrinter;
                            mediaGroup = aMediaGroup;
                            media = aMedia;
                            mode = aMode;
                            return;
                        }
                    }
                }
            }
        }

        // third, find a printer/mediaGroup/media/mode
        for (IPrinter aPrinter : allPrinters)
        {
            for (IMediaGroup aMediaGroup : aPrinter.getMediaGroups())
            {
                for (IMedia aMedia : aMediaGroup.getAllMedias())
                {
                    for (IMode aMode : aMedia.getAllModes())
                    {
                        printer = aPrinter;
                        mediaGroup = aMediaGroup;
                        media = aMedia;
                        mode = aMode;
                        return;
                    }
                }
            }
        }

        // found no printer/mediaGroup/media/mode
        new MessageDialog(null, getString("no_printers"), null, MessageDialog.ERROR_MESSAGE).showDialog(true);
        System.exit(3);
    }

    /**
     * Same three passes, limited to one printer. Each failed pass logs a warning before the next
     * one runs. When the printer has no mode at all, an error is logged and all four fields stay
     * as they were, which the constructors detect as a still-null printer.
     */
    public void setDefaults(IPrinter printer)
    {
        // first, find a mediaGroup/media/mode that is valid/complete
        for (IMediaGroup mediaGroup : printer.getMediaGroups())
        {
            if (!mediaGroup.isValid())
            {
                continue;
            }
            for (IMedia media : mediaGroup.getAllMedias())
            {
                if (!media.isValid())
                {
                    continue;
                }
                for (IMode mode : media.getAllModes())
                {
                    if (mode.isComplete())
                    {
                        this.printer = printer;
                        this.mediaGroup = mediaGroup;
                        this.media = media;
                        this.mode = mode;
                        return;
                    }
                }
            }
        }
        ErrorLog.getInstance().logWarning("No valid/complete mediaGroup/media/mode found for " +
                printer.getName() + " printer.");

        // second, find a mediaGroup/media/mode that is complete
        for (IMediaGroup mediaGroup : printer.getMediaGroups())
        {
            for (IMedia media : mediaGroup.getAllMedias())
            {
                for (IMode mode : media.getAllModes())
                {
                    if (mode.isComplete())
                    {
                        this.printer = printer;
                        this.mediaGroup = mediaGroup;
                        this.media = media;
                        this.mode = mode;
                        return;
                    }
                }
            }
        }
        ErrorLog.getInstance().logWarning("No complete mode found for " + printer.getName() + " printer.");

        // third, find a mediaGroup/media/mode
        for (IMediaGroup mediaGroup : printer.getMediaGroups())
        {
            for (IMedia media : mediaGroup.getAllMedias())
            {
                for (IMode mode : media.getAllModes())
                {
                    this.printer = printer;
                    this.mediaGroup = mediaGroup;
                    this.media = media;
                    this.mode = mode;
                    return;
                }
            }
        }
        ErrorLog.getInstance().logError("No mode found for " + printer.getName() + " printer.");
    }

    /**
     * Limited to one media group; validity is checked only on media, since the group was given.
     * Failure gives the same warnings, error and untouched fields as the single-printer overload.
     */
    public void setDefaults(IPrinter printer, IMediaGroup mediaGroup)
    {
        // first, find a media/mode that is valid/complete
        for (IMedia media : mediaGroup.getAllMedias())
        {
            if (!media.isValid())
            {
                continue;
            }
            for (IMode mode : media.getAllModes())
            {
                if (mode.isComplete())
                {
                    this.printer = printer;
                    this.mediaGroup = mediaGroup;
                    this.media = media;
                    this.mode = mode;
                    return;
                }
            }
        }
        ErrorLog.getInstance().logWarning("No valid/complete mediaGroup/media/mode found for " +
                printer.getName() + " printer.");

        // second, find a media/mode that is complete
        for (IMedia media : mediaGroup.getAllMedias())
        {
            for (IMode mode : media.getAllModes())
            {
                if (mode.isComplete())
                {
                    this.printer = printer;
                    this.mediaGroup = mediaGroup;
                    this.media = media;
                    this.mode = mode;
                    return;
                }
            }
        }
        ErrorLog.getInstance().logWarning("No complete mode found for " + printer.getName() + " printer.");

        // third, find a media/mode
        for (IMedia media : mediaGroup.getAllMedias())
        {
            for (IMode mode : media.getAllModes())
            {
                this.printer = printer;
                this.mediaGroup = mediaGroup;
                this.media = media;
                this.mode = mode;
                return;
            }
        }
        ErrorLog.getInstance().logError("No mode found for " + printer.getName() + " printer.");
    }

    /**
     * With the media given, only the mode remains to choose: the first complete mode, else the
     * first mode of any kind. A media with no modes logs an error and leaves the fields unchanged.
     */
    public void setDefaults(IPrinter printer, IMediaGroup mediaGroup,
                            IMedia media)
    {
        // first, find a mode that is complete
        for (IMode mode : media.getAllModes())
        {
            if (mode.isComplete())
            {
                this.printer = printer;
                this.mediaGroup = mediaGroup;
                this.media = media;
                this.mode = mode;
                return;
            }
        }
        ErrorLog.getInstance().logWarning("No complete mode found for " + printer.getName() + " printer.");

        // second, find a mode
        for (IMode mode : media.getAllModes())
        {
            // The loop body returns on its first element, so this takes the first mode if one
            // exists.
            this.printer = printer;
            this.mediaGroup = mediaGroup;
            this.media = media;
            this.mode = mode;
            return;
        }
        ErrorLog.getInstance().logError("No mode found for " + printer.getName() + " printer.");
    }

    /**
     * Also writes pageSizeName as a side effect, so callers need not set it. A null printer gives
     * a null page size and leaves pageSizeName unchanged. A non-null printer is expected to have a
     * default page size, since its name is read at once.
     */
    private PageSize getDefaultPageSize(IPrinter printer)
    {
        if (printer == null)
        {
            return null;
        }

        PageSize pageSize = printer.getDefaultPageSize();
        pageSizeName = pageSize.getName();
        return pageSize;
    }

    /**
     * Prefers the mode's own dot pattern when the mode supports SETTINGS. Otherwise it asks the
     * mode's repository for a basic mode on the same media and uses that mode's dot pattern.
     * Returns null when the mode is null or no basic mode can be built.
     */
    private IDotPattern getDefaultDotPattern(IMode mode)
    {
        if (mode != null && mode.isSupported(IMode.SupportedOperation.SETTINGS))
        {
            return mode.getDotPattern();
        }

        IMode basicMode;
        if (mode != null && (basicMode = mode.getRepository().createMode(new BasicPrinterFactory(),
                mode.getMedia())) != null)
        {
            return basicMode.getDotPattern();
        }

        return null;
    }

    /**
     * Same lookup as getDefaultDotPattern, but it falls back to Resolution.getScreenResolution()
     * instead of null.
     */
    private Resolution getDefaultResolution(IMode mode)
    {
        if (mode != null && mode.isSupported(IMode.SupportedOperation.SETTINGS))
        {
            return mode.getResolution();
        }

        IMode basicMode;
        if (mode != null && (basicMode = mode.getRepository().createMode(new BasicPrinterFactory(),
                mode.getMedia())) != null)
        {
            return basicMode.getResolution();
        }

        return Resolution.getScreenResolution();
    }

    /**
     * Compares all twelve fields, both the objects and the stored names. Two settings pointing at
     * the same objects are therefore unequal if one stored name differs, for example "" against
     * null.
     */
    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PrinterSettings that = (PrinterSettings) o;

        if (dotPattern != null ? !dotPattern.equals(that.dotPattern) : that.dotPattern != null) return false;
        if (media != null ? !media.equals(that.media) : that.media != null) return false;
        if (mediaGroup != null ? !mediaGroup.equals(that.mediaGroup) : that.mediaGroup != null) return false;
        if (mediaGroupName != null ? !mediaGroupName.equals(that.mediaGroupName) : that.mediaGroupName != null)
            return false;
        if (mediaName != null ? !mediaName.equals(that.mediaName) : that.mediaName != null) return false;
        if (mode != null ? !mode.equals(that.mode) : that.mode != null) return false;
        if (modeName != null ? !modeName.equals(that.modeName) : that.modeName != null) return false;
        if (pageSize != null ? !pageSize.equals(that.pageSize) : that.pageSize != null) return false;
        if (pageSizeName != null ? !pageSizeName.equals(that.pageSizeName) : that.pageSizeName != null)
            return false;
        if (printer != null ? !printer.equals(that.printer) : that.printer != null) return false;
        if (printerName != null ? !printerName.equals(that.printerName) : that.printerName != null) return false;
        if (resolution != null ? !resolution.equals(that.resolution) : that.resolution != null) return false;

        return true;
    }

    /**
     * Combines the same twelve fields as equals, in a fixed order, using the multiply-by-31 step
     * and 0 for each null field, so equal objects hash alike. With every field null the result
     * stays 0.
     */
    @Override
    public int hashCode()
    {
        int result = printer != null ? printer.hashCode() : 0;
        result = 31 * result + (mediaGroup != null ? mediaGroup.hashCode() : 0);
        result = 31 * result + (media != null ? media.hashCode() : 0);
        result = 31 * result + (mode != null ? mode.hashCode() : 0);
        result = 31 * result + (pageSize != null ? pageSize.hashCode() : 0);
        result = 31 * result + (dotPattern != null ? dotPattern.hashCode() : 0);
        result = 31 * result + (resolution != null ? resolution.hashCode() : 0);
        result = 31 * result + (printerName != null ? printerName.hashCode() : 0);
        result = 31 * result + (mediaGroupName != null ? mediaGroupName.hashCode() : 0);
        result = 31 * result + (mediaName != null ? mediaName.hashCode() : 0);
        result = 31 * result + (modeName != null ? modeName.hashCode() : 0);
        result = 31 * result + (pageSizeName != null ? pageSizeName.hashCode() : 0);
        return result;
    }

    /**
     * Looks up a localized string for this class through the resource provider factory;
     * setDefaults uses it for the no-printers message.
     */
    protected static String getString(String key)
    {
        return Factory.getInstance().getString(PrinterSettings.class, key);
    }
}
