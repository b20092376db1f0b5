/*
 * Identifies a localizable item by key, type and context, and carries a description and a
 * translate flag. Equality, ordering and hashing use only key, type and context, so keys that
 * differ only in description or translate flag are equal.
 */
package onyx.framework.localization;

/**
 * ResourceKey describes the resource item that needs localization.
 */
public class ResourceKey implements Comparable<ResourceKey>
{
	protected String key;
	protected String type;
	protected String context;
	protected String description;
	protected boolean translate;

	public ResourceKey(String key, String type, String description)
	{
		this(key, type, null, true, description);
	}

	public ResourceKey(String key, String type, boolean translate,
		String description)
	{
		this(key, type, null, translate, description);
	}

	public ResourceKey(String key, String type, String context,
		boolean translate, String description)
	{
		this.key = key;
		this.type = type;
		// Storing null as "" means context is never null after construction.
		this.context = context == null ? "" : context;
		this.description = description;
		this.translate = translate;
	}

	public ResourceKey(String key, String description)
	{
		// Type defaults to "string"; through the three-argument constructor context becomes "" and
		// translate true.
		this(key, "string", description);
	}

	@Override
	public String toString()
	{
		// Example: key "title", type "string", empty context gives "title/string"; context "menu"
		// gives "title/string/menu". hashCode hashes this string.
		return key + "/" + type + ((context != null && !context.equals("")) ?
			"/" + context : "");
	}

	public String getKeyValue()
	{
		return key;
	}

	public String getType()
	{
		return type;
	}

	public String getDescription()
	{
		return description;
	}

	public boolean getTranslate()
	{
		return translate;
	}

	public String getContext()
	{
		return context;
	}

	@Override
	public int hashCode()
	{
		return (this.toString().hashCode());
	}

	@Override
	public boolean equals(Object obj)
	{

		if (obj instanceof ResourceKey)
		{
			if (compareTo((ResourceKey)obj) == 0)
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public int compareTo(ResourceKey o)
	{
		int comp;
		// Orders by key, then type, then context; key and type must be non-null or a
		// NullPointerException is thrown.
		if ((comp = this.key.compareTo(o.key)) == 0)
		{
			comp = this.type.compareTo(o.type);
		}

		// Taking care of context may get a bit complicated
		if (comp == 0)
		{
			if (this.context != null)
			{
				if (o.context == null)
				{
					comp = -1;
				} else
				{
					comp = this.context.compareTo(o.context);
				}
			} else if (o.context != null)
			{
				comp = 1;
			}
		}

		return comp;
	}
}
