/*
 * Runs one native RIP job for a RipRequest. process turns the request into XML instructions and
 * hands them to a RipObject. While the job runs, process polls progress on a shared single-thread
 * scheduler every quarter second. It then loads the rendered files that share the output's name
 * prefix from the temp directory as JAISourceImage objects. Progress, errors and completion reach
 * registered listeners through updateRIPStatus, which the RipObject can also call because it gets
 * this service as its status monitor. cancel has an effect only once process has created the
 * RipObject.
 */
package onyx.core.process;

import java.awt.Dimension;
import java.awt.color.ColorSpace;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Vector;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import onyx.core.source.colormanagement.CCXData;
import onyx.core.source.colormanagement.FloodFillSettings;
import onyx.core.source.colormanagement.ICCProfile;
import onyx.core.source.colormanagement.PureHues;
import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.core.sourceimage.JAISourceImageException;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.concurrency.PriorityThreadFactory;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.monitoring.DebugMonitor;
import onyx.framework.persistence.ByteArrayDO;
import onyx.framework.persistence.DataTree;
import onyx.framework.persistence.XMLDataTreeStrategy;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileNameCreator;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.impl.basic.BasicPrinterFactory;

@LanguageResourceKey("core/process")
public class NativeRipService implements IRipService, RipObject.RIPStatusMonitor {
    /**
     * Static, so a single thread polls status for every running job of every instance; process
     * purges cancelled poll tasks from its queue.
     */
    private static final ScheduledThreadPoolExecutor statusUpdateExecutor =
            new ScheduledThreadPoolExecutor(1, new PriorityThreadFactory(Thread.NORM_PRIORITY, "RipStatusUpdate Thread"));


    /**
     * Milliseconds between the end of one status poll and the start of the next.
     */
    private static final int STATUS_UPDATE_DELAY = 250; // .25 second

    private final RipRequest ripRequest;
    /**
     * Listeners are notified in the order they were added; adding the same listener twice makes it
     * notified twice.
     */
    private final Vector<RipStatus.Listener> listeners;

    /**
     * Null until process runs, and replaced on each call to process, so cancel before that does
     * nothing.
     */
    RipObject ripObject;
    /**
     * Set only after cancelRIP returns normally; process then skips logging the RIPException it
     * catches.
     */
    private boolean cancelled;

    public NativeRipService(RipRequest ripRequest) {
        this.ripRequest = ripRequest;
        listeners = new Vector<>();
        cancelled = false;
    }

    @Override
    public void addStatusListener(RipStatus.Listener listener) {
        if (listener != null)
            listeners.add(listener);
    }

    @Override
    public void cancel() {
        // No job has started, so there is nothing to cancel and cancelled stays false.
        if (ripObject == null)
            return;

        try {
            // If cancelRIP throws, cancelled stays false, so a later RIPException in process is
            // still logged.
            ripObject.cancelRIP();
            cancelled = true;
        } catch (RIPException e) {
            ErrorLog.getInstance().logError(e.toString());
        } catch (SecurityException e) {
            ErrorLog.getInstance().logError(e.toString() + ", Shutting down");
        }
    }

    @Override
    public ISourceImage[] process() {
        ScheduledFuture future = null;
        try {
            // The output path is temp_dir plus an id derived from the input file plus ".tif";
            // getRipFiles later finds results by this name without its extension.
            String uniqueID = FileNameCreator.getUniqueID(ripRequest.getInputFile());
            String tempPath = OnyxApp.getProperty("temp_dir") + File.separator;
            File file = new File (tempPath + uniqueID + ".tif");
            ripObject = new RipObject(this);

            // Polling starts with no initial delay and repeats 250 ms after each run finishes
            // (fixed delay, not fixed rate); a RIPException in one poll just waits for the next.
            future = statusUpdateExecutor.scheduleWithFixedDelay(new Runnable() {
                public void run() {
                    //noinspection EmptyCatchBlock
                    try {
                        //Get the RIP object to tell me the status
                        double[] status = ripObject.getRIPStatus();
                        // status[1] is read as a percentage: 42.5 becomes 0.425, clamped into
                        // [0,1]; zero or negative reports IDLE at 0 instead.
                        if (status[1]>0) {
                            float percent = (float)status[1]/100.0f;
                            percent = Math.max(0.0f, percent);
                            percent =  Math.min(percent, 1.0f);
                            RipStatus ripStatus = new RipStatus(RipStatus.State.RENDERING, percent);
                            updateRIPStatus(ripStatus);
                        }
                        else {
                            // In this case, the RIP has not readied itself
                            updateRIPStatus(new RipStatus(RipStatus.State.IDLE, 0));
                        }
                    }
                    catch (RIPException e) {
                        //Wait till the next time
                    }
                }
            }, 0, STATUS_UPDATE_DELAY, TimeUnit.MILLISECONDS);

            ripObject.startRIP(getRipInstructions(file));
            ripObject.closeRIP();
            // Stops polling once closeRIP returns; finally cancels again when an exception skips
            // this line.
            future.cancel(true);

            Collection<File> files = getRipFiles(file);
            // No matching output files means a null result with no status update sent.
            if ((files == null) || (files.isEmpty())) {
                return null;
            }
            else {
                Collection<ISourceImage> images = new LinkedList<>();
                IMode m = ripRequest.getMode();
                // A mode without SETTINGS support is replaced by one built through
                // BasicPrinterFactory for the same media, so its ink config can be read.
                if (!m.isSupported(IMode.SupportedOperation.SETTINGS))
                    m = m.getRepository().createMode(new BasicPrinterFactory(), m.getMedia());
                // isRGB comes from the ink config's colour space: an OnxColorSpace answers itself,
                // any other space counts as RGB only if it is exactly sRGB.
                ColorSpace space = m.getInkConfig().getCompatibleColorSpace();
                boolean isRGB;
                if (space instanceof OnxColorSpace) {
                    isRGB = ((OnxColorSpace)space).isRGB();
                }
                else {
                    isRGB = space.isCS_sRGB();
                }

                for (File f : files) {
                    // Files that no longer exist are skipped without any message.
                    if (f.exists()) {
                        try {
                            if (ripRequest.getOriginalSize() != null)
                                images.add(new JAISourceImage(f, isRGB, ripRequest.getOriginalSize()));
                            else
                                images.add(new JAISourceImage(f, isRGB));
                        }
                        catch (JAISourceImageException e) {
                            // A decoding failure drops just that file after logging; the remaining
                            // files still load.
                            String error = new StringBuilder("Error: ").append(e.getLocalizedMessage()).toString();
                            ErrorLog.getInstance().logError(error);
                        }
                        catch (Error e) {
                            // Any Error aborts the whole job: loaded images are discarded,
                            // listeners get ERROR, and an OutOfMemoryError replaces the message
                            // with the key "out_of_mem".
                            RipStatus status = new RipStatus(RipStatus.State.ERROR, 0);
                            status.message = new StringBuilder("Error: ").append(e.getLocalizedMessage()).toString();
                            if (e instanceof OutOfMemoryError)
                                status.message = "out_of_mem";
                            updateRIPStatus(status);
                            return null;
                        }
                    }
                }
                // IDLE at 0 marks completion; the array can be empty when every file was missing
                // or failed to decode.
                updateRIPStatus(new RipStatus(RipStatus.State.IDLE,0));
                return images.toArray(new ISourceImage[0]);
            }
        }
        catch(RIPException e) {
            // A RIP failure after a successful cancel is expected and not logged; null is returned
            // either way.
            if (!cancelled)
                ErrorLog.getInstance().logError(e.toString());
            return null;
        }
        catch (SecurityException e) {
            ErrorLog.getInstance().logError(e.toString() + ", Shutting down");
            return null;
        } finally {
            if (future != null)
                future.cancel(true);
            // Removes cancelled poll tasks from the shared executor's queue so they don't pile up
            // across jobs.
            statusUpdateExecutor.purge();
        }
    }

    @Override
    public void updateRIPStatus(final RipStatus status) {
        if (listeners.isEmpty())
            return;

        // Runs on the poll thread as well as on the thread calling process, so listeners receive
        // updates from both.
        for (final RipStatus.Listener ripStatusListener : listeners) {
            ripStatusListener.ripStatusUpdated(status);

        }
    }

    /**
     * Lists the output folder for names that start with the output name minus its extension and
     * whose last extension is "tiff" in any case or an integer; for "abc.tif", "abc.tiff", "abc.3"
     * and "abcd.2" match, but "abc.tif" itself does not.
     */
    private static Collection<File> getRipFiles(File file) {
        String name = file.getName();
        final String prefix = name.substring(0, name.lastIndexOf('.'));
        File[] files = file.getParentFile().listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                String n = pathname.getName();
                // With no dot, lastIndexOf gives -1, so end is the whole name; parseInt also
                // accepts signed values such as "-1".
                String end = n.substring(n.lastIndexOf('.')+1);

                boolean isNumber = false;
                try {
                    Integer.parseInt(end);
                    isNumber = true;
                } catch (NumberFormatException ignored) {}

                return (n.startsWith(prefix) &&
                        (end.equalsIgnoreCase("tiff") || isNumber));
            }
        });

        Collection<File> fl = new LinkedList<>();
        for (File f : files)
            fl.add(f);
        return fl;
    }

    /**
     * Builds the ServiceRequest tree from the request and serializes it as XML bytes for startRIP;
     * returns null if serialization fails.
     */
    public byte[] getRipInstructions(File ripFile) {
        DataTree instr = new DataTree ("ServiceRequest");

        instr.addNode("printer", ripRequest.getPrinter().getName());

        // The mediagroup node is left out for the default group, compared by name ignoring case.
        if (!ripRequest.getMediaGroup().getName().equalsIgnoreCase(IMediaGroup.DEFAULT_GROUP_DISPLAYNAME))
            instr.addNode("mediagroup", ripRequest.getMediaGroup().getName());
        instr.addNode("media", ripRequest.getMedia().getName());
        instr.addNode("mode", ripRequest.getMode().getName());

        instr.addNode("input_file", ripRequest.getInputFile().getAbsolutePath());
        instr.addNode("output_file", ripFile.getAbsolutePath());
        instr.addNode("pshop_path", OnyxApp.getProperty("onyx_home_dir"));

        Dimension size = ripRequest.getRipSize();
        instr.addNode("width", Integer.toString(size.width));
        instr.addNode("height", Integer.toString(size.height));

        DataTree ps = instr.createBranch("ps_settings");
        ps.addNode("use_color_table", Boolean.toString(ripRequest.useColorTable()));
        ps.addNode("cut_path_prefix", ripRequest.getCutPrefix());
        // The floodfill branch sits at top level beside ps_settings, and only when there are
        // settings; each node is named by its channel with the density as its value.
        if (ripRequest.getFloodFillSettings() != null && ripRequest.getFloodFillSettings().count() > 0) {
            FloodFillSettings settings = ripRequest.getFloodFillSettings();
            DataTree floodFill = instr.createBranch("floodfill");
            for (int i=0; i<settings.count(); i++) {
                floodFill.addNode(settings.getChannel(i)+"",settings.getDensity(i)+"");
            }
        }
        int[] pageNums = ripRequest.getPageNums();
        // page_num is zero-based: a single requested page 3 gives 2, while no pages, several pages
        // or a single -1 give -1.
        int pageNum = -1;
        if ((pageNums != null) && (pageNums.length == 1)) {
            if (pageNums[0]!=-1)
                pageNum = pageNums[0] - 1;
        }
        ps.addNode("page_num", Integer.toString(pageNum));

        CCXData ccx = ripRequest.getCCXData();
        if (ccx != null) {
            DataTree color = instr.createBranch("color");
            // profile slots: 0 cmyk image, 1 cmyk vector, 2 rgb image, 3 rgb vector, 4 custom image
            addProfileBranch(ccx, color, 0);
            addProfileBranch(ccx, color, 1);
            addProfileBranch(ccx, color, 2);
            addProfileBranch(ccx, color, 3);
            addProfileBranch(ccx, color, 4);
            color.addNode("use_embedded_profile", Boolean.toString(ccx.usesEmbeddedProfile()));
            color.addNode("use_embedded_render_intents", Boolean.toString(ccx.usesEmbeddedRenderIntents()));
            color.addNode("cmyk_image_intent", ccx.getIntent(0));
            color.addNode("cmyk_vector_intent", ccx.getIntent(1));
            color.addNode("rgb_image_intent", ccx.getIntent(2));
            color.addNode("rgb_vector_intent", ccx.getIntent(3));
            color.addNode("custom_image_intent", ccx.getIntent(4));
            color.addNode("cmyk_image_bpc", Boolean.toString(ccx.getBPC(0)));
            color.addNode("cmyk_vector_bpc", Boolean.toString(ccx.getBPC(1)));
            color.addNode("rgb_image_bpc", Boolean.toString(ccx.getBPC(2)));
            color.addNode("rgb_vector_bpc", Boolean.toString(ccx.getBPC(3)));
            color.addNode("custom_image_bpc", Boolean.toString(ccx.getBPC(4)));
        }

        if (DebugMonitor.debugMonitoringEnabled()) {
            ErrorLog.getInstance().logInfo(instr.toString());
        }

        try {
            ByteArrayDO byteArray = new ByteArrayDO();
            instr.storeDataTree(byteArray, new XMLDataTreeStrategy());
            return byteArray.getByteArray();
        }
        catch(IOException e) {
            // Serialization failure returns null without logging.
            return null;
        }
    }

    /**
     * Adds a branch for one profile slot with its path, or "Default" when it is that slot's
     * default profile; null, the shared NoProfile, isNoProfile and unknown slot numbers add
     * nothing.
     */
    private void addProfileBranch(CCXData ccx, DataTree color, int type) {
        if (ccx == null)
            return;
        ICCProfile profile = ccx.getProfile(type);
        if ((profile == null) || profile == ICCProfile.NoProfile) {
            return;
        }
        DataTree branch = null;
        switch(type) {
            case 0:
                if (profile.isNoProfile()) break;
                branch = color.createBranch("cmyk_image");
                if (profile.isDefaultCMYKProfile())
                    branch.addNode("profile_path", "Default");
                else
                    branch.addNode("profile_path", profile.getPath());
                break;
            case 1:
                if (profile.isNoProfile()) break;
                branch = color.createBranch("cmyk_vector");
                if (profile.isDefaultCMYKProfile())
                    branch.addNode("profile_path", "Default");
                else
                    branch.addNode("profile_path", profile.getPath());
                break;
            case 2:
                if (profile.isNoProfile()) break;
                branch = color.createBranch("rgb_image");
                if (profile.isDefaultRGBProfile())
                    branch.addNode("profile_path", "Default");
                else
                    branch.addNode("profile_path", profile.getPath());
                break;
            case 3:
                if (profile.isNoProfile()) break;
                branch = color.createBranch("rgb_vector");
                if (profile.isDefaultRGBProfile())
                    branch.addNode("profile_path", "Default");
                else
                    branch.addNode("profile_path", profile.getPath());
                break;
            case 4:
                if (profile.isNoProfile()) break;
                branch = color.createBranch("custom_image");
                if (profile.isDefaultCustomProfile())
                    branch.addNode("profile_path", "Default");
                else
                    branch.addNode("profile_path", profile.getPath());
                break;
            default:
                break;
        }
        if (branch == null) {
            return;
        }
        // pure_hue lists the enabled hues in a fixed order; it is added even when none are set, as
        // an empty array.
        PureHues hues = profile.getHues();
        if (hues != null) {
            Vector<String> tokens = new Vector<>();
            if (hues.red)
                tokens.add("Red");
            if (hues.green)
                tokens.add("Green");
            if (hues.blue)
                tokens.add("Blue");
            if (hues.cyan)
                tokens.add("Cyan");
            if (hues.magenta)
                tokens.add("Magenta");
            if (hues.yellow)
                tokens.add("Yellow");
            if (hues.white)
                tokens.add("White");
            if (hues.blackGray)
                tokens.add("Black/Gray");
            if (hues.blackOnly)
                tokens.add("Black Only");
            if (hues.hifiOrange)
                tokens.add("Orange");
            if (hues.hifiRed)
                tokens.add("HiFi Red");
            if (hues.hifiGreen)
                tokens.add("HiFi Green");
            if (hues.hifiBlue)
                tokens.add("HiFi Blue");

            String[] values = new String[tokens.size()];
            // Copies the Object[] from toArray into a String[] for addNode.
            System.arraycopy(tokens.toArray(), 0, values, 0, values.length);
            branch.addNode("pure_hue", values);
        }
    }
}
