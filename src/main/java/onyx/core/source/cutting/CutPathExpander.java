package onyx.core.source.cutting;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.cutfile.CutFileUtils;
import onyx.core.source.ISourcePage;
import onyx.core.source.SourceRenderHint;
import onyx.core.sourceimage.ISourceImage;
import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutShape;
import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.IStatusListener;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;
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
	ExpandDialog expandDialog = null;	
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
		this.expandDialog = new ExpandDialog( this );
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
	
	
	/**
	 * The modal dialog in which the user picks how far the cut file is expanded (or contracted).
	 * Accepting keeps the expanded cut file; cancelling restores the original one.
	 */
	static class ExpandDialog extends BasicDialog implements BasicDialog.DialogListener
	{
		private static final long serialVersionUID = 1L;

		/** The expander that owns this dialog */
		final CutPathExpander expander;
		/** The cut file as it was before any expansion in this dialog */
		final ICutFile originalCutFile;

		public ExpandDialog( CutPathExpander expander )
		{
			super( OnyxApp.getOwningFrame(), true );
			this.expander = expander;
			this.originalCutFile = expander.cutFile;

			setView( new ExpandPanel( this ) );
			setTitle( expander.getString( "expand_title" ) );
			setAcceptVisible( true );
			setCancelVisible( true );
			setCancelText( expander.getString( "cancel" ) );
			setPosition( WindowPosition.CENTERWINDOW );
			setButtonPanelColor( Customizer.getInstance().getColor( "desktop_color" ) );
			setListener( this );
			pack();
			Dimension size = getSize();
			setSize( new Dimension( Math.max( size.width, 550 ), Math.max( size.height, 650 ) ) );
		}

		public void accept()
		{
		}

		public void cancel()
		{
			expander.cancelWorker();
			expander.cutFile = originalCutFile;
		}

		public void help()
		{
		}

		static class ExpandPanel extends JPanel implements ChangeListener 
		{
			private static final long serialVersionUID = 1070000188019284417L;

			public CutFilePanel cfp;
			private JSlider amountSlider;
			final ExpandDialog dialog;

			/**
			 * Creates the panel with the cut file preview and the expand amount slider
			 * @param dialog
			 */
			public ExpandPanel( final ExpandDialog dialog )
			{
				super();
				this.dialog = dialog;
				this.setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
				this.setAlignmentX( Component.CENTER_ALIGNMENT );		
				this.setBackground( Customizer.getInstance().getColor( "desktop_color" ));
				this.setBorder( BorderFactory.createEmptyBorder(5, 5, 5, 5 ));
				this.setOpaque( false );

				Dimension d = null;

				// The preview box keeps the physical aspect ratio with its longer side at 500 px. For
				// example, a 2:1 ratio gives 500x250; a zero height would give an infinite ratio.
				double ratio = (double) dialog.expander.size.getWidthmm() / 
					(double) dialog.expander.size.getHeightmm();

				if ( ratio >= 1.0 )
					d = new Dimension( 
						500,
						(int)(500.0/ratio));				
				else 
					d = new Dimension( (int)(ratio * 500.0), 500 );

				cfp = new CutFilePanel( this, dialog.expander.cutFile );
				cfp.setSize( d );

				// Only positive amounts are previewed at startup, so a stored contraction shows the
				// unchanged cut file.
				if (dialog.expander.expandAmount > 0 )
					this.cfp.setCutFile( CutFileUtils.expandCutFile( dialog.expander.cutFile, dialog.expander.expandAmount ));

				Hashtable<Integer, JLabel> ht = new Hashtable<Integer, JLabel>();
				ht.put( -300, new JLabel( dialog.expander.getString( "contract_more" )));
				ht.put( 0, new JLabel( dialog.expander.getString( "none" )));
				ht.put( 300, new JLabel( dialog.expander.getString( "expand_more" )));

				// The range must match the label keys above; snapping to 20-unit ticks keeps values on
				// multiples of 20.
				this.amountSlider = new JSlider(-300, 300, dialog.expander.expandAmount );
				amountSlider.setLabelTable( ht );
				amountSlider.setMajorTickSpacing( 100 );
				amountSlider.setMinorTickSpacing( 20 );
				amountSlider.setPaintTicks( true );
				amountSlider.setPaintTrack( true );
				amountSlider.setPaintLabels( true );
				amountSlider.setOpaque( false );
				amountSlider.addChangeListener( this );
				amountSlider.setSnapToTicks( true );
				amountSlider.setOpaque( false );
				amountSlider.setFocusable( false );
				amountSlider.setAlignmentX( Component.CENTER_ALIGNMENT );

				this.add( Box.createVerticalGlue() );
				this.add( cfp );
				this.add( Box.createVerticalStrut( 5 ) );
				this.add( amountSlider );
				this.add( Box.createVerticalGlue() );
			}

			/**
			 * A worker starts only when the slider is released, not while it is dragged.
			 */
			public void stateChanged(ChangeEvent ce) 
			{
				// If the changing event is not from the amount slider, we can ignore
				if ( ce.getSource() != amountSlider )
					return;

				// If the value is not done adjusting, we can ignore
				// the message for now
				if ( amountSlider.getValueIsAdjusting() )			
					return;	

					ExpandWorkerMessage cwm = 
						new ExpandWorkerMessage( 
							dialog.expander,				
							amountSlider.getValue());
					// Setup the worker			
					dialog.expander.worker = 
						new Worker( cwm, new IResponse(){
							public void respond()
							{
								// The preview reloads the expander's cutFile field, not the slider value,
								// so it shows whatever the worker stored there.
								cfp.setCutFile(dialog.expander.cutFile);						
							}					
						});

					// Register our listeners with the worker
					dialog.expander.registerListeners( dialog.expander.worker );		
				}

			/**
			 * Preview panel that draws the cut shapes in blue, scaled so the cut file's physical size fits the
			 * panel.
			 */
			public static class CutFilePanel extends JPanel implements ComponentListener 
			{
				private static final long serialVersionUID = -6500581863328426324L;

				Resolution res;
				Color bgColor;
				Collection<ICutShape> paths;
				final ExpandPanel expandPanel;


				public CutFilePanel(ExpandPanel panel, ICutFile file)
				{
					super();
					this.expandPanel = panel;
					// We need a transformed cutfile
					reload( file );
					bgColor = Color.WHITE;
					this.setBackground(bgColor);
					addComponentListener( this );
				}


				/**
				 * The scale is the smaller of the two axis ratios, so the whole cut file fits. For example, a
				 * 250x500 panel with a 500x500 screen size gives a scale of 0.5.
				 */
				public void setCutFileSize( Dimension size )
				{
					Dimension projectSize = getScreenSize();
					double scale = Math.min( 
							size.getWidth() / projectSize.getWidth(), 
							size.getHeight() / projectSize.getHeight() );		
					this.res = Resolution.getScreenResolution().getScaledInstance( scale, scale );
				}

				public void paint(Graphics g)
				{		
					super.paint(g);

					Graphics2D g2 = (Graphics2D) g;
					Color c = g2.getColor();
					g2.setColor( Color.BLUE );
					for ( ICutShape shape : paths )
					{
						g2.draw( shape.getShape() );
					}				
					g2.setColor( c );
				}


				/**
				 * Both axes use mm2PixelsX, so vertical resolution is ignored.
				 */
				public Dimension getScreenSize()
				{
					Resolution res = Resolution.getScreenResolution();
					return new Dimension(
							res.mm2PixelsX( expandPanel.dialog.expander.size.getWidthmm() ),
							res.mm2PixelsX( expandPanel.dialog.expander.size.getHeightmm() ));
				}

				/**
				 * Fixes every size hint to d and recomputes the resolution, so later shapes fetched by
				 * setCutFile match the panel.
				 */
				public void setSize( Dimension d )
				{
					super.setSize( d );
					setPreferredSize( d );
					setMaximumSize( d );
					setMinimumSize( d );
					setCutFileSize( d );
					repaint();
				}	

				public void componentResized(ComponentEvent e) 
				{
					// Calling setSize here fires another resize event; the size is unchanged then, which may
					// stop the cycle.
					if ( e.getComponent() == this )
					{
						// Update the Cut File Resolution
						this.setSize( this.getSize() );
					}		
				}


				public void componentMoved(ComponentEvent e) 
				{
				}


				public void componentShown(ComponentEvent e) 
				{
				}


				public void componentHidden(ComponentEvent e)
				{		
				}


				void setCutFile( ICutFile cutFile )
				{		
					paths = cutFile.getTransformedShapes( this.res );
					repaint();				
				}

				/**
				 * reload always uses a 500x500 scale, which the constructor's caller later replaces through
				 * setSize.
				 */
				public void reload( ICutFile file )
				{		
					setCutFileSize( new Dimension( 500, 500 ) );
					paths = file.getTransformedShapes( res );		
				}	

			}
			}
	}

	/**
	 * Expands (positive amount) or contracts (negative amount) the original cut file of the dialog by
	 * the chosen amount, and stores the result in the expander.
	 */
	static class ExpandWorkerMessage implements IWorkMessage
	{
		final CutPathExpander expander;
		final int amount;

		public ExpandWorkerMessage( CutPathExpander expander, int amount )
		{
			this.expander = expander;
			this.amount = amount;
		}

		public void performWork( Worker worker )
		{
			if ( expander.cancelled || expander.expandDialog == null )
				return;

			// Each expansion starts from the original cut file, so amounts do not add up.
			expander.cutFile = ( amount == 0 ) ? expander.expandDialog.originalCutFile
					: CutFileUtils.expandCutFile( expander.expandDialog.originalCutFile, amount );
			expander.expandAmount = amount;
		}
	}
}
