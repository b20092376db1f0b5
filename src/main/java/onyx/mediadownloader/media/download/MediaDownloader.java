/*
 * Standalone launcher that builds the media servlet address from a server setting and opens the
 * downloader window centered on screen. Closing the window exits the JVM.
 */
package onyx.mediadownloader.media.download;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.ui.LookAndFeelManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageUtil;

// this class is a standalone application for installing medias from the server.
@LanguageResourceKey("mediadownloader")
public class MediaDownloader {
	private DownloaderFrame frame;
	private final String address;

	private static final String SERVLET_NAME = "Media";
	private static final String DEFAULT_SERVER = "http://efd.vendornet.example";

	public MediaDownloader(String server) {
		final String HTTP_STR = "http://";
		if (server == null)
			server = DEFAULT_SERVER;
		else if (!server.toLowerCase().startsWith(HTTP_STR) && !server.toLowerCase().startsWith("https://")) {
			server = HTTP_STR + server;
		}
		
		if (!server.endsWith("/"))
			server += "/";
		this.address = server + SERVLET_NAME;
	}

	final void showDownloader() {
		// The frame is created once and reused on later calls, and the icon is set only when the
		// image loads.
		if (frame == null) {
			frame = new DownloaderFrame(address);

			Image i = ImageUtil.createImageIcon(getClass(), "images/Icon16x16.png").getImage();
			if (i != null)
				frame.setIconImage(i);
		}
		
		frame.pack();
		final Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers the frame, e.g. a 1920-pixel-wide screen and a 600-pixel frame give x = 660.
		frame.setLocation((size.width - frame.getWidth()) / 2, (size.height - frame
				.getHeight()) / 2);

		frame
				.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Closing the window ends the whole process, not just the frame.
				System.exit(0);
			}
		});
		frame.setVisible(true);
	}
	
	public static void main(String[] args) {
		OnyxApp.getInstance().initialize();
		OnyxApp.setRunJavaOnly(true);
		LookAndFeelManager.setNativeLookAndFeel();
		
		// read the server address from client.properties if available,
		// otherwise use the command line argument or the default server
		String serverAddress = null;
		Properties props = new Properties();
		try {
			props.load (new FileInputStream("client.properties"));
			
			// When client.properties loads, a missing Server key falls back to the default. The
			// address is then never null here, so the command-line argument is used only if the
			// file cannot be read.
			serverAddress = props.getProperty("Server", DEFAULT_SERVER);
		} catch (FileNotFoundException fe) {
		} catch (IOException ie) {
		}
		if (serverAddress == null)
			serverAddress = (args.length > 0) ? args[0] : DEFAULT_SERVER;
		
		final MediaDownloader downloader = new MediaDownloader(serverAddress);
		// The window is built and shown on the Swing event thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public final void run() {
				downloader.showDownloader();
			}
		});
	}
}
