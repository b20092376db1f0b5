/*
 * Holds one language's codes: a printed file name, the TMX and HTML language code, and the locale
 * code naming output files.
 */
package onyx.dashboard.localization;

public class LocaleLanguage {
    public String fileName;
    public String langName;
    public String localeName;

    public LocaleLanguage(String fileName, String langName, String localeName)
    {
        this.fileName = fileName;
        this.langName = langName;
        this.localeName = localeName;
    }
}
