package onyx.core.source.variabledata;

/**
 * Told when a variable data set changes.
 */
public interface IVariableDataSet$ChangeListener
{
    public void dataSetChanged(IVariableDataSet dataSet);
}
