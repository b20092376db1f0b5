package onyx.core.source.variabledata;

import onyx.core.source.CCXDataProvider;

/**
 * The kind of data a variable data column holds; each kind makes its own factory.
 */
public enum IVariableDataFactory$Type
{
    /** Text printed in a paragraph. */
    text,
    /** An image file, named by its path. */
    image,
    /** A barcode made from the text. */
    barcode;

    /**
     * Make an empty factory of this kind.
     * 
     * @param provider the colour profile provider images are ripped with
     * @return the new factory
     */
    public IVariableDataFactory createFactory(CCXDataProvider provider)
    {
        switch (this)
        {
            case image:
                return new ImageVariableDataFactory(provider);
            case barcode:
                return new BarcodeVariableDataFactory();
            case text:
            default:
                return new TextVariableDataFactory();
        }
    }

    /**
     * @return all kinds, in the order they are offered to the user
     */
    public static IVariableDataFactory$Type[] getAllTypes()
    {
        return values();
    }

    /**
     * The localized name shown to the user.
     */
    @Override
    public String toString()
    {
        return VariableDataTool.getString("type_" + name());
    }
}
