/*
 * Builds each spinner from a layout, a border, a minus button, a plus button and the editor,
 * adding the three children under the Next, Previous and Editor names that the layout places. Each
 * button gets a handler that listens for both actions and mouse presses. The two handlers are
 * static, so every spinner using this UI shares them, and each finds its spinner from the event
 * source. installUI fixes the order: defaults and listeners first, then the children, then their
 * enabled state, then keyboard actions.
 */
package onyx.framework.onyxlf;

import java.awt.Component;
import java.awt.Container;

import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSpinnerUI;

public class OnyxLFSpinnerUI extends BasicSpinnerUI {
    
    /** For rendering the next arrow button */
    private JButton nextButton;
    
    /** For rendering the previous arrow button */
    private JButton previousButton;
    
    /** Responsible for handling either/both next/previous buttons being pressed */
    private static final ArrowButtonHandler nextButtonHandler = new ArrowButtonHandler(true);
    private static final ArrowButtonHandler previousButtonHandler = new ArrowButtonHandler(false);

    public static ComponentUI createUI(JComponent b) {
        return new OnyxLFSpinnerUI();
    }
    
    private void maybeAdd(Component c, String key) {
        // A null child, such as a null editor, is skipped rather than added.
        if (c != null) {
            spinner.add(c, key);
        }
    }

    public void installUI(JComponent c) {
        // The spinner field must be set first, because every later step reads it.
        spinner = (JSpinner)c;
        installDefaults();
	    installListeners();
	    nextButton = (JButton)createNextButton();
	    previousButton = (JButton)createPreviousButton();
	    maybeAdd(nextButton, "Next");
	    maybeAdd(previousButton, "Previous");
	    maybeAdd(createEditor(), "Editor");
	    // This runs after every child is added, so the buttons and editor take on the spinner's
	    // enabled state.
	    updateEnabledState();
	    installKeyboardActions();
    }

    protected  void installDefaults() {
        spinner.setLayout(createLayout());
        LookAndFeel.installBorder(spinner, "Spinner.border");
    }

    protected Component createPreviousButton() {
	JButton button = new JButton("-");
	
	// The same handler steps once on a click and repeats while the button is held.
	button.addActionListener(previousButtonHandler);
	button.addMouseListener(previousButtonHandler);
	
	return button;
    }

    public JButton getPreviousButton() {
	return previousButton;
    }
    
    protected Component createNextButton() {
	JButton button = new JButton("+");
	
	button.addActionListener(nextButtonHandler);
	button.addMouseListener(nextButtonHandler);
	
	return button;
    }

    public JButton getNextButton() {
	return nextButton;
    }

    private void updateEnabledState() {
        updateEnabledState(spinner, spinner.isEnabled());
    }

    void updateEnabledState(Container c, boolean enabled) {
        for (int counter = c.getComponentCount() - 1; counter >= 0;
            counter--) {
            // Recurses into every child container, so components nested inside the editor are also
            // switched.
            Component child = c.getComponent(counter);
            
            child.setEnabled(enabled);
            if (child instanceof Container)
                updateEnabledState((Container)child, enabled);
        }
    }

    private InputMap getInputMap(int condition) {
        // Only the ancestor condition has a map, read from the Spinner.ancestorInputMap default;
        // any other condition gives null.
        if (condition == JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT) {
            return (InputMap)(UIManager.get("Spinner.ancestorInputMap"));
        }
        return null;
    }
}
