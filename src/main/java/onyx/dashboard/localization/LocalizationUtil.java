/*
 * Generates per-language copies of the dashboard's HTML and JavaScript templates in a single
 * command-line run. main first reads English strings from a strings.xml file into a key-to-text
 * map. For each of fourteen hard-coded languages it then looks up every English text in the TMX
 * dictionary.xml and takes the matching translation, falling back to the English text where none
 * is found. Each language's map replaces ${key} placeholders in six templates, and the HTML copies
 * also get their cross-links and ${HtmlLangCode} rewritten. Results are written next to the
 * templates, e.g. jobs.FRA.html and js/jobs.FRA.js.
 */
package onyx.dashboard.localization;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import onyx.framework.utils.XMLUtil;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LocalizationUtil
{

    public LocalizationUtil()
    {
    }

    /**
     * Takes optional flags -tmpdir <templates dir>, -tmxdir <dictionary dir> and -strfile
     * <strings.xml path>; the defaults are relative paths, so what gets read and written depends
     * on the working directory.
     */
    public static void main(String[] args)
    {
        System.out.println("**  LocalizationUtil  **");

        String srcDir = "../../NonBuilt/PShopx64_Layout/Dashboard/www";
        // Resolved against the working directory, not against srcDir, so giving -tmpdir alone does
        // not move it.
        String srcFile = "localization/res/dashboard/strings.xml";

        // Only the file dictionary.xml is read from this directory.
        String tmxDir = "../Install/res";

        int i = 0;
        // Flags are read only while arguments begin with '-'; parsing stops at the first other
        // argument and ignores the rest. An unknown flag consumes just itself, an empty argument
        // makes charAt(0) throw StringIndexOutOfBoundsException, and a known flag given last
        // throws ArrayIndexOutOfBoundsException when args[i++] reads its value.
        while ((i < args.length) && (args[i].charAt(0) == '-'))
        {
            String key = args[i++];

            if (key.equals("-tmpdir"))
            {
                srcDir = args[i++];
                System.out.println("templates directory: " + srcDir);
            }

            if (key.equals("-tmxdir"))
            {
                tmxDir = args[i++];
                System.out.println("dictionary.xml directory: " + tmxDir);
            }

            if (key.equals("-strfile"))
            {
                srcFile = args[i++];  // strings.xml file to parse
                System.out.println("strings file:" + srcFile);
            }
        }

        // Each entry gives fileName (only printed), langName (the TMX lang attribute and the HTML
        // language code) and localeName (the map key and, uppercased, the output suffix, e.g.
        // "cht" becomes CHT).
        ArrayList<LocaleLanguage> languages = new ArrayList<LocaleLanguage>();
        languages.add(new LocaleLanguage("en", "en", "enu"));
        languages.add(new LocaleLanguage("zh_TW", "zh-TW", "cht"));
        languages.add(new LocaleLanguage("zh_CN", "zh-CN", "zhs"));
        languages.add(new LocaleLanguage("es", "es", "esp"));
        languages.add(new LocaleLanguage("de", "de", "deu"));
        languages.add(new LocaleLanguage("fr", "fr", "fra"));
        languages.add(new LocaleLanguage("it", "it", "ita"));
        languages.add(new LocaleLanguage("nl", "nl", "nld"));
        languages.add(new LocaleLanguage("pl", "pl", "plk"));
        languages.add(new LocaleLanguage("cs", "cs", "csy"));
        languages.add(new LocaleLanguage("ja", "ja", "jpn"));
        languages.add(new LocaleLanguage("ko", "ko", "kor"));
        languages.add(new LocaleLanguage("pt", "pt", "ptg"));
        languages.add(new LocaleLanguage("tr", "tr", "trk"));

        // One empty translation map per locale code; the loop below gives each processed locale a
        // value for every key of defaultMapping, translated or fallback.
        HashMap<String, HashMap<String, String>> localizations = new HashMap<String, HashMap<String, String>>();
        for (LocaleLanguage s : languages)
            localizations.put(s.localeName, new HashMap<String, String>());

        // Maps each strings.xml key to its English text; it supplies both the key set used
        // everywhere below and the fallback values.
        HashMap<String, String> defaultMapping = new HashMap<String, String>();

        for (Map.Entry entry : localizations.get("enu").entrySet())
            defaultMapping.put((String) entry.getKey(), new String((String) entry.getValue()));

        try
        {
            File file = new File(srcFile);
            if (file.exists())
            {
                System.out.println("Parsing " + file.getPath());
                String strFileBody = FileUtils.readFileToString(file, Charset.defaultCharset());
                // Matches <res key="k">text</res> with a non-empty text free of '<'; entries with
                // nested markup, an empty body or attributes besides key are not picked up.
                // Example: <res key="title"> Jobs </res> stores "title" -> "Jobs" after trimming.
                String strPattern = "<res key=\"([^\"]+)\">([^<]+)</res>";
                Pattern pattern = Pattern.compile(strPattern);
                Matcher matcher = pattern.matcher(strFileBody);
                while (matcher.find())
                {
                    if (matcher.groupCount() == 2)
                    {
                        String match1 = matcher.group(1).trim();
                        String match2 = matcher.group(2).trim();
                        // A key that appears twice keeps the later text.
                        defaultMapping.put(match1, match2);
                    }
                }
            } else
            {
                // With no strings file defaultMapping stays empty, so no placeholders are replaced
                // and only the link and ${HtmlLangCode} rewrites change the templates.
                System.out.println(srcFile + " not found");
            }

            String propertiesDir = new String(tmxDir + "/");

            File langXMLFile = new File(propertiesDir + "dictionary.xml");
            System.out.println("Loading " + langXMLFile.getPath());
            NodeList ret = null;
            Set<String> defaultSet = null;
            if (langXMLFile.exists())
            {
                // Selects the seg elements of every English translation unit variant; the parent
                // of each one's parent is the tu element searched later for the target language.
                ret = XMLUtil.getNodes(XMLUtil.loadXML(langXMLFile), "tmx/body/tu/tuv" + "[@lang='en']" + "/seg");
                if ((ret != null) && (ret.getLength() > 0))
                {
                    // defaultSet stays null when dictionary.xml is missing or has no English
                    // segments, which skips the dictionary lookup so every key takes its English
                    // fallback.
                    defaultSet = new HashSet<String>(defaultMapping.keySet());
                }
            } else
            {
                System.out.println(propertiesDir + "dictionary.xml" + " not found");
            }

            for (LocaleLanguage langData : languages)
            {
                String lang = langData.localeName;
                HashMap<String, String> mapping = localizations.get(lang);

                // Sorted so the fallback loop and the Spanish listing below run in key order.
                ArrayList<String> missingKeys = new ArrayList<String>(defaultMapping.keySet());
                Collections.sort(missingKeys);

                if ((ret != null) && (ret.getLength() > 0) && (defaultSet != null))
                {
                    System.out.println("Localizing " + langData.fileName);

                    // For each English segment, every key whose English text equals the segment
                    // exactly (case and inner whitespace included, only the strings.xml side
                    // trimmed) gets the target translation, so all keys are scanned per segment.
                    // Several keys sharing one English text all take the same translation, and
                    // when two units share an English text the later unit in the file wins.
                    for (int k = 0; k < ret.getLength(); k++)
                    {
                        Node item = ret.item(k);
                        // Only the first child's value is compared; if that child is an element
                        // its value is null and no key matches.
                        Node str_item = item.getFirstChild();
                        if (str_item != null)
                        {
                            String match = str_item.getNodeValue();
                            ArrayList<String> removals1 = new ArrayList<String>();
                            for (String s : defaultSet)
                            {
                                if (defaultMapping.get(s).equals(match))
                                {
                                    // Climbs seg -> tuv -> tu and takes the first seg of the tuv
                                    // whose lang equals langName, e.g. 'zh-TW'; for "en" this
                                    // finds the English variant itself.
                                    NodeList matches = XMLUtil.getNodes(item.getParentNode().getParentNode(), "tuv" + "[@lang='" + langData.langName + "']" + "/seg");
                                    if ((matches != null) && (matches.getLength() > 0))
                                    {
                                        Node translated_tu = matches.item(0);
                                        if (translated_tu != null)
                                        {

                                            Node strNode = translated_tu.getFirstChild();
                                            if (strNode != null)
                                            {
                                                // Escaping runs with & first so the entities added
                                                // by the later steps keep a single ampersand; e.g.
                                                // Tom & "Jerry" becomes Tom &amp; &quot;Jerry&quot;.
                                                String translated = strNode.getNodeValue();
                                                // Replace &, ', ", <, and >
                                                // respectively with the following escape sequences: &amp;, &#39;, &quot;,
                                                // &lt;, and &gt;.
                                                translated = translated.replaceAll("&", "&amp;");
                                                translated = translated.replaceAll("'", "&#39;");
                                                translated = translated.replaceAll("\"", "&quot;");
                                                translated = translated.replaceAll("<", "&lt;");
                                                translated = translated.replaceAll(">", "&gt;");


                                                // Only dictionary text is escaped; the strings.xml
                                                // fallbacks below go into the templates as parsed.
                                                mapping.put(s, translated);
                                                removals1.add(s);
                                            }
                                        }
                                    }
                                }
                            }
                            // Keys drop out of missingKeys once a translation for this language
                            // is put; the others take the English fallback below.
                            for (String removal1 : removals1)
                                missingKeys.remove(removal1);
                        }
                    }
                }

                // Keys with no translation take the English strings.xml text; with no usable
                // dictionary that is every key.
                if (missingKeys.size() > 0)
                {
                    for (String key : missingKeys)
                    {
                        mapping.put(key, defaultMapping.get(key));

                        // For the Spanish locale each fallback key is printed with its English
                        // text, listing what the dictionary left untranslated.
                        if (lang.equalsIgnoreCase("esp"))
                            System.out.println(key + ": " + defaultMapping.get(key));
                    }
                }

                // Each of the six templates is handled only if it exists; a missing
                // jobsTemplate.html is reported, while the other five are skipped silently.
                File temporaryFile = new File(srcDir + "/" + "jobsTemplate.html");
                String templatesDir = srcDir + "/";
                if (temporaryFile.exists())
                {
                    String template = FileUtils.readFileToString(temporaryFile, Charset.defaultCharset());
                    // Only keys from strings.xml are substituted; any other ${name} placeholder
                    // stays as written, except ${HtmlLangCode}, which is handled after the links.
                    Set<String> keys = defaultMapping.keySet();
                    for (String key : keys)
                    {
                        String tempVal = mapping.get(key);
                        if (tempVal != null)
                        {
                            // The placeholder is matched and replaced as literal text, so the key
                            // and the translation are used exactly as given.
                            template = template.replace("${" + key + "}", tempVal);
                        }
                    }
                    String outStr;
                    // Links to sibling templates are rewritten to the per-locale names with the
                    // uppercased locale the files are written with, e.g. "jobs.CHT.js", so they
                    // match on file systems that compare case too.
                    outStr = template.replaceAll("(jobsTemplate\\.js)", "jobs." + lang.toUpperCase() + ".js");
                    // All three page links are rewritten, so each localized page points to the
                    // same locale's siblings.
                    outStr = outStr.replaceAll("(jobsTemplate\\.html)", "jobs." + lang.toUpperCase() + ".html");
                    outStr = outStr.replaceAll("(devicesTemplate\\.html)", "devices." + lang.toUpperCase() + ".html");
                    outStr = outStr.replaceAll("(logTemplate\\.html)", "log." + lang.toUpperCase() + ".html");

                    // Replaced with langName, e.g. "zh-TW" for locale cht, the form an HTML lang
                    // attribute takes.
                    outStr = outStr.replaceAll("(\\$\\{HtmlLangCode})", langData.langName);

                    // Output goes into the templates directory itself; createNewFile does nothing
                    // when the file exists and FileOutputStream then truncates it, so a rerun
                    // overwrites earlier results.
                    File outFile = new File(templatesDir + "jobs." + lang.toUpperCase() + ".html");
                    outFile.createNewFile();

                    // The template was read in the platform default charset but is written as
                    // UTF-8; the two agree only where that default is UTF-8 or the text is ASCII.
                    FileOutputStream stream = new FileOutputStream(outFile);
                    OutputStreamWriter writer = new OutputStreamWriter(stream, "UTF-8");
                    writer.write(outStr);
                    writer.close();
                } else
                {
                    System.out.println(templatesDir + "jobsTemplate.html" + " not found");
                }


                // Same steps as the jobs page, with devicesTemplate.js linked as
                // devices.<LOCALE>.js.
                temporaryFile = new File(templatesDir + "devicesTemplate.html");
                if (temporaryFile.exists())
                {
                    String template = FileUtils.readFileToString(temporaryFile, Charset.defaultCharset());
                    Set<String> keys = defaultMapping.keySet();
                    for (String key : keys)
                    {
                        String tempVal = mapping.get(key);
                        if (tempVal != null)
                        {
                            template = template.replace("${" + key + "}", tempVal);
                        }
                    }
                    String outStr;
                    outStr = template.replaceAll("(devicesTemplate\\.js)", "devices." + lang.toUpperCase() + ".js");
                    outStr = outStr.replaceAll("(devicesTemplate\\.html)", "devices." + lang.toUpperCase() + ".html");
                    outStr = outStr.replaceAll("(jobsTemplate\\.html)", "jobs." + lang.toUpperCase() + ".html");
                    outStr = outStr.replaceAll("(logTemplate\\.html)", "log." + lang.toUpperCase() + ".html");
                    outStr = outStr.replaceAll("(\\$\\{HtmlLangCode})", langData.langName);

                    File outFile = new File(templatesDir + "devices." + lang.toUpperCase() + ".html");
                    outFile.createNewFile();

                    FileOutputStream stream = new FileOutputStream(outFile);
                    OutputStreamWriter writer = new OutputStreamWriter(stream, "UTF-8");
                    writer.write(outStr);
                    writer.close();
                }

                // Same steps again for the log page, whose own script is linked as
                // log.<LOCALE>.js.
                temporaryFile = new File(templatesDir + "logTemplate.html");
                if (temporaryFile.exists())
                {
                    String template = FileUtils.readFileToString(temporaryFile, Charset.defaultCharset());
                    Set<String> keys = defaultMapping.keySet();
                    for (String key : keys)
                    {
                        String tempVal = mapping.get(key);
                        if (tempVal != null)
                        {
                            template = template.replace("${" + key + "}", tempVal);
                        }
                    }

                    String outStr;
                    outStr = template.replaceAll("(logTemplate\\.js)", "log." + lang.toUpperCase() + ".js");
                    outStr = outStr.replaceAll("(logTemplate\\.html)", "log." + lang.toUpperCase() + ".html");
                    outStr = outStr.replaceAll("(devicesTemplate\\.html)", "devices." + lang.toUpperCase() + ".html");
                    outStr = outStr.replaceAll("(jobsTemplate\\.html)", "jobs." + lang.toUpperCase() + ".html");
                    outStr = outStr.replaceAll("(\\$\\{HtmlLangCode})", langData.langName);

                    File outFile = new File(templatesDir + "log." + lang.toUpperCase() + ".html");
                    outFile.createNewFile();

                    FileOutputStream stream = new FileOutputStream(outFile);
                    OutputStreamWriter writer = new OutputStreamWriter(stream, "UTF-8");
                    writer.write(outStr);
                    writer.close();
                }

                // JavaScript templates only get the key substitution: no link or ${HtmlLangCode}
                // rewrite is applied, and the result goes to js/jobs.<LOCALE>.js.
                temporaryFile = new File(templatesDir + "/js/jobsTemplate.js");
                if (temporaryFile.exists())
                {
                    String template = FileUtils.readFileToString(temporaryFile, Charset.defaultCharset());
                    Set<String> keys = defaultMapping.keySet();
                    for (String key : keys)
                    {
                        String tempVal = mapping.get(key);
                        if (tempVal != null)
                        {
                            template = template.replace("${" + key + "}", tempVal);
                        }
                    }


                    File outFile = new File(templatesDir + "/js/jobs." + lang.toUpperCase() + ".js");
                    outFile.createNewFile();

                    FileOutputStream stream = new FileOutputStream(outFile);
                    OutputStreamWriter writer = new OutputStreamWriter(stream, "UTF-8");
                    writer.write(template);
                    writer.close();
                }

                // Same substitution for the devices script, written as js/devices.<LOCALE>.js.
                temporaryFile = new File(templatesDir + "/js/devicesTemplate.js");
                if (temporaryFile.exists())
                {
                    String template = FileUtils.readFileToString(temporaryFile, Charset.defaultCharset());
                    Set<String> keys = defaultMapping.keySet();
                    for (String key : keys)
                    {
                        String tempVal = mapping.get(key);
                        if (tempVal != null)
                        {
                            template = template.replace("${" + key + "}", tempVal);
                        }
                    }

                    File outFile = new File(templatesDir + "/js/devices." + lang.toUpperCase() + ".js");
                    outFile.createNewFile();

                    FileOutputStream stream = new FileOutputStream(outFile);
                    OutputStreamWriter writer = new OutputStreamWriter(stream, "UTF-8");
                    writer.write(template);
                    writer.close();
                }

                // Same substitution for the log script, written as js/log.<LOCALE>.js.
                temporaryFile = new File(templatesDir + "/js/logTemplate.js");
                if (temporaryFile.exists())
                {
                    String template = FileUtils.readFileToString(temporaryFile, Charset.defaultCharset());
                    Set<String> keys = defaultMapping.keySet();
                    for (String key : keys)
                    {
                        String tempVal = mapping.get(key);
                        if (tempVal != null)
                        {
                            template = template.replace("${" + key + "}", tempVal);
                        }
                    }

                    File outFile = new File(templatesDir + "/js/log." + lang.toUpperCase() + ".js");
                    outFile.createNewFile();

                    FileOutputStream stream = new FileOutputStream(outFile);
                    OutputStreamWriter writer = new OutputStreamWriter(stream, "UTF-8");
                    writer.write(template);
                    writer.close();
                }
            }
        } catch (IOException ex)
        {
            // Any I/O or XML parsing failure ends the whole run at that point: languages and
            // templates not yet reached are not written, while files already written stay.
            ex.printStackTrace();
        } catch (XMLUtil.XMLParsingException e)
        {
            e.printStackTrace();
        }

        // Printed even after a caught failure, so it does not signal success.
        System.out.println("LocalizationUtil finished");
    }
}
