package onyx.preflight.job;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * A display that redraws itself in step with a timer while it runs: a bar sweeps across it to
 * show that work is going on. It runs between start and stop.
 */
public class SynchronizedDisplay extends JComponent
{
	private static final long serialVersionUID = 6482119870154273811L;

	/** Milliseconds between two frames. */
	private static final int FRAME_DELAY = 40;

	/** Number of frames for one sweep across the display. */
	private static final int FRAMES_PER_SWEEP = 50;

	private final Timer timer;
	private int frame = 0;

	public SynchronizedDisplay(int width, int height)
	{
		setPreferredSize(new Dimension(width, height));
		setOpaque(true);
		setBackground(Color.WHITE);
		timer = new Timer(FRAME_DELAY, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				frame = (frame + 1) % FRAMES_PER_SWEEP;
				repaint();
			}
		});
	}

	/**
	 * Starts the display's redraws.
	 */
	public void start()
	{
		frame = 0;
		timer.start();
	}

	/**
	 * Stops the display's redraws.
	 */
	public void stop()
	{
		timer.stop();
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int w = getWidth();
		int h = getHeight();
		g2.setColor(getBackground());
		g2.fillRect(0, 0, w, h);
		if (timer.isRunning())
		{
			int barWidth = Math.max(1, w / 5);
			int x = (int) ((long) (w + barWidth) * frame / FRAMES_PER_SWEEP) - barWidth;
			g2.setColor(new Color(80, 120, 200));
			g2.fillRect(x, h / 3, barWidth, h / 3);
		}
		g2.setColor(Color.GRAY);
		g2.drawRect(0, 0, w - 1, h - 1);
		g2.dispose();
	}
}
