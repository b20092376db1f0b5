/*
 * Gets a serial key from the user and checks it. The key must first be a nonzero hexadecimal
 * number, and is then confirmed by an HTTP request to a verification service. The answer is cached
 * per key for the life of the process. getSerial prompts through a small dialog, which saves the
 * entered key as an application property, and strips leading zeros before returning it.
 */
package onyx.mediadownloader.media.download;

import java.awt.BorderLayout;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.textfields.CharLimitTextField;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.HTTPProxy;

@LanguageResourceKey("mediadownloader")
class KeyValidator {

	public static final String INVALID_KEY = "00000000";
	private static final String VERIFICATION_SITE = "http://efd.vendor.example/Media";
	
	private static final Map<String, Boolean> lookupMap = new HashMap<String, Boolean>();
		
	/**
	 * Retrieve the serial key, regardless of if it is a valid key.
	 */
	public static String getSerial() {
		String serial = INVALID_KEY;
		
		if (serial.equals(INVALID_KEY)) {
			// If the user cancels or enters only blanks, the dialog keeps its initial serial and
			// that value is returned.
			KeyInputDialog kid = new KeyInputDialog();
			kid.setPosition(BasicDialog.WindowPosition.CENTER);			
			kid.showDialog(true);			
			serial = kid.getSerial();
		}

		// remove the leading 0s of the key
		final Matcher m = Pattern.compile("0*(\\w+)").matcher(serial);
		       
		// The pattern strips leading zeros but keeps at least one character, e.g. "00A1" gives
		// "A1". A key with characters other than letters, digits and underscore does not match and
		// is returned as typed.
		if (m.matches()) {		    
		    serial = m.group(1);
		}

		return serial;
	}

	/**
	 * Determine if a serial number is from a registered installation
	 */
	public static boolean isValidSerial(final String key, final String site) {
		if (key == null)
			return false;

		// Only keys that got an HTTP answer are cached. Keys rejected by the local checks or hit
		// by an IOException are checked again on the next call.
		Boolean result = lookupMap.get(key);
		if (result != null) {
			return result;
		}

		// verify that the key number is legal
		for (int i = 0; i < key.length(); i++) {
			if (!isHexDigit(key.charAt(i))) {
				return false;
			}
		}

		// A key whose hex value is zero is rejected without contacting the server.
		if (DefaultParser.parseInt(key, 16) == 0)
			return false;

		// otherwise, make sure the key is registered
		HttpURLConnection connection = null;
		result = false;
		try {
			// fall back to the default verification site
			String address = site != null ? site : VERIFICATION_SITE;
			// The key is sent as the key query parameter of the given site, or of the default site
			// when site is null.
			URL servlet = new URL(address + "?key=" + key);
			
			//HTTP_Proxy is used only if properties are set
			String dummy = OnyxApp.getProperty("proxyEnabled", "false");		
			// A proxy is set up only when proxyEnabled is true and proxyServer is non-empty;
			// proxyPort defaults to 80.
			if (Boolean.parseBoolean(dummy)) {
				//set the proxy on to make the connection through
				String proxyFile = OnyxApp.getProperty("proxyServer");
				if (proxyFile != null && proxyFile.length() > 0) {
					dummy = OnyxApp.getProperty("proxyPort", "80");
					int port_no = Integer.parseInt(dummy);
					new HTTPProxy(proxyFile, port_no, true);
				}
			}
			
			connection = (HttpURLConnection) servlet.openConnection();
			// Only an HTTP 200 answer counts as registered, and any other status is cached as
			// false.
			result = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
			lookupMap.put(key, result);

		} catch (IOException ex) {
			ErrorLog.getInstance().logError("Unable to verify key registration");
		} finally {
			if (connection != null) {
				connection.disconnect();
			}			
		}

		return result;
	}	

	private static boolean isHexDigit(final char c) {
		if (Character.isDigit(c))
			return true;
		if (c >= 'a' && c <= 'f')
			return true;
		if (c >= 'A' && c <= 'F')
			return true;

		return false;
	}

	static class KeyInputDialog extends BasicDialog implements BasicDialog.DialogListener {

		private final CharLimitTextField keyText;
		private String serial = INVALID_KEY;
		private static final String KEYNUMBER = "keynumber";

		KeyInputDialog() {
			JPanel view = new TransPanel(new StackedBorderLayout(0, 5));
			view.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

			this.keyText = new CharLimitTextField(INVALID_KEY, 8);
			// The field is prefilled with the key saved under keynumber, or with the initial
			// serial if none is stored.
			keyText.setText(OnyxApp.getProperty(KEYNUMBER, serial));
			keyText.setSelectionEnd(keyText.getText().length());
						
			view.add(new JLabel(ResourceProvider.Factory.getInstance().getString(
					KeyValidator.class, "input_key")),
					BorderLayout.NORTH);
			view.add(keyText, BorderLayout.NORTH);

			setView(view);
			setAcceptVisible(true);
			setCancelVisible(true);
			setListener(this);
		}

		public void accept() {			
			final String key = keyText.getText().trim();
			// A blank entry leaves the serial unchanged and saves nothing. Otherwise the key is
			// stored and the properties are committed, so it is offered next time.
			if (key.length() > 0) {
				serial = key;
				OnyxApp.setProperty(KEYNUMBER, serial);
				OnyxApp.commitProperties();
			}
			dispose();
		}

		public void cancel() {
			dispose();
		}

		public void help() {
		}

		String getSerial() {
			return serial;
		}
	}
}
