package onyx.framework.utils;

/**
 * Contains a name/value combination.
 */
public class NameValuePair
{
	/** The name of the <code>NameValuePair</code>. */
	private String	name;
	/** The value of the <code>NameValuePair</code>. */
	private Object	value;

	/**
	 * Constructor which initializes the name and value instance variables.
	 * 
	 * @param inName The name of the <code>NameValuePair</code>.
	 * @param inValue The value of the <code>NameValuePair</code>.
	 */
	public NameValuePair(String inName, Object inValue)
	{
		this.name = inName;
		this.value = inValue;
	}

	/*
	 * Sets the name of the <code>NameValuePair</code>.
	 * @param aName name of the <code>NameValuePair</code>
	 */
	public void setName(String aName)
	{
		this.name = aName;
	}

	/**
	 * Gets the name of the <code>NameValuePair</code>.
	 * @return the name of the <code>NameValuePair</code>
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * Sets the value of the <code>NameValuePair</code>.
	 * @param aVal value of the <code>NameValuePair</code>
	 */
	public void setValue(Object aVal)
	{
		this.value = aVal;
	}

	/**
	 * Gets the value of the <code>NameValuePair</code>.
	 * @return the value of the <code>NameValuePair</code>
	 */
	public Object getValue()
	{
		return this.value;
	}

	/**
	 * Returns the name/value in name=value format.
	 * @return the name/value in name=value format
	 */
	public String toString()
	{
		return this.name + "=" + ((this.value != null) ? this.value.toString() : "");
	}

	/**
	 * @see java.lang.Object#equals(Object)
	 */
	public boolean equals(Object o)
	{ // Check if the passed in object is the current object.
		if (o == this)
		{
			return true;
		}
		// Check if the passed in object is a NameValuePair, and if so create a
		// NameValuePair object.
		if (o instanceof NameValuePair)
		{
			NameValuePair Inpair = (NameValuePair) o;
			// Two names are equal when both are null or when they are equal by equals. Values are
			// compared by the same rule.
			if (this.name != null && Inpair.name != null)
			{
				if (!this.name.equals(Inpair.name))
				{
					return false;
				}
			}
			else
			{
				if ((this.name != null) || (Inpair.name != null))
				{
					return false;
				}
			}
			if (this.value != null && Inpair.value != null)
			{
				if (!this.value.equals(Inpair.value))
				{
					return false;
				}
			}
			else
			{
				if ((this.value != null) || (Inpair.value != null))
				{
					return false;
				}
			}
			// Return true if all values and names are equal.
			return true;
		}
		// Return false if the passed in object is not from the NameValuePair
		// class type.
		return false;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{
		// Null fields add 0 to the hash, which matches equals treating two nulls as equal. The
		// value's hashCode must agree with its equals.
		int result = 17;
		result = result * 37 + ((this.name == null) ? 0 : this.name.hashCode());
		result = result * 37 + ((this.value == null) ? 0 : this.value.hashCode());
		return result;
	}

}
