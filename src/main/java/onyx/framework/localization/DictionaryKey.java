/*
 * Identifies a dictionary entry by a value and a context, with equality and ordering both decided
 * by compareTo.
 */
package onyx.framework.localization;

/**
 * Represents the key of a logical entry in a Dictionary File, which itself may
 * have translations for many locales.
 */
public class DictionaryKey implements Comparable<DictionaryKey>
{
  protected String value;
  protected String context;

  public DictionaryKey(String value, String context)
  {
    this.value = value;
    // A null context is stored as "", so a key built without a context equals one built with an
    // empty context.
    this.context = (context == null)? "" : context;
  }

  public DictionaryKey(String value)
  {
    this(value, null);
  }

  public String getValue()
  {
    return value;
  }

  public String getContext()
  {
    return context;
  }

  public String toString()
  {
    return new StringBuilder("[DictionaryKey - context:(").append(context).append(") value:(").append(value).append(")]").toString();
  }

  public int hashCode()
  {
    // Equal keys give equal concatenations, which keeps hashCode consistent with equals;
    // ("ab","c") and ("a","bc") share a hash but are unequal.
    return (getValue() + getContext()).hashCode();
  }

  public boolean equals(Object obj)
  {
    if(obj instanceof DictionaryKey)
    {
      if(compareTo((DictionaryKey)obj) == 0)
        return true;
      else
        return false;
    }
    else
      return false;
  }

  public int compareTo(DictionaryKey other)
  {
    // Orders by value, then by context; a null context, reachable only through the protected
    // field, sorts after any non-null one.
    int result = this.value.compareTo(other.value);
    if(result == 0)
    {
      if(this.context != null)
      {
        if(other.context == null)
          result = -1;
        else
          result = this.context.compareTo(other.context);
      }
      else if(other.context != null)
        result = 1;
    }
    return result;
  }
}
