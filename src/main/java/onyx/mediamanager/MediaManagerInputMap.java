package onyx.mediamanager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicInputMap;
import onyx.framework.ui.BasicInputMap;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.SystemUtils;

/**
 * This is the InputMap that maps the MediaManager application actions.
 */
@LanguageResourceKey("mediamanager")
public class MediaManagerInputMap extends BasicInputMap
{
    /**
     * Applies the input map and action map to the component.
     * 
     * @param component The component to apply the action to.
     */
    public static void applyInputMap(JComponent component, final MediaManagerFrame frame)
    {
        // Bindings apply whenever the component's window has focus, not only when the component
        // does.
        inputMap = component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        actionMap = component.getActionMap();

        splitPane = null;

        // Earlier bindings are cleared so that calling this method again does not leave duplicate
        // entries.
        keyBindings.removeAllElements();

        AbstractAction action;

        // Admin settings action.
        action = new AbstractAction()
        {
            private static final long serialVersionUID = -7437283588155465083L;

            /**
             * @param e Action event.
             */
            @Override
            public final void actionPerformed(ActionEvent e)
            {
                frame.showAdminSettings();
            }
        };

        Vector<KeyStroke> keyStrokes = new Vector<KeyStroke>();
        // The shortcut uses the platform menu modifier from SystemUtils, so it follows the
        // platform's usual shortcut key.
        keyStrokes.add(KeyStroke.getKeyStroke(KeyEvent.VK_K, SystemUtils.getShortcutKeyMask()));
        keyBindings.add(new BasicInputMap.KeyBinding(getString("app_settings"), getString("app_settings_desc"), "appSettings_action",
                keyStrokes, "appSettings", action, true));

        // Help action.
        action = new AbstractAction()
        {
            private static final long serialVersionUID = -4917946797084466775L;

            /**
             * @param e Action event.
             */
            @Override
            public final void actionPerformed(ActionEvent e)
            {
                OnyxApp.showHelp();
            }
        };

        keyStrokes = new Vector<KeyStroke>();
        // F1 with no modifiers opens help.
        keyStrokes.add(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        keyBindings.add(new BasicInputMap.KeyBinding(getString("help"), getString("help_desc"), "help_action", keyStrokes, "help",
                action, true));
    }

    /**
     * Convenience method for getting a string out of the resource bundle.
     * 
     * @param key The key for the string in the resource bundle.
     * @return String A localized version of the string.
     */
    protected static String getString(String key)
    {
        // Strings are looked up under this class, which carries the mediamanager resource key.
        return ResourceProvider.Factory.getInstance().getString(MediaManagerInputMap.class, key);
    }
}
