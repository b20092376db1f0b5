/*
 * Holds the printer, media group, media and mode reached from one mode, plus a preview resolution
 * and three colour-correction switches that start enabled. modifyServiceRequest copies the
 * selection and switches into a request's data tree. getRipResolution reduces the mode's
 * resolution according to the application's performance setting.
 */
package onyx.mediamanager.process;

import onyx.core.process.RipPerformance;
import onyx.core.requests.RipServiceRequest;
import onyx.framework.persistence.DataTree;
import onyx.framework.serviceprovider.ServiceRequest;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Resolution;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IPrinter;

public class PrintOptions {

    IMode mode;
    IMedia media;
    IMediaGroup mediaGroup;
    IPrinter printer;
    Resolution previewRes;
    boolean enableLinearization;
    boolean enableInkLimit;
    boolean enableGreyBalance;

    /**
     * Walks mode to media to media group to printer; a null at any step throws
     * NullPointerException. The preview resolution starts as the screen resolution.
     */
    public PrintOptions(IMode mode) {
        this.mode = mode;
        this.media = mode.getMedia();
        this.mediaGroup = media.getMediaGroup();
        this.printer = mediaGroup.getPrinter();

        this.previewRes = Resolution.getScreenResolution();

        this.enableLinearization = true;
        this.enableInkLimit = true;
        this.enableGreyBalance = true;
    }

    public Resolution getResolution() {
        return mode.getResolution();
    }

    /**
     * Each axis is reduced on its own: under high, 720 x 360 becomes 300 x 180.
     */
    public Resolution getRipResolution() {
        Resolution res = mode.getResolution();
        return new Resolution(getAdjustedResolution(res.getResX()), (getAdjustedResolution(res.getResY())));
    }

    public Resolution getPreviewResolution() {
        return this.previewRes;
    }

    public void setPreviewResolution(Resolution res) {
        this.previewRes = res;
    }

    public IPrinter getPrinter() {
        return printer;
    }

    public IMediaGroup getMediaGroup() {
        return mediaGroup;
    }

    public IMedia getMedia() {
        return media;
    }

    public IMode getMode() {
        return mode;
    }

    public void setLinearization(boolean value) {
        this.enableLinearization = value;
    }

    public boolean linearizationEnabled() {
        return this.enableLinearization;
    }

    public void setInkLimit(boolean value) {
        this.enableInkLimit = value;
    }

    public boolean inkLimitEnabled() {
        return this.enableInkLimit;
    }

    public void setGreyBalance(boolean value) {
        this.enableGreyBalance = value;
    }

    public boolean greyBalanceEnabled() {
        return this.enableGreyBalance;
    }

    /**
     * Clears all three switches, not only linearization.
     */
    public void disableAllLinearization() {
        this.enableGreyBalance = false;
        this.enableInkLimit = false;
        this.enableLinearization = false;
    }

    /**
     * The switches are written inverted under disable names, so with ink limit enabled,
     * ink_limit_disable is "false". The media is named together with its group, and a
     * RipServiceRequest also receives the mode object itself.
     */
    public void modifyServiceRequest(ServiceRequest request) {
        DataTree stuff = request.getTree();
        stuff.addNode("printer", this.getPrinter().getName());
        stuff.addNode("media", this.getMedia().getNameWithMediaGroup());
        stuff.addNode("mode", this.getMode().getName());

        stuff.addNode("linearization_disable", Boolean.toString(!this.enableLinearization));
        stuff.addNode("ink_limit_disable", Boolean.toString(!this.enableInkLimit));
        stuff.addNode("grey_balance_disable", Boolean.toString(!this.enableGreyBalance));

        if (request instanceof RipServiceRequest) {
            ((RipServiceRequest) request).setMode(getMode());
        }
    }

    /**
     * Reads the performance property, default "2"; non-numeric text makes parseInt throw
     * NumberFormatException. Above 600 a fixed value replaces the scaled one, and at or below 600
     * the original is multiplied: under mid, 720 gives 400 and 600 gives 420. A level not listed
     * returns the original unchanged.
     */
    private double getAdjustedResolution(double orig) {
        String p = OnyxApp.getProperty("performance", "2");
        int perfValue = Integer.parseInt(p);
        RipPerformance perf = RipPerformance.find(perfValue);

        switch (perf) {
            case lowest:
                if (orig > 600) {
                    return 540;
                }
                return orig * 0.9;
            case low:
                if (orig > 600) {
                    return 480;
                }
                return orig * 0.8;
            case mid:
                if (orig > 600) {
                    return 400;
                }
                return orig * 0.7;
            case high:
                if (orig > 600) {
                    return 300;
                }
                return orig * 0.5;
            case highest:
                if (orig > 600) {
                    return 150;
                }
                return orig * 0.25;
        }

        return orig;
    }
}
