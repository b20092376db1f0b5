/*
 * Offers a weed-border checkbox and buttons to generate or remove a cut file for the selected
 * source pages. setSourcePages registers this tool as a change listener on each page and refreshes
 * the controls through updateProxy and enableTools. Button and checkbox events act on the pages,
 * then refresh again. The updating flag is set while controls are changed by code, so
 * actionPerformed and sourcePageChanged ignore the events those changes raise. Generating and
 * expanding run later on the Swing event thread and only use the first page.
 */
package onyx.core.source.cutting;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import onyx.core.source.ISourcePage;
import onyx.core.source.ISourcePageAccepter;
import onyx.core.source.SourcePageChangeListener;
import onyx.core.source.SourceRenderHint;
import onyx.core.util.ITool;
import onyx.core.cutfile.CutFile;
import onyx.cutfile.ICutFile;
import onyx.framework.controls.checkboxes.TristateCheckBox;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.ImageUtil;

@LanguageResourceKey("core/sourcetool/cutting")
public class CutPathTool extends JPanel implements ActionListener, ISourcePageAccepter, SourcePageChangeListener, ITool 
{

	private static final long serialVersionUID = 5499639495829306298L;

	CutPathGenerator cutGen;
	CutPathExpander cutExp;
	/**
	 * The pages currently shown; this tool is a change listener on each of them until
	 * setSourcePages replaces the list.
	 */
	LinkedList<ISourcePage> sourcePages;
	
	/**
	 * Starts the cut file generation
	 */	
	private JButton generateButton;
	
	/**
	 * Removes the generated cut file
	 */
	private JButton removeButton;
	
	private TristateCheckBox weedborderCB;
	
	private boolean initialized = false;
	private boolean updating = false;
	
	public CutPathTool()
	{		
		sourcePages = new LinkedList<ISourcePage>();
		setLayout( new StackedBorderLayout() );		
		this.setOpaque( false );
		this.setBorder( BorderFactory.createEmptyBorder(5, 5, 5, 5) );
		add( createCutPanel(), BorderLayout.NORTH );
	}
		
	public JPanel createCutPanel()
	{ 
		weedborderCB = new TristateCheckBox( getString( "enable_weedborder" ));
		weedborderCB.addActionListener( this );
		
		removeButton = ToolPanelUI.getButton( 
				getString( "remove_path" ), null);
		removeButton.addActionListener( this );
		removeButton.setEnabled( false );
		
	  generateButton = ToolPanelUI.getButton( 
	  		getString( "generate_path" ), null);
		generateButton.addActionListener( this );
		generateButton.setEnabled( false );
		
		JPanel panel = new JPanel();
		panel.setLayout( new StackedBorderLayout( 5, 5 ));
		panel.setOpaque( false );
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout( new BoxLayout( buttonPanel, BoxLayout.X_AXIS ) );
		buttonPanel.setOpaque( false );		
		buttonPanel.add( generateButton );
		buttonPanel.add( Box.createHorizontalStrut(5));					
		buttonPanel.add( removeButton );

		panel.add( weedborderCB, "NorthCenter" );			
		panel.add( buttonPanel, "NorthCenter" );			
		
		initialized = true;
		return panel;		
	}
	
	private String getString( String id )
	{
		return ResourceProvider.Factory.getInstance().getString( CutPathTool.class, id );
	}
	
	public String getToolName()
	{
		return getString("cut_tool_name");
	}
	
	public ImageIcon getToolIcon()
	{
		return ImageUtil.createImageIcon(CutPathTool.class, "images/cut_small.png");
	}

	public JMenu getToolMenu()
	{
		return null;
	}
	
	public JComponent getComponent() 
	{
		return this;
	}

	
	/**
	 * The updating flag brackets enableTools so checkbox events raised while the controls are set
	 * are not treated as user actions.
	 */
	public void updateProxy( Object obj )
	{
		updating = true;
		enableTools();
		updating = false;
	}
	
	/**
	 * Listeners are removed from the old pages before the list is cleared, and added to the new
	 * ones, so no page keeps notifying after it leaves the selection.
	 */
	public void setSourcePages( Collection<ISourcePage> pages )
	{
		for ( ISourcePage sp : sourcePages )
		{
			sp.removeSourcePageChangeListener( this );
		}
		sourcePages.clear();
		
		if ( pages != null )
			sourcePages.addAll( pages );
				
		for ( ISourcePage sp : sourcePages )
		{
			sp.addSourcePageChangeListener( this );
		}
				
		updateProxy( null );
	}

	
	public void sourcePageChanged( ISourcePage page, boolean hintChanged, boolean finished )
	{
		if ( updating )
			return;
		
		if (!finished )
			return;
		// Only finished changes of pages in the current selection refresh the controls.
		if (( page != null ) && ( sourcePages.contains(page)) )
		{
			updateProxy( null );
		}		
	}
	
	public void actionPerformed( ActionEvent ae )
	{
		if ( updating )
			return;
		if ( ae.getSource() == generateButton )
		{
			generateCutFile();
		}
		// If the sender is the remove button, then remove the generated cut file
		else if ( ae.getSource() == removeButton )
		{
			// Remove the generated cut file of the first source page
			sourcePages.getFirst().setGeneratedCutFile( null );
		}
		else if ( ae.getSource() == weedborderCB )
		{			
			// A mixed (DONT_CARE) state counts as not selected, so clicking it clears the weed
			// border on every page.
			boolean enableWeedBorder = weedborderCB.getState() == TristateCheckBox.SELECTED;
			for ( ISourcePage page  : sourcePages )
			{				
				page.getSource().setCutImageBorder( enableWeedBorder );
			}			
		}
		updateProxy( null );
	}
	
	/**
	 * Does nothing until createCutPanel has built the controls. Generate and remove are usable
	 * only for a single page that has a preview image; remove also needs a generated cut file.
	 */
	public void enableTools()
	{
		if ( !initialized )
			return;
		
		// Turn off everything if there are no source pages
		if ( sourcePages.isEmpty() )
		{
			generateButton.setEnabled( false );

			weedborderCB.setSelected( false );
			weedborderCB.setEnabled( false );
			
			// Turn off the remove button
			removeButton.setEnabled( false );
		}
		else if ( sourcePages.size() == 1 )
		{
			weedborderCB.setEnabled( true );
			ISourcePage source = sourcePages.getFirst();					
			if ( source.hasPreviewImage() )
			{
				generateButton.setEnabled( true );
				// The listener is detached while the checkbox is set to the page's state, so this
				// change is not sent back to the page as a user action.
				weedborderCB.removeActionListener( this );
				weedborderCB.setSelected( source.getSource().hasCutImageBorder() );
				weedborderCB.addActionListener( this );

				removeButton.setEnabled( source.hasGeneratedCutFile() );
				source.getUnRenderedSourceImage( SourceRenderHint.PREVIEW );
			}
			else
			{
				generateButton.setEnabled( false );
				removeButton.setEnabled( false );				
			}
		}
			else
			{
				// Several source pages
				weedborderCB.setEnabled( true );

				boolean one = false;

				// The checkbox shows the shared state: all pages bordered gives SELECTED, some
				// gives DONT_CARE, none gives NOT_SELECTED. For 3 pages with 2 bordered, count is
				// 2, one is true and the state is DONT_CARE.
				int count = 0;		
				// Count the pages that have a weed border
				for (ISourcePage page : sourcePages )
				{			
					if ( page.getSource().hasCutImageBorder() )
					{
						count++;
						one = true;
					}		
				}					

				weedborderCB.removeActionListener( this );		
				if ( one )
				{
					if ( count == sourcePages.size() )
					{		
						weedborderCB.setState( TristateCheckBox.SELECTED );
					}
					else
					{
						weedborderCB.setState( TristateCheckBox.DONT_CARE );
					}
				}
				else
				{
					weedborderCB.setState( TristateCheckBox.NOT_SELECTED );
				}
				weedborderCB.addActionListener( this );

				generateButton.setEnabled( false );
				removeButton.setEnabled( false );
			}
	}
	
	public void generateCutFile()
	{
		// The checks are repeated inside the task because the selection can change before the task
		// runs.
		SwingUtilities.invokeLater( 
				new Runnable(){
					public void run()
					{
						if (sourcePages.isEmpty())
							return;
						// Only can generate for 1 source
						if ( !sourcePages.getFirst().hasPreviewImage() )
							return;
						
						CutPathGenerator cutGen = new CutPathGenerator( sourcePages.getFirst() );
						cutGen.generateCutFileWithUI();
						
						CutFile cutFile = cutGen.getCutFile();
						// Set the generated cut file
						sourcePages.getFirst().setGeneratedCutFile( cutFile );	
						updateProxy( null );
			
					}
				} );		
	}
	
	public void expandCutFile()
	{
		SwingUtilities.invokeLater( 
				new Runnable(){
					public void run() {
						if (sourcePages.isEmpty())
							return;
						// Only can expand for 1 source
						if ( !sourcePages.getFirst().hasGeneratedCutFile() )
							return; 
						// Expand the cut file
						CutPathExpander cutExp = new CutPathExpander( sourcePages.getFirst() );
						// After expandCutFileWithUI returns, the expander holds either the
						// expanded cut file or, after a cancel, the original one, and that is
						// stored back on the page.
						cutExp.expandCutFileWithUI();
						
						CutFile cutFile = (CutFile) cutExp.getCutFile();
						// Set the generated cut file
						sourcePages.getFirst().setGeneratedCutFile( cutFile );	
						updateProxy( null );						
					}
				} );		
	}

}
