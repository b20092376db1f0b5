/*
 * Pairs a channel name, fixed at construction, with an integer drop adjustment that can be changed
 * later. Equality and hashing cover both fields and treat two null channels as equal.
 */
package onyx.printer;

public class DropAdjust implements Cloneable
{
    private String channel;
    private int dropAdjust;

    public DropAdjust(String channel, int dropAdjust)
    {
        this.channel = channel;
        this.dropAdjust = dropAdjust;
    }
    
    public String getChannel()
    {
        return channel;
    }
    
    public int getDropAdjust()
    {
        return dropAdjust;
    }
    
    public void setDropAdjust(int dropAdjust)
    {
        this.dropAdjust = dropAdjust;
    }
    
    public String toString()
    {
        return channel + " " + dropAdjust;
    }
 
    /**
     * Object.clone already copies both fields. channel is a String, so the copy shares it.
     */
    public DropAdjust clone()
    {
        try
        {
            DropAdjust clone = (DropAdjust) super.clone();
            clone.channel = channel;
            clone.dropAdjust = dropAdjust;
            return clone;
        }
        catch (CloneNotSupportedException e)
        {
            // won't happen
        }
        
        throw new InternalError();
    }

    /**
     * Checks dropAdjust first, then channel, where null matches only null.
     */
    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        
        if (obj instanceof DropAdjust)
        {
            DropAdjust da = (DropAdjust) obj;
            if (this.dropAdjust != da.dropAdjust)
                return false;

            if (this.channel!= null && da.channel != null)
            {
                if (!this.channel.equals(da.channel))
                    return false;
            }
            else if (this.channel != null || da.channel != null)
            {
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * The channel's hash (0 if null) times 29, plus dropAdjust. For example, a null channel with
     * dropAdjust 5 hashes to 0 * 29 + 5 = 5.
     */
    public int hashCode()
    {
        int result = channel != null ? channel.hashCode() : 0;
        result = 29 * result + dropAdjust;
        return result;
    }
}
