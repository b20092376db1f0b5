package onyx.core.source.cutting;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.LinkedList;

import onyx.core.source.ISourcePage;
import onyx.core.source.SourceRenderHint;
import onyx.core.sourceimage.ISourceImage;
import onyx.cutfile.ICutFile;
import onyx.framework.activeobject.IStatusListener;
import onyx.framework.activeobject.Worker;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

/**
 * Expands or contracts the cut file of a source page, letting the user
 * pick the amount in a dialog.
 */
@LanguageResourceKey("core/sourcetool/cutting")
public class CutPathExpander 
{		
	/**
	 * This cap is not used in the shown code; the dialog slider has its own hard-coded range of
	 * -300 to 300.
	 */
	private static final int MAX_EXPAND_CONTRACT = 300;
	
	// This holds onto the source page, where the cut file will go
	ISourcePage sourcePage;
	// Our cutfile
	ICutFile cutFile;
	// This is the list of status listeners that are
	// registered with each expand worker
	private LinkedList<IStatusListener> listeners;		
	// This holds the current expanded amount
	int expandAmount;
	// This holds the expanded amount the page had at the start
	private final int originalAmount;	
	// This holds the expand dialog box
	CutPathExpander$ExpandDialog expandDialog = null;	
	// The worker running the cutfile
	Worker worker;
	// Did we cancel out?
	boolean cancelled;	
	// The size of the image	
	ImageDimension size;
	
	/**
	 * This static flag is shared by all expanders but is never read or written in the shown code.
	 */
	static boolean currentlyExpanding = false;
	
	/**
	 * Creates a new CutPathExpander for the specified source page
	 * @param sourcePage
	 */
	public CutPathExpander( ISourcePage sourcePage )
	{
		// Hold onto the source
		this.sourcePage = sourcePage;
		
		// The starting amount is kept so that cancelWorker can restore it.
		expandAmount = sourcePage.getCutFileExpandAmount();
		originalAmount = expandAmount;
		
		// Initialize our listeners
		this.listeners = new LinkedList<IStatusListener>();
		
		// The print image is preferred over the preview; with neither, cutFile and size stay null,
		// and the dialog dereferences both.
		ISourceImage si = null;
		
		// Attempt to see if we have a source image we can use
		if (sourcePage.hasPrintImage())
			si = sourcePage.getUnRenderedSourceImage(SourceRenderHint.PRINT);
		else if (sourcePage.hasPreviewImage())
			si = sourcePage.getUnRenderedSourceImage(SourceRenderHint.PREVIEW);
				
		// If we don't have a source-iamge, then we can't do anything
		if ( si != null )
		{		
			this.cutFile = si.getCutFile();
			size = si.getSize();
			Rectangle r = cutFile.calculateBoundingBox( false );
			// When the cut bounding box and the image disagree on orientation, the image size is
			// swapped to match. For example, a 300x100 box on a 600x800 image becomes 800x600,
			// with X and Y resolution swapped too.
			if (  ( r.width > r.height && size.getWidthPixels() < size.getHeightPixels() ) ||
				    ( r.width < r.height && size.getWidthPixels() > size.getHeightPixels() ))
			{
				size = new ImageDimension( 
						new Resolution( 							
							size.getResolution().getResY(), size.getResolution().getResX() ),
							new Dimension( size.getHeightPixels(), size.getWidthPixels() ) );
			}
		}
				
	}
		
	/**
	 * Shows the dialog for expanding the cut file
	 */
	public void expandCutFileWithUI()
	{		
		this.expandDialog = new CutPathExpander$ExpandDialog( this );
		expandDialog.setVisible( true );
	}
	
	/**
	 * Returns the cut file
	 * @return
	 */
	public ICutFile getCutFile()
	{
		return cutFile;
	}
	
	
	/**
	 * Adds a status listener to this worker
	 * @param listener
	 */
	public void addStatusListener( IStatusListener listener)
	{		
		// Add the listener
		if (listener != null) 
		{
			listeners.add( listener );
		}		
	}
			
	/**
	 * Listeners added after this call are not attached to the given worker.
	 */
	final void registerListeners( Worker worker )
	{
		Iterator<IStatusListener> li = listeners.iterator();
		while ( li.hasNext() )
		{
			worker.addStatusListener( li.next() );			
		}		
	}
	
	/**
	 * Reverts expandAmount to its starting value even when no worker exists.
	 */
	final void cancelWorker()
	{
		if ( worker != null )
			worker.cancel();
		cancelled = true;
		expandAmount = originalAmount;
	}	
	
	final String getString(String id)
	{
		return ResourceProvider.Factory.getInstance().getString(CutPathExpander.class,  id );
	}
	
	
}
