package onyx.mediamanager.wizard;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import onyx.framework.ui.BasicInputMap;

/**
 * Helper to the wizard messaging system used to set key bindings.
 */
public abstract class WizardInputMap extends BasicInputMap {
    /**
     * Helper to set the key mappings for the wizard messaging system.
     * 
     * @param parent parent container for the key bindings
     * @param wizard corresponding wizard frame for these key bindings
     */
    public static void applyInputMap( final JComponent parent, final IWizard wizard ) {
        // Registers the inherited bindings on the parent first, with no wizard; the three bindings
        // below are then appended to the shared keyBindings list.
        appendInputMap( parent, null );
        Vector<KeyStroke> ks;
        
        ks = new Vector<KeyStroke>();
        ks.add( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ) );
        // Escape with no modifier stops the wizard through stopClicked.
        keyBindings.add( new KeyBinding( "esc", "esc", "esc_action", ks, "esc", new AbstractAction() {
            private static final long serialVersionUID = -4144056529191178529L;
            
            public final void actionPerformed( ActionEvent e ) {
                wizard.stopClicked();
            }
        }, false ) );

        ks = new Vector<KeyStroke>();
        // Alt+Left and Alt+Right step back and forward, so the plain arrow keys stay free for the
        // wizard's own components.
        ks.add( KeyStroke.getKeyStroke( KeyEvent.VK_LEFT, KeyEvent.ALT_MASK ) );
        keyBindings.add( new KeyBinding( "left", "left", "left_action", ks, "left", new AbstractAction() {
            private static final long serialVersionUID = -3752533055235393720L;
            
            public final void actionPerformed( ActionEvent e ) {
                wizard.backClicked();
            }
        }, false ) );

        ks = new Vector<KeyStroke>();
        ks.add( KeyStroke.getKeyStroke( KeyEvent.VK_RIGHT, KeyEvent.ALT_MASK ) );
        keyBindings.add( new KeyBinding( "right", "right", "right_action", ks, "right", new AbstractAction() {
            private static final long serialVersionUID = 8971145085023969447L;
            
            public final void actionPerformed( ActionEvent e ) {
                wizard.nextClicked();
            }
        }, false ) );
    }
}
