package onyx.framework.localization;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;

/**
 * Writes a resource file as XLIFF 1.2 for translators: one file element per target locale, each
 * resource of the source locale (English) a trans-unit with its source text and, when present,
 * the translation as target.
 * <pre>
 * &lt;xliff version="1.2"&gt;
 *   &lt;file original="strings.xml" source-language="en" target-language="de" datatype="xml"&gt;
 *     &lt;body&gt;
 *       &lt;trans-unit id="1" resname="{key}" restype="x-{type}" [translate="no"]&gt;
 *         &lt;source&gt;{value}&lt;/source&gt;
 *         [&lt;target&gt;{translation}&lt;/target&gt;]
 *         [&lt;context-group&gt;&lt;context context-type="x-context"&gt;{context}&lt;/context&gt;&lt;/context-group&gt;]
 *         [&lt;note&gt;{description}&lt;/note&gt;]
 *       &lt;/trans-unit&gt;
 *     &lt;/body&gt;
 *   &lt;/file&gt;
 * &lt;/xliff&gt;
 * </pre>
 */
public class XLIFFResourceWriter extends XMLWriter implements IResourceWriter {

	/**
	 * The locale of the source texts.
	 */
	static final Locale SOURCE_LOCALE = Locale.ENGLISH;

	/**
	 * The resource file to be written out.
	 */
	private LanguageResourceFile lrf;

	/**
	 * The target locales; all locales of the resource file but the source one when not set.
	 */
	private Set<Locale> locales;

	public boolean write(OutputStream out) {
		if (lrf == null) {
			return false;
		}
		Map<ResourceKey, String> sources = lrf.getResources(SOURCE_LOCALE);
		List<ResourceKey> keys = new ArrayList<ResourceKey>();
		if (sources != null) {
			keys.addAll(sources.keySet());
		}
		// Sorted, so the unit ids are the same on every run.
		Collections.sort(keys);

		Set<Locale> targets = new LinkedHashSet<Locale>();
		if (locales != null) {
			targets.addAll(locales);
		} else if (lrf.getLocales() != null) {
			targets.addAll(lrf.getLocales());
		}
		targets.remove(SOURCE_LOCALE);
		List<Locale> targetList = new ArrayList<Locale>(targets);
		// With no target, one file holding the source texts only is written.
		if (targetList.isEmpty()) {
			targetList.add(null);
		}

		try {
			OutputStreamWriter osw = new OutputStreamWriter(new BufferedOutputStream(out), "UTF-8");
			osw.write(getHeaderString("UTF-8"));
			osw.write("<xliff version=\"1.2\" xmlns=\"urn:oasis:names:tc:xliff:document:1.2\">\n");
			for (Locale target : targetList) {
				osw.write(getIndentString(1));
				osw.write("<file original=\"" + BasicResourceLoader.DEFAULT_FILE + "\" source-language=\""
						+ toLanguageCode(SOURCE_LOCALE) + "\"");
				if (target != null) {
					osw.write(" target-language=\"" + toLanguageCode(target) + "\"");
				}
				osw.write(" datatype=\"xml\">\n");
				osw.write(getIndentString(2));
				osw.write("<body>\n");
				Map<ResourceKey, String> translations = (target == null) ? null : lrf.getResources(target);
				int id = 0;
				for (ResourceKey key : keys) {
					writeUnit(osw, ++id, key, sources.get(key),
							(translations == null) ? null : translations.get(key));
				}
				osw.write(getIndentString(2));
				osw.write("</body>\n");
				osw.write(getIndentString(1));
				osw.write("</file>\n");
			}
			osw.write("</xliff>");
			osw.close();
		} catch (IOException e) {
			ErrorLog.getInstance().logError(XLIFFResourceWriter.class + ": I/O Error.");
			return false;
		}
		return true;
	}

	/**
	 * Writes one trans-unit.
	 */
	private void writeUnit(OutputStreamWriter osw, int id, ResourceKey key, String source, String target)
			throws IOException {
		osw.write(getIndentString(3));
		osw.write("<trans-unit id=\"" + id + "\" resname=\"" + XMLUtil.sanitizeXMLString(key.getKeyValue())
				+ "\" restype=\"x-" + XMLUtil.sanitizeXMLString(key.getType()) + "\"");
		if (!key.getTranslate()) {
			osw.write(" translate=\"no\"");
		}
		osw.write(">\n");
		osw.write(getIndentString(4));
		osw.write("<source>" + XMLUtil.sanitizeXMLString(source) + "</source>\n");
		if (target != null) {
			osw.write(getIndentString(4));
			osw.write("<target>" + XMLUtil.sanitizeXMLString(target) + "</target>\n");
		}
		String context = key.getContext();
		if (context != null && !context.equals("")) {
			osw.write(getIndentString(4));
			osw.write("<context-group><context context-type=\"x-context\">"
					+ XMLUtil.sanitizeXMLString(context) + "</context></context-group>\n");
		}
		String description = key.getDescription();
		if (description != null && !description.equals("")) {
			osw.write(getIndentString(4));
			osw.write("<note>" + XMLUtil.sanitizeXMLString(description) + "</note>\n");
		}
		osw.write(getIndentString(3));
		osw.write("</trans-unit>\n");
	}

	/**
	 * The XLIFF language code of a locale: language, country and variant joined by '-'.
	 */
	static String toLanguageCode(Locale locale) {
		StringBuilder sb = new StringBuilder(locale.getLanguage());
		if (!locale.getCountry().equals("")) {
			sb.append('-').append(locale.getCountry());
			if (!locale.getVariant().equals("")) {
				sb.append('-').append(locale.getVariant());
			}
		}
		return sb.toString();
	}

	public void setLocales(Set<Locale> locales) {
		this.locales = locales;
	}

	public void setResource(LanguageResourceFile lrf) {
		this.lrf = lrf;
	}
}
