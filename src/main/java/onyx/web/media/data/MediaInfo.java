package onyx.web.media.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A media of a media configuration, with its download size, date, print modes and whether the
 * user selected it for download.
 */
public class MediaInfo {
    private final String name;
    private MediaConfigInfo config;
    private int size;
    private Date date = new Date(0);
    private final List<ModeInfo> modes = new ArrayList<ModeInfo>();
    private boolean selected;

    public MediaInfo(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public MediaConfigInfo getConfig() {
        return config;
    }

    void setConfig(final MediaConfigInfo config) {
        this.config = config;
    }

    /**
     * @return the size of the media's download in bytes
     */
    public int getSize() {
        return size;
    }

    public void setSize(final int size) {
        this.size = size;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(final Date date) {
        this.date = date;
    }

    public List<ModeInfo> getModes() {
        return modes;
    }

    public void addMode(final ModeInfo mode) {
        modes.add(mode);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return name;
    }
}
