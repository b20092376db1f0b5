/*
 * Draws the cut shapes of a cut file in blue on a white panel sized to the page being cut. The
 * panel keeps a Resolution, res, scaled so that the page's full on-screen size fits the panel. The
 * cut file is asked for its shapes transformed by that resolution. Resizing the panel recomputes
 * res, and setCutFile fetches the shapes again with the current value.
 */
package onyx.core.source.cutting;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Collection;

import javax.swing.JPanel;

import onyx.core.cutfile.CutFile;
import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutShape;
import onyx.framework.utils.Resolution;

public class CutFilePanel extends JPanel implements ComponentListener {

	private static final long serialVersionUID = 7128551649732619248L;

	Resolution res;
	Color bgColor = Color.WHITE;
	Collection<ICutShape> paths;
	final CutPathGeneratorDisplayCutDialog dialog;

	public CutFilePanel(CutPathGeneratorDisplayCutDialog dialog, ICutFile file) {
		super();
		this.dialog = dialog;

		this.setBackground(bgColor);
		// setCutFileSize must run before getTransformedShapes because it sets res, which is null
		// until then.
		this.setCutFileSize(new Dimension(500, 500));

		paths = file.getTransformedShapes(res);

		this.addComponentListener(this);
	}

	public void setCutFileSize(Dimension size) {
		Dimension screenSize = getScreenSize();
		// The smaller ratio wins so both sides fit: a 500x500 panel against a page of 1000x2000
		// screen pixels gives min(0.5, 0.25) = 0.25.
		double resolutionScale = Math.min(size.getWidth() / screenSize.getWidth(), size.getHeight() / screenSize.getHeight());
		res = Resolution.getScreenResolution().getScaledInstance(resolutionScale, resolutionScale);
	}

	@Override
	public void paint(Graphics g) {
		// super.paint fills the background first, so the shapes are drawn over it, and the
		// previous colour is restored afterwards.
		super.paint(g);
		Graphics2D g2d = (Graphics2D) g;
		Color oldColor = g2d.getColor();
		g2d.setColor(Color.BLUE);
		for (ICutShape shape : paths) {
			g2d.draw(shape.getShape());
		}
		g2d.setColor(oldColor);

	}

	/**
	 * Converts the generator's page size from millimetres to screen pixels; dialog.generator.size
	 * must already be set, which the image-loading stage does.
	 */
	public Dimension getScreenSize() {
		Resolution screenRes = Resolution.getScreenResolution();
		return new Dimension(screenRes.mm2PixelsX(dialog.generator.size.getWidthmm()), screenRes.mm2PixelsX(dialog.generator.size.getHeightmm()));
	}

	public void setSize(Dimension size) {
		super.setSize(size);
		// The preferred, maximum and minimum sizes all follow the given size, so BoxLayout parents
		// keep the panel at exactly this size.
		this.setPreferredSize(size);
		this.setMaximumSize(size);
		this.setMinimumSize(size);

		setCutFileSize(size);
		repaint();
	}

	public void componentResized(ComponentEvent e) {
		// Only the panel's own resize events are handled; setSize re-applies the current size to
		// refresh res and the size hints.
		if (e.getComponent() == this) {
			setSize(getSize());
		}
	}

	public void componentMoved(ComponentEvent e) {}

	public void componentShown(ComponentEvent e) {}

	public void componentHidden(ComponentEvent e) {}

	void setCutFile(CutFile cutfile) {
		// The shapes are transformed with res as it stands at this call, so they follow the last
		// size set.
		paths = cutfile.getTransformedShapes(res);
		repaint();
	}

}
