/*
 * Repeats a spinner's next or previous step while the left mouse button is held on an arrow
 * button. mousePressed finds the owning JSpinner, stores it and starts a Swing timer. Each timer
 * tick, and each plain button action, runs actionPerformed on that stored spinner. mouseReleased
 * stops the timer and clears the field, so one instance can serve many spinners in turn.
 */
package onyx.framework.onyxlf;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;

import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Responsible for handling repeatable button action handling
 */
class ArrowButtonHandler extends MouseAdapter implements ActionListener {
    
    /** The timer used to repeat actions */
    final javax.swing.Timer autoRepeatTimer;
    
    /** Indicates whether the underlying button is a Next/Previous */
    final boolean isNext;
    
    /** Keeps track of which spinner mouse was last pushed in */
    JSpinner spinner = null;
    
    /**
     * The first repeat fires 300 ms after the press and then every 60 ms; the timer reports to
     * this handler, so its ticks arrive in actionPerformed.
     */
    ArrowButtonHandler(boolean isNext) {
        this.isNext = isNext;
        this.autoRepeatTimer = new javax.swing.Timer(60, this);
        this.autoRepeatTimer.setInitialDelay(300);
    }

    
    private JSpinner eventToSpinner(AWTEvent e) {
        Object src = e.getSource();
        
        // Walks up the parent chain from the event source until a JSpinner is found; if the chain
        // ends first, null is returned.
        while ((src instanceof Component) && !(src instanceof JSpinner)) {
            src = ((Component)src).getParent();
	    }
        return (src instanceof JSpinner) ? (JSpinner)src : null;
    }

    
    public void actionPerformed(ActionEvent e) {
        // Nothing happens without a stored spinner, for example after mouseReleased has cleared
        // it.
        if (spinner == null) {
            return;
        }
        
        try {
            // The editor's text is committed first so stepping starts from what the user typed;
            // unparsable text throws ParseException and only error feedback is given.
            spinner.commitEdit();
            Object value = (isNext) ? spinner.getNextValue() : spinner.getPreviousValue();

            // A null value means the model has no further value in that direction, so the spinner
            // is left unchanged.
            if (value != null) {
                spinner.setValue(value);
            }
        } catch(IllegalArgumentException iae) {
            UIManager.getLookAndFeel().provideErrorFeedback(spinner);
        }
	    catch(ParseException pe) {
    	    UIManager.getLookAndFeel().provideErrorFeedback(spinner);
        }
    }

    public void mousePressed(MouseEvent e) {
        // Right or middle presses, and presses on a disabled button, start no repetition.
        if (!SwingUtilities.isLeftMouseButton(e) ||
            !e.getComponent().isEnabled()) {
            return;
        }
        
        spinner = eventToSpinner(e);
        autoRepeatTimer.start();
    }
    
    public void mouseReleased(MouseEvent e) {
        autoRepeatTimer.stop();
        spinner = null;
    }
}
