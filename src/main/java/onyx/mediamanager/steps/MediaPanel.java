package onyx.mediamanager.steps;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import onyx.mediamanager.clone.MediaTable;
import onyx.mediamanager.updates.IMediaGroupUpdateListener;
import onyx.mediamanager.updates.IMediaUpdateListener;
import onyx.mediamanager.updates.MediaGroupUpdateManager;
import onyx.mediamanager.updates.MediaUpdateManager;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;

/**
 * This panel handles the media and group selection combo boxes. This is
 * used on the CloneExistingStep class.
 */
class MediaPanel extends JPanel implements ActionListener,
                       IMediaGroupUpdateListener, IMediaUpdateListener
{
    /**
     * The media panel offers an "all groups" entry, a separator, and one entry for each media
     * group of the current printer.
     */
    private static final long serialVersionUID = 6682984271697324269L;

    /** Used to make sure the separator is not selected. */
    final String SEPARATOR = "SEPARATOR";

    /** Shows the groups that can be selected by this step. */
    private JComboBox<Object> groupCombo;

    /** Shows the medias that are currently selected. */
    MediaTable table;

    final CloneExistingStep step;

    /**
     * Constructs the panel, setting the groupCombo with the mediagroups from the printer and
     * instantiates the corresponding table.
     */
    public MediaPanel( CloneExistingStep parent  )
    {
        super();
        this.step = parent;
        this.setLayout( new BorderLayout( 5, 5 ) );

        // create the mediaGroup combo and add the supported media groups
        LinkedList<IMediaGroup> lst = new LinkedList<IMediaGroup>();
        groupCombo = new JComboBox<Object>(lst.toArray());
        groupCombo.insertItemAt(SEPARATOR, 0);
        groupCombo.insertItemAt(step.getString("select_all_media_groups"), 0); // first item to be displayed
        groupCombo.setRenderer(new ComboBoxRenderer( this ));
        groupCombo.addActionListener( this );
        groupCombo.setOpaque( false );
        groupCombo.setBorder( BorderFactory.createLineBorder( Color.LIGHT_GRAY ) );

        // put the mediaGroups combo in a panel so that it does not strech out to match
        // the size of the JScrollPane inside the "compoundPanel"
        JPanel mediaGroupsPanel = new JPanel();
        mediaGroupsPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        mediaGroupsPanel.setOpaque( false );
        mediaGroupsPanel.setLayout(new BoxLayout(mediaGroupsPanel, BoxLayout.X_AXIS));
        mediaGroupsPanel.add( new JLabel(step.getString("media_group_colon")) );
        mediaGroupsPanel.add( Box.createHorizontalGlue());
        mediaGroupsPanel.add( groupCombo );

        // create the table and add the supported media to it
        table = new MediaTable(getCurrentMedias());

        // Specifies the border of the table
        // The column header border is set to be the same color as the cell border
        table.getTableHeader().setBorder( BorderFactory.createLineBorder( Color.LIGHT_GRAY ) );
        table.setGridColor( Color.LIGHT_GRAY );
        table.setBorder( BorderFactory.createLineBorder( Color.LIGHT_GRAY ) );

        // Make the first column length fixed
        table.getTableHeader().getColumnModel().getColumn( 0 ).setMaxWidth( 50 );

        // Add a listener so that when the user changes the selection on the
        // table we can react appropriately.
        table.getModel().addTableModelListener(new TableModelListener(){
			public void tableChanged(TableModelEvent e)
			{
				// Update the selection
				step.setSelectedMedias(table.getSelectedMedias());
				
				// This is to refresh the output image
				step.updateTestImage();
			}
        });
		
		// Update the selection
		step.setSelectedMedias(table.getSelectedMedias());

        this.add(mediaGroupsPanel, BorderLayout.NORTH);
		this.add( new JScrollPane(table), BorderLayout.CENTER);

        // We will be notified of updates to MediaGroup and Medias in MediaUpdateManager
        MediaGroupUpdateManager.addListener( this );
        MediaUpdateManager.addListener( this );
    }

	/**
	 * Refreshes the panel for the current printer.
	 */
	final void updatePrinter()
	{
		updatePanel( null );
	}

	/**
     * Updates the panel to have the given media selected.
     *
     * @param selectOnly The media to select on this panel.  A value
     *      of <code>null</code> will not change what was previously
     *      selected (if any).
     *
     */
    final void updatePanel( IMediaGroup selectOnly )
    {
        // Save our current selection
        Object selected = groupCombo.getSelectedItem();
        // Removing the items fires action events, which reload the table in between.
        groupCombo.removeAllItems();
        groupCombo.insertItemAt(step.getString("select_all_media_groups"), 0); // first item to be displayed
        groupCombo.addItem(SEPARATOR);

        // re-populate the table
        Collection<IMediaGroup> list = this.getGroups();
        for (IMediaGroup g : list) {
            groupCombo.addItem( new GroupComboEntry(this, g) );
        }

        // Reselect what was selected before if there is no override
		if( selectOnly != null )
		{
			// A fresh entry works as the selection because GroupComboEntry equality compares the
			// groups.
			groupCombo.getModel().setSelectedItem( new GroupComboEntry(this, selectOnly ));
		}
		else if( selected != null )
        {
            // First chack that it's a GroupComboEntry
            if( selected instanceof GroupComboEntry )
            {
                // Check to ensure that it's still on the list of valid groups
                if( list.contains( ((GroupComboEntry)selected).group ) )
                {
                    // Ensure that it's selected
                    groupCombo.getModel().setSelectedItem(selected);
                }
            }
        }

        // As long as one item is being shown, ensure one is selected.
		if( groupCombo.getSelectedItem() == null && groupCombo.getItemCount() > 0 )
		{
			// Index 0 is the "all groups" string, so the fallback shows every media.
			groupCombo.setSelectedIndex(0);
		}

        // finally update the table and set the step's current selected media
        table.setMedias( getCurrentMedias() );
		step.setSelectedMedias(table.getSelectedMedias());
    }


    /**
     * Used to obtain the mediaGroups associated with the current
     * printer.
     * 
     * @return The various media groups supported.  This will never be
     *      null as the system will create an empty list if there are
     *      no groups.
     */
    private Collection<IMediaGroup> getGroups()
    {
		// Create the result
		Collection<IMediaGroup> c = step.currentPrinter.getMediaGroups();
		// A null list from the printer is turned into an empty list so callers can loop over it.
		if( c == null )
		{
			c = new LinkedList<IMediaGroup>();
		}

        return c;
    }

    /**
     * Gets the current list of media based on what is selected in the
     * combobox.
     * @return The list of media that is currently selected.  This won't
     *      ever be null as the system will create an empty list if
     *      nothing is chosen.
     */
    private Collection<IMode> getCurrentMedias()
    {
        Collection<IMode> list = new ArrayList<IMode>();
        
        // If chose a specific mediaGroup, user their modes only
        // Else add all modes from all of the media groups.
        Object o = groupCombo.getSelectedItem();
        if (o instanceof GroupComboEntry) {
            // get medias in group
            IMediaGroup g = ((GroupComboEntry) o).group;
            if( g == null )
            {
                return list;
            }
            ArrayList<IMedia> medias = new ArrayList<IMedia>();
            medias.addAll(g.getValidMedias());

            // Add the modes for each media type.
            for( IMedia m : medias )
            {
                list.addAll(m.getValidModes());
            }
        }
        // if "All Media Groups" is chosen from the combo
        else if ( o instanceof String)
        {
            Collection<IMediaGroup> mediaGroups = getGroups();
            for (IMediaGroup g: mediaGroups) {
                
                // Get the medias for each group
                ArrayList<IMedia> medias = new ArrayList<IMedia>();
                medias.addAll(g.getValidMedias());
                // for every group add the modes
                for( IMedia m : medias )
                {
                    list.addAll(m.getValidModes());
                }
            }
            
        }

        return list;
    }

    /**
     * This function allows all components to be enabled or disabled
     * as needed.
     *
     * @param enabled This is <code>true</code> to enabled the
     *      components.  A value of <code>false</code> will disable the
     *      components.
     */
    final void enableComponents( boolean enabled )
    {
        this.groupCombo.setEnabled( enabled );
        this.table.setEnabled( enabled );
    }

    /**
     * {@inheritDoc}
     */
    public void actionPerformed(ActionEvent ae) 
    {

        //refresh the list of available medias
        if( ae.getSource() == this.groupCombo )
        {
            this.table.setMedias( getCurrentMedias() );
        }
    }

    /**
     * Synchronize our media group list with ones that are available
     * from the current printer.
     * 
     * @param source The object calling this method.
     * @param newMediaGroup The new media group to process.
     */
    public void processMediaGroupChange( Object source, IMediaGroup newMediaGroup)
    {
        updatePanel( newMediaGroup );
    }

    /**
     * Synchronize our media list with ones that are available
     * from the current printer and the media group.
     * 
     * @param source The object calling this method.
     * @param newMedia The new media to process.
     */
    public void processMediaChange(Object source, IMedia newMedia)
    {
        updatePanel( null );
    }
}
