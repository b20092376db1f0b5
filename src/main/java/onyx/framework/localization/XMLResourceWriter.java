package onyx.framework.localization;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;

/**
 * This class writes a resource file.
 */
public class XMLResourceWriter extends XMLWriter implements IResourceWriter {
	/**
	 * The resource file to be written out.
	 */
	private LanguageResourceFile lrf;
	
	/**
	 * The hashmap structure of locales.
	 * It has the structure map<language, map<country, set<variant>>>.
	 * The map contains only the languages that have translations.
	 */
	private LinkedHashMap<String, LinkedHashMap<String, LinkedHashSet<String>>> stringSet;

	/**
	 * Set of all locales available in the resource file.
	 */
	private Set<Locale> locales;

	/**
	 * Writes the contents of the resource file to the given output stream.
	 * The format takes form of the following:
	 * <resource>
	 * 	<language name="en">
	 * 		<res key="{key1}" [translate="false"] [context="{context}"]>{value}</res>
	 * 		...
	 * 		<country name="{country}">
	 * 			...
	 * 		</country>
	 * 	</language>
	 * </resource>
	 * @param out the output stream to which the contents are written to.
	 * @see onyx.framework.localization.IResourceWriter#write(java.io.OutputStream)
	 */
	public boolean write(OutputStream out) {
		// setResource must come first; without it write returns false and leaves out open.
		if(lrf == null){
			return false;
		}

		try {
			BufferedOutputStream bos = new BufferedOutputStream(out);
			OutputStreamWriter osw = new OutputStreamWriter(bos, "UTF-8");
			// Unlike the dictionary writer, no BOM is written ahead of the header.
			osw.write(getHeaderString("UTF-8"));

			osw.write("<resource>\n");

			// go through string set
			for (String language : stringSet.keySet()) {

				osw.write(getIndentString(1));
				osw.write("<language name=\"" + language + "\">\n");

				// write everything for the language only
				Locale locale = new Locale(language, "", "");
				// The result is discarded, so output does not depend on whether the exact locale
				// is in the set.
				locales.contains(locale);
				writeResources(osw, locale, 2);

				for (String country : stringSet.get(language).keySet()) {
					osw.write(getIndentString(2));
					osw.write("<country name=\"" + country + "\">\n");

					// write everything for the language and country only
					locale = new Locale(language, country, "");
					locales.contains(locale);
					writeResources(osw, locale, 3);

					// write the rest
					for (String variant : stringSet.get(language).get(country)) {
						osw.write(getIndentString(3));
						osw.write("<variant name=\"" + variant + "\">\n");
						locale = new Locale(language, country, variant);
						locales.contains(locale);
						writeResources(osw, locale, 4);
						osw.write(getIndentString(3));
						osw.write("</variant>\n");
					}

					osw.write(getIndentString(2));
					osw.write("</country>\n");
				}

				osw.write(getIndentString(1));
				osw.write("</language>\n");
			}

			osw.write("</resource>");
			// Closing osw first flushes encoded characters into bos before the underlying streams
			// close.
			osw.close();
			bos.close();
			out.close();
		} catch (FileNotFoundException e) {
			ErrorLog.getInstance().logError(XMLResourceWriter.class + ": Could not find the file specified.");
			return false;
		} catch (UnsupportedEncodingException e) {
			ErrorLog.getInstance().logError(XMLResourceWriter.class + ": Unsupported Encoding Error.");
			return false;
		} catch (IOException e) {
			ErrorLog.getInstance().logError(XMLResourceWriter.class + ": I/O Error.");
			return false;
		}

		return true;
	}

	/**
	 * Writes all the entries that belong to the given locale.
	 * @param osw writer to write the strings to.
	 * @param locale the locale to write the strings for.
	 * @param indentLevel current indentation level.
	 * @throws IOException will be raised in the event of an IO error.
	 */
	private void writeResources(OutputStreamWriter osw, Locale locale, int indentLevel)
			throws IOException {
		// sort resources by key
		Map<ResourceKey, String> entries = lrf.getResources(locale);
		// A locale with no resources writes nothing, but its enclosing language or country element
		// is still written.
		if(entries == null || entries.size() == 0){
			return;
		}

		List<ResourceKey> listKeys = new ArrayList<ResourceKey>(entries.keySet());
		// Keys are sorted so the output order stays the same whatever order the map iterates in.
		Collections.sort(listKeys);

		// write each key
		for (ResourceKey key : listKeys) {
			osw.write(getIndentString(indentLevel));
			osw.write("<res key=\"" + XMLUtil.sanitizeXMLString(key.getKeyValue()) + "\"");
			if(key.getTranslate() == false){
				// translate is written only when false, matching the parser's default of true when
				// the attribute is absent.
				osw.write(" translate=\"false\"");
			}

			// write the context if it is present
			String context = key.getContext();
			if(context != null && !context.equals("")){
				osw.write(" context=\"" + XMLUtil.sanitizeXMLString(context) + "\"");
			}

			String entry = entries.get(key);
			osw.write(">" + XMLUtil.sanitizeXMLString(entry) + "</res>\n");
		}
	}

	/**
	 * Parses the locales into a hashmap.
	 * The hashmap has the structure of map<language, map<country, set<variant>>>.
	 * English, if existent, is always the first language.
	 */
	private void parseLocales() {
		// generate a tree based on what locales we have
		Collection<Locale> availableLocales = lrf.getLocales();
		LinkedHashMap<String, LinkedHashMap<String, LinkedHashSet<String>>> langMap =
			new LinkedHashMap<String, LinkedHashMap<String, LinkedHashSet<String>>>();
		// Parent parts are assumed present: a locale with a country but no language, or a variant
		// but no country, would find no parent entry here.
		for (Locale loc : availableLocales) {
			String language = loc.getLanguage();
			String country = loc.getCountry();
			String variant = loc.getVariant();

			// add the language to the set
			if (language != null && !language.equals("")){
				if(!langMap.containsKey(language)) {
					langMap.put(language, new LinkedHashMap<String, LinkedHashSet<String>>());
				}
			}

			// add the country to the set
			if (country != null && !country.equals("")){
				LinkedHashMap<String, LinkedHashSet<String>> countryMap = langMap.get(language);
				if(!countryMap.containsKey(country)) {
					countryMap.put(country, new LinkedHashSet<String>());
				}
			}

			// add the variant to the set
			if (variant != null && !variant.equals("")){
				LinkedHashSet<String> variantSet = langMap.get(language).get(country);
				if(!variantSet.contains(variant)) {
					variantSet.add(variant);
				}
			}
		}

		// pull out english and other languages into their specific lists
		stringSet = new LinkedHashMap<String, LinkedHashMap<String, LinkedHashSet<String>>>();

		// english always comes first...
		if (langMap.containsKey("en")) {
			// English comes first; the remaining languages follow in alphabetical order.
			stringSet.put("en", langMap.remove("en"));
		}

		// alphabetize the other languages...
		List<String> langList = new ArrayList<String>(langMap.keySet());
		Collections.sort(langList);

		// add in the other languages
		for (String key : langList) {
			stringSet.put(key, langMap.remove(key));
		}
	}

	/* (non-Javadoc)
	 * @see onyx.framework.localization.IResourceWriter#setLocales(java.util.Set)
	 */
	public void setLocales(Set<Locale> locales) {
	}

	/* (non-Javadoc)
	 * @see onyx.framework.localization.IResourceWriter#setResource(onyx.framework.localization.LanguageResourceFile)
	 */
	public void setResource(LanguageResourceFile lrf) {
		// The locale tree is rebuilt from this resource file, replacing anything set earlier.
		this.lrf = lrf;
		this.locales = lrf.getLocales();

		parseLocales();
	}

}
