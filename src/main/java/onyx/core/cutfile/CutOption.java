/*
 * Holds one cutter option as a name and value pair set in the constructor, with no setters; its
 * text form is the name alone, so the value never appears in toString.
 */
package onyx.core.cutfile;

import java.io.Serializable;

import onyx.cutter.ICutOption;

public class CutOption implements Serializable, ICutOption
{
    private static final long  serialVersionUID = 8313276325312570760L;

    String                     OptionName;
    String                     OptionValue;

    public CutOption(String OptionName, String OptionValue)
    {
	this.OptionName = OptionName;
	this.OptionValue = OptionValue;
    }

    @Override
    public String getOptionName()
    {
	return OptionName;
    }

    @Override
    public String getOptionValue()
    {
	return OptionValue;
    }

    @Override
    public String toString()
    {
	return OptionName;
    }
}
