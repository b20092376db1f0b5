/*
 * Models one node of a tree of key entries: a display name, either looked up as a localized string
 * by its resource ID or used as given, an optional value, child items and an optional concurrency
 * count, which toString joins into the shown label.
 */
package onyx.keyviewer;

import java.util.ArrayList;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

@LanguageResourceKey("keyviewer")
public class KeyItem
{
    protected String resourceID = null;
    protected String name = null;
    protected boolean translate = false;
    protected Object value = null;
    /**
     * A negative count, -1 by default, keeps the count out of the label.
     */
    protected int totalnumofconcurrencies = -1;
    private ArrayList<KeyItem> itemList;

    public KeyItem(String resourceID, boolean translate)
    {
        this(resourceID, translate, null);
    }

    public KeyItem(String resourceID, boolean translate, Object value)
    {
        this.resourceID = resourceID;

        if (translate)
            name = getString(resourceID);
        else
            name = resourceID;

        this.translate = translate;
        this.value = value;

        itemList = new ArrayList<KeyItem>();
    }

    public String getResourceID()
    {
        return resourceID;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public boolean isTranslated()
    {
        return translate;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }

    public Object getValue()
    {
        return value;
    }

    public void addKeyItem(KeyItem keyItem)
    {
        itemList.add(keyItem);
    }

    public void removekeyItem(KeyItem keyItem)
    {
        // Removes only the first matching entry; since this class does not override equals, that
        // means the same object.
        itemList.remove(keyItem);
    }

    /**
     * Returns the internal list itself, so changes made to it change this item's children.
     */
    public ArrayList<KeyItem> getKeyItems()
    {
        return itemList;
    }

    @Override
    public String toString()
    {
        String str = name;
        // Boolean values are left out of the label; for example name "Users", value 5 and count 2
        // give "Users: 5(2)".
        if (value != null && !(value instanceof Boolean))
            str += ": " + value;

        if (totalnumofconcurrencies >= 0)
            str += ("(" + totalnumofconcurrencies + ")");

        return str;
    }

    public void setTotalNumOfConcurrencies(int number)
    {
        totalnumofconcurrencies = number;
    }

    public int getTotalNumOfConcurrencies()
    {
        return totalnumofconcurrencies;
    }

    private static String getString(String key)
    {
        return ResourceProvider.Factory.getInstance().getString(KeyItem.class, key);
    }
}
