/*
 * Drop-down print button for the ICC swatch step that picks the colour management module, ONYX or
 * LOGO, and runs the swatch print off the UI thread. The constructor offers only the modules the
 * security provider supports and writes the default into the shared ICCSwatchStep's cmmType. Menu
 * clicks then rewrite that field, and processSwatch applies it to the profile just before
 * printing. Progress goes back through the IProfileStep callbacks: first started, then succeeded,
 * failed or canceled.
 */
package onyx.mediamanager.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

import onyx.core.colorprocess.CMSStatus;
import onyx.core.colorprocess.IProfileStep;
import onyx.core.colorprocess.Profile;
import onyx.core.colorprocess.Profiler;
import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.DropDownButtonMenu;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.mediamanager.MediaManagerApp;
import onyx.printer.CMMType;
import onyx.printer.IModeData;

public class PrintICCSwatchDropdownButton extends DropDownButtonMenu implements ActionListener
{
    private static final long serialVersionUID = -8733395393702039469L;
    
    /**
     * The two entries behave as a radio pair: selecting one clears the other, both here and in
     * setCMM.
     */
    private JCheckBoxMenuItem onyxMenuItem;
    private JCheckBoxMenuItem logoMenuItem;
    /**
     * Receives the print progress callbacks and supplies the mode data that the main button
     * prints.
     */
    final IProfileStep step;
    /**
     * Shared step whose cmmType and mode fields this button writes before printing.
     */
    final ICCSwatchStep iccSwatchStep;
    
    public PrintICCSwatchDropdownButton ( ICCSwatchStep iccSwatchStep,
                                          IProfileStep step )
    {
        super( StepUtils.getString( "print_swatch" ), null );
        this.iccSwatchStep = iccSwatchStep;
        this.step = step;
        
        JPopupMenu menu = new JPopupMenu();
        onyxMenuItem = new JCheckBoxMenuItem( CMMType.ONYX.toString() );
        onyxMenuItem.addActionListener( this );
        logoMenuItem = new JCheckBoxMenuItem( CMMType.LOGO.toString() );
        logoMenuItem.addActionListener( this );
        // These flags record which entries were added, because the menu is attached only when both
        // are.
        boolean onyxAdded = false;
        boolean logoAdded = false;
       
        if ( OnyxSecurityManager.getProvider().
            isProfilerFeatureSupported(
                 Definitions.ProfilerFeature.PROFILERFEATURE_ONXBUILDICC ) )
        {
            onyxAdded = true;
            menu.add( onyxMenuItem );
        }
        if ( OnyxSecurityManager.getProvider().
            isProfilerFeatureSupported(
                 Definitions.ProfilerFeature.PROFILERFEATURE_BUILDCOLOR ) )
        {
            logoAdded = true;
            menu.add( logoMenuItem );
        }
        // With both modules supported, the drop-down is shown with ONYX ticked. With just one, no
        // menu is attached and that module is used silently; for example, only BUILDCOLOR
        // supported gives cmmType LOGO and a plain button. With neither, cmmType keeps its
        // previous value.
        if ( onyxAdded && logoAdded )
        {
            setMenu( menu );
            onyxMenuItem.setSelected( true );
            iccSwatchStep.cmmType = CMMType.ONYX;
        }
        else if ( onyxAdded )
        {
            iccSwatchStep.cmmType = CMMType.ONYX;
        }
        else if ( logoAdded )
        {
            iccSwatchStep.cmmType = CMMType.LOGO;
        }
        // A click on the button itself, not on a menu entry, prints with the step's current mode
        // data, which may be null.
        addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                processSwatch( step.getModeData() );
            }
        } );
    }
    
    /**
     * Only the check marks follow type; unlike actionPerformed, this does not write
     * iccSwatchStep.cmmType. Any other type clears both marks, and type must not be null.
     */
    public void setCMM( CMMType type )
    {
        if ( type.equals( CMMType.ONYX ) )
        {
            onyxMenuItem.setSelected( true );
            logoMenuItem.setSelected( false );
        }
        else if ( type.equals( CMMType.LOGO ) )
        {
            logoMenuItem.setSelected( true );
            onyxMenuItem.setSelected( false );
        }
        else
        {
            onyxMenuItem.setSelected( false );
            logoMenuItem.setSelected( false );
        }
    }
    
    /**
     * Runs the print on a Worker, so it stays off the calling thread. The step is told the print
     * has started before the null check, so null data ends the step with a cancel callback.
     */
    public void processSwatch ( final IModeData data )
    {
        final IWorkMessage work = new IWorkMessage()
        {
            public final void performWork ( final Worker worker )
            {
                step.profileStarted();
                if ( data == null )
                {
                    step.profileCanceled();
                    return;
                }
                // The mode goes onto the shared step before its profile is fetched, and the menu's
                // cmmType is set on that profile before printing.
                iccSwatchStep.mode = data.getMode();
                Profile profile = iccSwatchStep.getProfile();
                try
                {
                    profile.setCMM( iccSwatchStep.cmmType );
                    Profiler.printSwatch( profile );
                    step.profileSucceeded();
                }
                catch ( ColorProcessException e )
                {
                    // A CANCEL status is reported as a cancel rather than a failure; any other
                    // status passes the exception message on.
                    if ( e.getType().equals( CMSStatus.CANCEL ) )
                    {
                        step.profileCanceled();
                    }
                    else
                    {
                        step.profileFailed( e.getMessage() );
                    }
                }
               
            }
        };
        // Completion needs no response work, because results reach the step through the callbacks
        // in performWork.
        final IResponse response = new IResponse()
        {
            public void respond ()
            {
            }
        };
        new Worker( work, response );
       
    }

    /**
     * Registered only on the two menu items; events from any other source change nothing.
     */
    public void actionPerformed( ActionEvent e )
    {
        if ( e.getSource().equals( onyxMenuItem ) )
        {
            onyxMenuItem.setSelected( true );
            logoMenuItem.setSelected( false );
            iccSwatchStep.cmmType = CMMType.ONYX;
        }
        else if ( e.getSource().equals( logoMenuItem ) )
        {
            logoMenuItem.setSelected( true );
            onyxMenuItem.setSelected( false );
            iccSwatchStep.cmmType = CMMType.LOGO;
        }
    }
    
    @Override
    public void setEnabled ( boolean bool )
    {
        // Enabling also requires printing to be enabled in the app and the ONXBUILDICC feature, so
        // setEnabled(true) can still leave the button disabled.
        super.setEnabled( bool && MediaManagerApp.isPrintingEnabled() && 
            OnyxSecurityManager.getProvider()
            .isProfilerFeatureSupported(
                Definitions.ProfilerFeature.PROFILERFEATURE_ONXBUILDICC ) );
    }
    
    @Override
    public boolean isEnabled()
    {
        // The same conditions are checked again on every read, so the result follows later changes
        // to the printing flag or the feature support.
        if ( super.isEnabled() && MediaManagerApp.isPrintingEnabled() && 
            OnyxSecurityManager.getProvider()
            .isProfilerFeatureSupported(
                Definitions.ProfilerFeature.PROFILERFEATURE_ONXBUILDICC ) )
        {
            return true;
        }
        return false;
    }
}
