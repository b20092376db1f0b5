package onyx.core.source.variabledata;

import java.io.File;

/**
 * Plain holder filled in step by step by the wizard; fields stay null until a step sets them.
 */
public class IWizardComponent$VariableDataWizardResult
{
    public IWizardComponent$VariableDataWizardResult$ImportChoice importChoice;
    public File csvPath;
    public File folder;
    public File[] files;
    public IWizardComponent$VariableDataWizardResult$ImportColumn importColumnChoice;



    /**
     * Prints the array reference for files, not its contents.
     */
    public void printDebug()
    {
        System.out.println("------------------------------------------------------");
        System.out.println("importChoice: " + importChoice);
        System.out.println("csvPath: " + csvPath);
        System.out.println("folder: " + folder);
        System.out.println("files: " + files);
        System.out.println("importColumnChoice: " + importColumnChoice);

        System.out.println("------------------------------------------------------");
    }
}
