package onyx.framework.controls;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import onyx.framework.utils.BrowserControl;

/**
 * A one-line link: shows the link text (the address when there is none) underlined, and opens the
 * address in the system's browser when clicked.
 */
public class HyperlinkPane extends JEditorPane implements HyperlinkListener {

	private static final long serialVersionUID = 6028446163566359772L;

	/**
	 * @throws IOException when the address is not a valid URL
	 */
	public HyperlinkPane(String url, String text) throws IOException {
		this(toURL(url), text);
	}

	/**
	 * @throws IOException when there is no address
	 */
	public HyperlinkPane(URL url, String text) throws IOException {
		super("text/html", "");
		if (url == null) throw new IOException("No address for the link");
		String shown = text == null || text.length() == 0 ? url.toString() : text;
		setText("<html><body><a href=\"" + escape(url.toString()) + "\">" + escape(shown) + "</a></body></html>");
		setEditable(false);
		setOpaque(false);
		// Shows the link in the label font rather than the HTML default.
		putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		setFont(UIManager.getFont("Label.font"));
		addHyperlinkListener(this);
	}

	private static URL toURL(String url) throws IOException {
		if (url == null) throw new IOException("No address for the link");
		try {
			return new URL(url);
		} catch (MalformedURLException e) {
			throw new IOException("Invalid link address: " + url, e);
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public void hyperlinkUpdate(HyperlinkEvent e) {
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) {
			BrowserControl.displayURL(e.getURL());
		}
	}
}
