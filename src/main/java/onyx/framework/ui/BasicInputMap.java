package onyx.framework.ui;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;

/**
 * A base class to support editable-keyboard shortcuts in Java's Swing UI.
 */
public abstract class BasicInputMap {
	// ----------------------------------------------------
    // Static Variables.
    // ----------------------------------------------------
	protected static InputMap inputMap;	
	/**
	 * Set only by applyInputMap or appendInputMap; a KeyBinding built before either call has no
	 * map to write into.
	 */
	protected static ActionMap actionMap;
	protected static JSplitPane splitPane;
	
	// ==========================================================================================
	// Methods
	// ==========================================================================================
	
	/** 
	 * A named key binding that wires its action into the shared input and action maps.
	 */
	public static class KeyBinding {
		// Properties.
		private String name;
		private String description;
		private Action action;
		/**
		 * Kept as passed in, so a caller still holding this vector can change the strokes this
		 * binding reports.
		 */
		private Vector<KeyStroke> defaultStrokes;
		private String property;
		private String actionMapKey;
		private boolean displayed;
		
		/**
		 * The key action binding constructor.
		 */
		public KeyBinding(final String name, final String description, final String property, 
								final Vector<KeyStroke> defaultStrokes, final String actionMapKey, 
										final Action action, final boolean displayed) {
			this.name = name;
			this.description = description;
			this.property = property;
			this.defaultStrokes = defaultStrokes;
			this.actionMapKey = actionMapKey;
			this.action = action;
			this.displayed = displayed;
			
			// Wire the action to the component.
			actionMap.put(actionMapKey, action);
			
			// Setup the default input map.
			if (defaultStrokes != null)
				for (KeyStroke keyStroke : defaultStrokes) {
					inputMap.put(keyStroke, actionMapKey);
					
					// Custom behavior for F8 we want it applied to the splitPane input map too
					if (keyStroke == KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0 , false) && splitPane != null) {
						InputMap splitPaneWhenConditionInputMap = splitPane.getInputMap(JComponent.WHEN_FOCUSED);
						// Bound under both focus conditions, so the split pane's own F8 entry runs
						// this action whether or not the pane itself has focus.
						InputMap splitPaneAncestorInputMap = splitPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
						
						ActionMap splitPaneActionMap = splitPane.getActionMap();
	
						// See if there is an existing labeled binding that needs overwritting
						Object actionName = splitPaneWhenConditionInputMap.get(keyStroke);
						// Reuses whatever name the split pane already maps F8 to, so that entry
						// now points at this action instead of its old one.
						if (actionName == null) {
							actionName = "pressed F8";
							splitPaneWhenConditionInputMap.put(keyStroke, actionName);
						}
						
						splitPaneAncestorInputMap.put(keyStroke, actionName);
						// The action is stored under the split pane's name for F8, not under
						// actionMapKey.
						splitPaneActionMap.put(actionName, action);
					}
				}
		}
		
		// ----------------------------------------------------
	    // Public Methods.
	    // ----------------------------------------------------
		public String getName() {
			return name;
		}
		
		public String getDescription() {
			return description;
		}
		
		public Action getAction() {
			return action;
		}
		
		public Vector<KeyStroke> getDefaultStrokes() {
			return defaultStrokes;
		}
		
		/**
		 * Returns the same vector as getDefaultStrokes; no separate user strokes are kept.
		 */
		public Vector<KeyStroke> getStrokes() {
			return defaultStrokes;
		}
		
		public String getProperty() {
			return property;
		}
		
		public String getActionMapKey() {
			return actionMapKey;
		}
		
		public boolean isDisplayed() {
			return displayed;
		}
	}
	
	/** A list of all keybindings. */
    protected final static Vector<KeyBinding> keyBindings = new Vector<KeyBinding>();
	
    /** Provide access to read only the available Key Bindings. */
	public static Vector<KeyBinding> getKeyBindings() {
		// A copy, so callers can't add or remove bindings, though the KeyBinding objects
		// themselves are shared.
		return new Vector<KeyBinding>(keyBindings);
	}

	public static KeyBinding getKeyBinding(int index) {
		// A negative index passes this check and makes Vector.get throw.
		if (keyBindings.size()>index) {
			return keyBindings.get(index);
		}
		else {
			return null;
		}
	}
	
	/**
	 * Points the key bindings at the given component and clears the existing bindings.
	 */
	public static void applyInputMap (JComponent component, JSplitPane splitPane) {
	    inputMap = component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		actionMap = component.getActionMap();
		BasicInputMap.splitPane = splitPane;		
		// Only the list is cleared; entries already put into the old component's maps stay there.
		keyBindings.removeAllElements();
	}
	
	/**
	 * Points the key bindings at the given component, keeping the existing bindings.
	 */
	public static void appendInputMap (JComponent component, JSplitPane splitPane) {
	    inputMap = component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		actionMap = component.getActionMap();
		BasicInputMap.splitPane = splitPane;		
	}
	
	/**
     * (Re)assigns the action to the desired input and component action maps.
     */
    protected static void resetAction(String property, Vector<KeyStroke> defaultStrokes, String actionMapKey, Action action) {
    }

    /** 
     * Restore factory default settings.
     */
	public static void resetDefaults() 
	{
	}
	
	public static void setKeyboardShortcut (int index, KeyStroke stroke) {
	}
	
	/**
     * Returns the keyboard shortcut as a string.
     */
    public static String getBindingString(final KeyStroke stroke) {
        String key = null;
    
        // First, find the non-modifier keystroke such as VK_J.
        // These are held in KeyEvent.VK_*
        Field[] keycodes = KeyEvent.class.getDeclaredFields();
        for (Field field : keycodes) {
            try {
                // Trying to find this constant.  Only VK_* fields are what we're after.
                if ((Modifier.PUBLIC | Modifier.STATIC | Modifier.FINAL) == field.getModifiers() && field.getType() == int.class && field.getName().startsWith("VK_")) {
                	// ...now, if this constant matches, then we've found the key event constant!
                    if ((field.getInt(KeyEvent.class)) == stroke.getKeyCode())
                    	// This is the one, the desired constant. 
                        key = field.getName();
                }
            } catch (IllegalAccessException e) {
                assert(false);
            }
        }

        if (key != null) {
            int mods = stroke.getModifiers();
            // Drops the "VK_" prefix, so VK_PAGE_UP becomes "PAGE_UP" and then "Page_up".
            String binding = key.substring(3);
            
            // Keep the first letter upper case and lower the rest, e.g. ENTER becomes Enter
            if(binding.length() > 1){
            	String temp = binding.substring(1).toLowerCase();
            	binding = binding.substring(0, 1) + temp;
            }
            //Check that there are modifiers for the given stroke
            if (mods == 0) {
                return binding;
            }
            // Prefix the modifiers, joined to the key with a +
            String modifiers = InputEvent.getModifiersExText(mods);
            if (modifiers.length() > 0) {
                binding = modifiers + "+" + binding;
            }
            return binding;
        }
        // No KeyEvent.VK_* constant is defined for the stroke's key code.
        return "UNKNOWN";
    }
}
