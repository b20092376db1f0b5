package onyx.web.media.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A media configuration (media group) of a printer: its name, the path of its media files below
 * the manufacturer's folder, the OEM it belongs to and its medias.
 */
public class MediaConfigInfo {
    private final PrinterInfo printer;
    private final String name;
    private final String path;
    private OEMInfo oem;
    private String prnInstName;
    private final List<MediaInfo> medias = new ArrayList<MediaInfo>();

    public MediaConfigInfo(final PrinterInfo printer, final String name, final String path) {
        this.printer = printer;
        this.name = name;
        this.path = path;
    }

    public PrinterInfo getPrinter() {
        return printer;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    /**
     * @return the name of the printer install package of this configuration (the file
     *         MedialessPrnInsts/&lt;name&gt;.NoMedia on the server); the printer's name when the
     *         data names none
     */
    public String getPrnInstName() {
        return prnInstName != null ? prnInstName : printer.getName();
    }

    void setPrnInstName(final String prnInstName) {
        this.prnInstName = prnInstName;
    }

    public OEMInfo getOEM() {
        return oem;
    }

    void setOEM(final OEMInfo oem) {
        this.oem = oem;
    }

    public List<MediaInfo> getMedias() {
        return medias;
    }

    public void addMedia(final MediaInfo media) {
        media.setConfig(this);
        medias.add(media);
    }

    @Override
    public String toString() {
        return name;
    }
}
