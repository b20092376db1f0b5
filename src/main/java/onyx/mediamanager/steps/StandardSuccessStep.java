package onyx.mediamanager.steps;

import java.awt.BorderLayout;

import javax.swing.JComponent;

import onyx.core.printer.SPPrinter;
import onyx.framework.utils.ErrorLog;
import onyx.jnit.NativeException;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.updates.IModeUpdateListener;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.printer.IMedia;
import onyx.printer.IMode;
import onyx.printer.IPrinter;

/**
 * Basic functionality for the "success" step of the wizard with print scale adjust UI.
 */
public abstract class StandardSuccessStep extends BasicStep implements IModeUpdateListener
{
    /**
     * the scale adjustment sub-step.
     */
    private ScaleAdjustStep scaleAdjustStep;

    /**
     * ScaleAdjustStep UI in a form of panel.
     */
    private JComponent scaleAdjustPanel;

    /**
     * mode.
     */
    protected IMode mode;

    /**
     * create new step.
     */
    protected StandardSuccessStep(IWizard wizard, IStep parentStep)
    {
        // Subclasses must call initUI after stepUI exists, as initUI adds to it.
        super(wizard, parentStep);
    }
    
    /**
     * @see onyx.mediamanager.updates.IModeUpdateListener#processModeChange(java.lang.Object, onyx.printer.IMode)
     */
    @Override
    public void processModeChange(Object source, IMode mode)
    {
        // Keeps the mode received from any source; prepareForDisplay uses it to pick the media for
        // the scale check.
        if (this.mode != mode)
        {
            this.mode = mode;
        }
    }

    /**
     * Build the step UI.
     */
    protected void initUI()
    {
        // the first component on this step is the scale adjustment UI
        scaleAdjustStep = new ScaleAdjustStep(this, 0);
        // Registered as a sub-step so it is handled with this step's other sub-steps.
        steps.add(scaleAdjustStep);

        scaleAdjustPanel = scaleAdjustStep.getUI();
        // Hidden or shown on each display by prepareForDisplay.
        stepUI.add(scaleAdjustPanel, BorderLayout.SOUTH);
        focusableComponents.addAll(scaleAdjustStep.getFocusableComponents());

        // the next component on this step is a basic test image preview
        stepUI.add(createTestImageStep(false, false), BorderLayout.SOUTH);
    }

    /* (non-Javadoc)
     * @see onyx.mediamanager.wizard.BasicStep#prepareForDisplay()
     */
    @Override
    public void prepareForDisplay()
    {
        super.prepareForDisplay();

        // show the scale adjustment UI?
        IPrinter printer = MediaManagerApp.getActivePrinter();
        IMedia media = null;
        
        boolean showScaleAdjust = false;

        // With no mode, or no active printer, the scale UI stays hidden.
        if (mode != null)
        {
            media = mode.getMedia();
        }

        if (printer != null && media != null)
        {
            String printerName = printer.getName();
            String mediaName = media.getNameWithMediaGroup();

            // A native failure is logged and the scale UI stays hidden, so display goes on.
            try
            {
                if (SPPrinter.useScaleAdjust(printerName, mediaName))
                {
                    // Shown only when scale adjust is in use for this printer and media and is
                    // meant to follow profiling.
                    showScaleAdjust = SPPrinter.scaleAdjustAfterProfile(printerName, mediaName);
                }
            }
            catch (NativeException e)
            {
                ErrorLog.getInstance().logError(e.getMessage());
            }
        }

        scaleAdjustPanel.setVisible(showScaleAdjust);
        enableComponents(true);
    }

    /* (non-Javadoc)
     * @see onyx.mediamanager.wizard.BasicStep#enableComponents(boolean)
     */
    @Override
    public void enableComponents(boolean state)
    {
        super.enableComponents(state);
        // Runs after the super call, so the sub-step and test image get the same state.
        scaleAdjustStep.enableComponents(state);
        enableTestImageStep(state);
    }
    
    /* (non-Javadoc)
     * @see onyx.mediamanager.wizard.BasicStep#isPrintPerformed()
     */
    @Override
    protected boolean isPrintPerformed()
    {
        IPrinter printer = MediaManagerApp.getActivePrinter();

        // Throws if no printer is active, since the result of getActivePrinter is not checked.
        return SPPrinter.adjustOEMDotPattern(printer.getName());
    }

    /* (non-Javadoc)
     * @see onyx.mediamanager.wizard.BasicStep#cleanup()
     */
    @Override
    public void cleanup()
    {
        // Only the scale sub-step's listener is cleared; this step keeps its mode.
        scaleAdjustStep.clearListener();
    }
}
