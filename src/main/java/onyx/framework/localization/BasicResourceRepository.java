package onyx.framework.localization;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;

import javax.swing.JLabel;

import onyx.framework.utils.ErrorLog;

/**
 * Default implementation for the {@link ResourceProvider ResourceProvider} class.<br>
 * <br>
 * The minimum setup for a resource provider is to create by providing the Locale and
 * an implementation of the {@link ResourceLoader ResourceLoader} (or the default {@link BasicResourceLoader BasicResourceLoader})
 * that will be used to load the resources needed for the application.<br>
 * The class uses a HashMap to store the String resources. Resources are loaded into the Map
 * on first request for a Class and Locale.<br>
 * <br>
 * 
 * @see ResourceLoader
 * @see BasicResourceLoader
 */
@LanguageResourceKey("")
public class BasicResourceRepository implements ResourceProvider {

	private CustomMap map;
	private Locale locale;
	ResourceLoader loader;
	private Locale[] locales; // locales that are in the translations.xml 
	private FontRenderContext frc; // needed to determine string length
    private Font f; //  font needed to determine string length
    private boolean chineseOnly;
    private boolean latamOnly;

    public BasicResourceRepository(ResourceLoader loader) {
		this(loader, Locale.getDefault());
	}
	
	/**
	 * Creates a Resource Provider but uses a resource loader.<br>
	 * 
	 * @param loader The chosen resource loader
	 * @param local The local system locale
	 */
	public BasicResourceRepository(ResourceLoader loader, Locale local) {
		this.loader = loader; 
		this.map = new CustomMap(this);
		this.locale = local;
		
		URL file;
		if ( (file=ClassLoader.getSystemClassLoader().getResource("res/translations.xml"))!=null) {
			ErrorLog.getInstance().logConfig("Loading translations file from: "+file.toString());
		}
		
		// Loaded with a null locale, so translations.xml is read from the unlocalized path under
		// the annotation value of this class, which is "".
		InputStream stream = getStream(BasicResourceRepository.class, null, "translations.xml");
		TranslationsFile trans = new TranslationsFile(stream);
		this.locales = trans.getLocales();
		
		// These two variants request longest or shortest strings across all locales, which needs
		// the translations list.
		if ((stream == null) && (locale.getVariant().equals("just4alex") || locale.getVariant().equals("just4robin"))) { 
			ErrorLog.getInstance().logDebug("--language=[shortest/longest] specified but unable to find or load [res/translations.xml]");
		}
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public InputStream getStream(Class<?> clazz, String name) {
		return getStream(clazz, locale, name);
	}
	
	public InputStream getStream(Class<?> clazz, Locale locale, String key) {
		InputStream stream = loader.getStream(clazz, locale, key);
		LinkedList<Locale> list = null;
		Locale defaultLocale = locale;
		// if chinese/latam are locked, don't pull defaults
		if (!chineseOnly && !latamOnly) {
			if (stream == null) {
				list = new LinkedList<Locale>();
				do {
					// Walks from specific to general, for example fr_CA_x to fr_CA to fr, stopping
					// at the first locale that has the resource.
					defaultLocale = getNext(defaultLocale);
					if (defaultLocale != null) list.add(defaultLocale);
				} while (((stream = loader.getStream(clazz, defaultLocale, key)) == null) && (defaultLocale != null));
			}
		}
		// Also logs when the resource came only from the null locale for a locale other than
		// English or US English.
		if ((stream == null) || ((locale != null) && (defaultLocale == null) && !locale.equals(Locale.ENGLISH) && !locale.equals(Locale.US))) {
			String s = locale == null ? "unspecified" : locale.toString();
			if (list != null) {
				for (Locale l : list) s += "/" + l.toString();
			}
			if (stream == null) {
				ErrorLog.getInstance().logDebug("Missing object: key["+key+"], locale["+s+"], class["+clazz.getSimpleName()+"]");
			} else {
				ErrorLog.getInstance().logDebug("Missing Locale object: key["+key+"], locale["+s+"], class["+clazz.getSimpleName()+"]");
			}
		}
		return stream;
	}

	public String getString(Class<?> clazz, String key) {
		// Variant values switch modes: "just4alex" picks the longest translation, "just4robin" the
		// shortest, "none" shows only keys.
		if (!locale.getVariant().equals("")) {
			if ((locales != null) && (locale.getVariant().equals("just4alex") || locale.getVariant().equals("just4robin"))) {
				return getLongShortString(clazz, key, locale.getVariant().equals("just4alex"));
			}	
			
			if (locale.getVariant().equals("none")) {
                return "[key: " + key + "]";
            }
		}
		return getString(clazz, locale, key);
	}
	
	public String getString(Class<?> clazz, Locale locale, String key) {
		String s = map.getResource(clazz, locale, new ResourceKey(key, ""));
		LinkedList<Locale> list = null;
		Locale defaultLocale = locale;
		// if chinese/latam are locked, don't pull defaults
		if (!chineseOnly && !latamOnly) {
			if (s == null) {
				list = new LinkedList<Locale>();
				do {
					defaultLocale = getNext(defaultLocale);
					if (defaultLocale != null) list.add(defaultLocale);
				} while (((s = map.getResource(clazz, defaultLocale, new ResourceKey(key, ""))) == null) && (defaultLocale != null));
			}
		}
		if ((s == null) || ((locale != null) && (defaultLocale == null) && !locale.equals(Locale.ENGLISH) && !locale.equals(Locale.US))) {
			String s2 = locale == null ? "unspecified" : locale.toString();
			if (list != null) {
				for (Locale l : list) s2 += "/" + l.toString();
			}
			if (s == null) {
				ErrorLog.getInstance().logDebug("Missing string: key["+key+"], locale["+s2+"], class["+clazz.getSimpleName()+"]");
			} else {
				ErrorLog.getInstance().logDebug("Missing Locale string: key["+key+"], locale["+s2+"], class["+clazz.getSimpleName()+"]");
			}
		}
		if (s == null) {
            // A missing string is never returned as null; the key is shown in brackets so gaps are
            // visible in the UI.
            s = "[key: " + key + "]";
        }
		return s;
	}
	
	public String getLongShortString(Class<?> clazz, String key, boolean bLong) {
		ArrayList<String> translations = new ArrayList<String>();
	    // The unlocalized resource is a candidate too, before the locales from translations.xml.
	    String s = map.getResource(clazz, null, new ResourceKey(key, ""));

	    if (s != null) {
	        translations.add(s);
	    }

	    for (Locale locale : locales) {
	        s = map.getResource(clazz, locale, new ResourceKey(key, ""));
	        if (s != null) {
	            translations.add(s);
	        }
	    }

	    if (frc == null) {
	        // Built once and reused; widths come from the default label font, not from the font
	        // used on screen.
	        frc = new FontRenderContext(AffineTransform.getScaleInstance(1.0, 1.0), true, true);
	        f = (new JLabel()).getFont();
	    }

	    String resultString = null;
		if (translations.size() > 0) {
			resultString = translations.get(0);
			// Ties keep the earlier candidate, so the unlocalized string wins when widths are
			// equal.
			for (String temp: translations) {
				if (bLong) {
				      if (f.getStringBounds(temp, frc).getWidth() > f.getStringBounds(resultString, frc).getWidth()) {
		                    resultString = temp;
		                }					
				}
				else {
				      if (f.getStringBounds(temp, frc).getWidth() < f.getStringBounds(resultString, frc).getWidth()) {
		                    resultString = temp;
		                }		
				}
			}
		}
        
	    if (resultString == null) {
	        resultString = "[key: " + key + "]";
	        ErrorLog.getInstance().logDebug("Missing string: key["+key+"], locale[any]" + ", class["+clazz.getSimpleName()+"]");
	    }
		return resultString;
	}

	/**
	 * Drops the variant first, then the country; a language-only locale or null returns null and
	 * ends the fallback chain.
	 */
	private Locale getNext(Locale locale) {
		if (locale == null) return null;
		
		String l = locale.getLanguage();
		String c = locale.getCountry();
		
		// The language must be kept, so fr_CA_x gives fr_CA, then fr_CA gives fr.
		if (locale.getVariant().length() > 0) return new Locale(l, c, "");
		if (c.length() > 0) return new Locale(l, "", "");
		
		return null;
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return this.getClass().getSimpleName();
	}
}
