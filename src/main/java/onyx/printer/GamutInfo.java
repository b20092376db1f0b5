/*
 * Enumerates named color groupings: all colors, three tonal ranges, hue families,
 * near-black/neutral/white, and each hue split into highlights, midtones and shadows. Each
 * constant keeps its first constructor argument unchanged as a tag. Its second argument is
 * resolved through PrintUtils.getString to give the display text, which toString also returns.
 */
package onyx.printer;

public enum GamutInfo
{
    ALL("All", "all"),
    HIGHLIGHTS("Highlights", "highlights"),
    MIDTONES("Midtones", "midtones"),
    SHADOWS("Shadows", "shadows"),
    ALL_REDS("All Reds", "all_reds"),
    ALL_ORANGES("All Oranges", "all_oranges"),
    ALL_YELLOWS("All Yellows", "all_yellows"),
    ALL_GREENS("All Greens", "all_greens"),
    ALL_BLUES("All Blues", "all_blues"),
    ALL_PURPLES("All Purples", "all_purples"),
    NEAR_BLACKS("Near Blacks", "near_blacks"),
    NEAR_NEUTRALS("Near Neutrals", "near_neutrals"),
    NEAR_WHITES("Near Whites", "near_whites"),
    RED_HIGHLIGHTS("Red Highlights", "red_highlights"),
    ORANGE_HIGHLIGHTS("Orange Highlights", "orange_highlights"),
    YELLOW_HIGHLIGHTS("Yellow Highlights", "yellow_highlights"),
    GREEN_HIGHLIGHTS("Green Highlights", "green_highlights"),
    BLUE_HIGHLIGHTS("Blue Highlights", "blue_highlights"),
    PURPLE_HIGHLIGHTS("Purple Highlights", "purple_highlights"),
    RED_MIDTONES("Red Midtones", "red_midtones"),
    ORANGE_MIDTONES("Orange Midtones", "orange_midtones"),
    YELLOW_MIDTONES("Yellow Midtones", "yellow_midtones"),
    GREEN_MIDTONES("Green Midtones", "green_midtones"),
    BLUE_MIDTONES("Blue Midtones", "blue_midtones"),
    PURPLE_MIDTONES("Purple Midtones", "purple_midtones"),
    RED_SHADOWS("Red Shadows", "red_shadows"),
    ORANGE_SHADOWS("Orange Shadows", "orange_shadows"),
    YELLOW_SHADOWS("Yellow Shadows", "yellow_shadows"),
    GREEN_SHADOWS("Green Shadows", "green_shadows"),
    BLUE_SHADOWS("Blue Shadows", "blue_shadows"),
    PURPLE_SHADOWS("Purple Shadows", "purple_shadows");
    
    /**
     * The first constructor argument unchanged; for example, "Red Highlights" for RED_HIGHLIGHTS.
     */
    private String tag;
    /**
     * The text PrintUtils.getString returns for the lower-case key, such as red_highlights. It is
     * fetched once, when the enum loads.
     */
    private String display;
    
    /**
     * The capitalised label is stored as the tag, and the lower-case key is what gets looked up
     * for display.
     */
    private GamutInfo(String tag, String display)
    {
        this.tag = tag;
        this.display = PrintUtils.getString(display);
    }
    
    public final String getTag()
    {
        return tag;
    }
    
    public final String getDisplayName()
    {
        return display;
    }
    
    public final String toString()
    {
        return display;
    }
}
