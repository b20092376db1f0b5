package onyx.core.source.cutting;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Collection;

import javax.swing.JPanel;

import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutShape;
import onyx.framework.utils.Resolution;

/**
 * Preview panel that draws the cut shapes in blue, scaled so the cut file's physical size fits the
 * panel.
 */
public class CutPathExpander$ExpandDialog$ExpandPanel$CutFilePanel extends JPanel implements ComponentListener 
{
	private static final long serialVersionUID = -6500581863328426324L;
	
	Resolution res;
	Color bgColor;
	Collection<ICutShape> paths;
	final CutPathExpander$ExpandDialog$ExpandPanel expandPanel;

	
	public CutPathExpander$ExpandDialog$ExpandPanel$CutFilePanel(CutPathExpander$ExpandDialog$ExpandPanel panel, ICutFile file)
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
				res.mm2PixelsX( expandPanel.dialog.this$0.size.getWidthmm() ),
				res.mm2PixelsX( expandPanel.dialog.this$0.size.getHeightmm() ));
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
