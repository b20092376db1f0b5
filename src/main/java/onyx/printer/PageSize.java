/*
 * Describes a printable page: its paper width and height, a paper type, four ink margins, an
 * access level, a number and a maximum height, with sizes held as integers in the units produced
 * by UnitConvert.inches2mm and parseSize. The string constructor turns text such as "24in" or "61
 * cm" into those integers through parsePageSize and parseSize, and it also keeps the raw text in
 * the real* fields, which the ink-margin setters blank. getPaperSize and getPrintableArea derive
 * AWT shapes and treat an infinite roll as Integer.MAX_VALUE tall. equals and hashCode use the
 * name and the stored values, compareTo uses the name alone, and clone goes through the copy
 * constructor.
 */
package onyx.printer;

import java.awt.Dimension;
import java.awt.Rectangle;

import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.UnitConvert;

/**
 * This class defines a page by its name, size, type, and ink boundaries.
 */
public class PageSize implements Cloneable, Comparable<PageSize> {

    /* The name of this page size */
    private String name = "36 Inch Roll";

    /* The paper dimensions */
    private int paperWidth, paperHeight;

    /* The type of paper */
    private PageType type;

    /* The ink boundaries for the page */
    private int leftInkBoundary;
    private int rightInkBoundary;
    private int topInkBoundary;
    private int bottomInkBoundary;

    // The default page height, used as the maximum by the default constructor
    private final int DEFAULT_PAGE_HEIGHT = UnitConvert.inches2mm(120.0);

    /* The maximum page height for this page size */
    private final int MAX_PAGE_HEIGHT;

    /* The access level of this page size */
    private PageAccess access;

    /* The Autonumber for this page size */
    private int autoNumber;

    /* The actual string values of the page size */
    private String realWidth;
    private String realHeight;
    private String realLeftInkBoundary;
    private String realTopInkBoundary;
    private String realRightInkBoundary;
    private String realBottomInkBoundary;

    /**
     * Defaults to a 36 x 34 inch roll. MAX_PAGE_HEIGHT comes from DEFAULT_PAGE_HEIGHT, which its
     * field initializer has already set before this body runs.
     */
    public PageSize() {
        // The page is 36 inches wide and 34 tall, converted with inches2mm, and its ink margins
        // are zero. The real* strings are set to empty, so their getters return "" rather than
        // null for a default page.
        this.paperWidth = UnitConvert.inches2mm(36.0);
        this.paperHeight = UnitConvert.inches2mm(34.0);
        this.type = PageType.ROLL;
        this.leftInkBoundary = 0;
        this.topInkBoundary = 0;
        this.bottomInkBoundary = 0;
        this.rightInkBoundary = 0;
        this.MAX_PAGE_HEIGHT = DEFAULT_PAGE_HEIGHT;
        this.access = PageAccess.CUSTOM;
        this.autoNumber = 0;
        this.realWidth = "";
        this.realHeight = "";
        this.realLeftInkBoundary = "";
        this.realTopInkBoundary = "";
        this.realRightInkBoundary = "";
        this.realBottomInkBoundary = "";

        adjustPageSize();
    }

    /**
     * Takes sizes that are already in internal units. The real* strings are not set here and stay
     * null. Unlike the string constructor, maxPageHeight is stored exactly as given, with no check
     * for negative values.
     */
    public PageSize(String name, int paperWidth, int paperHeight,
            int maxPageHeight, PageType type, PageAccess access,
            int autoNumber, int leftInk, int topInk, int bottomInk, int rightInk) {
        super();
        this.name = name;
        this.paperWidth = paperWidth;
        this.paperHeight = paperHeight;
        this.type = type;
        this.access = access;
        this.autoNumber = autoNumber;
        this.leftInkBoundary = leftInk;
        this.topInkBoundary = topInk;
        this.bottomInkBoundary = bottomInk;
        this.rightInkBoundary = rightInk;
        this.MAX_PAGE_HEIGHT = maxPageHeight;
        adjustPageSize();
    }

    /**
     * Takes each size as text with an optional unit, which parseSize converts. Null text is stored
     * as an empty string and parses to 0.
     */
    public PageSize(String name, String paperWidth, String paperHeight,
            int maxPageHeight, PageType type, PageAccess access,
            int autoNumber, String leftInk, String topInk, String bottomInk,
            String rightInk) {
        super();
        this.name = name;
        parsePageSize(paperWidth, paperHeight,
                leftInk, topInk, bottomInk, rightInk);
        this.type = type;
        this.access = access;
        this.autoNumber = autoNumber;

        // A negative maxPageHeight means "use the paper height", which is why parsePageSize must
        // already have run. For example, -1 with a height of "34in" gives inches2mm(34.0).
        this.MAX_PAGE_HEIGHT = maxPageHeight < 0 ? this.paperHeight : maxPageHeight;

        adjustPageSize();
    }

    /**
     * Copies every field one to one, including MAX_PAGE_HEIGHT and the real* strings; clone calls
     * this.
     */
    protected PageSize(final PageSize pageSize) {
        super();
        this.name = pageSize.name;
        this.paperWidth = pageSize.paperWidth;
        this.paperHeight = pageSize.paperHeight;
        this.type = pageSize.type;
        this.access = pageSize.access;
        this.autoNumber = pageSize.autoNumber;
        this.leftInkBoundary = pageSize.leftInkBoundary;
        this.topInkBoundary = pageSize.topInkBoundary;
        this.bottomInkBoundary = pageSize.bottomInkBoundary;
        this.rightInkBoundary = pageSize.rightInkBoundary;
        this.MAX_PAGE_HEIGHT = pageSize.MAX_PAGE_HEIGHT;

        this.realHeight = pageSize.realHeight;
        this.realWidth = pageSize.realWidth;
        this.realLeftInkBoundary = pageSize.realLeftInkBoundary;
        this.realTopInkBoundary = pageSize.realTopInkBoundary;
        this.realRightInkBoundary = pageSize.realRightInkBoundary;
        this.realBottomInkBoundary = pageSize.realBottomInkBoundary;
    }

    /**
     * Each text is stored first, with null mapped to "", and then the stored text is parsed. This
     * way the real* getters and the integer fields always come from the same input.
     */
    private void parsePageSize(String paperWidth, String paperHeight,
            String leftInkBoundary, String topInkBoundary, String bottomInkBoundary,
            String rightInkBoundary) {

        this.realWidth = paperWidth == null ? "" : paperWidth;
        this.realHeight = paperHeight == null ? "" : paperHeight;
        this.realLeftInkBoundary = leftInkBoundary == null ? "" : leftInkBoundary;
        this.realTopInkBoundary = topInkBoundary == null ? "" : topInkBoundary;
        this.realRightInkBoundary = rightInkBoundary == null ? "" : rightInkBoundary;
        this.realBottomInkBoundary = bottomInkBoundary == null ? "" : bottomInkBoundary;

        this.paperWidth = parseSize(this.realWidth);
        this.paperHeight = parseSize(this.realHeight);
        this.leftInkBoundary = parseSize(this.realLeftInkBoundary);
        this.rightInkBoundary = parseSize(this.realRightInkBoundary);
        this.topInkBoundary = parseSize(this.realTopInkBoundary);
        this.bottomInkBoundary = parseSize(this.realBottomInkBoundary);
    }

    /**
     * Converts a number followed by an optional unit into internal units. "in", '"', a missing
     * unit and any unrecognised unit all go through inches2mm, while "ft" and "'" give 12 times
     * inches2mm of the number. Metric units scale so that 1 mm is 100: "2.5mm" gives 250, "10 cm"
     * gives 10000 and "1m" gives 100000. The cast truncates, so "1.234mm" gives 123. Null or blank
     * text gives 0.
     */
    public static int parseSize(String size) {

        int ret = 0;

        if ((size == null) || (size.trim().length() == 0)) {
            return ret;
        }

        String units = getUnits(size);
        double doubleValue = getNumber(size);

        if (units.equalsIgnoreCase("in") || units.equalsIgnoreCase("\"")) {
            ret = UnitConvert.inches2mm(doubleValue);
        } else if (units.equalsIgnoreCase("ft") || units.equalsIgnoreCase("'")) {
            // The number is converted as inches before the multiplication, so "2ft" gives 12 *
            // inches2mm(2.0).
            ret = 12 * UnitConvert.inches2mm(doubleValue);
        } else if (units.equalsIgnoreCase("mm")) {
            ret = (int) (doubleValue * 100);
        } else if (units.equalsIgnoreCase("cm")) {
            ret = (int) (doubleValue * 1000);
        } else if (units.equalsIgnoreCase("m")) {
            ret = (int) (doubleValue * 100000);
        } else {
            ret = UnitConvert.inches2mm(doubleValue);
        }

        return (ret);
    }

    /**
     * Reads the leading run of digits, dots and commas and stops at the first other character, so
     * "24in" yields "24". DefaultParser is given 36.0 as the fallback for a run it cannot parse,
     * such as an empty one.
     */
    private static double getNumber(String pageSize) {

        double ret;

        /* Loop through the string until the non digit character */
        int i = 0;
        String dString = "";
        while (i < pageSize.length() && isDigit(pageSize.charAt(i))) {
            dString += pageSize.charAt(i);
            i++;
        }

        ret = DefaultParser.parseDoubleDefault(dString, 36.0);

        return (ret);
    }

    /**
     * Dots and commas count as part of a number so that decimals survive the scan. getNumber and
     * getUnits both use this test, so they split the text at the same place.
     */
    private static boolean isDigit(char c) {

        boolean isDigit = false;

        if ((c == '.' || c == ',') || (c >= '0' && c <= '9')) {
            isDigit = true;
        }
        return isDigit;
    }

    /**
     * Returns the trimmed text after the numeric prefix, so "61 cm" gives "cm". Text that is all
     * number gives "in", so a bare "24" is read as inches.
     */
    private static String getUnits(String pageSize) {

        /* Move to first non-digit character */
        int i = 0;
        while ((i < pageSize.length()) && isDigit(pageSize.charAt(i))) {
            i++;
        }
        if (i == pageSize.length()) {
            return ("in"); // Default to inches
        }
        return pageSize.substring(i).trim();
    }

    private void adjustPageSize() {
    }

    /**
     * An infinite roll reports Integer.MAX_VALUE as its height in place of the stored paperHeight.
     */
    public Dimension getPaperSize() {

        if (type == PageType.INFINITE_ROLL) {
            return new Dimension(paperWidth, Integer.MAX_VALUE);
        } else {
            return new Dimension(paperWidth, paperHeight);
        }
    }

    /**
     * Uses MAX_PAGE_HEIGHT whatever the type, so an infinite roll has a capped height here but not
     * in getPaperSize.
     */
    public Dimension getMaxPaperSize() {

        return new Dimension(paperWidth, MAX_PAGE_HEIGHT);
    }

    /**
     * The rectangle starts at the left and top margins and is the paper less both opposite
     * margins. For example, a width of 9000 with left 100 and right 200 gives x 100 and width
     * 8700.
     */
    public Rectangle getPrintableArea() {

        int printableWidth = paperWidth - (leftInkBoundary + rightInkBoundary);
        int printableHeight = paperHeight - (topInkBoundary + bottomInkBoundary);

        // For an infinite roll the height is measured down from Integer.MAX_VALUE, matching
        // getPaperSize.
        if (type == PageType.INFINITE_ROLL) {
            printableHeight = Integer.MAX_VALUE - (topInkBoundary + bottomInkBoundary);
        }

        return new Rectangle(leftInkBoundary, topInkBoundary,
                printableWidth, printableHeight);
    }

    public int getBottomInkBoundary() {
        return bottomInkBoundary;
    }

    /**
     * Setting a margin directly blanks its real* text, because the old text no longer describes
     * the new value; the other three ink setters do the same.
     */
    public void setBottomInkBoundary(int bottomInkBoundary) {
        this.bottomInkBoundary = bottomInkBoundary;
        this.realBottomInkBoundary = "";
    }

    public int getLeftInkBoundary() {
        return leftInkBoundary;
    }

    public void setLeftInkBoundary(int leftInkBoundary) {
        this.leftInkBoundary = leftInkBoundary;
        this.realLeftInkBoundary = "";
    }

    public int getRightInkBoundary() {
        return rightInkBoundary;
    }

    public void setRightInkBoundary(int rightInkBoundary) {
        this.rightInkBoundary = rightInkBoundary;
        this.realRightInkBoundary = "";
    }

    public int getTopInkBoundary() {
        return topInkBoundary;
    }

    public void setTopInkBoundary(int topInkBoundary) {
        this.topInkBoundary = topInkBoundary;
        this.realTopInkBoundary = "";
    }

    public PageAccess getAccess() {
        return access;
    }

    public int getAutoNumber() {
        return autoNumber;
    }

    /**
     * Returns the paper type of this page size
     *
     * @return the PageType of this PageSize.
     */
    public PageType getType() {
        return this.type;
    }

    /**
     * Set the paper type of this page size. Only changes the type while the
     * current type is a roll.
     *
     * @param type input parameter type
     */
    public void setType(PageType type) {
        // A SHEET page keeps its type; only a roll or an infinite roll can be changed, including
        // to SHEET. If the current type is null, this call throws NullPointerException.
        if (this.type.equals(PageType.ROLL)
                || this.type.equals(PageType.INFINITE_ROLL)) {
            this.type = type;
        }
    }

    /**
     * Returns the name of this page size
     *
     * @return the name as a String.
     */
    public String getName() {
        return this.name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     *
     * @param o input page size
     * @return compare this name with input name
     */
    @Override
    public int compareTo(PageSize o) {
        // Orders by name alone, so two sizes with the same name but different dimensions compare
        // as 0 while equals returns false. A null name throws NullPointerException.
        return this.getName().compareTo(o.getName());
    }

    @Override
    public PageSize clone() {

        // Uses the copy constructor rather than Object.clone, so no CloneNotSupportedException
        // handling is needed.
        return new PageSize(this);
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == this) {
            return true;
        }

        boolean areEqual = false;

        if ((obj != null)
                && (obj instanceof PageSize)) {

            PageSize ps = (PageSize) obj;

            // The integer fields are compared first, and a mismatch returns early. MAX_PAGE_HEIGHT
            // and the real* strings take no part in equality.
            areEqual = this.paperWidth == ps.paperWidth
                    && this.paperHeight == ps.paperHeight
                    && this.leftInkBoundary == ps.leftInkBoundary
                    && this.topInkBoundary == ps.topInkBoundary
                    && this.rightInkBoundary == ps.rightInkBoundary
                    && this.bottomInkBoundary == ps.bottomInkBoundary
                    && this.autoNumber == ps.autoNumber;

            if (!areEqual) {
                return false;
            }

            // access, type and name each match when both are null or both are equal; if only one
            // is null, the pages are unequal.
            if ((this.access != null)
                    && (ps.access != null)) {
                areEqual = this.access.equals(ps.access);

                if (!areEqual) {
                    return false;
                }
            } else {
                if ((this.access != null)
                        || (ps.access != null)) {
                    return false;
                }
            }

            if ((this.type != null)
                    && (ps.type != null)) {
                areEqual = this.type.equals(ps.type);

                if (!areEqual) {
                    return false;
                }
            } else {
                if ((this.type != null)
                        || (ps.type != null)) {
                    return false;
                }
            }

            if ((this.name != null)
                    && (ps.name != null)) {
                areEqual = this.name.equals(ps.name);

                if (!areEqual) {
                    return false;
                }
            } else {
                if ((this.name != null)
                        || (ps.name != null)) {
                    return false;
                }
            }

        }

        // This is true only when every check above passed, and false when obj is not a PageSize.
        return areEqual;
    }

    @Override
    public int hashCode() {

        // Mixes exactly the fields that equals compares, with null reference fields counting as 0,
        // so equal pages hash equally.
        int hash = 17;

        hash = 37 * hash + this.paperWidth;
        hash = 37 * hash + this.paperHeight;
        hash = 37 * hash + this.leftInkBoundary;
        hash = 37 * hash + this.topInkBoundary;
        hash = 37 * hash + this.rightInkBoundary;
        hash = 37 * hash + this.bottomInkBoundary;
        hash = 37 * hash + this.autoNumber;
        hash = 37 * hash + (this.access != null ? this.access.hashCode() : 0);
        hash = 37 * hash + (this.type != null ? this.type.hashCode() : 0);
        hash = 37 * hash + (this.name != null ? this.name.hashCode() : 0);

        return hash;
    }

    /**
     * Each real* getter returns the text its value was parsed from. The result is empty from the
     * default constructor, null from the integer constructor, and empty for an ink margin after
     * its setter has run.
     */
    public String getRealWidth() {
        return this.realWidth;
    }

    public String getRealHeight() {
        return this.realHeight;
    }

    public String getRealLeftInkBoundary() {
        return this.realLeftInkBoundary;
    }

    public String getRealTopInkBoundary() {
        return this.realTopInkBoundary;
    }

    public String getRealRightInkBoundary() {
        return this.realRightInkBoundary;
    }

    public String getRealBottomInkBoundary() {
        return this.realBottomInkBoundary;
    }

    /**
     * Enumeration for the three access levels a page size can have.
     */
    public enum PageAccess {

        /**
         * toString returns the display text given here rather than the constant name.
         */
        FIXED("Fixed"), CUSTOM("Custom"), AUTO("Auto");

        private String name;

        private PageAccess(String name) {
            this.name = name;
        }

        @Override
        public final String toString() {
            return name;
        }
    }
}
