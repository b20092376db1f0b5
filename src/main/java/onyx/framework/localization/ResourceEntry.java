/*
 * Holds one translatable string: its ResourceKey, its text content and an optional locale.
 * Equality and hashing cover all three, so entries can be compared or placed in hash-based
 * collections, and whether an entry needs translation is read from its key's translate flag.
 */
package onyx.framework.localization;

import java.util.Locale;

/**
 * ResourceEntry represents an entity within a resource repository that is
 * evaluated for translation. The ResourceEntry holds the key identifying the
 * resource, its content and the locale of that content.
 */
public class ResourceEntry
{
	/**
	 * The two-argument constructor leaves locale null, and toString then shows an
	 * empty locale.
	 */
	ResourceKey key;
	String content;
	Locale locale;

	public ResourceEntry(ResourceKey key, String content)
	{
		this.key = key;
		this.content = content;
	}

	public ResourceEntry(ResourceKey key, String content, Locale locale)
	{
		this(key, content);
		this.locale = locale;
	}

	public ResourceKey getKey()
	{
		return key;
	}

	public String getContent()
	{
		return content;
	}

	public Locale getLocale()
	{
		return locale;
	}

	/**
	 * Reads the key's translate field directly, so the key must be non-null here; ResourceKey
	 * constructors without a translate argument set it to true.
	 */
	public boolean getTranslateNeeded()
	{
		return key.translate;
	}

	@Override
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		// For locale en_US this gives "(ResourceEntry) [locale: en_US, key: k, content: c]"
		// followed by the platform line separator; a variant is never shown.
		buffer.append("(ResourceEntry) [locale: ");
		if (locale != null)
		{
			buffer.append(!locale.getLanguage().equals("") ? locale.getLanguage()
				: "");
			buffer.append(!locale.getCountry().equals("") ? ("_" + locale.getCountry())
				: "");
		}
		buffer.append(", key: " + key.getKeyValue());
		buffer.append(", content: " + content + ']');
		buffer.append(System.getProperty("line.separator"));

		return buffer.toString();
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Null fields hash as 0, matching equals, which counts two null fields as equal, so
		// entries that differ only in locale are unequal.
		result = prime * result + ((content == null) ? 0 : content.hashCode());
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		result = prime * result + ((locale == null) ? 0 : locale.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ResourceEntry other = (ResourceEntry)obj;
		if (content == null)
		{
			if (other.content != null)
				return false;
		} else if (!content.equals(other.content))
			return false;
		if (key == null)
		{
			if (other.key != null)
				return false;
		} else if (!key.equals(other.key))
			return false;
		if (locale == null)
		{
			if (other.locale != null)
				return false;
		} else if (!locale.equals(other.locale))
			return false;
		return true;
	}

}
