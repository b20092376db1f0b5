package onyx.cutter;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

import onyx.framework.messenger.Messenger;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.ui.UIType;
import onyx.framework.utils.Customizer;

/**
 * Modal dialog that hosts a cutter's own configuration view. Close publishes CutListChangedMessage
 * so listeners can reload.
 */
class CutterConfigDialog extends BasicDialog implements DialogListener {

    private Component view;

    public CutterConfigDialog( ICutter cutter, Component parent ) {
        super( parent, true );

        // A null cutter leaves the dialog untitled with no view, and initializeUI is never called.
        if ( cutter == null ) {
            return;
        }
        
        // set the dialog title to be the cutter instance's name
        setTitle( cutter.getDescription() );

        // configure button panel
        setAcceptVisible( true );
        // The accept button acts as Close; there is no separate cancel path that discards changes.
        setAcceptText( CutProvider.getString( "close" ) );
        setButtonPanelColor( Customizer.getInstance().getColor( "desktop_color" ) );
        setDefaultButton( 0 );
        setPosition( BasicDialog.WindowPosition.CENTERWINDOW );

        // add dialog listener
        setListener( this );

        // create view from the cutter instance
        view = cutter.createProxy( ICutter.CONFIGURATION_UI, UIType.UI_NORMAL );

        this.initializeUI();
    }

    public void initializeUI() {
        JPanel innerPanel = new JPanel();
        innerPanel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
        innerPanel.setOpaque( false );
        // view comes from the cutter's createProxy; adding a null view would throw.
        innerPanel.add( view );

        JPanel panel = new JPanel();
        panel.setBorder( null );
        panel.setLayout( new BoxLayout( panel, BoxLayout.Y_AXIS ) );
        panel.add( innerPanel );

        setView( panel );
    }// initializeUI

    /**
     * Handle Accept.
     */
    public void accept() {
        // Publishes the change even when nothing was edited.
        Messenger.publish( this, new CutListChangedMessage() );
        this.dispose();
    }// accept

    /**
     * Handle Cancel.
     */
    public void cancel() {
    }// cancel

    /**
     * Handle Help.
     */
    public void help() {
    }// help

}// CutterConfigDialog
