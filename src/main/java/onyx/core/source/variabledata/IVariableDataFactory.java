package onyx.core.source.variabledata;

import java.util.Collection;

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

    public IVariableDataFactory$IVariableDataProperty getProperties();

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

    public IVariableDataFactory$Type getType();

    /**
     * Take over the values of another column.
     */
    public void copyVariableData(IVariableDataFactory from);
}
