/*
 * Shows a spinner for the number of copies of one selected source page and writes accepted values
 * back to that page. setSourcePages picks the active page and loads its count, and validateCopies
 * clamps the spinner value and pushes it to the page. Page change notifications and updateProxy
 * keep the controls enabled only while an interpreted page is active. The field copies mirrors the
 * last accepted value, so spinner events that carry no new value are ignored.
 */
package onyx.core.source.copies;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Collection;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.source.ISourcePage;
import onyx.core.source.ISourcePageAccepter;
import onyx.core.source.SourcePageChangeListener;
import onyx.core.source.SourceState;
import onyx.core.source.messages.SourcesRemovedMessage;
import onyx.core.util.ITool;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.ImageUtil;

@LanguageResourceKey("core/sourcetool/copies")
public class CopiesTool extends JPanel implements KeyListener, ISourcePageAccepter, SourcePageChangeListener, ITool, ISubscriber 
{

	private static final long serialVersionUID = -2278564984402106083L;
	
	/**
	 * Holds the main UI panel
	 */
	private JPanel toolPanel;
		
	// Holds the source page currently being displayed and copies tab
	// is updated relative to this item
	private ISourcePage activeSourcePage;

	// Panel label
	private JLabel copiesLabel;
	
	// The spinner 
	IntegerEdit copiesSpinner;
	
	// The current value
	int copies;
	
	private static final int MAX_COPIES = Integer.MAX_VALUE;
	
	public CopiesTool()
	{
		// Setup the panel
		ToolPanelUI.setStackedBorderPanel( this );
		
		// Create the tool panel
		this.add( createToolPanel(), BorderLayout.CENTER );	
		
		// Subscribe to messages
		Messenger.subscribe(this, SourcesRemovedMessage.MESSAGE_SOURCES_REMOVED );
		
	}
	
	/**
	 * Creates the copies panel
	 */
	private JPanel createToolPanel()
	{
		toolPanel = ToolPanelUI.getPanel();
	
		// ************** Number of Copies code **************
		this.copiesLabel = ToolPanelUI.getLabel( ResourceProvider.Factory.getInstance().getString( this.getClass(), "copies" ));
		copiesSpinner = new IntegerEdit();
		copiesSpinner.setMinimum( 1 );
		copiesSpinner.setMaximum( MAX_COPIES );
		copiesSpinner.setValue( 1 );
		ToolPanelUI.sizeSpinner( copiesSpinner, 50 );
		JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) copiesSpinner.getEditor();
		// Validation runs only once the spinner has stopped changing and its value differs from
		// the accepted count, so writing copies back into the spinner does not start another
		// round.
		copiesSpinner.addChangeListener( new ChangeListener(){
			public void stateChanged(ChangeEvent ce)
			{
				if ( !copiesSpinner.isChanging() )
				{
					if ( copiesSpinner.getValue() != copies )					
						validateCopies();
				}				
			}
		});
		
		// Keys typed into the spinner's editor reach keyPressed and keyReleased below, which
		// forward them to the spinner and validate on the listed keys.
		editor.addKeyListener( this );
		toolPanel.add( ToolPanelUI.getGluePanel( copiesLabel, copiesSpinner ));
		
		return toolPanel;
	}
	
	
	/**
	 * Gets its result by clamping the spinner value to at least 1 (0 or -5 become 1), storing it
	 * in copies and then in the spinner. Because copies is set first, the change listener finds
	 * the values equal and does not call back in. The count is pushed to the active page even when
	 * it did not change.
	 */
	final void validateCopies()
	{
		if ( copiesSpinner.isChanging() )
			return;
		
		int val = copiesSpinner.getValue();
		if ( val <= 0 )
		{
			// Update default with 1
			val = 1;
		}

		if ( val > MAX_COPIES )
			val = MAX_COPIES;

		if ( copies != val )
		{
			copies = val;
			copiesSpinner.setValue( copies );			
		}

		if ( activeSourcePage != null )
		{
			activeSourcePage.setNumCopies( copies );
		}	
	}
	
	public String getToolName()
	{
		return ResourceProvider.Factory.getInstance().getString( this.getClass(), "copies_tool_name");
	}
	
	public ImageIcon getToolIcon()
	{
		return ImageUtil.createImageIcon(this.getClass(), "images/source_copies_tool.png");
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
	 * Enables the copies tab components, if true, if false, disables them
	 * @param enabled
	 */
	private void enableControls( boolean enabled )
	{
		// With enabled true, the method re-enters itself with false when no page is active or the
		// page is still uninterpreted, so only an interpreted page turns the controls on.
		if ( !enabled )
		{
			this.copiesLabel.setEnabled( false );
			this.copiesSpinner.setEnabled( false );			
		}
		else
		{
			if ( activeSourcePage == null )
				enableControls( false );
			else if ( activeSourcePage.getSource().getSourceState().equals( SourceState.UNINTERPRETED ) )
				enableControls( false );
			else
			{
				this.copiesLabel.setEnabled( true );
				this.copiesSpinner.setEnabled( true );
			}
		}
	}
	
	/**
	 * Updates the components for the current active source page
	 */
	public void updateProxy( Object obj )
	{
		if ( activeSourcePage == null  )			
			enableControls( false );
		else
		{
			enableControls( true );						
		}		
	}

	public void receiveMessage( Object obj, Message message )
	{
		
	}
	
	public void sourcePageChanged( ISourcePage page, boolean hintsChanged, boolean visual )
	{		
		// Only visual changes to the active page refresh the controls; other notifications and
		// other pages are ignored.
		if ( !visual )
			return;

		if ( (page != null) && (page.equals( activeSourcePage )))
		{
			updateProxy( null );
		}		
	}
	
	public void setSourcePages( Collection<ISourcePage> pages )
	{
		// The old page is detached first so it stops notifying this tool after the selection moves
		// on.
		if ( activeSourcePage != null )
		{
			activeSourcePage.removeSourcePageChangeListener( this );
		}

	
		// Only a selection of exactly one page becomes active; null, empty or several pages leave
		// no active page and reset the count to 1.
		if (( pages != null ) && (pages.size() == 1 ) )
		{			
			activeSourcePage = pages.iterator().next();
			activeSourcePage.addSourcePageChangeListener( this );
			copies = activeSourcePage.getNumCopies();
		}
		else
		{
			activeSourcePage = null;
			copies = 1;
		}
	
		// copies is already set, so if the spinner reports this change, the listener sees equal
		// values and writes nothing back to the page.
		copiesSpinner.setValue( copies );
		updateProxy( null );
	}
	
 public void keyTyped( java.awt.event.KeyEvent evt )
 {
 	// Do nothing on keyTyped. Needed to complete the interface
 }
	
 public void keyPressed( java.awt.event.KeyEvent evt )
 {
 	copiesSpinner.keyPressed( evt );
 }
 
 public void keyReleased( java.awt.event.KeyEvent evt )
 {
 
 	copiesSpinner.keyReleased( evt );
 	
 	// Enter or either of the two listed characters commits the typed value through validateCopies.
 	int keyCode = evt.getKeyChar();
 	// If the user just pressed enter, then we need to validate some values
 	if (( keyCode == KeyEvent.VK_ENTER ) ||
		( keyCode == '&' ) ||
		( keyCode == '(' ))
 	{
 		validateCopies(); 		
 	}
 }

	
}
