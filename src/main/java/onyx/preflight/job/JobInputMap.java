package onyx.preflight.job;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messages.ShowAdminToolMessage;
import onyx.framework.messages.ShowHelpMessage;
import onyx.framework.messages.ZoomMessage;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.BasicInputMap;
import onyx.framework.utils.SystemUtils;

/**
 * The default input key map of the job window.
 */
@LanguageResourceKey("preflight/job")
public abstract class JobInputMap extends BasicInputMap
{
   /**
    * Registers the job window shortcuts on top of the shared ones; the actions work on the page
    * manager of the job shown.
    */
   public static void applyInputMap(JComponent component, final PageManager pm, JSplitPane splitPane)
   {
      BasicInputMap.applyInputMap(component, splitPane);

      int modifier = SystemUtils.getShortcutKeyMask();

      {
         Vector<KeyStroke> keyList = new Vector<KeyStroke>();
         keyList.add(KeyStroke.getKeyStroke(KeyEvent.VK_O, modifier));
         keyBindings.add(new KeyBinding(
            getString("open"),
            getString("open_desc"),
            "open_action",
            keyList,
            "open",
            new AbstractAction()
            {
               private static final long serialVersionUID = 2671521945691753783L;
               @Override
               public final void actionPerformed(ActionEvent e)
               {
                  pm.showOpenFileDialog();
               }
            },
            true));
      }

      {
         Vector<KeyStroke> keyList = new Vector<KeyStroke>();
         keyList.add(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
         keyBindings.add(new KeyBinding(
            getString("delete"),
            getString("delete_desc"),
            "delete_action",
            keyList,
            "delete",
            new AbstractAction()
            {
               private static final long serialVersionUID = -3720958657989204912L;
               @Override
               public final void actionPerformed(ActionEvent e)
               {
                  pm.deleteActiveSources();
               }
            },
            true));
      }

      {
         Vector<KeyStroke> keyList = new Vector<KeyStroke>();
         keyList.add(KeyStroke.getKeyStroke(KeyEvent.VK_A, modifier));
         keyBindings.add(new KeyBinding(
            getString("select_all"),
            getString("select_all_desc"),
            "select_all_action",
            keyList,
            "select_all",
            new AbstractAction()
            {
               private static final long serialVersionUID = -2875293200062377941L;
               @Override
               public final void actionPerformed(ActionEvent e)
               {
                  pm.selectAllTiles();
               }
            },
            true));
      }

      {
         Vector<KeyStroke> keyList = new Vector<KeyStroke>();
         keyList.add(KeyStroke.getKeyStroke(KeyEvent.VK_A, modifier | java.awt.Event.SHIFT_MASK));
         keyBindings.add(new KeyBinding(
            getString("deselect_all"),
            getString("deselect_all_desc"),
            "deselect_all_action",
            keyList,
            "deselect_all",
            new AbstractAction()
            {
               private static final long serialVersionUID = -651203574895259915L;
               @Override
               public final void actionPerformed(ActionEvent e)
               {
                  pm.deselectAllTiles();
               }
            },
            true));
      }

      {
         Vector<KeyStroke> keyList = new Vector<KeyStroke>();
         keyList.add(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, modifier));
         keyBindings.add(new KeyBinding(
            getString("zoom_in"),
            getString("zoom_in_desc"),
            "zoom_in_action",
            keyList,
            "zoom_in",
            new AbstractAction()
            {
               private static final long serialVersionUID = -3026239342489546536L;
               @Override
               public final void actionPerformed(ActionEvent e)
               {
                  Messenger.publish(this, new ZoomMessage(0));
               }
            },
            true));
      }

      {
         Vector<KeyStroke> keyList = new Vector<KeyStroke>();
         keyList.add(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, modifier));
         keyBindings.add(new KeyBinding(
            getString("zoom_out"),
            getString("zoom_out_desc"),
            "zoom_out_action",
            keyList,
            "zoom_out",
            new AbstractAction()
            {
               private static final long serialVersionUID = 3102228744887297882L;
               @Override
               public final void actionPerformed(ActionEvent e)
               {
                  Messenger.publish(this, new ZoomMessage(1));
               }
            },
            true));
      }

      {
         Vector<KeyStroke> keyList = new Vector<KeyStroke>();
         keyList.add(KeyStroke.getKeyStroke(KeyEvent.VK_0, modifier));
         keyBindings.add(new KeyBinding(
            getString("zoom_to_fit"),
            getString("zoom_to_fit_desc"),
            "zoom_to_fit_action",
            keyList,
            "zoom_to_fit",
            new AbstractAction()
            {
               private static final long serialVersionUID = -172237242060633201L;
               @Override
               public final void actionPerformed(ActionEvent e)
               {
                  Messenger.publish(this, new ZoomMessage(2));
               }
            },
            true));
      }

      {
         Vector<KeyStroke> keyList = new Vector<KeyStroke>();
         keyList.add(KeyStroke.getKeyStroke(KeyEvent.VK_K, modifier));
         keyBindings.add(new KeyBinding(
            getString("app_settings"),
            getString("app_settings_desc"),
            "app_settings_action",
            keyList,
            "app_settings",
            new AbstractAction()
            {
               private static final long serialVersionUID = -3521289658049934810L;
               @Override
               public final void actionPerformed(ActionEvent e)
               {
                  Messenger.publish(this, new ShowAdminToolMessage());
               }
            },
            true));
      }

      {
         Vector<KeyStroke> keyList = new Vector<KeyStroke>();
         keyList.add(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
         keyBindings.add(new KeyBinding(
            getString("help"),
            getString("help_desc"),
            "help_action",
            keyList,
            "help",
            new AbstractAction()
            {
               private static final long serialVersionUID = -3470532647126757975L;
               @Override
               public final void actionPerformed(ActionEvent e)
               {
                  Messenger.publish(this, new ShowHelpMessage());
               }
            },
            true));
      }
   }

   private static String getString(String key)
   {
      ResourceProvider rp = ResourceProvider.Factory.getInstance();
      return rp.getString(JobInputMap.class, key);
   }
}
