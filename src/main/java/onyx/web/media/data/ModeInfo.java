package onyx.web.media.data;

/**
 * A print mode of a media: its name, resolution and dot pattern.
 */
public class ModeInfo {
    private final String name;
    private final String resolution;
    private final String pattern;

    public ModeInfo(final String name, final String resolution, final String pattern) {
        this.name = name;
        this.resolution = resolution;
        this.pattern = pattern;
    }

    public String getName() {
        return name;
    }

    public String getResolution() {
        return resolution;
    }

    public String getPattern() {
        return pattern;
    }

    @Override
    public String toString() {
        return name;
    }
}
