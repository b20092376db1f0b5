/*
 * Shown when online registration fails: it reports the error code, says where to register and
 * which support number to call, and lists the serial number and the license key serial. init fills
 * the fields that the printable form needs. The extra button copies an HTML registration template
 * from the records directory, writes the key serial and serial number into marked input values,
 * and opens the result in a browser. The template language follows the default locale, with
 * English as the fallback.
 */
package onyx.security.registration;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import onyx.framework.controls.ButtonPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.layout.SpringUtilities;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.BrowserControl;
import onyx.framework.utils.Customizer;
import onyx.security.provider.ProviderFactory;

/**
 * Offline registration dialog. Allows an offline customer to print out a registration form.
 */
public class RegOfflineDialog extends BasicDialog implements ActionListener
{
   private ButtonPanel buttons;
   /**
    * Compared against event sources in actionPerformed to tell the standard buttons apart from the
    * printable-form button.
    */
   private JButton printableRegButton;

   /**
    * Raw serial; when non-empty it must have at least 24 characters, since it is split into six
    * 4-character groups for display and for the form.
    */
   private String serialNumber;
   /**
    * License key serial from the provider, or "?" when the provider lookup throws
    * NullPointerException.
    */
   private String keySerial;
   /**
    * Cleared when reading the key serial raises SecurityException; showDialog then passes false as
    * its modal argument.
    */
   private boolean shouldShow = true;

   /**
    * Template file names are built as optional prefix + this base + 3-letter language code +
    * ".html".
    */
   private static final String REG_FILE_BASE_NAME = "registration";

   /**
    * Constructor.
    *
    * @param parent            The parent component.
    * @param secondXSerialNum  The serial number from the registration info.
    * @param errorCode         The error code from the online registration.
    */
   public RegOfflineDialog(Component parent, String secondXSerialNum, int errorCode)
   {
      super(parent, true);
      init(secondXSerialNum, errorCode);
   }

   /**
    * Constructor.
    *
    * @param parent            The parent component.
    * @param secondXSerialNum  The serial number from the registration info.
    * @param errorCode         The error code from the online registration.
    */
   public RegOfflineDialog(JDialog parent, String secondXSerialNum, int errorCode)
   {
      super(parent, true);
      init(secondXSerialNum, errorCode);
   }

   /**
    * Shared by both constructors; it builds the view and sets the size and title after super() has
    * created the dialog.
    */
   private void init(String secondXSerialNum, int errorCode)
   {
      serialNumber = secondXSerialNum;

      try
      {
         // On SecurityException keySerial stays null and the key row shows an empty field.
         keySerial = ProviderFactory.getProvider().getLicenseSerial();
      }
      catch (onyx.framework.jni.exceptions.SecurityException e)
      {
         shouldShow = false;
      }
      catch (NullPointerException e)
      {
         keySerial = "?";
      }

      JPanel view = new JPanel();
      view.setLayout(new StackedBorderLayout(0, 10));
      view.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

      // Tell them the problem.
      String msg = String.format(getString("online_failed"), errorCode);
      JTextArea msgText = new JTextArea(msg);
      msgText.setWrapStyleWord(true);
      msgText.setLineWrap(true);
      msgText.setOpaque(false);
      msgText.setBorder(null);
      msgText.setEditable(false);
      view.add(msgText, BorderLayout.NORTH);

      // Tell them what to do.
      URL url = Customizer.getInstance().getURL("registration_url");
      // A configured registration_url takes precedence; otherwise a built-in address is used, and
      // if that cannot be parsed an empty string is shown.
      if (url == null)
      {
         try
         {
            url = new URL("http://www.product.example/register");
         }
         catch (MalformedURLException e)
         {
         }
      }

      String phone = Customizer.getInstance().getString("tech_support_phone");
      // Same fallback pattern for the support phone number.
      if (phone == null)
         phone = "(555) 555-0100";

      // Both values are passed in this order as the two format arguments of offline_msg.
      Object[] params = new Object[] { url == null?"":url.toString(), phone };
      msg = String.format(getString("offline_msg"), params);
      msgText = new JTextArea(msg);
      msgText.setWrapStyleWord(true);
      msgText.setLineWrap(true);
      msgText.setOpaque(false);
      msgText.setBorder(null);
      msgText.setEditable(false);
      view.add(msgText, BorderLayout.NORTH);

      JPanel p = new JPanel();
      p.setLayout(new SpringLayout());
      p.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));

      p.add(new JLabel(getString("serial_name")));
      String sn = "";
      // An empty serial shows a localized placeholder instead of the grouped form.
      if (secondXSerialNum.length() == 0)
      {
         sn = getString("serial_unavailable");
      }
      else
      {
         for (int i = 0; i < 6; i++)
         {
            // Group i starts at i*4; for example "ABCDEFGHIJKLMNOPQRSTUVWX" becomes
            // "ABCD-EFGH-IJKL-MNOP-QRST-UVWX", with a hyphen after every group but the last and
            // any characters past 24 ignored.
            int index = i << 2;
            sn += secondXSerialNum.substring(index, index + 4);
            if (i < 5)
               sn += "-";
         }
      }
      JTextField serialNum = new JTextField(sn);
      serialNum.setOpaque(false);
      serialNum.setBorder(null);
      serialNum.setEditable(false);
      p.add(serialNum);
      // An empty third cell keeps each row at three columns for the grid.
      p.add(new JLabel());

      p.add(new JLabel(getString("key_name")));
      JTextField keyNum = new JTextField(keySerial);
      keyNum.setOpaque(false);
      keyNum.setBorder(null);
      keyNum.setEditable(false);
      p.add(keyNum);
      p.add(new JLabel());

      // Lays out the six components as 2 rows by 3 columns: label, read-only value, spacer.
      SpringUtilities.makeCompactGrid(p, 2, 3, 0, 0, 2, 2);

      view.add(p, BorderLayout.NORTH);

      printableRegButton = new JButton(getString("printable_reg"));

      JPanel bp = new JPanel();
      bp.setLayout(new BoxLayout(bp, BoxLayout.Y_AXIS));
      // Events whose source is this panel are handled in actionPerformed by their ID.
      buttons = new ButtonPanel(this, 1, 10, 5);
      buttons.addStandardButtons(true, false, false);
      buttons.addButton(printableRegButton);
      bp.add(buttons);

      view.add(bp, BorderLayout.SOUTH);

      setView(view);
      setSize(new Dimension(480, 220));
      setResizable(true);
      setTitle(getString("registrationAppName"));
   }

   private String getString(String key)
   {
      return RegistrationApp.getString(key);
   }

   /**
    * IDs 0 and 1 from the standard buttons both close the dialog; the printable-form button opens
    * the form and leaves the dialog open.
    */
   public void actionPerformed(ActionEvent aEvent)
   {
      if (aEvent.getSource() == buttons)
      {
         switch (aEvent.getID())
         {
            case 0:
               dispose();
               return;
            case 1:
               dispose();
               break;
            default:
               break;
         }
      }
      else if (aEvent.getSource() == printableRegButton)
      {
         showPrintableRegistration();
      }
   }

   public void showDialog(boolean aModal)
   {
      // Whatever the caller asks, the argument is false once reading the key serial failed with
      // SecurityException.
      super.showDialog(shouldShow && aModal);
   }

   /**
    * Shows the printable registration form to the user.
    */
   public void showPrintableRegistration()
   {
      // Get the Onyx home directory.
      String homeDirStr = null;
      String onyxHome = OnyxApp.getProperty("onyx_home_dir");

      String lang = getOnyxLanguage3Letter();

      // Get Onyx home directory using system property, if any.
      if ((homeDirStr = OnyxApp.getProperty("onyx_home_dir")) == null)
      {
         try
         {
            // Get the home directory from an environment variable.
            homeDirStr = System.getenv("ONYX_HOME");
         }
         catch (SecurityException e)
         {
            homeDirStr = "";
         }
      }

      // If both lookups yield null, File treats the parent as absent and "records" resolves
      // against the working directory.
      File records = new File(homeDirStr, "records");
      if (!records.exists())
      {
         // Directory does not exist. Give up.
         return;
      }

      String regName = null;
      try
      {
         // Any exception from the lookup is treated like a missing prefix.
         regName = Customizer.getInstance().getString("oem_safe_harbor");
      }
      catch (Exception e)
      {
      }
      if (regName == null)
         regName = "";
      regName += REG_FILE_BASE_NAME;
      // Tried in order: prefix+registration+lang, then prefix+registrationENU, then
      // registrationENU without the prefix; for example prefix "X" and lang "DEU" try
      // XregistrationDEU.html, XregistrationENU.html and registrationENU.html.
      File regFile = new File(records.getAbsolutePath(), regName + lang + ".html");
      if (!regFile.exists())
      {
         // Registration form does not exist in current language. Try with English.
         regFile = new File(records.getAbsolutePath(), regName + "ENU.html");
         if (!regFile.exists())
         {
            // Registration form does not exist in English. Try without Safe Harbor.
            regFile = new File(records.getAbsolutePath(), REG_FILE_BASE_NAME + "ENU.html");

            if (!regFile.exists())
            {
               // Registration form does not exist. Display message.
               new MessageDialog(getString("printable_missing"), "", JOptionPane.ERROR_MESSAGE).showDialog(true);
               return;
            }
         }
      }

      File tmpFile = null;
      try
      {
         String line;
         // The copy is named from the prefix and the current language even when an English
         // template was chosen, for example XregistrationDEU~tmp.html, and it is rewritten on each
         // call.
         tmpFile = new File(records.getAbsolutePath(), regName + lang + "~tmp.html");
         BufferedReader br = new BufferedReader(new FileReader(regFile.getAbsolutePath()));
         BufferedWriter bw = new BufferedWriter(new FileWriter(tmpFile.getAbsolutePath()));

         // Read a line from file.
         line = br.readLine();
         while (line != null)
         {
            // A marker line has the form <!--/@id@/...; the characters from index 6 up to "@/"
            // give the field id, the marker itself is dropped, and the next line is the one edited
            // and written.
            if (line.startsWith("<!--/@"))
            {
               int index = line.indexOf("@/");
               String fieldId = line.substring(6, index);
               line = br.readLine();
               index = line.indexOf("value=\"");
               if (index != -1)
               {
                  // out keeps everything up to and including the first value=" so the inserted
                  // text lands at the start of that attribute's value.
                  String out = line.substring(0, index + 7);

                  if (fieldId.equals("keynumber"))
                  {
                     out += keySerial;
                     // The old value text is kept after the inserted key serial.
                     out += line.substring(index + 7);
                  }
                  else if (fieldId.equals("regcode"))
                  {
                     // Each of the six groups goes after a successive value=" occurrence, with the
                     // text between them copied; for example a line of six inputs, each with
                     // value="", gets ABCD, EFGH and so on, one group per input.
                     for (int i = 0; i < 6; i++)
                     {
                        int p = i << 2;
                        out += serialNumber.substring(p, p + 4);
                        int oldI = index;
                        index = line.indexOf("value=\"", index + 1);

                        if (index != -1)
                           out += line.substring(oldI + 7, index + 7);
                        else
                           out += line.substring(oldI + 7);
                     }
                  }
                  else
                  {
                     // An unknown id leaves the line unchanged.
                     out = line;
                  }

                  line = out;
               }
            }

            // Each line is written followed by a line separator, keeping the template's line breaks.
            bw.write(line);
            bw.newLine();

            // Read next line from file.
            line = br.readLine();
         }

         br.close();
         bw.close();
      }
      catch (IOException e)
      {
         // Couldn't do the job, so display the normal file.
         tmpFile = regFile;
      }

      // Opens the filled copy, or the template itself when copying failed.
      BrowserControl.displayFile(tmpFile);
   }

   /**
    * Get the 3 letter version of a 2 letter language code in onyx.
    *
    * @return  the 3 letter language code for the system default 2 letter code.
    */
   private String getOnyxLanguage3Letter()
   {
      // Parallel with the locales below: a match at index i picks the code at index i, and index 0
      // (ENU) is the default.
      String[] onyxEquivalents =
      {
         "ENU",
         "DEU",
         "FRA",
         "ITA",
         "ESP",
         "NLD",
         "PLK",
         "CSY",
         "JPN",
         "CHT",
         "ZHS",
         "KOR",
         "PTG",
         "ELL",
         "HUN",
         "RUS",
         "TRK",
      };

      Locale[] locales =
      {
         Locale.ENGLISH,
         Locale.GERMAN,
         Locale.FRENCH,
         Locale.ITALIAN,
         new Locale("es"),
         new Locale("nl"),
         new Locale("pl"),
         new Locale("cs"),
         Locale.JAPANESE,
         Locale.TRADITIONAL_CHINESE,
         Locale.SIMPLIFIED_CHINESE,
         Locale.KOREAN,
         new Locale("pt"),
         new Locale("el"),
         new Locale("hu"),
         new Locale("ru"),
         new Locale("tr"),
      };

      Locale def = Locale.getDefault();
      int result = 0;

      try
      {
         String lang = def.getLanguage();
         String country = def.getCountry();
         // Hong Kong is mapped to the simplified-Chinese country, so zh_HK picks ZHS.
         if (country.equals("HK"))
            country = Locale.SIMPLIFIED_CHINESE.getCountry();

         for (int i = 0; i < locales.length; i++)
         {
            // Entries without a country match on language alone, so de_AT gives DEU; entries with
            // a country need both to match, so zh_TW gives CHT and zh with another country falls
            // back to ENU.
            if (lang.equals(locales[i].getLanguage()) &&
                (locales[i].getCountry().equals("") ||
                 country.equals(locales[i].getCountry())))
            {
               result = i;
               break;
            }
         }
      }
      catch (MissingResourceException e)
      {
      }

      return onyxEquivalents[result];
   }
}
