/*
 * Shows one progress bar per ripable the preview manager has pending. The bars are rebuilt from a
 * snapshot of that set when updateProxy gets null, and a Swing timer refreshes them every 250 ms
 * while the panel is shown. Progress fractions map onto a 0 to 1000 bar range, clamped at both
 * ends. A lock keeps the timer's refresh from reading the list and bar map while a rebuild
 * replaces them.
 */
package onyx.preflight.job;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.Timer;

import onyx.core.process.IRipable;
import onyx.framework.ui.IVisualProxy;

class PreviewStatusProxy extends JPanel implements ActionListener, ComponentListener, IVisualProxy {
	
	private static final long serialVersionUID = -3455362546236346431L;
	
	private Timer timer;
	
	final PreviewRipManager manager;
	/**
	 * Guards currRipables and progressMap, which rebuilds and timer refreshes both use.
	 */
	private final Object updateLock = new Object();
	
	private Collection<IRipable> currRipables;
	private HashMap<IRipable, JProgressBar> progressMap;
	
	public PreviewStatusProxy(PreviewRipManager manager) {
		super();
		
		this.manager = manager;
		this.timer = new Timer(250, this);
		this.progressMap = new HashMap<IRipable, JProgressBar>();
		this.currRipables = new LinkedList<IRipable>();
		this.addComponentListener(this);
		
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}
	
	// IVisualProxy Interface
	public JComponent getComponent() {
		// Each call wraps this same panel in a new scroll pane.
		return new JScrollPane(this);
	}
	
	public void updateProxy(Object object) {
		if (object == null) {
			//rebuild entire set
			
			this.removeAll();
			
			synchronized (this.updateLock) {
				// Copies the pending set so later changes in the manager do not alter the list the
				// timer iterates; bars for new rips appear only at the next rebuild.
				this.currRipables = new LinkedList<IRipable>(this.manager.pendingRipables);
				this.progressMap.clear();
				
				for (IRipable ripable : this.currRipables) {
					JProgressBar bar = new JProgressBar(0, 1000);
					bar.setStringPainted(true);
					bar.setString(ripable.getInputFile().getName());
					// A progress of 0.425 gives 425; 1.3 gives 1300 and is clamped to 1000, and a
					// negative value to 0.
					int value = (int)(ripable.getRipStatus().progress * 1000);
					bar.setValue(Math.min(1000, Math.max(0, value)));
					
					this.progressMap.put(ripable, bar);
					
					this.add(bar);
				}
			}
			
			// Glue after the bars takes the spare height so the bars stay packed at the top.
			this.add(Box.createVerticalGlue());
			
			this.invalidate();
			this.updateUI();
			
			// Starts refreshing if the timer never ran or hiding stopped it.
			if (!this.timer.isRunning()) {
				this.timer.start();
			}
		} else if (object instanceof IRipable) {
			//update single item
			IRipable ripable = (IRipable)object;
			
			int value = (int)(ripable.getRipStatus().progress * 1000);
			value = Math.min(1000, Math.max(0, value));
			
			this.progressMap.get(ripable).setValue(value);
		}
	}
	
	// ActionListener Interface
	public void actionPerformed(ActionEvent e) {
		//timer has expired, update all progress bars
		
		synchronized (this.updateLock) {
			for (IRipable ripable : this.currRipables) {
				int value = (int)(ripable.getRipStatus().progress * 1000);
				value = Math.min(1000, Math.max(0, value));
				
				JProgressBar bar = this.progressMap.get(ripable);
				if (bar != null) {
					bar.setValue(value);
				}
			}
		}
	}
	
	// ComponentListener Interface
	public void componentHidden(ComponentEvent e) {
		//if the component is hidden, we can stop the update timer
		this.timer.stop();
	}
	
	/**
	 * Together with componentHidden, this limits timer refreshes to while the panel is visible,
	 * apart from a rebuild starting it.
	 */
	public void componentShown(ComponentEvent e) {
		//if the component is shown, we should start the timer
		this.timer.start();
	}
	
	public void componentMoved(ComponentEvent e) { }
	
	public void componentResized(ComponentEvent e) { }
}
