package onyx.mediamanager.controls;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/** Swatch showing the current spot display color, or a red cross before one is set. */
class SpotChannelConfigDialog$ColorPanel extends JPanel {
	/**
	 * The swatch keeps its color until setColor is called; it does not read the spinners itself.
	 */
	private static final long serialVersionUID = -956993944744468237L;

  //----------
  // Constructor
  //----------
  public SpotChannelConfigDialog$ColorPanel(final SpotChannelConfigDialog dialog) {
	super();
	this.dialog = dialog;
    Dimension d = new Dimension(40, 40);
    setPreferredSize(d);
  }

  //-----------------
  // Public methods
  //-----------------

  public void setColor(Color c) {
    this.color = c;
    // After the first setColor the swatch never goes back to the red cross.
    this.valid = true;
    repaint();
  }

  //------------------
  // Member variables
  //------------------

  private Color color;
  private boolean valid = false;

  //------------------
  // Overridden methods
  //------------------

  public void paint(Graphics g) {
    super.paint(g);

    Dimension d = getSize();

    // Alpha in the color lets the background show through, to show the opacity. The black outline
    // is drawn last so it stays on top of both cases.
    if (valid) {
      g.setColor(color);
      g.fillRect(0, 0, d.width, d.height);
    } else {
      g.setColor(Color.red);
      g.drawLine(0, 0, d.width, d.height);
      g.drawLine(0, d.height, d.width, 0);
    }
    g.setColor(Color.black);
    // Subtracting 1 keeps the right and bottom edges of the outline inside the panel.
    g.drawRect(0, 0, d.width-1, d.height-1);
  }

  final SpotChannelConfigDialog dialog;
}
