package onyx.core.source.cutting;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.cutfile.CutFileUtils;
import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.Worker;
import onyx.framework.utils.Customizer;

class CutPathExpander$ExpandDialog$ExpandPanel extends JPanel implements ChangeListener 
{
	private static final long serialVersionUID = 1070000188019284417L;
	
	public CutPathExpander$ExpandDialog$ExpandPanel$CutFilePanel cfp;
	private JSlider amountSlider;
	final CutPathExpander$ExpandDialog dialog;
	
	/**
	 * Creates the panel with the cut file preview and the expand amount slider
	 * @param dialog
	 */
	public CutPathExpander$ExpandDialog$ExpandPanel( final CutPathExpander$ExpandDialog dialog )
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
		double ratio = (double) dialog.this$0.size.getWidthmm() / 
			(double) dialog.this$0.size.getHeightmm();
		
		if ( ratio >= 1.0 )
			d = new Dimension( 
				500,
				(int)(500.0/ratio));				
		else 
			d = new Dimension( (int)(ratio * 500.0), 500 );

		cfp = new CutPathExpander$ExpandDialog$ExpandPanel$CutFilePanel( this, dialog.this$0.cutFile );
		cfp.setSize( d );
	
		// Only positive amounts are previewed at startup, so a stored contraction shows the
		// unchanged cut file.
		if (dialog.this$0.expandAmount > 0 )
			this.cfp.setCutFile( CutFileUtils.expandCutFile( dialog.this$0.cutFile, dialog.this$0.expandAmount ));
		
		Hashtable<Integer, JLabel> ht = new Hashtable<Integer, JLabel>();
		ht.put( -300, new JLabel( dialog.this$0.getString( "contract_more" )));
		ht.put( 0, new JLabel( dialog.this$0.getString( "none" )));
		ht.put( 300, new JLabel( dialog.this$0.getString( "expand_more" )));

		// The range must match the label keys above; snapping to 20-unit ticks keeps values on
		// multiples of 20.
		this.amountSlider = new JSlider(-300, 300, dialog.this$0.expandAmount );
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
						
			CutPathExpander$ExpandWorkerMessage cwm = 
				new CutPathExpander$ExpandWorkerMessage( 
					dialog.this$0,				
					amountSlider.getValue());
			// Setup the worker			
			dialog.this$0.worker = 
				new Worker( cwm, new IResponse(){
					public void respond()
					{
						// The preview reloads the expander's cutFile field, not the slider value,
						// so it shows whatever the worker stored there.
						cfp.setCutFile(dialog.this$0.cutFile);						
					}					
				});
			
			// Register our listeners with the worker
			dialog.this$0.registerListeners( dialog.this$0.worker );		
		}
	}
