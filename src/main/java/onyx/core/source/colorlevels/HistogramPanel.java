package onyx.core.source.colorlevels;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.media.jai.Histogram;
import javax.swing.JPanel;

/**
 * Draws the histogram of one band of an image as vertical bars, one per bin, scaled so that the
 * fullest bin reaches the top of the panel.
 */
class HistogramPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	private final Histogram histogram;
	private final String title;
	private final int band;
	private int height = 100;
	private int binWidth = 1;
	private Color histogramColor = Color.BLACK;

	/**
	 * @param histogram the histogram to draw
	 * @param title a title drawn above the bars, may be empty
	 * @param band the band of the histogram to draw
	 * @param opaque true to paint the panel background
	 */
	HistogramPanel(Histogram histogram, String title, int band, boolean opaque)
	{
		this.histogram = histogram;
		this.title = title;
		this.band = band;
		setOpaque(opaque);
		updateSize();
	}

	void setHeight(int height)
	{
		this.height = height;
		updateSize();
	}

	void setBinWidth(int binWidth)
	{
		this.binWidth = binWidth;
		updateSize();
	}

	void setHistogramColor(Color color)
	{
		this.histogramColor = color;
		repaint();
	}

	private void updateSize()
	{
		Dimension size = new Dimension(histogram.getNumBins(band) * binWidth, height);
		setPreferredSize(size);
		setMinimumSize(size);
		revalidate();
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		int bins = histogram.getNumBins(band);
		int max = 0;
		for (int i = 0; i < bins; i++)
			max = Math.max(max, histogram.getBinSize(band, i));
		int top = 0;
		if (title != null && title.length() > 0)
		{
			top = g.getFontMetrics().getHeight();
			g.setColor(getForeground());
			g.drawString(title, 0, g.getFontMetrics().getAscent());
		}
		if (max == 0)
			return;
		// The bars are drawn in a darker shade of the histogram colour, so they show on a panel of
		// that colour.
		g.setColor(histogramColor.darker().darker());
		int available = getHeight() - top;
		for (int i = 0; i < bins; i++)
		{
			int barHeight = (int) Math.round((double) histogram.getBinSize(band, i) * available / max);
			g.fillRect(i * binWidth, getHeight() - barHeight, binWidth, barHeight);
		}
	}
}
