package onyx.framework.localization;

import java.util.Locale;
import java.util.StringTokenizer;

import onyx.framework.utils.XMLUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * Provides utilities for locale-specific assets.
 * 
 * 
 */
public class LocaleUtilities
{
	/*
	 * Return the locale described by the given node (or by its parent if the
	 * node itself is not a language, country or variant node). The language,
	 * country and variant are read from the "name" attributes of the node and
	 * its ancestors. Returns null if no language can be determined.
	 */
	public static Locale getLocale(Node n)
	{
		// Each part stays null when its level is not on the path; getLocale(String, String,
		// String) then drops it, and a missing language gives null.
		String language = null, country = null, variant = null;
		String tag;

		if (n == null)
		{
			return null;
		}

		// Go up to the most meaningful node
		tag = ((Element)n).getTagName();
		// Only one step up is taken, so a node nested two levels below its language element yields
		// no locale. Every node is cast to Element, so a text or document node passed in throws
		// ClassCastException.
		if (!(tag.equals("variant") || tag.equals("country") || tag.equals("language")))
		{
			if ((n = n.getParentNode()) == null)
			{
				return null;
			}
		}

		// Now get the most meaningful part
		if (((Element)n).getTagName().equalsIgnoreCase("variant"))
		{
			variant = ((Element)n).getAttribute("name");

			// A variant is expected to sit directly inside a country, which sits inside a
			// language; the parent's and grandparent's "name" is read without checking their tag
			// names.
			if (n.getParentNode() != null)
			{
				country = ((Element)n.getParentNode()).getAttribute("name");

				if (n.getParentNode().getParentNode() != null)
				{
					language = ((Element)n.getParentNode().getParentNode()).getAttribute("name");
				}
			}
		} else
		{
			if (((Element)n).getTagName().equalsIgnoreCase("country"))
			{
				country = ((Element)n).getAttribute("name");

				if (n.getParentNode() != null)
				{
					language = ((Element)n.getParentNode()).getAttribute("name");
				}
			} else
			{
				if (((Element)n).getTagName().equalsIgnoreCase("language"))
				{
					language = ((Element)n).getAttribute("name");
				}
			}
		}

		// An empty "name" attribute counts as missing here, so a variant whose country has no name
		// comes back as a language-only locale.
		return LocaleUtilities.getLocale(language, country, variant);
	}

	/*
	 * Return the associated locale.
	 */
	public static Locale getLocale(String language, String country,
		String variant)
	{
		if ((language == null) || language.equals(""))
		{
			return null;
		}

		// A variant is only used when a country is present, so ("en", "", "x") gives the same
		// locale as ("en", null, null).
		if ((country == null) || country.equals(""))
		{
			return new Locale(language);
		} else
		{
			if ((variant == null) || variant.equals(""))
			{
				return new Locale(language, country);
			} else
			{
				return new Locale(language, country, variant);
			}
		}
	}

	/**
	 * returns the correct locale expression
	 * 
	 * @param language
	 * @param country
	 * @param variant
	 * @return
	 */
	public static String getLocaleExpression(String language, String country,
		String variant)
	{
		// With a language the expression is absolute (/language...); without one it is a
		// descendant search (//country... or //variant...). Values go into quoted attributes as
		// they are, so a name holding a single quote yields a broken expression.
		String ret = "";
		if ((language == null) || language.equals(""))
		{
			if ((country == null) || country.equals(""))
			{
				if ((variant == null) || variant.equals(""))
				{
					// Ex: //
					ret += "//";
				} else
				{
					// Ex: //variant[@name='UK']
					ret += "//variant[@name='" + variant + "']";
				}
			} else
			{
				// Ex: //country[@name='US']
				ret += "//country[@name='" + country + "']";

				if ((variant == null) || variant.equals(""))
				{
					// No variant to add.
				} else
				{
					// Ex: //country[@name='US']/variant[@name='en']
					ret += "/variant[@name='" + variant + "']";
				}
			}
		} else
		{
			// Ex: /language[@name='en']
			ret += "/language[@name='" + language + "']";

			if ((country == null) || country.equals(""))
			{
				// No country to add.
			} else
			{
				// Ex: /language[@name='en']/country[@name='US']
				ret += "/country[@name='" + country + "']";

				if ((variant == null) || variant.equals(""))
				{
					// No variant to add.
				} else
				{
					// Ex:
					// /language[@name='en']/country[@name='US']/variant[@name='en']
					ret += "/variant[@name='" + variant + "']";
				}
			}
		}

		return ret;
	}

	/**
	 * returns the correct locale expression
	 * 
	 * @param locale
	 * @return
	 */
	public static String getLocaleExpression(Locale locale)
	{
		if (locale == null)
		{
			return "";
		}

		// Locale returns "" rather than null for missing parts, so "en_US" gives
		// /language[@name='en']/country[@name='US'].
		return LocaleUtilities.getLocaleExpression(locale.getLanguage(),
			locale.getCountry(), locale.getVariant());
	}

	/*
	 * Return the node that contains the data of the given locale. Note that if
	 * that is NO data of the associated locale then it will be created (and
	 * this is why they must pass in the c2i doc as an argument; we are modifying
	 * it).
	 */
	public static Node getLocaleNode(Node root, Locale l)
	{
		// Some sanity checks
		if ((l == null) || (root == null))
		{
			return null;
		}

		// Null language, country or variant are never passed from here, because Locale reports
		// missing parts as "".
		return LocaleUtilities.getLocaleNode(root, l.getLanguage(),
			l.getCountry(), l.getVariant());
	}

	/*
	 * Return the node that contains the data of the given locale components.
	 * Note that if that is NO data of the associated locale then it will be
	 * created (and this is why they must pass in the c2i doc as an argument; we
	 * are modifying it).
	 */
	public static Node getLocaleNode(Node root, String language,
		String country, String variant)
	{
		// Check the most detailed level to see if it is already there
		String locX = "/" +
			LocaleUtilities.getLocaleExpression(language, country, variant);
		NodeList result;

		// The first match in document order wins if the same locale appears more than once.
		if ((result = XMLUtil.getNodes(root, locX)).getLength() > 0)
		{
			return result.item(0);
		}

		// Check the next level up
		String locXBase = "/language[@name='" + language + "']";
		Element locBase;

		// The language level is always created, even for a null or empty language, which then gets
		// an element with an empty or missing name.
		if ((result = XMLUtil.getNodes(root, locXBase)).getLength() == 0)
		{
			// This locale is not present at this language level so we need to
			// create its "base".
			locBase = root.getOwnerDocument().createElement("language");
			locBase.setAttribute("name", language);
			root.appendChild(locBase);
		} else
		{
			// Locale exists for the next level up; reuse it.
			locBase = (Element)result.item(0);
		}

		if ((country != null) && !country.equals(""))
		{
			// Try the next level up
			Element locCountryE;
			locXBase += "/country[@name='" + country + "']";

			// This path is relative to root, so it only finds a language element that is a direct
			// child of root, which is also where a missing one was appended.
			if ((result = XMLUtil.getNodes(root, locXBase)).getLength() == 0)
			{
				// We need to create this level
				locCountryE = root.getOwnerDocument().createElement("country");
				locCountryE.setAttribute("name", country);
				locBase.appendChild(locCountryE);
			} else
			{
				// Use the current country for the next check (create child it if
				// needed)
				locCountryE = (Element)result.item(0);
			}

			// Like getLocale(String, String, String), a variant is ignored when there is no
			// country.
			if ((variant != null) && !variant.equals(""))
			{
				// Verify we have a variant node
				locXBase += "/variant[@name='" + variant + "']";

				if ((result = XMLUtil.getNodes(root, locXBase)).getLength() == 0)
				{
					// We need to create this level
					Element locVariantE = root.getOwnerDocument().createElement("variant");
					locVariantE.setAttribute("name", variant);
					locCountryE.appendChild(locVariantE);
				}
			}
		}

		// Re-check the exact resource node. Caution: The child node list may
		// have
		// grown should have re-run the XPath expression.
		if ((result = XMLUtil.getNodes(root, locX)).getLength() > 0)
		{
			return result.item(0);
		}

		// Reached only when the created elements still do not match locX, for example when the
		// language is empty.
		return null;
	}

	/*
	 * Return the path and file name of the given resource for the given
	 * locale. This is done by inserting "_language", "_country" and "_variant"
	 * before the extension of the given resource parameter. For example:
	 * c:\test\Properties_en_US.txt
	 */
	public static String getLocaleResource(Locale l, String resource)
	{
		String resourceTail = "";
		int i;

		// Only a dot after the first character counts as an extension, so ".txt" has no extension.
		// The last dot in the whole string is used, even if it lies in a directory name.
		if ((i = resource.lastIndexOf(".")) > 0)
		{
			resourceTail = resource.substring(i + 1, resource.length());
			resource = resource.substring(0, i);
		}

		// Country needs language and variant needs country, the same nesting as getLocale(String,
		// String, String).
		String language = l.getLanguage();
		String country = l.getCountry();
		String variant = l.getVariant();

		StringBuffer buf = new StringBuffer(resource);

		// Append _en if we have something in language
		if (language.length() > 0)
		{
			buf.append("_" + language);

			// Append _US if we have something in country
			if (country.length() > 0)
			{
				buf.append("_" + country);

				// Append the variant if we have something in variant
				if (variant.length() > 0)
				{
					buf.append("_" + variant);
				}
			}
		}

		// Append .<extension>
		buf.append("." + resourceTail);

		return buf.toString();
	}

	/**
	 * Splits "en_US_WIN" into language, country and variant; tokens after the third are dropped.
	 * Empty tokens are skipped, so "en__WIN" gives country "WIN" rather than variant "WIN". A null
	 * name throws NullPointerException.
	 */
	public static Locale getLocale(String localeName)
	{
		StringTokenizer tk = new StringTokenizer(localeName, "_");
		int i = 0;
		String[] nameParts = { "", "", "" };

		while (tk.hasMoreTokens())
		{
			String e = tk.nextToken();
			if (e != null)
			{
				nameParts[i++] = e;
			}

			if (i >= 3)
			{
				break;
			}
		}

		return new Locale(nameParts[0], nameParts[1], nameParts[2]);

	}

	/*
	 * Returns the Onyx 3 language we use to localize content
	 */
	public static String getOnyx3Language(Locale l)
	{
		String lang = null;
		String result = "ENU";

		if (l == null)
		{
			return result;
		}

		lang = l.getLanguage();

		if (lang.equals("cs"))
		{
			// Czech
			result = "CSY";
		} else if (lang.equals(Locale.GERMAN.getLanguage()))
		{
			// German
			result = "DEU";
		} else if (lang.equals("el"))
		{
			// Greek
			result = "ELL";
		} else if (lang.equals("es"))
		{
			// Spanish
			result = "ESP";
		} else if (lang.equals(Locale.FRENCH.getLanguage()))
		{
			result = "FRA";
		} else if (lang.equals("hu"))
		{
			// Hungarian
			result = "HUN";
		} else if (lang.equals(Locale.ITALIAN.getLanguage()))
		{
			// Italian
			result = "ITA";
		} else if (lang.equals(Locale.JAPANESE.getLanguage()))
		{
			// Japanese
			result = "JPN";
		} else if (lang.equals(Locale.KOREAN.getLanguage()))
		{
			// Korean
			result = "KOR";
		} else if (lang.equals("nl"))
		{
			// Dutch
			result = "NLD";
		} else if (lang.equals("pl"))
		{
			// Polish
			result = "PLK";
		} else if (lang.equals("pt"))
		{
			// Portuguese
			result = "PTG";
		} else if (lang.equals("ru"))
		{
			// Russian
			result = "RUS";
		} else if (lang.equals("tr"))
		{
			// Turkish
			result = "TRK";
		} else if (lang.equals(Locale.CHINESE.getLanguage()))
		{
			// Chinese
			if (l.getCountry().equals(Locale.TAIWAN.getCountry()))
			{
				result = "CHT";
			} else
			{
				result = "ZHS";
			}
		}

		return result;
	}
}
