/*
 * JScrollPane subclass whose constructors and paint override each pass straight through to
 * JScrollPane, adding no behavior of their own.
 */
package onyx.core.cutfile.viewer;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JScrollPane;

public class CutFileScrollPane extends JScrollPane {
	private static final long serialVersionUID = -5388838811870250344L;

	public CutFileScrollPane() {
		super();
	}

	public CutFileScrollPane(Component view) {
		super(view);
	}
	
	public CutFileScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
		super(view, vsbPolicy, hsbPolicy);
	}

	public CutFileScrollPane(int vsbPolicy, int hsbPolicy) {
		super(vsbPolicy, hsbPolicy);
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
	}
}
