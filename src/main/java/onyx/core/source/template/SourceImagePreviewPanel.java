package onyx.core.source.template;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import onyx.core.sourceimage.ISourceImage;
import onyx.core.sourceimage.JAISourceImage;
import onyx.core.sourceimage.JAISourceImageException;
import onyx.core.sourceimage.Magnification;
import onyx.core.sourceimage.PixelScaleSourceImage;
import onyx.core.sourceimage.TemplateSourceImage;
import onyx.core.template.IImageTemplate;
import onyx.core.template.ImageTemplate;
import onyx.core.template.TemplateCell;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.UnitConvert;

/**
 * A panel that contains a preview of the supplied image source centered in the panel. The
 * Image is scaled to fit within the width and height of the currently assigned panel size.
 */
public class SourceImagePreviewPanel extends JPanel implements ComponentListener
{
	private static final long serialVersionUID = 6807676513535363196L;
	
	ISourceImage sourceImage;
	BufferedImage previewImage;
	
	/** The minimum preferred size of this panel */
	@Override
	public Dimension getPreferredSize()
	{
		Dimension dim = super.getPreferredSize();
		
		dim.width = Math.max(dim.width, 100);
		dim.height = Math.max(dim.height, 100);
		
		return dim;
	}
	
	/**
	 * Constructs an emptied preview panel. It is insufficient until you set
	 * the source image using {@link #setSourceImage(ISourceImage)}
	 */
	public SourceImagePreviewPanel()
	{
		this.setOpaque(false);
		this.addComponentListener(this);
	}
	
	/**
	 * The preview is built only if the panel already has a positive size; otherwise the first
	 * resize builds it.
	 */
	public SourceImagePreviewPanel(ISourceImage sourceImage)
	{
		this();
		this.sourceImage = sourceImage;
		updatePreviewImage();
	}
	
	/**
	 * The old preview stays assigned here, so it is repainted until the new one arrives.
	 */
	public void setSourceImage(ISourceImage sourceImage)
	{
		this.sourceImage = sourceImage;
		
		// Will clear the last preview image
		repaint();
		
		// Will recreate the preview image at the appropriate size
		updatePreviewImage();
	}
	
	/**
	 * When the preview is larger than the panel, x or y goes negative and the image is clipped
	 * evenly on both sides.
	 */
	@Override
	public void paint(Graphics g)
	{
		super.paint(g);
		
		// Paints the Preview Image centered in the panel at the Zero resolution
		if (this.previewImage != null)
		{
			Dimension size = this.getSize();
			int x = (size.width - this.previewImage.getWidth())/2;
			int y = (size.height - this.previewImage.getHeight())/2;
			
			// Paint the Image
			g.drawImage(this.previewImage, x, y, this);
			
			// Draw a border
			g.setColor(Color.black);
			// Drawn one pixel outside the image on every side, which is why the preview is scaled
			// into the panel size minus 2.
			g.drawRect(x - 1, y - 1, this.previewImage.getWidth() + 1, this.previewImage.getHeight() + 1);
		}
	}
	
	/** If resized, we will paint the preview image at the appropriate size */
	@Override
	public void componentResized(ComponentEvent e)
	{
		System.out.println("Preview Resized: " + this.getSize());
		
		// Clear the last preview image, and repaint
		this.previewImage = null;
		this.repaint();
		
		// Update the preview image and repaint when finished
		updatePreviewImage();
	}
	@Override
	public void componentMoved(ComponentEvent e) {}
	@Override
	public void componentShown(ComponentEvent e) {}
	@Override
	public void componentHidden(ComponentEvent e) {}
	
	/**
	 * Each call starts its own thread; with rapid resizes, the last thread to finish sets the
	 * displayed preview.
	 */
	private void updatePreviewImage()
	{
		if (this.sourceImage == null)
			return;
		
		// Build the preview in a background thread
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Create the preview image in a new thread, then repaint
				Dimension previewSize = SourceImagePreviewPanel.this.getSize();
				// A panel not yet laid out has zero size; scaling into it would give a zero or
				// negative scale.
				if (previewSize.width <= 0 || previewSize.height <= 0)
					return;
				
				// The image Size
				ImageDimension size = SourceImagePreviewPanel.this.sourceImage.getSize();
				
				Resolution screenRes = Resolution.getScreenResolution();
				
				// Uses the smaller axis ratio so the whole image fits with room for the border; a
				// 500-pixel wide panel and a 1000-pixel wide image give 498 / 1000 = 0.498.
				double scale = Math.min((double)(previewSize.width - 2) / screenRes.mm2PixelsX(size.getWidthmm()),
					(double)(previewSize.height - 2) / screenRes.mm2PixelsY(size.getHeightmm()));
				
				BufferedImage previewImage = new PixelScaleSourceImage(SourceImagePreviewPanel.this.sourceImage,
					new Magnification(scale, scale), screenRes).getBufferedImage();
				
				// Repaint on the Event Dispatch Thread
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						// Assign and Repaint the preview image
						SourceImagePreviewPanel.this.previewImage = previewImage;
						SourceImagePreviewPanel.this.repaint();
					}
				});
			}
		}).start();
	}
	
	public static void main(String [] args) throws JAISourceImageException
	{
		IImageTemplate template = new ImageTemplate("Sample Template",
			new Dimension(UnitConvert.inches2mm(22), UnitConvert.inches2mm(10)));
		
		template.addCell(new TemplateCell("1", UnitConvert.inches2mm(0,0,8, 10)));
		template.addCell(new TemplateCell("2", UnitConvert.inches2mm(8,0,7, 5)));
		template.addCell(new TemplateCell("3", UnitConvert.inches2mm(8,5,7, 5)));
		
		template.addCell(new TemplateCell("4", UnitConvert.inches2mm(15,   0, 3.5, 2.5)));
		template.addCell(new TemplateCell("5", UnitConvert.inches2mm(15, 2.5, 3.5, 2.5)));
		template.addCell(new TemplateCell("6", UnitConvert.inches2mm(15,   5, 3.5, 2.5)));
		template.addCell(new TemplateCell("7", UnitConvert.inches2mm(15, 7.5, 3.5, 2.5)));
		
		template.addCell(new TemplateCell("8",  UnitConvert.inches2mm(18.5,   0, 3.5, 2.5)));
		template.addCell(new TemplateCell("9",  UnitConvert.inches2mm(18.5, 2.5, 3.5, 2.5)));
		template.addCell(new TemplateCell("10", UnitConvert.inches2mm(18.5,   5, 3.5, 2.5)));
		template.addCell(new TemplateCell("11", UnitConvert.inches2mm(18.5, 7.5, 3.5, 2.5)));
		
		JFrame frame = new JFrame();
		File sourceFile = new File("G:\\Graphics\\HUGE_FILES\\tiled\\WinenPeppers_tiled.tif");
		JAISourceImage source = new JAISourceImage(sourceFile, new ImageDimension(new Resolution(72, 72), new Dimension(3270, 3100)));
		
		TemplateSourceImage previewSource = new TemplateSourceImage(source, template);
		
		frame.add(new SourceImagePreviewPanel(previewSource));
		frame.setSize(new Dimension(500, 500));
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}
}
