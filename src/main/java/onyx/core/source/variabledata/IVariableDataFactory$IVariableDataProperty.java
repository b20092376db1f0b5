package onyx.core.source.variabledata;

import java.awt.Rectangle;

/**
 * The properties of a variable data column: its kind, where its data is placed on the image
 * (in hundredths of a millimetre) and how it looks.
 */
public interface IVariableDataFactory$IVariableDataProperty
{
    public IVariableDataFactory$Type getType();

    public Rectangle getPlacement();

    public void setPlacement(Rectangle placement);

    /**
     * Copy the properties of another column of the same kind.
     */
    public void setProperties(IVariableDataFactory$IVariableDataProperty properties);
}
