package onyx.core.source.variabledata;

import java.awt.Rectangle;
import java.util.Collection;

import onyx.core.source.CCXDataProvider;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.utils.Resolution;

/**
 * One column of a variable data set: the value of each row (record), and the properties that
 * turn a value into the annotation printed on the image.
 */
public interface IVariableDataFactory
{
    /**
     * @return a copy of this factory, values and properties included
     */
    public IVariableDataFactory getCopy();

    /**
     * @param index the row
     * @param res the resolution to draw at
     * @param withShadowOps true to simulate one row only
     * @return the annotations that draw the value of the row
     */
    public Collection<Annotation> getAnnotations(int index, Resolution res, boolean withShadowOps);

    public IVariableDataProperty getProperties();

    /**
     * Let the user edit the properties.
     * 
     * @return true when the user accepted
     */
    public boolean configureProperties(int index);

    public void setVariableData(int index, String data);

    /**
     * Remove the value of a row.
     */
    public void removeVariableData(int index);

    public String getVariableData(int index);

    /**
     * @return the rows that hold a value
     */
    public int[] getVariableIndexes();

    public Type getType();

    /**
     * Take over the values of another column.
     */
    public void copyVariableData(IVariableDataFactory from);

    /**
     * The properties of a variable data column: its kind, where its data is placed on the image
     * (in hundredths of a millimetre) and how it looks.
     */
    public interface IVariableDataProperty
    {
        public Type getType();

        public Rectangle getPlacement();

        public void setPlacement(Rectangle placement);

        /**
         * Copy the properties of another column of the same kind.
         */
        public void setProperties(IVariableDataProperty properties);
    }

    /**
     * The kind of data a variable data column holds; each kind makes its own factory.
     */
    public enum Type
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
        public static Type[] getAllTypes()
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
}
