package onyx.core.source.variabledata;

import java.awt.Component;
import java.util.List;

/**
 * The wizard that imports variable data: where the data comes from (CSV file, image folder or
 * chosen images) and which columns it fills.
 */
public class VariableDataWizard extends BasicWizard
{
    public VariableDataWizard(Component c, List<IWizardComponent> stepList, IWizardComponent.VariableDataWizardResult result)
    {
        super(c, stepList, result);
    }

    @Override
    public String getWizardTitle()
    {
        return VariableDataDialog.getString("import_wizard_title");
    }
}
