/*
 * Keeps an ordered list of levels for each color channel, each level being a name and an Integer
 * value pair. Each MLInfo creates twenty Channel objects, one per ChannelType, and uses them as
 * map keys. Channel does not override equals or hashCode, so a lookup matches only the exact
 * instance held in the fields, not an equal-looking Channel from another MLInfo. The level
 * accessors find a channel's list and index into it, while getChannelsPresent reports channels in
 * a fixed order. clone and the protected copy constructor share the Channel objects but rebuild
 * the map with new lists and pairs.
 */
package onyx.printer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import onyx.framework.utils.NameValuePair;

/**
 * This class encapsulates multi-level information for each channel.
 */
public class MLInfo implements Cloneable
{
    // Channel types with their names and localized names
    public enum ChannelType
    {
        CYAN("Cyan", "cyan"), MAGENTA("Magenta", "magenta"),
        YELLOW("Yellow", "yellow"), BLACK("Black", "black"),
        ORANGE("Orange", "orange"), RED("Red", "red"),
        GREEN("Green", "green"), BLUE("Blue", "blue"),
        SPOT_1("Spot1", "spot1"), SPOT_2("Spot2", "spot2"),
        SPOT_3("Spot3", "spot3"), SPOT_4("Spot4", "spot4"),
        SPOT_5("Spot5", "spot5"), SPOT_6("Spot6", "spot6"),
        SPOT_7("Spot7", "spot7"), SPOT_8("Spot8", "spot8"),
        SPOT_9("Spot9", "spot9"), SPOT_10("Spot10", "spot10"),
        SPOT_11("Spot11", "spot11"), SPOT_12("Spot12", "spot12");

        String      name;
        String      localized;

        ChannelType(
            String      name,
            String      resName)
        {
            this.name = name;
            // Resolved once per constant when the enum is initialized, from the lowercase key
            // passed in.
            this.localized = PrintUtils.getString(resName);
        }
    }

    
    /**
     * An inner class, so each Channel belongs to the MLInfo that created it. Its alias and colors
     * are stored on the object itself, not in the map.
     */
    public class Channel
    {
        private ChannelType     type;
        private String          alias;
        private String[]        CIELab;
        private Double          opacity;
        private String[]        RGB;
        
        public
        Channel(
            ChannelType     type)
        {
            this.type = type;

            // Three slots each, null until setCIELab or setRGB fills them; a null opacity means
            // none was set.
            CIELab = new String[3];
            opacity = null;
            RGB = new String[3];
        }

        public ChannelType
        getType()
        {
            return type;
        }

        public String
        getName()
        {
            return type.name;
        }
        
        public String
        getLocalizedName()
        {
            return type.localized;
        }

        public void
        setAlias(
            String      alias)
        {
            this.alias = alias;
        }
        
        public String
        getAlias()
        {
            return alias;
        }
        
        public void
        setCIELab(
            String      l,
            String      a,
            String      b)
        {
            CIELab[0] = l;
            CIELab[1] = a;
            CIELab[2] = b;
        }
        
        public String []
        getCIELab()
        {
            // Returns the internal array, so writes by the caller change this channel.
            return CIELab;
        }

        public void
        setRGB(String r, String g, String b)
        {
            RGB[0] = r;
            RGB[1] = g;
            RGB[2] = b;
        }

        public String []
        getRGB()
        {
            return RGB;
        }

        public void
        setOpacity(
            Double      opacity)
        {
            this.opacity = opacity;
        }
        
        public Double
        getOpacity()
        {
            return opacity;
        }
        
        public String
        toString()
        {
            return type.localized;
        }
    }

    /**
     * Each MLInfo instance creates its own Channel objects here, before any constructor body runs.
     */
    public MLInfo.Channel   CYAN = new Channel(ChannelType.CYAN);
    public MLInfo.Channel   MAGENTA = new Channel(ChannelType.MAGENTA);
    public MLInfo.Channel   YELLOW = new Channel(ChannelType.YELLOW);
    public MLInfo.Channel   BLACK = new Channel(ChannelType.BLACK);
    public MLInfo.Channel   ORANGE = new Channel(ChannelType.ORANGE);
    public MLInfo.Channel   RED = new Channel(ChannelType.RED);
    public MLInfo.Channel   GREEN = new Channel(ChannelType.GREEN);
    public MLInfo.Channel   BLUE = new Channel(ChannelType.BLUE);
    public MLInfo.Channel   SPOT_1 = new Channel(ChannelType.SPOT_1);
    public MLInfo.Channel   SPOT_2 = new Channel(ChannelType.SPOT_2);
    public MLInfo.Channel   SPOT_3 = new Channel(ChannelType.SPOT_3);
    public MLInfo.Channel   SPOT_4 = new Channel(ChannelType.SPOT_4);
    public MLInfo.Channel   SPOT_5 = new Channel(ChannelType.SPOT_5);
    public MLInfo.Channel   SPOT_6 = new Channel(ChannelType.SPOT_6);
    public MLInfo.Channel   SPOT_7 = new Channel(ChannelType.SPOT_7);
    public MLInfo.Channel   SPOT_8 = new Channel(ChannelType.SPOT_8);
    public MLInfo.Channel   SPOT_9 = new Channel(ChannelType.SPOT_9);
    public MLInfo.Channel   SPOT_10 = new Channel(ChannelType.SPOT_10);
    public MLInfo.Channel   SPOT_11 = new Channel(ChannelType.SPOT_11);
    public MLInfo.Channel   SPOT_12 = new Channel(ChannelType.SPOT_12);

    /**
     * List order gives the level index used by the getters. A channel counts as present only when
     * its list is non-null.
     */
    private HashMap<MLInfo.Channel /*channel*/, ArrayList<NameValuePair>/*levels per channel*/>    map = new HashMap<MLInfo.Channel, ArrayList<NameValuePair>>();

    public
    MLInfo()
    {
        /* Nothing to do */
    }

    
    protected
    MLInfo(
        MLInfo      mlInfo)
    {
        // The new object takes mlInfo's Channel fields, which are also the map keys that
        // copyFrom() stores.
        this();
        // Replaces the twenty fresh Channels made by the field initializers, so both objects share
        // the same Channel instances and the keys copied by copyFrom line up with this object's
        // fields.
        CYAN = mlInfo.CYAN;
        MAGENTA = mlInfo.MAGENTA;
        YELLOW = mlInfo.YELLOW;
        BLACK = mlInfo.BLACK;
        ORANGE = mlInfo.ORANGE;
        RED = mlInfo.RED;
        GREEN = mlInfo.GREEN;
        BLUE = mlInfo.BLUE;
        SPOT_1 = mlInfo.SPOT_1;
        SPOT_2 = mlInfo.SPOT_2;
        SPOT_3 = mlInfo.SPOT_3;
        SPOT_4 = mlInfo.SPOT_4;
        SPOT_5 = mlInfo.SPOT_5;
        SPOT_6 = mlInfo.SPOT_6;
        SPOT_7 = mlInfo.SPOT_7;
        SPOT_8 = mlInfo.SPOT_8;
        SPOT_9 = mlInfo.SPOT_9;
        SPOT_10 = mlInfo.SPOT_10;
        SPOT_11 = mlInfo.SPOT_11;
        SPOT_12 = mlInfo.SPOT_12;
        copyFrom(mlInfo);
    }

    
    public ArrayList<String>
    getLevelNames(MLInfo.Channel channel)
    {
        ArrayList<NameValuePair>    levelDescs = null;
        
        // Returns null for a null channel or one without a list; otherwise returns the level names
        // in level order.
        if ((levelDescs = getChannelData(channel)) != null) {
            ArrayList<String>       levelNames = new ArrayList<String>(levelDescs.size());
            
            for (NameValuePair nvp: levelDescs) {
                levelNames.add(nvp.getName());
            }
            
            return levelNames;
        }

        return null;
    }
    

    public String
    getLevelName(
        MLInfo.Channel      channel,
        int                 level)
    {
        if (channel == null) {
            throw new IllegalArgumentException("Channel is null");
        }
        
        ArrayList<NameValuePair>    levelDescs = null;
        
        if ((levelDescs = getChannelData(channel)) != null) {
            // The range is checked only when the channel has data; with no list, the result is
            // null whatever the level. With 3 levels, level 3 throws.
            if (level < 0  ||  level >= levelDescs.size()) {
                throw new IndexOutOfBoundsException("Invalid level: " + level);
            }
            
            NameValuePair           nvp = null;
            
            if ((nvp = levelDescs.get(level)) != null) {
                 return nvp.getName();
            }
        }
        
        return null;
    }

    
    public int
    getLevelValue(
        MLInfo.Channel  channel,
        int             level)
    {
        if (channel == null) {
            throw new IllegalArgumentException("Channel is null");
        }
        
        ArrayList<NameValuePair>    levelDescs = null;
        
        if ((levelDescs = getChannelData(channel)) != null) {
            if (level < 0  ||  level >= levelDescs.size()) {
                throw new IndexOutOfBoundsException("Invalid level: " + level);
            }
            
            NameValuePair           nvp = null;
            
            if ((nvp = levelDescs.get(level)) != null) {
                // Values are taken to be Integer, and any other type throws ClassCastException. A
                // missing list or pair gives 0, the same as a stored 0.
                return ((Integer)nvp.getValue()).intValue();
            }
        }
        
        return 0;
    }
    
    
    public void
    setLevelValue(
        MLInfo.Channel  channel,
        int             level,
        int             value)
    {
        if (channel == null) {
            throw new IllegalArgumentException("Channel is null");
        }
        
        ArrayList<NameValuePair>    levelDescs = null;
        
        // With no list for the channel, nothing is added. The change is made on the stored pair,
        // so lists already returned by getChannelData see it.
        if ((levelDescs = getChannelData(channel)) != null) {
            if (level < 0  ||  level >= levelDescs.size()) {
                throw new IndexOutOfBoundsException("Invalid level: " + level);
            }
            
            NameValuePair           nvp = null;
            
            if ((nvp = levelDescs.get(level)) != null) {
                nvp.setValue(value);
            }
        }
    }


    public ArrayList<NameValuePair>
    getChannelData(
        MLInfo.Channel      channel)
    {
        if (channel != null) {
            // Returns the stored list itself, so changes to it change this object.
            return map.get(channel);
        }
        
        return null;
    }

    
    public void
    setChannelData(
        MLInfo.Channel          channel,
        ArrayList<NameValuePair>    levelInfo)
    {
        if (channel != null) {
            // Stores the caller's list without copying it. A null list still counts in the map
            // size but is skipped by getChannelsPresent.
            map.put(channel, levelInfo);
        }
    }
    
    
    public void
    setChannelAlias(
        MLInfo.Channel      channel,
        String              alias)
    {
        // The alias is stored on the Channel, so every MLInfo sharing that Channel, such as a
        // clone, sees it.
        if (channel != null) {
            channel.setAlias(alias);
        }
    }

    
    public String
    getChannelAlias(
        MLInfo.Channel channel)
    {
        if (channel != null) {
            return channel.getAlias();
        }
        
        return null;
    }
    

    public ArrayList<MLInfo.Channel>
    getChannelsPresent()
    {
        ArrayList<MLInfo.Channel>    channels = new ArrayList<MLInfo.Channel>();

        // Checks only these twenty fields, in a fixed order: cyan, magenta, yellow, black, orange,
        // red, green, blue, then spots 1 to 12. A key that is some other Channel instance is not
        // reported.
        if (map.get(CYAN) != null) {
            channels.add(CYAN);
        }

        if (map.get(MAGENTA) != null) {
            channels.add(MAGENTA);
        }

        if (map.get(YELLOW) != null) {
            channels.add(YELLOW);
        }

        if (map.get(BLACK) != null) {
            channels.add(BLACK);
        }

        if (map.get(ORANGE) != null) {
            channels.add(ORANGE);
        }

        if (map.get(RED) != null) {
            channels.add(RED);
        }

        if (map.get(GREEN) != null) {
            channels.add(GREEN);
        }

        if (map.get(BLUE) != null) {
            channels.add(BLUE);
        }

        if (map.get(SPOT_1) != null) {
            channels.add(SPOT_1);
        }
        
        if (map.get(SPOT_2) != null) {
            channels.add(SPOT_2);
        }

        if (map.get(SPOT_3) != null) {
            channels.add(SPOT_3);
        }

        if (map.get(SPOT_4) != null) {
            channels.add(SPOT_4);
        }

        if (map.get(SPOT_5) != null) {
            channels.add(SPOT_5);
        }

        if (map.get(SPOT_6) != null) {
            channels.add(SPOT_6);
        }

        if (map.get(SPOT_7) != null) {
            channels.add(SPOT_7);
        }

        if (map.get(SPOT_8) != null) {
            channels.add(SPOT_8);
        }

        if (map.get(SPOT_9) != null) {
            channels.add(SPOT_9);
        }

        if (map.get(SPOT_10) != null) {
            channels.add(SPOT_10);
        }

        if (map.get(SPOT_11) != null) {
            channels.add(SPOT_11);
        }

        if (map.get(SPOT_12) != null) {
            channels.add(SPOT_12);
        }

        return channels;
    }
    

    public boolean
    equals(
        Object      obj)
    {
        if (obj == this) {
            return true;
        }
        
        if ((obj instanceof MLInfo) == false) {
            return false;
        }
        
        MLInfo      ml = (MLInfo)obj;
        int         size = 0;
        
        // Requires equal map sizes. Then each key must be in the other map, a null list must match
        // a null list, and the pairs are compared one by one with NameValuePair.equals in level
        // order. Keys match by Channel identity, so two MLInfo objects keyed by different Channel
        // instances are unequal unless both maps are empty.
        if ((size = this.map.size()) == ml.map.size()) {
            Set<MLInfo.Channel>         keys = null;
            
            if (size > 0  &&  (keys = this.map.keySet()) != null) {
                ArrayList<NameValuePair>    thisAl = null, thatAl = null;
                
                for (MLInfo.Channel channel: keys) {
                    if (ml.map.containsKey(channel) == false) {
                        return false;
                    }
                    
                    thisAl = this.map.get(channel);
                    thatAl = ml.map.get(channel);
                    
                    if (thisAl == null  ||  thatAl == null) {
                        if (thisAl != thatAl) {
                            return false;
                        }
                        continue;
                    }
                    
                    if (thisAl.size() != thatAl.size()) {
                        return false;
                    }
                    
                    size = thisAl.size();
                    if (size != thatAl.size()) {
                        return false;
                    }
                    
                    for (int i = 0; i < size; ++i) {
                        if (thisAl.get(i).equals(thatAl.get(i)) == false) {
                            return false;
                        }
                    }
                }
            }
        }
        else {
            return false;
        }
        
        return true;
    }
    
    
    public int
    hashCode()
    {
        final int       PRIME = 37;
        int             hash = 17;
        
        // HashMap.hashCode sums each entry's key and value hashes. With identity-hashed Channel
        // keys, it agrees with equals, which also matches keys by identity.
        hash = ((hash * PRIME) + ((this.map == null)? 0: this.map.hashCode()));
        
        return hash;
    }

    
    protected void
    copyFrom(
        MLInfo      mlInfo)
    {
        if (mlInfo == null) {
            return;
        }
        
        // A new map is needed so a clone does not keep sharing the source's map after
        // Object.clone. Keys stay the same Channel objects. Each pair is rebuilt with its value
        // re-boxed as Integer, and a null list becomes an empty list.
        this.map = new HashMap<MLInfo.Channel, ArrayList<NameValuePair>>();

        Set<MLInfo.Channel>         keys = null;

        if ((keys = mlInfo.map.keySet()) != null) {
            ArrayList<NameValuePair>    list = null;
            ArrayList<NameValuePair>    newList = null;

            for (MLInfo.Channel channel: keys) {
                list = mlInfo.map.get(channel);
                newList = new ArrayList<NameValuePair>();

                if (list != null) {
                    for (NameValuePair nvp: list) {
                        newList.add(new NameValuePair(nvp.getName(),
                                Integer.valueOf(((Integer)nvp.getValue()).intValue())));
                    }
                }
            
                map.put(channel, newList);
            }
        }
    }

    
    public MLInfo
    clone()
    {
        try {
            // Shallow copy: the Channel fields stay shared with this object, and copyFrom then
            // swaps in a new map.
            MLInfo      that = (MLInfo)super.clone();

            that.copyFrom(this);

            return that;
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError();  // Cannot happen
        }
    }


    public String
    toString()
    {
        // Counts map entries, including channels mapped to a null list.
        return ("MLInfo: " + map.size() + " channels");
    }


    public MLInfo.Channel
    getChannelForLevelName(String levelName)
    {
        Set<MLInfo.Channel>         keys = null;

        if ((keys = this.map.keySet()) == null) {
            return null;
        }

        ArrayList<NameValuePair>    list = null;

        // HashMap key order is not defined, so if several channels have a level with this name,
        // which channel is returned is not fixed. Returns null when none matches.
        for (MLInfo.Channel channel: keys) {
            if ((list = this.map.get(channel)) != null) {
                for (NameValuePair nvp: list) {
                    if (nvp.getName().equals(levelName)) {
                        return channel;
                    }
                }
            }
        }

        return null;
    }

}
