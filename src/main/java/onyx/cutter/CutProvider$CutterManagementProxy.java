package onyx.cutter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import onyx.framework.controls.dialogs.ConfirmDialog;
import onyx.framework.ui.IVisualProxy;

/**
 * Management panel listing every cutter grouped by type, with add, remove and configure buttons.
 */
class CutterManagementProxy implements ActionListener, IVisualProxy {
    
        private JPanel               panel;

        private JButton              addCutterButton;

        JButton                      removeCutterButton;

        JButton                      configCutterButton;

        JList<CutterListEntry>       cutterList;

        private DefaultListModel<CutterListEntry> listModel;

        final CutProvider cutProvider;
        
        public CutterManagementProxy( CutProvider cutterProvider ) {
            cutProvider = cutterProvider;
            listModel = new DefaultListModel<CutterListEntry>();

            initializeUI();
        }//CutterManagementProxy

        public void initializeUI() {
            panel = new JPanel();
            panel.setOpaque( false );
            panel.setLayout( new BoxLayout( panel, BoxLayout.Y_AXIS ) );
            panel.setAlignmentY( JPanel.TOP_ALIGNMENT );

            JScrollPane pane;

            cutterList = new JList<CutterListEntry>();
            cutterList.setModel( listModel );
            pane = new JScrollPane( cutterList );

            cutterList.getSelectionModel().addListSelectionListener( new ListSelectionListener() {
                public void valueChanged( ListSelectionEvent e ) {
                    // Skips intermediate events during a drag so the buttons update once.
                    if ( e.getValueIsAdjusting() ) {
                        return;
                    }

                    ListSelectionModel model = (ListSelectionModel) e.getSource();
                    boolean enableButtons  = !( model.isSelectionEmpty() );
                    // Configure works on a single cutter only; remove allows multi-select.
                    boolean enableConfig = ( cutterList.getSelectedValuesList().size() <= 1 ) && 
                        !( model.isSelectionEmpty() );

                    removeCutterButton.setEnabled( enableButtons );
                    configCutterButton.setEnabled( enableConfig );
                }//valueChanged
            } );

            // handle double-clicks
            cutterList.addMouseListener( new MouseAdapter() {
                public void mouseClicked( MouseEvent e ) {
                    // Double-click configures the selected cutter; with nothing selected the value
                    // is null and configCutter ignores it.
                    if ( e.getClickCount() == 2 ) {
                        configCutter( cutterList.getSelectedValue() );
                    }
                }// mouseClicked
            } );

            // create/initialize buttons and their associated panel
            addCutterButton = new JButton( CutProvider.getString( "mgmt_add_cutter" ) );
            addCutterButton.setAlignmentX( 0.5f );
            addCutterButton.setToolTipText( CutProvider.getString( "mgmt_add_cutter_tip" ) );
            addCutterButton.setOpaque( false );
            addCutterButton.addActionListener( this );
            addCutterButton.setFocusable( false ); // stop button text jumping when selected
            
            // Add and remove stay disabled without cutting permission. The selection listener
            // still enables remove later, but deleteCutter rechecks permission.
            if ( !cutProvider.enableCutting ) {
                addCutterButton.setEnabled( false );
            }

            removeCutterButton = new JButton( CutProvider.getString( "mgmt_delete_cutter" ) );
            removeCutterButton.setAlignmentX( 0.5f );
            removeCutterButton.setToolTipText( CutProvider.getString( "mgmt_delete_cutter_tip" ) );
            removeCutterButton.setOpaque( false );
            removeCutterButton.addActionListener( this );
            removeCutterButton.setEnabled( false );
            removeCutterButton.setFocusable( false ); // stop button text jumping when selected
            
            if ( !cutProvider.enableCutting ) {
                removeCutterButton.setEnabled( false );
            }

            configCutterButton = new JButton( CutProvider.getString( "mgmt_config_cutter" ) );
            configCutterButton.setAlignmentX( 0.5f );
            configCutterButton.setToolTipText( CutProvider.getString( "mgmt_config_cutter_tip" ) );
            configCutterButton.setOpaque( false );
            configCutterButton.addActionListener( this );
            configCutterButton.setEnabled( false );
            configCutterButton.setFocusable( false ); // stop button text jumping when selected

            JPanel buttonPanel = new JPanel();

            buttonPanel.setOpaque( false );
            buttonPanel.setLayout( new BoxLayout( buttonPanel, BoxLayout.X_AXIS ) );
            buttonPanel.setAlignmentX( 0.5f );
            buttonPanel.add( addCutterButton );
            buttonPanel.add( Box.createHorizontalStrut( 5 ) );
            buttonPanel.add( removeCutterButton );
            buttonPanel.add( Box.createHorizontalStrut( 5 ) );
            buttonPanel.add( configCutterButton );

            panel.add( pane );
            panel.add( Box.createVerticalStrut( 5 ) );
            panel.add( buttonPanel );
            panel.add( Box.createVerticalStrut( 5 ) );
        }//initializeUI
        
        public JComponent getComponent() {
            return panel;
        }//getComponent
        
        /**
         * Rebuilds the whole list. Types are sorted by their natural order, which requires
         * ICutterType to be Comparable; cutters within a type keep their instance order.
         */
        public void updateProxy( Object settings ) {
            listModel.clear();

            ArrayList<ICutterType> typeList = new ArrayList<ICutterType>( cutProvider.getAllCutterTypes() );
            
            Collections.sort( typeList );

            Iterator<ICutterType> typeIterator = typeList.iterator();

            while ( typeIterator.hasNext() ) {
                ICutterType type = typeIterator.next();
                Collection<ICutter> instances = type.getCutterInstances();

                for ( ICutter cutter : instances ) {
                    listModel.addElement( new CutterListEntry( cutter, type ) );
                }// for
            }// while
        }// updateProxy
        
        /**
         * Accepts any object and ignores anything that is not a list entry, including null.
         */
        final void configCutter( Object value ) {
            if ( value instanceof CutterListEntry ) {
                new CutterConfigDialog( ( (CutterListEntry) value ).cutter, panel ).showDialog( true );
            }
        }// configCutter
        
        @Override
        public void actionPerformed( ActionEvent e ) {
            AddCutterDialog dlg;
            
            if ( e.getSource() == addCutterButton ) {
                dlg = new AddCutterDialog( cutProvider, panel, true );
                dlg.showDialog( true );
            } else if ( e.getSource() == configCutterButton ) {
                CutterListEntry entry = (CutterListEntry) cutterList.getSelectedValue();
                
                configCutter( entry );
            } else if ( e.getSource() == removeCutterButton ) {
                List<CutterListEntry> selectedValues = cutterList.getSelectedValuesList();
                // Copies the selection so deletions work from a fixed list while updateProxies
                // rebuilds the model.
                LinkedList<CutterListEntry> removeList = new LinkedList<CutterListEntry>();

                for ( Iterator<CutterListEntry> it = selectedValues.iterator(); it.hasNext(); ) {
                    CutterListEntry entry = it.next();
                    removeList.add( entry );
                }//for

                if ( selectedValues.size() > 0 ) {
                    String prompt;

                    if ( selectedValues.size() == 1 ) {
                        prompt = CutProvider.getString( "delete_cutter_warning" );
                    } else {
                        prompt = CutProvider.getString( "delete_cutters_warning" );
                    }

                    ConfirmDialog confirm = new ConfirmDialog( true, CutProvider.getString( "delete_cutters_title" ), prompt, false );

                    confirm.showDialog( true );
                    // Each delete may be queued, so the list can refresh after this handler
                    // returns.
                    if ( confirm.yesPressed() ) {

                        for ( Iterator<CutterListEntry> it = removeList.iterator(); it.hasNext(); ) {
                            CutterListEntry entry = it.next();
                            cutProvider.deleteCutter( entry.cutter, entry.cutterType );
                        }
                    }

                }
            }

        }//actionPerformed
    }
