/*
 * Ties one printer, media and mode combination to a ProfileEntry that performs the colour
 * operations. The constructors walk from the mode up to its media, media group and printer, fill
 * the entry's profile and swatch settings, choose a colour measuring device, and push the settings
 * to the entry. Device choice uses the ColorDeviceManager singleton and a saved application
 * property. Each measure, table and swatch operation delegates to the entry, and any status it
 * treats as failure becomes a ColorProcessException carrying the printer, media and mode names. A
 * status listener can be attached at any time because callbacks read it when they fire.
 */
package onyx.core.colorprocess;

import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.core.printer.PrintMethod;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.printer.CMMType;
import onyx.printer.CMSType;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.IPrinter;
import onyx.printer.SwatchFile;
import onyx.printer.TableFile;

public class Profile
{
    public enum Type
    {
        SWATCH, TABLE
    }

    /**
     * Package-private so another Profile's modeData can be read directly, as the two-argument
     * loadSwatch does; the no-argument constructor leaves all of these null.
     */
    ProfileEntry profileEntry;
    IPrinter printer;
    IMediaGroup mediaGroup;
    IMedia media;
    IMode mode;
    IModeData modeData;
    CMSType type;
    String name;

    /**
     * Target for progress callbacks from the entry; while null, callbacks return 0.
     */
    private ICmmStatusListener statusListener = null;

    /**
     * initialize has already pushed settings once with cmm "ONYX"; the recalibration flag, ICC
     * file name and the "ONYXIcc2Step" cmm are set afterwards, so a second push is needed for the
     * entry to see them. A failed push only prints the stack trace, and the object is still
     * constructed.
     */
    public Profile( IModeData modeData, IMode mode, boolean isRecalibration, String ICCFileName )
    {
        initialize( modeData, mode );
        profileEntry.swatchSet.isRecalibration = isRecalibration;
        profileEntry.swatchSet.ICCFileName = ICCFileName;
        profileEntry.profSet.cmm = "ONYXIcc2Step";

        try
        {
            profileEntry.setProfileEntryData();
        }
        catch ( ColorProcessException e )
        {
            e.printStackTrace();
        }
    }

    /**
     * manageDevices decides whether the device manager dialog may be opened when no measuring
     * device is installed and none is saved.
     */
    public Profile( IModeData modeData, IMode mode, boolean isRecalibration,
            boolean manageDevices )
    {
        initialize( modeData, mode, manageDevices );
        profileEntry.swatchSet.isRecalibration = isRecalibration;

        try
        {
            profileEntry.setProfileEntryData();
        }
        catch ( ColorProcessException e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Allows the device manager dialog when no device is found.
     */
    public Profile( IModeData modeData, IMode mode, boolean isRecalibration )
    {
        this( modeData, mode, isRecalibration, true );
    }

    public Profile()
    {
    }

    private void initialize( IModeData modeData, IMode mode )
    {
        initialize( modeData, mode, true );
    }

    /**
     * modeData is stored first because type and name come from it; the chain mode, media, media
     * group, printer must be resolved before the entry is filled, since the media and mode names
     * go into profSet and the printer name into later messages.
     */
    private void initialize( IModeData modeData, IMode mode, boolean manageDevices )
    {
        this.modeData = modeData;

        type = modeData.getType();
        name = modeData.getName();

        this.mode = mode;
        this.media = this.mode.getMedia();
        this.mediaGroup = this.media.getMediaGroup();
        this.printer = this.mediaGroup.getPrinter();

        // The wrapper, not statusListener itself, is handed to the entry, so a listener set later
        // through setListener still receives progress.
        ICmmStatusListener icmm = new ICmmStatusListener()
        {
            @Override
            public long status( String statusList, int stage, double totalPercentComplete )
            {
                if ( statusListener != null )
                {
                    return statusListener.status( statusList, stage, totalPercentComplete );
                }

                return 0;
            }
        };

        try
        {
            this.profileEntry = new ProfileEntry( icmm );
        }
        catch ( ColorProcessException e )
        {
            e.printStackTrace();
        }

        // type 0 is replaced further down by the CMS type's value once the device has been chosen.
        profileEntry.profSet.type = 0L;
        profileEntry.profSet.media = media.getNameWithMediaGroup();
        profileEntry.profSet.mode = mode.getName();
        profileEntry.profSet.cmm = "ONYX";
        profileEntry.profSet.flags = 0L;
        profileEntry.profSet.readings = "";

        // A saved device name wins; only when none is saved is the installed list consulted.
        // getDevices returns devices matching DEVICETYPEMASK, or null when the native library is
        // not loaded.
        String device = OnyxApp.getProperty( ColorDeviceManager.ACTIVE_COLOR_DEVICE );
        if ( device == null )
        {
            try
            {
                String[] devices = ColorDeviceManager.getInstance().getDevices();
                if ( devices == null )
                {
                    devices = new String[0];
                }

                // Example: no devices installed and manageDevices true opens the dialog; only a
                // result of 1 (manageDevices returns true) triggers a re-fetch, and that result
                // requires the library to be loaded, so the re-fetched array is not null.
                if ( devices.length == 0 && manageDevices )
                {
                    if ( ColorDeviceManager.getInstance().manageDevices() )
                    {
                        devices = ColorDeviceManager.getInstance().getDevices(); // re-fetch the device list after managing devices
                    }
                }

                // "none" is not saved as a property, so the next Profile repeats the lookup; a
                // real device is saved, so later profiles skip it.
                if ( devices.length == 0 )
                {
                    device = "none"; // no device to find
                }
                else
                {
                    device = devices[0]; // use the first device
                    OnyxApp.setProperty( ColorDeviceManager.ACTIVE_COLOR_DEVICE, device );
                }
            }
            catch ( ColorProcessException e )
            {
                device = "none";
            }
        }

        profileEntry.swatchSet.device = device;
        profileEntry.swatchSet.printDirect = PrintMethod.getAppPrintMethod() == PrintMethod.PRINT_DIRECT;
        profileEntry.profSet.type = type.getType();
        profileEntry.profSet.profile = name;

        // Sends every field set above to the entry in one push.
        try
        {
            profileEntry.setProfileEntryData();
        }
        catch ( ColorProcessException e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Takes effect for the next callback, including during an operation already running.
     */
    public void setListener( ICmmStatusListener l )
    {
        statusListener = l;
    }

    public CMSType getType()
    {
        return type;
    }

    public ProfileEntry getProfileEntry()
    {
        return profileEntry;
    }

    /**
     * set "extra" swatch profile & extra table profile
     * @param swatchProfile the given "extra" swatch profile
     * @param tableProfile the given "extra" table profile
     * @throws ColorProcessException
     */
    public void setSwatchSettings( Profile swatchProfile, Profile tableProfile)
            throws ColorProcessException
    {
        // The entry's own swatch settings are sent first; extras are added only when given, and a
        // null argument skips that extra.
        profileEntry.setSwatchSettings( profileEntry.swatchSet );

        if ( swatchProfile != null )
        {
            profileEntry.setExtraSwatch( swatchProfile.getProfileEntry() );
        }

        if ( tableProfile != null )
        {
            profileEntry.setExtraTable( tableProfile.getProfileEntry() );
        }
    }

    /**
     * Returns a string containing the options used by CMS for creating profiles
     * @return Swatch options
     * @throws ColorProcessException
     */
    public String getSwatchOptions() throws ColorProcessException
    {
        return profileEntry.getSwatchOptions();
    }

    /**
     * Sets the swatch options.
     *
     * @param options the swatch options
     * @throws ColorProcessException
     */
    public void setSwatchOptions( String options ) throws ColorProcessException
    {
        profileEntry.setSwatchOptions( options );
    }

    /**
     * Returns various fields from a SwatchOptions structure.
     *
     * @param infoNum
     *            the number of the field to return
     * @return the swatch options
     * @throws ColorProcessException
     */
    public String getSwatchSpecialInfo( int infoNum ) throws ColorProcessException
    {
        return profileEntry.getSwatchSpecialInfo( infoNum );
    }

    /**
     * Measure the swatch.
     *
     * @return the CMSStatus
     * @throws ColorProcessException
     */
    public CMSStatus doMeasure() throws ColorProcessException
    {
        // OK and OKPRINT both count as success. CANCEL gets its own exception built from the
        // status so callers can tell a user cancel from a failure. Any other status yields a
        // message such as "msg: 'tableName' -- Printer: 'P', Media: 'M', Mode: 'Q'.", which needs
        // modeData's table to be set.
        CMSStatus status = profileEntry.doMeasure();

        if ( status != CMSStatus.OK && status != CMSStatus.OKPRINT )
        {
            if ( status == CMSStatus.CANCEL )
            {
                throw new ColorProcessException( CMSStatus.CANCEL );
            }

            String tableName = modeData.getTable().toString() ;
            throw new ColorProcessException( status.getMessage() + ": '" + tableName + "' -- " + getDetailString() );
        }

        return status;
    }

    /**
     * Import measurements from the given file.
     *
     * @return the CMSStatus
     * @throws ColorProcessException
     */
    public CMSStatus importMeasure( String name ) throws ColorProcessException
    {
        // Same status handling as doMeasure, using the measurements read from the named file.
        CMSStatus status = profileEntry.importMeasure( name );

        if ( status != CMSStatus.OK && status != CMSStatus.OKPRINT )
        {
            if ( status == CMSStatus.CANCEL )
            {
                throw new ColorProcessException( CMSStatus.CANCEL );
            }

            String tableName = modeData.getTable().toString() ;
            throw new ColorProcessException( status.getMessage() + ": '" + tableName + "' -- " + getDetailString() );
        }

        return status;
    }

    /**
     * View the measurements.
     *
     * @return the CMSStatus
     * @throws ColorProcessException
     */
    public CMSStatus viewMeasure() throws ColorProcessException
    {
        // Same status handling as doMeasure.
        CMSStatus status = profileEntry.viewMeasure();

        if ( status != CMSStatus.OK && status != CMSStatus.OKPRINT )
        {
            if ( status == CMSStatus.CANCEL )
            {
                throw new ColorProcessException( CMSStatus.CANCEL );
            }

            String tableName = modeData.getTable().toString() ;
            throw new ColorProcessException( status.getMessage() + ": '" + tableName + "' -- " + getDetailString() );
        }

        return status;
    }

    /**
     * Construct a table.
     *
     * @return the CMSStatus
     * @throws ColorProcessException
     */
    public CMSStatus constructTable() throws ColorProcessException
    {
        // Same status handling as doMeasure.
        CMSStatus status = profileEntry.constructTable();

        if ( status != CMSStatus.OK && status != CMSStatus.OKPRINT )
        {
            if ( status == CMSStatus.CANCEL )
            {
                throw new ColorProcessException( CMSStatus.CANCEL );
            }

            String tableName = modeData.getTable().toString() ;
            throw new ColorProcessException( status.getMessage() + ": '" + tableName + "' -- " + getDetailString() );
        }

        return status;
    }

    /**
     * Build a table.
     *
     * @return the CMSStatus
     * @throws ColorProcessException
     */
    public CMSStatus buildTable() throws ColorProcessException
    {
        // Same status handling as doMeasure.
        CMSStatus status = profileEntry.buildTable();

        if ( status != CMSStatus.OK && status != CMSStatus.OKPRINT )
        {
            if ( status == CMSStatus.CANCEL )
            {
                throw new ColorProcessException( CMSStatus.CANCEL );
            }

            String tableName = modeData.getTable().toString() ;
            throw new ColorProcessException( status.getMessage() + ": '" + tableName + "' -- " + getDetailString() );
        }

        return status;
    }

    /**
     * Adjust (tweak) the table.
     *
     * @return the CMSStatus
     * @throws ColorProcessException
     */
    public CMSStatus adjustTable() throws ColorProcessException
    {
        // The entry's tweak operation, with the same status handling as doMeasure.
        CMSStatus status = profileEntry.tweakTable();

        if ( status != CMSStatus.OK && status != CMSStatus.OKPRINT )
        {
            if ( status == CMSStatus.CANCEL )
            {
                throw new ColorProcessException( CMSStatus.CANCEL );
            }

            String tableName = modeData.getTable().toString() ;
            throw new ColorProcessException( status.getMessage() + ": '" + tableName + "' -- " + getDetailString() );
        }

        return status;
    }

    /**
     * Save table data to current table path
     *
     * @throws ColorProcessException
     */
    public void saveTable() throws ColorProcessException
    {
        // Returns without saving or throwing when the mode has no table file or its path is null.
        // Unlike the measure methods, only OK counts as success here.
        TableFile tableFile = modeData.getTable();

        if ( tableFile == null )
        {
            return;
        }

        String tablePath = tableFile.toString();
        if ( tablePath == null )
        {
            return;
        }

        CMSStatus status = profileEntry.saveTable( tablePath );
        if ( status != CMSStatus.OK )
        {
            throw new ColorProcessException( status.getMessage() + ": '" + tablePath + "' -- " + getDetailString() );
        }
    }

    /**
     * Save table data to the given path
     *
     * @param tableFile the table path
     * @throws ColorProcessException
     */
    public void saveTable( String tableFile ) throws ColorProcessException
    {
        // The path is passed through unchecked; any status other than OK is an error.
        CMSStatus status = profileEntry.saveTable( tableFile );

        if ( status != CMSStatus.OK )
        {
            throw new ColorProcessException( status.getMessage() + ": '" + tableFile + "' -- " + getDetailString() );
        }
    }

    public void createTable() throws ColorProcessException
    {
        // Starts a new table for this printer; the message carries no table path since none is
        // involved.
        CMSStatus status = profileEntry.createTable( printer.getName() );

        if ( status != CMSStatus.OK )
        {
            throw new ColorProcessException( status.getMessage() + ": '" + getDetailString() );
        }
    }

    /**
     * A new table is always created first, so a missing, invalid or unreadable saved table leaves
     * that fresh table in place. Failure to load the saved table is only logged at info level,
     * while failure to create throws.
     */
    public void loadTable() throws ColorProcessException
    {
        CMSStatus status = profileEntry.createTable( printer.getName() );
        if ( status != CMSStatus.OK )
        {
            throw new ColorProcessException( status.getMessage() + ": '" + getDetailString() );
        }

        if ( modeData != null && modeData.getTable() != null && modeData.getTable().isValid() )
        {
            String tablePath = modeData.getTable().toString();
            status = profileEntry.loadTable( tablePath );

            if ( status != CMSStatus.OK )
            {
                ErrorLog.getInstance().logInfo( status.getMessage() + ": '" + tablePath + "' -- " + getDetailString() );
            }
        }

    }

    public void makeSwatchJob() throws ColorProcessException
    {
        // The swatch path comes from modeData, which must have a swatch file here.
        String path = modeData.getSwatch().toString();
        CMSStatus status = profileEntry.makeSwatchJob( path );

        if ( status != CMSStatus.OK )
        {
            if ( status == CMSStatus.CANCEL )
            {
                throw new ColorProcessException( CMSStatus.CANCEL );
            }

            throw new ColorProcessException( status.getMessage() + ": '" + getDetailString() );
        }
    }

    /**
     * Same pattern as loadTable, but a failed load of the saved swatch is logged as a warning.
     */
    public void loadSwatch() throws ColorProcessException
    {
        CMSStatus status = profileEntry.createSwatch( printer.getName() );

        if ( status != CMSStatus.OK )
        {
            throw new ColorProcessException( status.getMessage() + ": '" + getDetailString() );
        }

        if ( modeData != null && modeData.getSwatch() != null && modeData.getSwatch().isValid() )
        {
            String path = modeData.getSwatch().toString();
            status = profileEntry.loadSwatch( path );
            if ( status != CMSStatus.OK )
            {
                ErrorLog.getInstance()
                        .logWarning( status.getMessage() + ": '" + path + "' -- " + getDetailString() );
            }
        }

    }

    /**
     * Order of choice: a valid default when useDefault is true, else this mode's own valid swatch,
     * else a valid default even when useDefault is false. Example: useDefault false, own swatch
     * invalid, default valid, so the default is loaded. With none valid, only the fresh swatch
     * remains.
     */
    public void loadSwatch( Profile defaultSwatchFile, boolean useDefault ) throws ColorProcessException
    {
        CMSStatus status = profileEntry.createSwatch( printer.getName() );
        if ( status != CMSStatus.OK )
        {
            throw new ColorProcessException( status.getMessage() + ": '" + getDetailString() );
        }

        SwatchFile defSwatch = null;
        if ( defaultSwatchFile != null && defaultSwatchFile.modeData != null )
        {
            defSwatch = defaultSwatchFile.modeData.getSwatch();
        }

        if ( useDefault && defSwatch != null && defSwatch.isValid() )
        {
            String path = defSwatch.toString();
            status = profileEntry.loadSwatch( path );
            if ( status != CMSStatus.OK )
            {
                ErrorLog.getInstance().logInfo( status.getMessage() + ": '" + path + "' -- " + getDetailString() );
            }
        }
        else if ( modeData != null && modeData.getSwatch() != null && modeData.getSwatch().isValid() )
        {
            String path = modeData.getSwatch().toString();
            status = profileEntry.loadSwatch( path );
            if ( status != CMSStatus.OK )
            {
                ErrorLog.getInstance().logInfo( status.getMessage() + ": '" + path + "' -- " + getDetailString() );
            }
        }
        else if ( defSwatch != null && defSwatch.isValid() )
        {
            String path = defSwatch.toString();
            status = profileEntry.loadSwatch( path );
            if ( status != CMSStatus.OK )
            {
                ErrorLog.getInstance().logInfo( status.getMessage() + ": '" + path + "' -- " + getDetailString() );
            }
        }
    }

    /**
     * Returns quietly without a swatch file or path; any status other than OK throws.
     */
    public void saveSwatch() throws ColorProcessException
    {
        SwatchFile swatchFile = modeData.getSwatch();

        if ( swatchFile == null )
        {
            return;
        }

        String swatchPath = swatchFile.toString();
        if ( swatchPath == null )
        {
            return;
        }

        CMSStatus status = profileEntry.saveSwatch( swatchPath );
        if ( status != CMSStatus.OK )
        {
            throw new ColorProcessException( status.getMessage() + ": '" + getDetailString() );
        }
    }

    /**
     * Example: printer "P", media "M", mode "Q" gives "Printer: 'P', Media: 'M', Mode: 'Q'."
     */
    public String getDetailString()
    {
        return "Printer: '" + printer.getName() + "', Media: '" + media.getName() + "', Mode: '" + mode.getName()
                + "'.";
    }

    /**
     * CMMType.ONYX maps to "ONYXIcc" and every other type to "LOGO"; the settings are pushed again
     * so the entry uses the new module. Nothing happens when profSet is null.
     */
    public void setCMM( CMMType cmmtype ) throws ColorProcessException
    {
        if ( profileEntry.profSet != null )
        {
            if ( cmmtype.equals( CMMType.ONYX ) )
            {
                profileEntry.profSet.cmm = "ONYXIcc";
            }
            else
            {
                profileEntry.profSet.cmm = "LOGO";
            }

            profileEntry.setProfileEntryData();
        }
    }

    /**
     * Only stores the flag in swatchSet; this method pushes nothing to the entry.
     */
    public void setBasicDensity( boolean basicDensity )
    {
        profileEntry.swatchSet.useBasicDensity = basicDensity;
    }

    /**
     * Releases the entry's resources through its clean method.
     */
    public void dispose()
    {
        profileEntry.clean();
    }

    /**
     * Refreshes the swatch file object held by the mode data.
     */
    public void updateSwatch()
    {
        modeData.getSwatch().update();
    }

    /**
     * Refreshes the table file object held by the mode data.
     */
    public void updateTable()
    {
        modeData.getTable().update();
    }
}
