/*
 * Builds the keyboard shortcut table for the cut job window. The base bindings are installed
 * first, and then one KeyBinding per command is appended to the inherited keyBindings collection.
 * Each binding pairs localized name and description text with an action key, one or more key
 * strokes, a short command name, a Swing action and a boolean flag. The actions do one of two
 * things: call back into the CutJob that was passed in (open file, open scan) or publish a message
 * through Messenger (zoom, rulers, settings, help). In the second case the actual work is left to
 * whatever subscribes to that message.
 */
package onyx.cutserver;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messages.AdminDialogUpdateMessage;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messages.ShowAdminToolMessage;
import onyx.framework.messages.ShowHelpMessage;
import onyx.framework.messages.ZoomMessage;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.BasicInputMap;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.SystemUtils;

/**
 * The default input key map for the cutserver app.
 */
@LanguageResourceKey("cutserver")
public abstract class CutJobInputMap extends BasicInputMap
{
   /**
    * The job parameter is final because every anonymous action below captures it, and the open and
    * scan shortcuts call it when they fire. The component and splitPane parameters are only passed
    * on to the base class; this method itself adds entries only to the shared keyBindings
    * collection.
    */
   public static void applyInputMap(JComponent component, final CutJob job, JSplitPane splitPane)
   {
      // The base-class bindings are applied before anything else, so the cutserver commands below
      // are added after them rather than replacing them.
      BasicInputMap.applyInputMap(component, splitPane);

      // The platform shortcut mask is read once and reused by every stroke that needs the usual
      // menu modifier. Keys that should fire on their own, such as Delete, F1, F2, F3 and Escape,
      // pass 0 instead, meaning no modifier at all.
      int modifier = SystemUtils.getShortcutKeyMask();

      {
         // Each command sits in its own brace block, so the local name keyList can be declared
         // fresh each time. Each binding therefore receives its own Vector, and no stroke list is
         // shared between bindings.
         Vector<KeyStroke> keyList = new Vector<KeyStroke>();
         keyList.add(KeyStroke.getKeyStroke(KeyEvent.VK_O, modifier));
         // The KeyBinding arguments always follow the same order: display name, description,
         // action key, stroke list, command name, action and flag. Both text values come from
         // getString, so they follow the current localization.
         keyBindings.add(new KeyBinding(
            getString("open"),
            getString("open_desc"),
            "open_action",
            keyList,
            "open",
            new AbstractAction()
            {
               // AbstractAction is Serializable, so each anonymous action declares a fixed
               // serialVersionUID. This keeps its serialized form stable regardless of how the
               // compiler numbers anonymous classes.
               private static final long serialVersionUID = -2328712629260876308L;
               @Override
               public final void actionPerformed(ActionEvent e)
               {
                  // Opening a file is handed straight to the captured job, so the dialog belongs
                  // to that job instance and not to the component the keys are bound on.
                  job.showOpenFileDialog();
               }
            },
            true));
      }

      {
         Vector<KeyStroke> keyList = new Vector<KeyStroke>();
         // Modifier 0 makes the plain Delete key the trigger. Pressing Delete together with the
         // shortcut modifier would not match this stroke.
         keyList.add(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
         keyBindings.add(new KeyBinding(
            getString("delete"),
            getString("delete_desc"),
            "delete_action",
            keyList,
            "delete",
            new AbstractAction()
            {
               private static final long serialVersionUID = 6195567554953043447L;
               @Override
               public final void actionPerformed(ActionEvent e)
               {
                  // intentionally does nothing
               }
            },
            true));
      }

      {
         Vector<KeyStroke> keyList = new Vector<KeyStroke>();
         // The stroke uses the equals key with the shortcut modifier, so the binding fires without
         // Shift.
         keyList.add(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, modifier));
         keyBindings.add(new KeyBinding(
            getString("zoom_in"),
            getString("zoom_in_desc"),
            "zoomIn_action",
            keyList,
            "zoomIn",
            new AbstractAction()
            {
               private static final long serialVersionUID = 5101758550829761755L;
               @Override
               public final void actionPerformed(ActionEvent e)
               {
                  // Only the integer distinguishes the three zoom messages: 0 here, 1 for zoom out
                  // and 2 for zoom to fit. Any receiver of ZoomMessage must read the same values,
                  // and changing one here would make it trigger a different zoom.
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
            "zoomOut_action",
            keyList,
            "zoomOut",
            new AbstractAction()
            {
               private static final long serialVersionUID = 8060875395457140584L;
               @Override
               public final void actionPerformed(ActionEvent e)
               {
                  // The value 1 sets this message apart from the zoom-in (0) and zoom-to-fit (2)
                  // messages. The message type and publisher are otherwise the same.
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
            "zoomToFit_action",
            keyList,
            "zoomToFit",
            new AbstractAction()
            {
               private static final long serialVersionUID = -6916141327060938054L;
               @Override
               public final void actionPerformed(ActionEvent e)
               {
                  // The value 2 is the third zoom code. Like the other two, this shortcut only
                  // publishes and does not touch any view directly.
                  Messenger.publish(this, new ZoomMessage(2));
               }
            },
            true));
      }

      {
         Vector<KeyStroke> keyList = new Vector<KeyStroke>();
         keyList.add(KeyStroke.getKeyStroke(KeyEvent.VK_R, modifier));
         keyBindings.add(new KeyBinding(
            getString("rulers"),
            getString("rulers_desc"),
            "rulers_action",
            keyList,
            "rulers",
            new AbstractAction()
            {
               private static final long serialVersionUID = 1357337580082656424L;
               @Override
               public final void actionPerformed(ActionEvent e)
               {
                  // The ruler state is stored as a string application property, not as a boolean,
                  // so the toggle compares text.
                  String rulervisible = OnyxApp.getProperty("rulervisible");
                  // A missing property counts as "false", so the first press turns rulers on. For
                  // example, null becomes "true", "false" becomes "true", and any other value,
                  // including "true" or unexpected text such as "yes", becomes "false".
                  if ((null == rulervisible) || rulervisible.equals("false"))
                  {
                     OnyxApp.setProperty("rulervisible", "true");
                  }
                  else
                  {
                     OnyxApp.setProperty("rulervisible", "false");
                  }
                  // Both messages are published only after the property has been written, so
                  // subscribers that read rulervisible see the new value. The settings-changed
                  // message is sent before the dialog-update message.
                  Messenger.publish(this, new AdminSettingsChangedMessage());
                  Messenger.publish(this, new AdminDialogUpdateMessage());
               }
            },
            true));
      }

      {
         Vector<KeyStroke> keyList = new Vector<KeyStroke>();
         // F8 is combined with the shortcut modifier here, unlike F1, F2 and F3, which are
         // registered without one.
         keyList.add(KeyStroke.getKeyStroke(KeyEvent.VK_F8, modifier));
         keyBindings.add(new KeyBinding(
            getString("open_scan"),
            getString("open_scan_desc"),
            "open_scan_action",
            keyList,
            "open scan",
            new AbstractAction()
            {
               private static final long serialVersionUID = 5439601528188829328L;
               @Override
               public final void actionPerformed(ActionEvent e)
               {
                  // The scan dialog is opened through the captured job, in the same way as the
                  // open-file shortcut.
                  job.showScanDialog();
               }
            },
            true));
      }

      {
         Vector<KeyStroke> keyList = new Vector<KeyStroke>();
         // K together with the shortcut modifier opens the admin tool. No job state is involved.
         keyList.add(KeyStroke.getKeyStroke(KeyEvent.VK_K, modifier));
         keyBindings.add(new KeyBinding(
            getString("app_settings"),
            getString("app_settings_desc"),
            "appSettings_action",
            keyList,
            "appSettings",
            new AbstractAction()
            {
               private static final long serialVersionUID = -206541377609189226L;
               @Override
               public final void actionPerformed(ActionEvent e)
               {
                  // The settings tool is requested by publishing ShowAdminToolMessage, so this
                  // shortcut works only if something subscribes to that message.
                  Messenger.publish(this, new ShowAdminToolMessage());
               }
            },
            true));
      }

      {
         Vector<KeyStroke> keyList = new Vector<KeyStroke>();
         // F1 is bound without a modifier, so help opens on the bare key.
         keyList.add(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
         keyBindings.add(new KeyBinding(
            getString("help"),
            getString("help_desc"),
            "help_action",
            keyList,
            "help",
            new AbstractAction()
            {
               private static final long serialVersionUID = -8892835969139810725L;
               @Override
               public final void actionPerformed(ActionEvent e)
               {
                  // As with the settings shortcut, help is only requested by message, and its
                  // display is left to the subscribers.
                  Messenger.publish(this, new ShowHelpMessage());
               }
            },
            true));
      }

      {  // SelectAll - not yet implemented
         Vector<KeyStroke> keyList = new Vector<KeyStroke>();
         keyList.add(KeyStroke.getKeyStroke(KeyEvent.VK_A, modifier)); // control-A on linux and windows, cmd-A on mac.
         // A binding can hold several strokes. Both the shortcut-modifier-A stroke and the bare F2
         // stroke are registered under the same action key.
         keyList.add(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
         keyBindings.add(new KeyBinding(
            getString("select_all"),
            getString("select_all_desc"),
            "selectAll_action",
            keyList,
            "selectAll",
            new AbstractAction()
            {
               private static final long serialVersionUID = -7409811459565041626L;
               @Override
               public final void actionPerformed(ActionEvent e)
               {
                  System.out.println("select all accelerator not implemented");
               }
            },
            false));
      }

      {  // DeselectAll - not yet implemented
         Vector<KeyStroke> keyList = new Vector<KeyStroke>();
         // The bitwise OR adds the Shift bit to the platform mask, so this stroke is distinct from
         // the plain modifier-A stroke registered for select all.
         keyList.add(KeyStroke.getKeyStroke(KeyEvent.VK_A, modifier | java.awt.Event.SHIFT_MASK)); // shift-control-A on linux and windows, shift-cmd-A on mac.
         // F3 is registered without a modifier, next to the shifted A stroke, under the deselect
         // action key.
         keyList.add(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
         keyBindings.add(new KeyBinding(
            getString("deselect_all"),
            getString("deselect_all_desc"),
            "deselectAll_action",
            keyList,
            "deselectAll",
            new AbstractAction()
            {
               private static final long serialVersionUID = -1528418881126298302L;
               @Override
               public final void actionPerformed(ActionEvent e)
               {
                  System.out.println("deselect all accelerator not implemented");
               }
            },
            false));
      }

      {  // Undo - not yet implemented
         Vector<KeyStroke> keyList = new Vector<KeyStroke>();
         // Z together with the shortcut modifier is the only stroke for undo. The shifted Z is
         // registered under redo instead.
         keyList.add(KeyStroke.getKeyStroke(KeyEvent.VK_Z, modifier));
         keyBindings.add(new KeyBinding(
            getString("undo"),
            getString("undo_desc"),
            "undo_action",
            keyList,
            "undo",
            new AbstractAction()
            {
               private static final long serialVersionUID = 6904541384921622054L;
               @Override
               public final void actionPerformed(ActionEvent e)
               {
                  System.out.println("undo accelerator not implemented");
               }
            },
            false));
      }

      {  // Save - not yet implemented
         Vector<KeyStroke> keyList = new Vector<KeyStroke>();
         // S together with the shortcut modifier is the single stroke registered for save.
         keyList.add(KeyStroke.getKeyStroke(KeyEvent.VK_S, modifier));
         keyBindings.add(new KeyBinding(
            getString("save"),
            getString("save_desc"),
            "save_action",
            keyList,
            "save",
            new AbstractAction()
            {
               private static final long serialVersionUID = -4813696225427722354L;
               @Override
               public final void actionPerformed(ActionEvent e)
               {
                  System.out.println("save accelerator not implemented");
               }
            },
            false));
      }

      {  // redo - not yet implemented
         Vector<KeyStroke> keyList = new Vector<KeyStroke>();
         keyList.add(KeyStroke.getKeyStroke(KeyEvent.VK_Y, modifier));
         // Redo lists two strokes, modifier-Y and Shift plus modifier-Z, and both map to the same
         // redo action key.
         keyList.add(KeyStroke.getKeyStroke(KeyEvent.VK_Z, modifier | java.awt.Event.SHIFT_MASK)); // shift-control-Z on linux and windows, shift-cmd-Z on mac.
         keyBindings.add(new KeyBinding(
            getString("redo"),
            getString("redo_desc"),
            "redo_action",
            keyList,
            "redo",
            new AbstractAction()
            {
               private static final long serialVersionUID = -3557395754783821317L;
               @Override
               public final void actionPerformed(ActionEvent e)
               {
                  System.out.println("redo accelerator not implemented");
               }
            },
            false));
      }

      {  // New - not yet implemented
         Vector<KeyStroke> keyList = new Vector<KeyStroke>();
         // N together with the shortcut modifier is the single stroke registered for new.
         keyList.add(KeyStroke.getKeyStroke(KeyEvent.VK_N, modifier));
         keyBindings.add(new KeyBinding(
            getString("new"),
            getString("new_desc"),
            "new_action",
            keyList,
            "new",
            new AbstractAction()
            {
               private static final long serialVersionUID = -6090320900710001978L;
               @Override
               public final void actionPerformed(ActionEvent e)
               {
                  System.out.println("new accelerator not implemented");
               }
            },
            false));
      }

      {  // Cancel - not yet implemented
         Vector<KeyStroke> keyList = new Vector<KeyStroke>();
         // Escape is bound with modifier 0, so the bare key is the trigger, as with Delete and F1.
         keyList.add(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
         keyBindings.add(new KeyBinding(
            getString("cancel"),
            getString("cancel_desc"),
            "cancel_action",
            keyList,
            "cancel",
            new AbstractAction()
            {
               private static final long serialVersionUID = 299585110438147273L;
               @Override
               public final void actionPerformed(ActionEvent e)
               {
                  System.out.println("cancel accelerator not implemented");
               }
            },
            false));
      }

      {  // Copy - not yet implemented
         Vector<KeyStroke> keyList = new Vector<KeyStroke>();
         // C together with the shortcut modifier is registered for copy, following the same
         // pattern as cut and paste below.
         keyList.add(KeyStroke.getKeyStroke(KeyEvent.VK_C, modifier));
         keyBindings.add(new KeyBinding(
            getString("copy"),
            getString("copy_desc"),
            "copy_action",
            keyList,
            "copy",
            new AbstractAction()
            {
               private static final long serialVersionUID = 5101891742567256828L;
               @Override
               public final void actionPerformed(ActionEvent e)
               {
                  System.out.println("copy accelerator not implemented");
               }
            },
            false));
      }

      {  // Cut - not yet implemented
         Vector<KeyStroke> keyList = new Vector<KeyStroke>();
         // X together with the shortcut modifier is registered for cut.
         keyList.add(KeyStroke.getKeyStroke(KeyEvent.VK_X, modifier));
         keyBindings.add(new KeyBinding(
            getString("cut"),
            getString("cut_desc"),
            "cut_action",
            keyList,
            "cut",
            new AbstractAction()
            {
               private static final long serialVersionUID = 3375077019622129797L;
               @Override
               public final void actionPerformed(ActionEvent e)
               {
                  System.out.println("cut accelerator not implemented");
               }
            },
            false));
      }

      {  // Paste - not yet implemented
         Vector<KeyStroke> keyList = new Vector<KeyStroke>();
         // V together with the shortcut modifier is registered for paste, the last binding this
         // method appends.
         keyList.add(KeyStroke.getKeyStroke(KeyEvent.VK_V, modifier));
         keyBindings.add(new KeyBinding(
            getString("paste"),
            getString("paste_desc"),
            "paste_action",
            keyList,
            "paste",
            new AbstractAction()
            {
               private static final long serialVersionUID = -7337805134453587568L;
               @Override
               public final void actionPerformed(ActionEvent e)
               {
                  System.out.println("paste accelerator not implemented");
               }
            },
            false));
      }
   }

   /**
    * Every name and description key above, such as "open" and "open_desc", is resolved here. The
    * lookup uses CutJobInputMap.class as the scope, so all keys resolve against this class's
    * resources.
    */
   private static String getString(String key)
   {
      // The provider instance is fetched from the factory on every call instead of being stored in
      // a field, so each lookup goes through whatever instance the factory returns at that moment.
      ResourceProvider rp = ResourceProvider.Factory.getInstance();
      return rp.getString(CutJobInputMap.class, key);
   }
}
