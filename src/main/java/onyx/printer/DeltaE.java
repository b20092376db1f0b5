/*
 * Holds one set of DeltaE figures for a Category: a count, an average and three doubles named
 * lessThan2, lessThan5 and lessThan10. Instances are mutable value objects. equals and hashCode
 * read all six fields, and both clone and the copy constructor copy them through copyFrom. The
 * nested Category enum pairs text from PrintUtils.getString, returned by toString, with a fixed
 * XML name.
 */
package onyx.printer;

public class DeltaE implements Cloneable
{
    /**
     * Has no setter; only the constructor or copyFrom sets it.
     */
    private Category category;
    private int count;
    private double average;
    private double lessThan2;
    private double lessThan5;
    private double lessThan10;
    
    public DeltaE(Category category, int count, double average,
        double lessThan2, double lessThan5, double lessThan10)
    {
        this.category = category;
        this.count = count;
        this.average = average;
        this.lessThan2 = lessThan2;
        this.lessThan5 = lessThan5;
        this.lessThan10 = lessThan10;
    }
    
    /**
     * If other is null, copyFrom returns early and this object keeps Java defaults: a null
     * category and zeros.
     */
    protected DeltaE(DeltaE other)
    {
        copyFrom(other);
    }
    
    public void setCount(int count)
    {
        this.count = count;
    }
    
    public int getCount()
    {
        return count;
    }
    
    public void setAverage(double average)
    {
        this.average = average;
    }
    
    public double getAverage()
    {
        return average;
    }
    
    public void setLessThan2(double lessThan2)
    {
        this.lessThan2 = lessThan2;
    }
    
    public double getLessThan2()
    {
        return lessThan2;
    }
    
    public void setLessThan5(double lessThan5)
    {
        this.lessThan5 = lessThan5;
    }
    
    public double getLessThan5()
    {
        return lessThan5;
    }
    
    public void setLessThan10(double lessThan10)
    {
        this.lessThan10 = lessThan10;
    }
    
    public double getLessThan10()
    {
        return lessThan10;
    }
    
    /**
     * Copies all six fields. category is an enum constant, so sharing the reference is enough.
     */
    protected void copyFrom(DeltaE other)
    {
        if (other == null)
            return;

        category = other.category;
        count = other.count;
        average = other.average;
        lessThan2 = other.lessThan2;
        lessThan5 = other.lessThan5;
        lessThan10 = other.lessThan10;
    }

    public DeltaE clone()
    {
        try
        {
            DeltaE clone = (DeltaE) super.clone();
            clone.copyFrom(this);
            return clone;
        }
        catch (CloneNotSupportedException e)
        {
            // won't happen
        }
        
        throw new InternalError();
    }
    
    /**
     * Doubles are compared with !=, so NaN never equals NaN while 0.0 equals -0.0.
     */
    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        
        if (obj instanceof DeltaE)
        {
            DeltaE other = (DeltaE) obj;
            if (count != other.count
                || average != other.average
                || lessThan2 != other.lessThan2
                || lessThan5 != other.lessThan5
                || lessThan10 != other.lessThan10
                || !category.equals(other.category))
            {
                return false;
            }
            
            return true;
        }
        
        return false;
    }
    
    /**
     * Folds each double's 64-bit pattern into an int by XORing its high and low halves. Each field
     * is then mixed in with a multiply-by-37 step.
     */
    public int hashCode()
    {
        int result = 17;
        long temp;
        
        temp = Double.doubleToLongBits(lessThan2);
        result = 37 * result + (int) (temp ^ (temp >>> 32));
        
        temp = Double.doubleToLongBits(lessThan5);
        result = 37 * result + (int) (temp ^ (temp >>> 32));
        
        temp = Double.doubleToLongBits(lessThan10);
        result = 37 * result + (int) (temp ^ (temp >>> 32));
        
        result = 37 * result + category.hashCode();
        temp = Double.doubleToLongBits(average);
        result = 37 * result + (int) (temp ^ (temp >>> 32));
        
        result = 37 * result + count;
        
        return result;
    }
    
    /**
     * Reports only the category's text, so two objects with different figures but the same
     * category print the same.
     */
    public String toString()
    {
        if (category == null)
            return "<Unknown DeltaE>";
        
        return category.toString();
    }

	/**
	 * Each constant takes its display text from PrintUtils.getString using a lower-case key, and
	 * keeps a fixed xmlName. The text is looked up once, when the enum is first loaded.
	 */
	public enum Category
	{
	    TOTAL(PrintUtils.getString("total"), "Total"),
	    SHADOWS(PrintUtils.getString("shadows"), "Shadows"),
	    MIDTONES(PrintUtils.getString("midtones"), "Midtones"),
	    HIGHLIGHTS(PrintUtils.getString("highlights"), "Highlights"),
	    COATED(PrintUtils.getString("coated"), "Coated"),
	    UNCOATED(PrintUtils.getString("uncoated"), "Uncoated"),
	    PROCESS_COATED(PrintUtils.getString("process_coated"), "Process Coated"),
	    OTHER(PrintUtils.getString("other"), "Other");

	    private String name;
	    private String xmlName;

	    private Category(String name, String xmlName)
	    {
	        this.name = name;
	        this.xmlName = xmlName;
	    }

	    public final String toString()
	    {
	        return name;
	    }

	    /**
	     * The fixed spelling, independent of the looked-up text; for example, PROCESS_COATED gives
	     * "Process Coated".
	     */
	    public final String getXmlName()
	    {
	        return xmlName;
	    }
	}
}
