/*
 * Wizard sub-step that hosts the swatch print button in a progress panel and receives the print's
 * IProfileStep callbacks. profileStarted marks the step busy and disables the parent
 * ICCSwatchStep's components. Succeeded, failed and canceled re-enable them, reselect the default
 * mode data in chooseICCStep and clear busy, and succeeded and failed also set the step and panel
 * state. Each callback does its UI work inside a SwingExecutor, because the callbacks come from
 * the Worker.
 */
package onyx.mediamanager.steps;

import java.util.ArrayList;

import javax.swing.Box;

import onyx.core.colorprocess.IProfileStep;
import onyx.framework.utils.SwingExecutor;
import onyx.mediamanager.controls.AddSelectModeDataPanel;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.helptopics.PrintIccSwatchTopic;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.ITopic;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.CMMType;
import onyx.printer.IModeData;

class PrintSwatchStep extends BasicStep implements IProfileStep
{
    protected StepProgressPanel printSwatchPanel;

    protected PrintICCSwatchDropdownButton printButton;
    
    final ICCSwatchStep iccSwatchStep;

    PrintSwatchStep ( ICCSwatchStep step )
    {
        super( step.wizard, step );
        this.iccSwatchStep = step;
        // All three texts come from the parent step's strings and are shown by the panel as
        // instructions, success text and failure text.
        String instructions = step.getString( "icc_swatch_print_instructions" );
        String success = step.getString( "icc_swatch_printed" );
        String failure = step.getString( "icc_swatch_print_failure" );
        printSwatchPanel = new StepProgressPanel(
            2, instructions, success, failure );
        printSwatchPanel.setOpaque( false );
        // Passing this step as the IProfileStep makes the button's print report to the callbacks
        // below and read getModeData from here.
        printButton = new PrintICCSwatchDropdownButton( step, this );
        printSwatchPanel.addTop( printButton );
        // Adds BUTTON_WIDTH of horizontal space beside the print button.
        printSwatchPanel.addTop( Box.createHorizontalStrut( 
            AddSelectModeDataPanel.BUTTON_WIDTH ) );
        
        stepUI = printSwatchPanel;
        focusableComponents.add( printButton );
        topics.add( new PrintIccSwatchTopic() );
    }
    
    /**
     * Changes only the button's check marks; the module actually used comes from
     * iccSwatchStep.cmmType.
     */
    public void setCMM( CMMType type )
    {
        printButton.setCMM( type );
    }
    
    @Override
    public String getHeadline ()
    {
        return iccSwatchStep.getString( "print_swatch" );
    }

    @Override
    public String getName ()
    {
        return iccSwatchStep.getString( "print_swatch" );
    }

    @Override
    public ArrayList<ITopic> getTopics ()
    {
        // Returns a copy, so callers cannot add or remove this step's topics.
        return new ArrayList<ITopic>( topics );
    }

    @Override
    public void setState ( StepState state )
    {
        super.setState( state );
        printSwatchPanel.setState( state );
        // The parent is told COMPLETED whatever state is passed, so even FAILED marks this substep
        // as done for the parent.
        if ( parentStep != null )
        {
            parentStep.setSubstepState( this, StepState.COMPLETED );
        }
    }

    @Override
    public void enableComponents ( boolean b )
    {
        // The button adds its own printing and feature conditions on top of b.
        printButton.setEnabled( b );
        printSwatchPanel.setEnabled( b );
    }
    
    /* (non-Javadoc)
     * @see IProfileStep#profileFailed(java.lang.String)
     */
    public void profileFailed ( final String failureMessage )
    {
        new SwingExecutor()
        {

            @Override
            public void performOnSwingThread ()
            {
                iccSwatchStep.enableComponents( true );
                iccSwatchStep.chooseICCStep.
                    CMSSelected( iccSwatchStep.defaultModeData() );
                // setState also pushes this state to the panel, which is then switched to its
                // FAILURE display.
                setState( StepState.FAILED );
                printSwatchPanel.setState( StepProgressPanel.State.FAILURE );
                setBusy( false );
            }

        };
    }

    /* (non-Javadoc)
     * @see IProfileStep#profileSucceeded()
     */
    public void profileSucceeded ()
    {
        new SwingExecutor()
        {

            @Override
            public void performOnSwingThread ()
            {
                iccSwatchStep.enableComponents( true );
                iccSwatchStep.chooseICCStep.
                    CMSSelected( iccSwatchStep.defaultModeData() );
                setState( StepState.COMPLETED );
                printSwatchPanel.setState( StepProgressPanel.State.COMPLETE );
                setBusy( false );                
            }

        };
    }

    /* (non-Javadoc)
     * @see IProfileStep#profileStarted()
     */
    public void profileStarted ()
    {
        new SwingExecutor()
        {

            @Override
            public void performOnSwingThread ()
            {
                setBusy( true );
                iccSwatchStep.enableComponents( false );
            }

        };
    }

    /* (non-Javadoc)
     * @see IProfileStep#profileCanceled()
     */
    public void profileCanceled ()
    {
        new SwingExecutor()
        {

            @Override
            public void performOnSwingThread ()
            {
                // A cancel clears busy and restores the parent's controls but leaves the step and
                // panel state unchanged.
                setBusy( false );
                iccSwatchStep.enableComponents( true );
                iccSwatchStep.chooseICCStep.
                CMSSelected( iccSwatchStep.defaultModeData() );
            }

        };

    }

    /* (non-Javadoc)
     * @see IProfileStep#getModeData()
     */
    public IModeData getModeData ()
    {
        // The main print button prints this default mode data; a null result makes processSwatch
        // cancel right after starting.
        return iccSwatchStep.defaultModeData();
    }

}
