/*
 * Dialog that lets the user pick a cutter type and name a new cutter, then hands both to
 * CutProvider.addCutter. Construction builds the form from the provider's cutter types and fills
 * in a suggested name for the selected type. The dialog registers itself both as its own
 * DialogListener and as the combo's ActionListener. Changing the combo reruns the name suggestion.
 * Accept checks the name against every existing cutter's description before adding the cutter and
 * disposing.
 */
package onyx.cutter;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.SpringUtilities;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.utils.Customizer;

class AddCutterDialog extends BasicDialog implements DialogListener {

    final CutProvider cutProvider;
    
    private JPanel mainView;

    private JTextField descriptionField;

    private JComboBox<CutterTypeListEntry> cutterTypeCombo;

    /**
     * initializeUI must run before setView because it creates mainView. accept and cancel dispose
     * the dialog themselves, and a refused name in accept returns without disposing it.
     */
    public AddCutterDialog( CutProvider provider, Component parent, boolean modal ) {
        super( parent, modal ); 
        cutProvider = provider;
        
        this.initializeUI();

        setView( mainView );
        this.setAcceptVisible( true );
        this.setCancelVisible( true );
        this.setListener( this );
        this.setDefaultButton( 0 );
        setDisposeOnAction( false );
        this.setTitle( CutProvider.getString( "mgmt_add_cutter" ) );
        pack();
    }// AddCutterDialog

    private void initializeUI() {
        Color color = Customizer.getInstance().getColor( "desktop_color" );
        this.setButtonPanelColor( color );

        mainView = new JPanel();
        mainView.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
        mainView.setLayout( new StackedBorderLayout( 5, 10 ) );

        JLabel descriptionLabel = new JLabel( CutProvider.getString( "display_name" ) );

        JLabel cutterTypeLabel = new JLabel( CutProvider.getString( "cutter_type" ) );

        descriptionField = new JTextField();

        // The TreeSet orders entries with CutterTypeListEntry.compareTo and keeps only the first
        // of any names equal ignoring case, so types named "Alpha" and "ALPHA" yield a single
        // combo entry.
        TreeSet<CutterTypeListEntry> cutterTypeSet = new TreeSet<CutterTypeListEntry>();
        Collection<ICutterType> cutterTypes = cutProvider.getAllCutterTypes();
        Iterator<ICutterType> iterator = cutterTypes.iterator();

        while ( iterator.hasNext() ) {
            ICutterType type = iterator.next();
            cutterTypeSet.add( new CutterTypeListEntry( type ) );
        }// while

        DefaultComboBoxModel<CutterTypeListEntry> model = new DefaultComboBoxModel<CutterTypeListEntry>(
            cutterTypeSet.toArray( new CutterTypeListEntry[cutterTypeSet.size()] ) );

        cutterTypeCombo = new JComboBox<CutterTypeListEntry>( model );
        // The handler is called directly to fill in a name for the first type, because the
        // listener is attached only on the next line; descriptionField must already exist at this
        // point.
        this.actionPerformed( new ActionEvent( cutterTypeCombo, 0, null ) );
        cutterTypeCombo.addActionListener( this );

        JPanel cutterEditPanel = new JPanel();

        cutterEditPanel.setLayout( new SpringLayout() );
        // Components fill the 2x2 grid row by row, so the add order gives the type label and combo
        // first, then the name label and field.
        cutterEditPanel.add( cutterTypeLabel );
        cutterEditPanel.add( cutterTypeCombo );
        cutterEditPanel.add( descriptionLabel );
        cutterEditPanel.add( descriptionField );

        SpringUtilities.makeCompactGrid( cutterEditPanel, 2, 2, // rows, cols
            0, 0, // initX, initY
            5, 5 ); // xPad, yPad

        JTextArea cutterHelpText = new JTextArea( CutProvider.getString( "no_cutter_installed" ) );

        cutterHelpText.setEditable( false );
        cutterHelpText.setLineWrap( true );
        cutterHelpText.setWrapStyleWord( true );
        cutterHelpText.setOpaque( false );
        cutterHelpText.setFont( new JLabel().getFont() );
        cutterHelpText.setFocusable( false );

        // The help text appears only when no cutter of any type exists yet.
        if ( cutProvider.getCutterCount() == 0 ) {
            mainView.add( cutterHelpText, "North" );
        }
        mainView.add( cutterEditPanel, "NorthLeft" );

        pack();
    }// initializeUI

    @Override
    public void actionPerformed( ActionEvent e ) {

        // Only combo events produce a new name suggestion; an event from any other source goes to
        // BasicDialog's handler.
        if ( e.getSource() == cutterTypeCombo ) {
            // With an empty type list nothing is selected, so the suggestion starts from an empty
            // string.
            String name = ( cutterTypeCombo.getSelectedItem() == null ) ? "" : cutterTypeCombo.getSelectedItem().toString();
            Collection<ICutter> cutters = cutProvider.getAllCutters();
            ArrayList<String> cutterNames = new ArrayList<String>();

            Iterator<ICutter> cutIterator = cutters.iterator();

            while ( cutIterator.hasNext() ) {
                ICutter nextCutter = cutIterator.next();
                cutterNames.add( nextCutter.getDescription() );
            }// while

            // append number to end until we have a unique name
            int number = 0;
            String baseName = name;

            // With cutters named "X" and "X 1" already present, base "X" becomes "X 1" and then "X
            // 2". Matching is exact and case-sensitive, and numbering restarts from the base
            // whenever the type changes.
            while ( cutterNames.contains( name ) ) {
                name = baseName + ' ' + ++number;
            }// while

            // Selecting the whole text lets the user's first keystroke replace the suggestion.
            descriptionField.setText( name );
            descriptionField.selectAll();
            
        } else {
            super.actionPerformed( e );
        }
    }// actionPerformed

    /**
     * Handle Accept.
     */
    public void accept() {
        CutterTypeListEntry entry;
        String name;
        entry = (CutterTypeListEntry) cutterTypeCombo.getSelectedItem();
        name = descriptionField.getText();

        // With no type selected, accept returns silently and the dialog stays open.
        if ( entry == null ) {
            return;
        }// if

        // check to ensure cutter has specified a name.
        if ( name.length() <= 0 ) {
            // Only a zero-length name is refused here, so a name made only of spaces passes this
            // check.
            MessageDialog noNameDlg = new MessageDialog( CutProvider.getString( "add_cutter_no_name_message" ), CutProvider.getString( "add_cutter_no_name_title" ),
                2 );

            noNameDlg.showDialog( true );
            return;
        }// if

        Collection<ICutter> cutters = cutProvider.getAllCutters();
        Iterator<ICutter> cutIterator = cutters.iterator();

        while ( cutIterator.hasNext() ) {
            ICutter cutter = cutIterator.next();

            // A name is refused on an exact, case-sensitive match with any existing cutter of any
            // type, which is the same test the suggestion loop uses.
            if ( cutter.getDescription().equals( name ) ) {
                MessageDialog invalidNameDlg = new MessageDialog( CutProvider.getString( "add_cutter_invalid_name_message" ),
                    CutProvider.getString( "add_cutter_invalid_name_title" ), MessageDialog.WARNING_MESSAGE );
                invalidNameDlg.showDialog( true );
                return;
            }// if
        }// while

        // addCutter may queue the work on the active-object delegate, so the new cutter need not
        // exist yet when this dialog is disposed.
        cutProvider.addCutter( name, entry.cutterType );
        this.dispose();
    }// accept

    /**
     * Handle Cancel.
     */
    public void cancel() {
        this.dispose();
    }// cancel

    /**
     * Handle Help.
     */
    public void help() {
    }// help

}// AddCutterDialog
