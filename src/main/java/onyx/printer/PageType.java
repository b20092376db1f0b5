package onyx.printer;

/**
 * Enumeration for the three types of pages.
 */
public enum PageType {

    /**
     * toString returns the display names given here.
     */
    ROLL("Roll"), SHEET("Sheet"), INFINITE_ROLL("Infinite Roll");

    private String name;

    private PageType(String name) {
        this.name = name;
    }

    @Override
    public final String toString() {
        return name;
    }
}
