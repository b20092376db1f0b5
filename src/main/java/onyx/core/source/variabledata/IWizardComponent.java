package onyx.core.source.variabledata;

import java.awt.Dimension;
import java.io.File;

import javax.swing.JComponent;

/**
 * One step of a wizard (or the wizard itself): the panel it shows, its title, and the choices it
 * writes into the shared result.
 */
public interface IWizardComponent
{
    /**
     * Plain holder filled in step by step by the wizard; fields stay null until a step sets them.
     */
    public static class VariableDataWizardResult
    {
        /**
         * Where the variable data comes from.
         */
        public enum ImportChoice
        {
            importCsv, importImageFolder, importImageBrowse
        }

        /**
         * Whether the data fills the existing columns or new ones.
         */
        public enum ImportColumn
        {
            existingColumns, newColumns
        }

        public ImportChoice importChoice;
        public File csvPath;
        public File folder;
        public File[] files;
        public ImportColumn importColumnChoice;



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

    /**
     * Called when the user moves on to the next step.
     */
    public void next();

    /**
     * Called when the user goes back to the previous step.
     */
    public void back();

    /**
     * Called when the user cancels the wizard.
     */
    public void cancel();

    public String getWizardTitle();

    /**
     * Write the choices of this step into the result.
     */
    public void handleResult(VariableDataWizardResult result);

    public JComponent getComponent();

    /**
     * @return the largest size the step needs
     */
    public Dimension getMaxSize();
}
