package onyx.framework.localization;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;

/**
 * This class writes a dictionary file to an xml stream.
 */
public class XMLDictionaryWriter extends XMLWriter implements IDictionaryWriter {
	/**
	 * The dictionary file we wish to export.
	 */
	private DictionaryFile df = null;

	/**
	 * The hashmap structure of locales.
	 * It has the structure map<language, map<country, set<variant>>>.
	 * The map contains only the languages that have translations.
	 */
	private LinkedHashMap<String, LinkedHashMap<String, LinkedHashSet<String>>> stringSet;

	/**
	 * Set of locales.
	 */
	private Set<Locale> locales = null;

	/**
	 * Sets the built-in dictionary.
	 * @param df the dictionary to be written.
	 * @see onyx.framework.localization.IDictionaryWriter#setDictionary(onyx.framework.localization.DictionaryFile)
	 */
	public void setDictionary(DictionaryFile df) {
		// setDictionary must be called before write; stringSet and locales are only filled here,
		// and a null df throws here rather than later.
		this.df = df;
		this.locales = df.getLocales();

		parseLocales();
	}

	/**
	 * Writes the contents of the dictonary file to the given output stream.
	 * The format takes form of the following:
	 * <dictionary>
	 * 	<language name="{name}"/>
	 * 		<entry id="{id}" [context="{context}"]>{value}</entry>
	 * 		...
	 * 	</language>
	 * </dictionary>
	 * @param out the output stream to which the contents are written to.
	 * @see onyx.framework.localization.IDictionaryWriter#write(java.io.OutputStream)
	 */
	public boolean write(OutputStream out) {
		try {
			BufferedOutputStream bos = new BufferedOutputStream(out);
			OutputStreamWriter osw = new OutputStreamWriter(bos, "UTF-8");
			// The BOM goes straight to bos before osw has buffered anything, so the three bytes
			// precede the XML header in the output.
			writeBOM(bos, BOM.UTF8);
			osw.write(getHeaderString("UTF-8"));

			osw.write("<dictionary>\n");

			// add sequential identifiers to the existing keys
			Map<DictionaryKey, Integer> orderedKeys = new LinkedHashMap<DictionaryKey, Integer>();
			// Keys are sorted into a copy so the numbering is stable across runs; the first key in
			// sort order gets id 1, the second id 2, and so on.
			List<DictionaryKey> listKeys = new LinkedList<DictionaryKey>(df.getEntries());
			Collections.sort(listKeys);
			int seqId = 0;
			for(DictionaryKey dk : listKeys) {
				orderedKeys.put(dk, ++seqId);
			}

			// go through string set
			for (String language : stringSet.keySet()) {
				osw.write(getIndentString(1));
				osw.write("<language name=\"" + language + "\">\n");

				// write everything for the language only (default for country and variant)
				Locale locale = new Locale(language, "", "");
				// The result of this lookup is discarded; resources are written whether or not the
				// exact locale is in the set.
				locales.contains(locale);
				writeResources(osw, locale, orderedKeys, 2);

				for (String country : stringSet.get(language).keySet()) {
					osw.write(getIndentString(2));
					osw.write("<country name=\"" + country + "\">\n");

					// write everything for the language and country only (default for variant);
					// the empty country holds only variants, its entries are the language's own
					locale = new Locale(language, country, "");
					locales.contains(locale);
					if (!country.equals("")) writeResources(osw, locale, orderedKeys, 3);

					// write the rest
					for (String variant : stringSet.get(language).get(country)) {
						osw.write(getIndentString(3));
						osw.write("<variant name=\"" + variant + "\">\n");
						locale = new Locale(language, country, variant);
						locales.contains(locale);
						writeResources(osw, locale, orderedKeys, 4);
						osw.write(getIndentString(3));
						osw.write("</variant>\n");
					}

					osw.write(getIndentString(2));
					osw.write("</country>\n");
				}

				osw.write(getIndentString(1));
				osw.write("</language>\n");
			}

			osw.write("</dictionary>");
			// Closing osw flushes its encoder into bos before bos and then out are closed; closing
			// them in another order could lose buffered characters.
			osw.close();
			bos.close();
			out.close();
		} catch (FileNotFoundException e) {
			// Any failure after the BOM has been written leaves a partial file behind, and the
			// streams are not closed on this path.
			ErrorLog.getInstance().logError(XMLDictionaryWriter.class + ": Could not find the file specified.");
			return false;
		} catch (UnsupportedEncodingException e) {
			ErrorLog.getInstance().logError(XMLDictionaryWriter.class + ": Unsupported Encoding Error.");
			return false;
		} catch (IOException e) {
			ErrorLog.getInstance().logError(XMLDictionaryWriter.class + ": I/O Error.");
			return false;
		}

		return true;
	}

	/**
	 * Writes all the entries that belong to the given locale.
	 * @param osw the writer to write the strings to.
	 * @param locale the locale to write the strings for.
	 * @param orderedKeys all the keys with their sequential identifiers.
	 * @param indentLevel current indentation level.
	 * @throws IOException will be raised in the event of an IO error.
	 */
	private void writeResources(OutputStreamWriter osw, Locale locale,
		Map<DictionaryKey, Integer> orderedKeys, int indentLevel) throws IOException {
		Locale baseLocale = df.getBaseLocale();

		// write each key sequentially: for the base language, we write out all the values,
		// for others we write out the ones that are actually present in the map, but in the
		// order defined by the base key set
		for (Map.Entry<DictionaryKey, Integer> dictKey : orderedKeys.entrySet()) {
			DictionaryKey key = dictKey.getKey();
			// For the base locale every key is written with its own value; for other locales key
			// is reassigned to the translated entry, so context and value below come from the
			// translation while the id still comes from the base key.
			if(locale.equals(baseLocale) || (key = df.getEntries(key).get(locale)) != null){
				int id = dictKey.getValue();
				String context = key.getContext();
				// An empty context is treated as absent, so no context attribute is written for
				// it.
				if(context.equals("")){
					context = null;
				}

				String contextStr = "";
				if(context != null){
					contextStr = " context=\"" + XMLUtil.sanitizeXMLString(context) + "\"";
				}
				osw.write(getIndentString(indentLevel));
				// The value and context are passed through sanitizeXMLString; locale names are
				// written into attributes as they are.
				osw.write("<entry id=\"" + id + "\"" + contextStr + ">" + XMLUtil.sanitizeXMLString(key.getValue()) + "</entry>\n");
			}
		}
	}

	/**
	 * Generates a hashmap structure of locales.
	 * It has the structure map<language, map<country, set<variant>>>.
	 * The map contains only the languages that have translations.
	 * English, if existent, is always the first language.
	 */
	private void parseLocales() {
		// generate a tree based on what locales we have
		LinkedHashMap<String, LinkedHashMap<String, LinkedHashSet<String>>> langMap =
			new LinkedHashMap<String, LinkedHashMap<String, LinkedHashSet<String>>>();
		// Locales are grouped under their language, then country, then variant; a variant without
		// a country goes under the empty country, and a country without a language would find no
		// parent entry here.
		for (Locale loc : locales) {
			String language = loc.getLanguage();
			String country = loc.getCountry();
			String variant = loc.getVariant();

			// add the language to the set
			if (language != null && !language.equals("")){
				if(!langMap.containsKey(language)) {
					langMap.put(language, new LinkedHashMap<String, LinkedHashSet<String>>());
				}
			}

			// add the country to the set (the empty one too when a variant goes under it)
			if (country != null && (!country.equals("") || !variant.equals(""))){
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
			// English is moved out first so it leads the output; every other language follows in
			// alphabetical order.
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
}
