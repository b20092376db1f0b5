/*
 * Builds a window that loads version, manufacturer, printer and media lists from a download server
 * and saves the chosen media files locally. The constructor calls updateCombos, and picking a
 * version cascades through updateMediaMap, updatePrinters and updateMedia, each combo's listener
 * driving the next. Checkbox events from the two MediaDownloadTable instances reach
 * updateDownloadUI, which records selectedMedias and selectedSize. The download button opens
 * DownloadPromptDialog, which sets downloadPath, buildPrnInst, onyxInstall and openFolder.
 * DownloadProgressDialog then reads those fields on a Worker thread and fetches each media through
 * downloadMedia and sendRequest.
 */
package onyx.mediadownloader.media.download;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.awt.event.MouseAdapter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Formatter;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.HTMLLabel;
import onyx.framework.controls.ProgressStatusPanel;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.controls.dialogs.OnyxFileChooser;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.BrowserControl;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileUtils;
import onyx.framework.utils.HTTPProxy;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.XMLUtil;
import onyx.web.media.data.ManufacturerInfo;
import onyx.web.media.data.MediaConfigInfo;
import onyx.web.media.data.MediaInfo;
import onyx.web.media.data.OEMInfo;
import onyx.web.media.data.PrinterInfo;
import onyx.web.media.data.VersionInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@LanguageResourceKey("mediadownloader")
public class DownloaderFrame extends JFrame implements ActionListener
{
	private static final long serialVersionUID = -3804121442370500663L;
	
	/**
	 * Package-private so the nested dialogs can read it; its listener sets currentVersion, which
	 * every request below puts in the query string.
	 */
	final JComboBox<VersionInfo> versionCombo;
	private final JComboBox<ManufacturerInfo> manufacturerCombo;
	private final JComboBox<PrinterInfo> printerCombo;
	final JComboBox<OEMInfo> oemCombo;
	private final JLabel imageLabel;
	
	final JTabbedPane tabs;
	private final JButton downloadButton;
	private final JLabel chooseMedia;
	private final HTMLLabel filesizeLabel;
	
	/**
	 * Both tables start with no printer; updateMedia hands them the printer returned by the
	 * server, and their checkbox events reach actionPerformed.
	 */
	MediaDownloadTable basicTable;
	MediaDownloadTable advancedTable;
		
	/**
	 * Base URL of the servlet; every request is this value followed by a query string.
	 */
	final String address;
	/**
	 * Set by updateMedia from the combo, then replaced by the fuller object the server sends back;
	 * the prompt dialog and the prninst cleanup read its name.
	 */
	PrinterInfo printer;
	
	JTextField brandField, mediaTypeField, inkTypeField, resField, inkSetField, patternField;
	
	/**
	 * The list of medias that are currently selected to be downloaded
	 */
	List<MediaInfo> selectedMedias;
	
	/**
	 * The size of all of the media files in the selectedMedias list.
	 */
	int selectedSize;
	
	/**
	 * Shared with the proxy menu item, which edits it in place and saves its settings as
	 * properties.
	 */
	final HTTPProxy proxy;
	
	private String keyNum = "00000000";
	
	/**
	 * The property key that stores the last download location.
	 */
	private static final String PRNINST_PATH = "downloadpath";
	
	/**
	 * The default URL that points to the color logo.
	 */
	private static final String LogoURL = "http://www.media-vendor.example/images/profilemanager/logo.gif";
	
	/**
   * The help URL.
   */
  private static final String DEFAULT_HELP_URL = "http://www.media-vendor.example";
  
  /**
   * Holds the same object as BrandingInfo.ONYX, so updateGraphics changes that shared instance,
   * and the menu-bar logo, which reads BrandingInfo.ONYX.getUrl(), opens the ad URL afterwards
   * too.
   */
  private final BrandingInfo branding = BrandingInfo.ONYX;
	
	/**
	 * The onyx installation directory.
	 */
	static final String onyxPath = System.getenv("ONYX_INSTALL");
	
	/**
	 * The location that the files will be downloaded to
	 */
	String downloadPath;
	
	/**
	 * <code>true</code> if the downloadPath's folder will be opened after a successful download.
	 */
	boolean openFolder;
	
	
	/**
	 * <code>true</code> if the user has decided to build a prninst.
	 */
	boolean buildPrnInst = false;
	
	/**
	 * Set by accept(): true for the install-directory option, false for another folder or a
	 * prninst; download() reads it to decide where zips are extracted.
	 */
	boolean onyxInstall = true;
	
	/**
	 * Resolved by getString when the class loads; setFileSize fills it with a whole part and a
	 * two-digit remainder.
	 */
	private static final String FILESIZE_FORMAT = getString("size_fmt");
	
	private static final String ENCODING = "UTF-8";
	
	/**
	 * The extentsion for 'no-media' folders
	 */
	private static final String EXT_NOMEDIA = ".NoMedia";
	
	/**
	 * The extension for printer install packages
	 */
	private static final String EXT_PRNINST = ".PrnInst";
	
	/**
	 * Subfolder of the install directory used as downloadPath when the install-directory option is
	 * accepted.
	 */
	private static final String DOWNLOADS_DIR = "Downloads";
	/**
	 * Name of the folder under each printer folder that holds the per-config media directories.
	 */
	private static final String MEDIAS_DIR = "Medias";
	
	/**
	 * A list of all of the medias that failed to download
	 */
	final List<MediaInfo> failedMedias = new ArrayList<>();
	
	/**
	 * Parsed version document from the last successful updateCombos call; childVersions holds its
	 * versions/version nodes.
	 */
	private Document versions;
	private NodeList childVersions;
	/**
	 * Set when the first version is added and on each version change; the request builders
	 * dereference it, so it must be set before any request other than getVersions.
	 */
	VersionInfo currentVersion;
	
	/**
	 * Creates the download frame. Accepts a server address as a parameter.
	 */
	public DownloaderFrame(String address)
	{
		// Proxy settings come from saved properties: the port defaults to 80 and the enabled flag
		// to false when those properties are missing.
		super(getString("client_title"));
		String proxyServer = OnyxApp.getProperty("proxyServer");
		if(proxyServer != null)
		{
			String portStr = OnyxApp.getProperty("proxyPort");
			int port = (portStr == null) ? 80 : DefaultParser.parseInt(portStr);
			String enabledStr = OnyxApp.getProperty("proxyEnabled");
			boolean enabled = (enabledStr == null) ? false : Boolean.parseBoolean(enabledStr);
			// Built before any request, because every request this frame sends may use the proxy.
			proxy = new HTTPProxy(proxyServer, port, enabled);
		}
		else proxy = new HTTPProxy();
		
		this.address = address;
		
		// versionCombo is still null at this point, so updateMenu loads the default logo.
		updateMenu();
		
		JPanel content = new TransPanel(new StackedBorderLayout());
		content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

	/* - - Top Panel - - */
		JPanel topPanel = new TransPanel(new GridLayout(1, 2, 10, 0));
	/* - Version/Printer Panel - */
		JPanel northPanel = new TransPanel(new StackedBorderLayout());
		
		northPanel.add(new JLabel(getString("please_select")), "North");
		northPanel.add(Box.createVerticalStrut(10), "North");
		
		/** Version */
		northPanel.add(new JLabel(getString("version")), "North");
		
		/* - Version Combo Box - */
		versionCombo = new JComboBox<>();
		
		versionCombo.setAlignmentX(Component.LEFT_ALIGNMENT);
		// Order matters: currentVersion must be set before updateMediaMap, which puts its number
		// in the request.
		versionCombo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{ 
				/* - Current Version, Information First - */
				currentVersion = (VersionInfo) versionCombo.getSelectedItem();
				// The menu is rebuilt so its logo comes from the newly chosen version.
				updateMenu();
				updateGraphics();
				
				/* - Printer List First - */
				updateMediaMap();
			}
		});
		northPanel.add(versionCombo, "North");
		
		
		northPanel.add(Box.createVerticalStrut(5), "North");
		
		northPanel.add(new JLabel(getString("manufacturer")), "North");
		
		manufacturerCombo = new JComboBox<>();
		manufacturerCombo.setMaximumRowCount(15);
		manufacturerCombo.setAlignmentX(Component.LEFT_ALIGNMENT);
		// Refills the printer combo from the chosen manufacturer's printer list, which the server
		// already sent.
		manufacturerCombo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) { updatePrinters(); }
		});
		northPanel.add(manufacturerCombo, "North");
		
		northPanel.add(Box.createVerticalStrut(5), "North");
		
		/** Printers */
		northPanel.add(new JLabel(getString("printer")), "North");
		
		/* - Printer Combo Box - */
		printerCombo = new JComboBox<>();
		printerCombo.setMaximumRowCount(25);
		printerCombo.setAlignmentX(Component.LEFT_ALIGNMENT);
		// Each printer change sends a new request for that printer's medias and resets the
		// download controls.
		printerCombo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) { updateMedia(); }
		});
		northPanel.add(printerCombo, "North");
		
		northPanel.add(Box.createVerticalStrut(5), "North");
		
		northPanel.add(new JLabel(getString("oem")), "North");
		
		oemCombo = new JComboBox<>();
		oemCombo.setAlignmentX(Component.LEFT_ALIGNMENT);
		// removeAllItems in updateMedia fires this with a null selection; the null check skips
		// that case.
		oemCombo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				OEMInfo item = (OEMInfo) oemCombo.getSelectedItem();
				if(item != null)
				{
					String oem = item.getName();
					// The OEM filter is applied to both tables. filter() refreshes the advanced
					// table, and the download controls then follow the table of the visible tab.
					basicTable.setOEMFilter(oem);
					advancedTable.setOEMFilter(oem);
						
					basicTable.filter();
					basicTable.updateUI();
					basicTable.repaint();
					
					filter();
					// Index 1 is the advanced tab; filter() already updated the controls from the
					// advanced table, so only the basic tab needs another pass.
					if(DownloaderFrame.this.tabs.getSelectedIndex() != 1) updateDownloadUI(basicTable);
				}
			}
		});
		northPanel.add(oemCombo, "North");
		
		northPanel.add(Box.createVerticalGlue(), "North");
		
		topPanel.add(northPanel);
		
	/* - Image Panel - */
		imageLabel = new JLabel();
		imageLabel.setHorizontalAlignment(JLabel.CENTER);
		
		JPanel imagePanel = new JPanel();
		imagePanel.setLayout(new StackedBorderLayout());
		imagePanel.setBorder(BorderFactory.createTitledBorder(""));
		
		imagePanel.add(imageLabel);
		
		// Shows the default branding until updateGraphics replaces it with the version's ad image.
		setBranding(branding);
		
		topPanel.add(imagePanel);
		
	/* - Add Top Panel - */
		content.add(topPanel, "North");
		content.add(Box.createVerticalStrut(10), "North");
	/* - End Top Panel - */
		
	/* - Tabbed Panel - */
		tabs = new JTabbedPane();
	/* -- Basic Panel -- */
		tabs.addTab(getString("basic"), getBasicPanel());
	/* -- Advanced Panel -- */
		tabs.addTab(getString("advanced"), getAdvancedPanel());

		// Keeps the download button, hint label and size label in step with whichever table's tab
		// is visible.
		tabs.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				MediaDownloadTable selected = basicTable;
				if(tabs.getSelectedIndex() == 1) selected = advancedTable;
				updateDownloadUI(selected);
			}
		});
		
		content.add(tabs, "North");
	/* - End Tabbed Panel- */
		
	/* - Bottom Panel - */
		JPanel sPanel = new TransPanel(new StackedBorderLayout(0, 5));
		
	/* - File Size Label - */
		filesizeLabel = new HTMLLabel("");
		filesizeLabel.setColor(Color.BLUE);
		// Starts the size label at zero before any media is selected.
		setFileSize(0);
		sPanel.add(filesizeLabel, "SouthCenter");
		
	/* - Download Now Button - */
		downloadButton = new JButton(getString("download_now"));
		// Both dialogs are modal, so setVisible blocks until the prompt is closed and, later,
		// until the progress dialog is dismissed.
		downloadButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DownloadPromptDialog promptDialog = new DownloadPromptDialog(DownloaderFrame.this);
				promptDialog.setVisible(true);
				// cancel() sets the flag, so closing the prompt with cancel starts no download.
				if(promptDialog.cancelled) {}
				else
				{
					// The progress dialog starts its worker thread in its constructor, before it
					// is shown.
					DownloadProgressDialog pd = new DownloadProgressDialog(DownloaderFrame.this);
					pd.setVisible(true);
				}
			}
		});
		// updateDownloadUI enables it once a table reports at least one selected media.
		downloadButton.setEnabled(false);	// Disabled until at least one media has been chosen
		
		JPanel dPanel = new TransPanel();
		dPanel.setLayout(new BoxLayout(dPanel, BoxLayout.X_AXIS));
		dPanel.add(Box.createHorizontalGlue());
		dPanel.add(downloadButton);
		dPanel.add(Box.createHorizontalGlue());
		
		sPanel.add(dPanel, "South");
		
	/* - Choose a Media Label - */
		chooseMedia = new JLabel(getString("choose_media"));
		chooseMedia.setForeground(Color.RED);
		
		JPanel panel = new TransPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(Box.createHorizontalGlue());
		panel.add(chooseMedia);
		panel.add(Box.createHorizontalGlue());
		
		sPanel.add(panel, "South");
		
	/* - Add South Panel - */
		content.add(sPanel);
	/* - End Bottom Panel - */
			
	/* - Add the Content Panel - */
		add(content);
		
		// Closing this frame disposes only this window.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		
		// Adding the first version to the empty combo selects it, which fires the version listener
		// and loads the manufacturer, printer and media lists in turn.
		updateCombos();
	
		pack();
		setResizable(true);
	}
	
	/**
	 * Requests one media zip, writing it through the filter's file, and returns true only if the
	 * saved file is at least as large as the size the server listed. A missing config, printer or
	 * manufacturer, a failed request or an encoding error all give false.
	 */
	final boolean downloadMedia(MediaInfo media, FileDownloadFilter filter)
	{
		// The labeled block lets each missing-data check jump straight to the final return false.
		toReturn:
		try
		{
			MediaConfigInfo config = media.getConfig();
			// Any null in the config, printer, manufacturer chain means the download path can't be
			// built.
			if(config == null) break toReturn;
			
			PrinterInfo printer = config.getPrinter();
			if(printer == null) break toReturn;
			
			ManufacturerInfo manufacturer = printer.getManufacturer();
			if(manufacturer == null) break toReturn;
			
			String configPath = config.getPath();
			
			/* Request String */
			/** DriverDownload?version=versionNum&
					download=ManufacturerName/ConfigPath/MediaName.zip&
					printer=PrinterName&
					media=MediaName
					*/
			StringBuilder request = new StringBuilder(address + "?version=" +
				currentVersion.getVersionNum() + "&download=");
			
			/* Add the extra data */
			request.append(URLEncoder.encode(manufacturer.getName(), ENCODING));
			// The leading slashes are encoded with each part, so the whole path travels as one
			// download parameter value.
			request.append(URLEncoder.encode("/" + configPath, ENCODING));
			request.append(URLEncoder.encode("/" + media.getName(), ENCODING));
			request.append(".zip");
			
			request.append("&printer=");
			request.append(URLEncoder.encode(media.getConfig().getPrinter().getName(), ENCODING));
			request.append("&media=");
			request.append(URLEncoder.encode(media.getName(), ENCODING));

			/* Sends the request to the server */
			if(!sendRequest(request.toString(), filter)) break toReturn;
			
			// A shorter file is treated as a failed or partial transfer. For example, a media
			// listed at 500,000 bytes that saved only 300,000 bytes returns false.
			if(filter.getFile().length() >= media.getSize()) return true;
		}
		catch(IOException e) { ErrorLog.getInstance().logError(e.toString()); }
		
		// Reached after any break, after a caught IOException, or when the file is too short.
		return false;
	}
	
	/**
	 * Sends one request, with the filter handling the response, and reports whether it finished
	 * without an exception.
	 */
	final boolean sendRequest(String request, AbstractReaderFilter filter)
	{
		// The filter is closed in the finally block on every path, so callers read its results
		// after this returns and must not reuse it for another request.
		ServletConnection servCon = new ServletConnection(filter);				
		// A refused connection and a missing resource both show the same modal cannot-connect
		// message with the server address; other I/O errors are only logged.
		try { servCon.download(request); }
		catch(ConnectException e)
		{
			MessageDialog dialog = new MessageDialog(
					String.format(getString("cannot_connect_fmt"), address),
					"", MessageDialog.ERROR_MESSAGE, true, false);
			dialog.setPosition(BasicDialog.WindowPosition.CENTER);
			dialog.showDialog(true);
			return false;
		}
		catch(FileNotFoundException e)
		{
			// Same dialog as the connect case, shown on the calling thread, which may be the
			// download worker.
			MessageDialog dialog = new MessageDialog(
					String.format(getString("cannot_connect_fmt"), address),
					"", MessageDialog.ERROR_MESSAGE, true, false);
			dialog.setPosition(BasicDialog.WindowPosition.CENTER);
			dialog.showDialog(true);
			return false;
		}
		catch(IOException e)
		{
			// Unlike the two cases above, no dialog is shown here; callers only see false.
			ErrorLog.getInstance().logError(e.toString());
			return false;
		}
		finally { filter.close(); }
		
		return true;
	}
	
	/**
	 * Rebuilds the whole menu bar with a settings menu, a help menu and a logo pushed to the right
	 * edge, and replaces any previous bar.
	 */
	final void updateMenu()
	{
		JMenuBar bar = new JMenuBar();
		
		JMenu settings = new JMenu(getString("settings"));
		// The local name hides the proxy field, so the listener reaches the field through
		// DownloaderFrame.this.
		JMenuItem proxy = new JMenuItem(getString("proxy_settings"));
		proxy.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DownloaderFrame.this.proxy.getConfigurationDialog(DownloaderFrame.this).showDialog(true);
				// Saves the state after the configuration dialog closes; server and port are kept
				// only when a server is set, and then everything is committed.
				OnyxApp.setProperty("proxyEnabled", String.valueOf(DownloaderFrame.this.proxy.isUsingProxy()));
				
				String     proxyServer = DownloaderFrame.this.proxy.getServer();
				if (proxyServer != null) {
			      OnyxApp.setProperty("proxyServer",  proxyServer);
			      OnyxApp.setProperty("proxyPort",    String.valueOf(DownloaderFrame.this.proxy.getPort()));
				}
				
				OnyxApp.commitProperties();
			}
		});
		settings.add(proxy);
		
		JMenu help = new JMenu(getString("help"));
		
		bar.add(settings);
		bar.add(help);
		
		JMenuItem helpItem = new JMenuItem(getString("help"));
		helpItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				BrowserControl.displayURL(DEFAULT_HELP_URL);
			}
		});
		help.add(helpItem);
		
		bar.add(Box.createHorizontalGlue());
		
		ImageIcon icon = null;
		try
		{
			// During construction the combo does not exist yet, so the fixed default logo is
			// loaded; later calls use the selected version's logo URL.
			if(versionCombo == null)
			  icon = ImageUtil.createImageIcon(new URL(LogoURL).openStream());
			else
			{
				VersionInfo version = (VersionInfo) versionCombo.getSelectedItem();
				icon = ImageUtil.createImageIcon(new URL(version.getLogoLocation()).openStream());
			}
		}
		catch(MalformedURLException e) { ErrorLog.getInstance().logDebug(e.getLocalizedMessage()); }
		catch(IOException e) { ErrorLog.getInstance().logDebug(e.getLocalizedMessage()); }
		
		// Logos taller than 20 pixels are scaled to 20 pixels high with the aspect ratio kept;
		// shorter ones keep their size.
		if(icon != null && icon.getIconHeight() > 20)
		{
			// For example, a 100 by 40 icon gives r = 0.5 and is scaled to 50 by 20.
			double r = 20.0 / icon.getIconHeight();
			
			icon = new ImageIcon(icon.getImage().getScaledInstance((int) (icon.getIconWidth() * r), 20, Image.SCALE_SMOOTH));
		}
		
		JLabel lgLabel = new JLabel(icon);
		lgLabel.setBorder(BorderFactory.createEmptyBorder(1, 0, 1, 5));
		lgLabel.addMouseListener(new MouseAdapter()
		{
			// Opens the URL of the shared branding object, which updateGraphics may have changed
			// to the version's ad URL.
			public void mouseClicked(MouseEvent e)
			{ BrowserControl.displayURL(BrandingInfo.ONYX .getUrl()); }
		});
		bar.add(lgLabel);
		
		setJMenuBar(bar);
	}
	
	/**
	 * Loads the selected version's ad image and link into the shared branding object and shows
	 * them; if loading fails the old branding stays and the error goes to the debug log.
	 */
	protected void updateGraphics()
	{
		VersionInfo version = (VersionInfo) versionCombo.getSelectedItem();
		
		try
		{
			ImageIcon icon = ImageUtil.createImageIcon(
					new URL(version.getAdLocation()).openStream());
			// Changes BrandingInfo.ONYX itself, not a copy, so every other reader of that instance
			// sees the new icon and URL.
			branding.setIcon(icon);
			branding.setUrl(version.getAdURL());
			setBranding(branding);
		}
		catch(MalformedURLException e) { ErrorLog.getInstance().logDebug(e.getLocalizedMessage()); }
		catch(IOException e) { ErrorLog.getInstance().logDebug(e.getLocalizedMessage()); }
	}
	
	/**
	 * Requests the medias of the selected printer from the server and updates the
	 * tables and the OEM list.
	 */
	final void updateMedia()
	{
		// A null selection, which removeAllItems produces, skips the request but still resets the
		// button and size below.
		printer = (PrinterInfo) printerCombo.getSelectedItem();
		if(printer != null)
		{
			try
			{
				/* Makes a request for the names to the server. */
				InfoDownloadFilter filter = new InfoDownloadFilter();
				
				/* Request String */
				/** DriverDownload?version=versionNum&
						printer=PrinterName&
						getMedias=true
						*/
				StringBuilder request = new StringBuilder(address);
				request.append("?version=" + currentVersion.getVersionNum() + "&printer=");
				request.append(URLEncoder.encode(printer.getName(), ENCODING));
				request.append("&getMedias=true");
		
				// If the request fails, the tables and OEM list keep their contents from the
				// previous printer.
				if(sendRequest(request.toString(), filter))
				{
					// Replaces the combo's printer with the server's copy, which carries the media
					// and OEM data the tables and OEM combo use.
					printer = filter.getPrinter();
					basicTable.setPrinter(printer);
					advancedTable.setPrinter(printer);
				
					Collection<OEMInfo> oems = printer.getOEMs();
					// Refilling the OEM combo fires its listener, which applies the first OEM as a
					// filter to both tables.
					oemCombo.removeAllItems();
					for(OEMInfo info : oems) oemCombo.addItem(info);
				}
			}
			catch(IOException e) { ErrorLog.getInstance().logError(e.toString()); }
		}
		
		// Selections on the new printer's tables start over, so the button is disabled and the
		// size cleared.
		downloadButton.setEnabled(false);
		setFileSize(0);
	}
	
	/**
	 * Fetches every manufacturer and its printers for the current version in one request and
	 * refills the manufacturer combo; on failure the combo keeps its old entries.
	 */
	final void updateMediaMap()
	{
		InfoDownloadFilter filter = new InfoDownloadFilter();
		String request = address + "?getPrinters=true&version=" + currentVersion.getVersionNum();
		
		if(sendRequest(request, filter))
		{
			List<ManufacturerInfo> manufacturers = filter.getManufacturers();
			// Sorts the returned list in place, so the combo shows manufacturers in their natural
			// order.
			Collections.sort(manufacturers);
			
			// Adding the first manufacturer to the emptied combo selects it, which already
			// triggers updatePrinters through its listener.
			manufacturerCombo.removeAllItems();
			for(ManufacturerInfo info : manufacturers) manufacturerCombo.addItem(info);
			
			// Called again directly so the printer list matches the selected manufacturer even if
			// no listener fired.
			updatePrinters();
		}
	}
	
	/**
	 * Copies the selected manufacturer's printers, sorted, into the printer combo; each add that
	 * changes the selection fires updateMedia.
	 */
	final void updatePrinters()
	{
		ManufacturerInfo info = (ManufacturerInfo) manufacturerCombo.getSelectedItem();
		// removeAllItems on the manufacturer combo fires this with nothing selected, so a null
		// selection leaves the printers unchanged.
		if(info == null) return;
			
		List<PrinterInfo> printers = info.getPrinters();
		Collections.sort(printers);
		
		printerCombo.removeAllItems();
		for(PrinterInfo name : printers) printerCombo.addItem(name);
	}
	
	/**
	 * Sets the File Size Label at the bottom to the given byte count.
	 */
	private void setFileSize(int bytes)
	{
		// Formats into a StringBuilder and closes the Formatter once the text is built.
		StringBuilder b = new StringBuilder();
		Formatter size = new Formatter(b);
		// Splits the byte count into a whole part and a two-digit remainder for FILESIZE_FORMAT.
		// For example, bytes = 2,500,000 gives 2,500,000 / 1024768 = 2, and (2,500,000 % 1024768) /
		// 10000 = 450,464 / 10000 = 45.
		size.format(FILESIZE_FORMAT, bytes / 1024768, (bytes % 1024768) / 10000);
		// Closing a Formatter built on a StringBuilder leaves the builder's text usable.
		size.close();
		filesizeLabel.setText(b.toString());
	}
	
	/**
	 * @return the Basic Panel
	 */
	private JPanel getBasicPanel()
	{
		/* Basic Panel */
		JPanel basicPanel = new TransPanel(new StackedBorderLayout(0, 10));
	
		// The basic table has no search fields; only the OEM filter narrows it.
		basicTable = new MediaDownloadTable(null);
		// The frame hears the table's selection changes through its own actionPerformed.
		basicTable.addActionListener(this);
	
		/* Scroll Panel */
		basicPanel.add(new JScrollPane(basicTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), "Center");
		
		return basicPanel;
	}
	
	/**
	 * @return the Advanced Panel
	 */
	private JPanel getAdvancedPanel()
	{
		JPanel advPanel = new TransPanel(new StackedBorderLayout(0, 10));
		
	/* - Search Fields Panel - */
		JPanel sPanel = new TransPanel(new GridLayout(6, 2, 20, 2));
		// The six by two grid alternates a row of two labels with a row of their two fields,
		// giving three label rows and three field rows.
		sPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		sPanel.add(new JLabel(getString("media_brand")));
		sPanel.add(new JLabel(getString("media_type")));
		
		brandField = createSearchField();
		mediaTypeField = createSearchField();
		
		sPanel.add(brandField);
		sPanel.add(mediaTypeField);

		sPanel.add(new JLabel(getString("ink_type")));
		sPanel.add(new JLabel(getString("resolution")));
		
		inkTypeField = createSearchField();
		resField = createSearchField();
		
		sPanel.add(inkTypeField);
		sPanel.add(resField);
		
		sPanel.add(new JLabel(getString("ink_set")));
		sPanel.add(new JLabel(getString("dot_pattern")));
		
		inkSetField = createSearchField();
		patternField = createSearchField();
		
		sPanel.add(inkSetField);
		sPanel.add(patternField);
		
		advPanel.add(sPanel, "North");
		
		/* - Search Button - */
		
		JButton searchButton = new JButton(getString("search"));
		searchButton.addActionListener(searchListener);
		
		JButton clearButton = new JButton(getString("clear"));
		clearButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				brandField.setText("");
				mediaTypeField.setText("");
				inkTypeField.setText("");
				resField.setText("");
				inkSetField.setText("");
				patternField.setText("");
				
				filter();
			}
		});
		
		JPanel searchPanel = new TransPanel();
		searchPanel.setLayout(new BoxLayout(searchPanel, BoxLayout.X_AXIS));
		searchPanel.add(Box.createHorizontalGlue());
		searchPanel.add(searchButton);
		searchPanel.add(Box.createHorizontalStrut(5));
		searchPanel.add(clearButton);
		searchPanel.add(Box.createHorizontalStrut(2));
		
		advPanel.add(searchPanel, "North");
		
		/* - Advanced Table - */
		advancedTable = new MediaDownloadTable(null);
		advancedTable.addActionListener(this);
		
		// Only the height is forced to 200 pixels; the table's preferred width is kept.
		Dimension size = advancedTable.getPreferredScrollableViewportSize();
		size.height = 200;
		advancedTable.setPreferredScrollableViewportSize(size);
		
		advPanel.add(new JScrollPane(advancedTable,
			JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), "Center");
		
		return advPanel;
	}
	
	/**
	 * Pressing Enter in any search field runs the same filter as the search button.
	 */
	private JTextField createSearchField() { JTextField field = new JTextField(); field. addActionListener(searchListener); return field; }
	
	/**
	 * Copies all six search fields into the advanced table's filters, reapplies them and refreshes
	 * the download controls from the advanced table, whichever tab is showing.
	 */
	final void filter()
	{
		advancedTable.setBrandFilter(brandField.getText());
		advancedTable.setMediaTypeFilter(mediaTypeField.getText());
		advancedTable.setInkTypeFilter(inkTypeField.getText());
		advancedTable.setResFilter(resField.getText());
		advancedTable.setInkSetFilter(inkSetField.getText());
		advancedTable.setPatternFilter(patternField.getText());
		// Filters are set first and applied together, so an empty field is passed as an empty
		// string rather than skipped.
		advancedTable.filter();
		advancedTable.updateUI();
		advancedTable.repaint();
		
		// Selections hidden by the new filter are counted or not as getSelectedMedias reports
		// them; the button and size follow that list.
		updateDownloadUI(advancedTable);
	}
	
	/**
	 * The default ActionListener for the Search boxes. Filters the Advanced Table.
	 */
	private final ActionListener searchListener = new ActionListener()
	{
		// Shared by the search button and every search field.
		public void actionPerformed(ActionEvent e) { filter(); }
	};
	
	/**
	 * Fetches the available versions from the server and fills the version combo box.
	 */
	private void updateCombos()
	{
		// Reads the version list from the server. If the request fails, the combo stays empty and
		// currentVersion stays null.
		VersionDownloadFilter filter = new VersionDownloadFilter();
		StringBuilder request = new StringBuilder(address + "?getVersions=true");
		
		if(!sendRequest(request.toString(), filter)) return;
		
		versions = filter.getXml();
		
		// Each version element gives one VersionInfo built from its versionNum, location, logo, ad
		// and adURL attributes.
		childVersions = XMLUtil.getNodes(versions, "versions/version");
		
		// Adding the first item to the emptied combo selects it and fires the version listener,
		// which loads the rest of the data.
		versionCombo.removeAllItems();
		for(int i = 0; i < childVersions.getLength(); ++i)
		{
			Node n = childVersions.item(i);
			VersionInfo info = new VersionInfo(
				XMLUtil.getAttributeValue(n, "@versionNum"),
				XMLUtil.getAttributeValue(n, "@location"),
				XMLUtil.getAttributeValue(n, "@logo"),
				XMLUtil.getAttributeValue(n, "@ad"),
				XMLUtil.getAttributeValue(n, "@adURL"));
			
			versionCombo.addItem(info);
		}
		
		// Sets currentVersion directly as well, in case no listener event set it.
		if(versionCombo.getItemCount() > 0)
			currentVersion = versionCombo.getItemAt(0);
	}
	
	/**
	 * Takes the table's selected medias as the download list and sums their sizes. With selections
	 * of 1,200,000 and 800,000 bytes, selectedSize is 2,000,000 and the button is enabled.
	 */
	final void updateDownloadUI(MediaDownloadTable table)
	{
		selectedMedias = table.getSelectedMedias();
		
		/* Calculates the size of all of the MediaInfo's in the selectedMedias List. */
		selectedSize = 0;
		// The sum is an int, and it also sets the progress dialog's maximum.
		for(MediaInfo m : selectedMedias) selectedSize += m.getSize();
		
		// An empty selection disables the button and shows the red choose-media hint instead.
		downloadButton.setEnabled(selectedMedias.size() > 0);
		chooseMedia.setVisible(selectedMedias.size() == 0);
		
		setFileSize(selectedSize);
	}
	
	/**
	 * ActionListener method. This handles the ActionEvent that fires off when a checkbox is
	 * selected in one of the media tables and updates the download controls.
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Registered on both tables; events from any other source are ignored.
		Object src = e.getSource();
		// The event's source tells which table changed, so the controls follow that table even if
		// its tab is not showing.
		if(!(src instanceof MediaDownloadTable)) return;

		updateDownloadUI((MediaDownloadTable) src);
	}
	
	/**
	 * Creates a dialog that manages the download download progress.
	 */
	class DownloadProgressDialog extends BasicDialog
	{
		/**
		 * Its bar runs from 0 to the frame's selectedSize, and download() advances it by each
		 * media's size.
		 */
		final ProgressStatusPanel currentStatus;
		final DownloaderFrame owner;
		/**
		 * volatile because the cancel button sets it on the event thread while the worker thread
		 * reads it between medias.
		 */
		volatile boolean stopRequested;
		
		DownloadProgressDialog(final DownloaderFrame owner)
		{
			super(owner, true);
			this.owner = owner;
		
			setTitle(getString("download_progress"));
			// Changes the owner frame's close operation, not this dialog's.
			owner.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			
			// Sized from selectedSize as it stands when the dialog is built, which is the same
			// selection download() walks.
			currentStatus = new ProgressStatusPanel("", false, 0, owner.selectedSize);
			
			JPanel panel = new TransPanel(new StackedBorderLayout());
			panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			
			panel.add(currentStatus, "North");
			
			setView(panel);
			
			panel.setPreferredSize(new Dimension(240, 60));
			pack();
			setResizable(false);
			setIconsOnButtons(false);
			
			final JButton button = new JButton(getString("cancel"));
			button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Stops before the next media starts; a transfer already running finishes
					// first.
					stopRequested = true;
					dispose();
				}
			});
			
			addButton(button);
			
			/* Create and spawns the download thread. */
			new Worker(
				new IWorkMessage()
				{
					// Runs the whole download off the event thread; the dialog's modal setVisible
					// call blocks the frame meanwhile.
					public void performWork(Worker w)
					{
						download();
					}
				},
				new IResponse()
				{
					// Runs after download() returns, whether it finished, was stopped or failed;
					// it fills the bar and relabels the cancel button as OK.
					public void respond()
					{
						currentStatus.setStatus(getString("finished_download"));
						currentStatus.setIndeterminate(false);
						currentStatus.setValue(currentStatus.getProgressBar().getMaximum());
						
						button.setText(getString("ok"));
						
						// A failure list takes priority: the folder is opened only when every
						// media succeeded and the user asked for it.
						if(owner.failedMedias.size() > 0)
						{
							new DownloadFailDialog(owner, owner.failedMedias).showDialog(true);
						}
						else if(owner.openFolder)
						{
							// Opens downloadPath with the desktop's file browser; if that is not
							// possible, the error is only logged.
							try { Desktop.getDesktop().open(new File(owner.downloadPath)); }
							catch(IOException e) { ErrorLog.getInstance().logError(e.toString()); }
						}
					}
				}
			);
		}
		
		/**
		 * Optionally downloads a medialess printer-install base first, then saves each selected
		 * media as a zip under downloadPath/printer/Medias/config. It then extracts the zips into
		 * the install directory, bundles them into a prninst, or leaves them where they are.
		 */
		final void download()
		{
			int progress = 0;
			
			// Emptied at the start of each run, so the failure dialog shows only this run's
			// failures.
			owner.failedMedias.clear();
			
			String location = null;
			String request;
			
			List<String> noMediaLocations = new ArrayList<>();
			
			FileDownloadFilter filter;
			
			try
			{
				int count = 1;
				
				// Status text counts medias, for example "2 of 5", while the bar counts bytes.
				int numMedias = owner.selectedMedias.size();
				
				String downloadFmt = getString("downloading_fmt");
				
				PrnInstBuilder prninst = null;
				File nm = null;
				// The prninst name comes from the first selected media's config, so every selected
				// media is assumed to share that config.
				if(owner.buildPrnInst)
				{
					currentStatus.setStatus(getString("downloading_prninst"));
					currentStatus.setIndeterminate(true);
					String prnInst = owner.selectedMedias.get(0).getConfig().getPrnInstName();
					
					// Spaces become underscores and ampersands are escaped so the name survives as
					// one query value. For example, a name of My Printer is requested as
					// MedialessPrnInsts/My_Printer.NoMedia.
					request = owner.address + "?prninst=true&version=" + owner.currentVersion.getVersionNum() + "&download=MedialessPrnInsts/"
						+ prnInst.replaceAll(" ", "_").replaceAll("&", "%26") + EXT_NOMEDIA;
					
					// The medialess base and the .PrnInst package are written to the install
					// directory when onyxInstall is set, otherwise to the chosen download folder.
					String baseDir = owner.onyxInstall ? onyxPath : owner.downloadPath;
					location = baseDir + File.separator + prnInst;
	
					nm = new File(location + EXT_NOMEDIA);
					
					// String.valueOf turns a null base directory into the text "null" instead of
					// throwing.
					File baseFile = new File(String.valueOf(baseDir));
					filter = new FileDownloadFilter(nm, null, 0);
					// Both output paths must resolve inside the base folder before any request is
					// sent; otherwise prninst stays null and every media is later marked failed.
					if(isInside(baseFile, nm) && isInside(baseFile, new File(location + EXT_PRNINST))
						&& owner.sendRequest(request, filter))
					{
						// The builder is given the .NoMedia file before it is deleted, so it must
						// have read what it needs by the time its constructor returns.
						prninst = new PrnInstBuilder(location + EXT_PRNINST, nm.getPath());
						// If the file is locked it is removed when the JVM exits instead.
						deleteFile(nm);
					}
				}
				
				File medias = null;
				
				// The Medias folder is placed under the first media's printer name; if that media
				// has no config or printer, medias stays null.
				if(owner.selectedMedias.size() > 0)
				{
					MediaConfigInfo config = owner.selectedMedias.get(0).getConfig();
					if(config != null)
					{
						PrinterInfo printer = config.getPrinter();
						if(printer != null)
						{
							// For example, downloadPath /data and printer P100 give
							// /data/P100/Medias.
							medias = new File(new File(owner.downloadPath, printer.getName()), MEDIAS_DIR);
						}
					}
				}
				
				currentStatus.setIndeterminate(false);
				
				/* For each of the selected Medias, download them from the server. */
				for(MediaInfo m : owner.selectedMedias)
				{
					// Checked once per media, so a cancel request takes effect between files.
					if(stopRequested) break;
					currentStatus.setStatus(String.format(downloadFmt, count++, numMedias));
					
					String configName;
					configName = m.getConfig().getName();
				
					// With a null medias folder, the config folder is resolved from the config
					// name alone.
					File configLoc = new File(medias, configName);
					File zipFile = new File(configLoc, m.getName() + ".zip");
					// A zip path that resolves outside downloadPath, for example through a ".." in
					// a media or config name, marks the media failed and sends no request.
					if(!isInside(new File(owner.downloadPath), zipFile)) { failedMedias.add(m); continue; }
					if(!configLoc.exists()) configLoc.mkdirs();
					
					// Passes the bytes finished so far, so this file's transfer can continue the
					// overall bar from that point.
					filter = new FileDownloadFilter(zipFile, currentStatus.getProgressBar(), progress);
					
					// A failed or short download deletes the partial zip; its bytes are not added
					// to the progress.
					if(!owner.downloadMedia(m, filter))
					{
						failedMedias.add(m);
						filter.deleteFile();
					}
					else
					{
					/* When not building a prninst, install from the .zip file */	
						if(owner.buildPrnInst) noMediaLocations.add(filter.getFile().getPath());
						else
						{
							// Reads the frame's onyxInstall field; with another folder and no
							// prninst, the zip is left in place.
							if(onyxInstall)
							{
							/* Recreates the directory structure between Onyx and this application */
								MediaConfigInfo config = m.getConfig();
								if(config == null) { failedMedias.add(m); continue; }
								else
								{
									PrinterInfo printer = config.getPrinter();
									if(printer == null) { failedMedias.add(m); continue; }
									
									// Builds installDir/db/Printers/printer/Medias/config; the
									// media folder name is appended below.
									StringBuilder mediaPath = new StringBuilder(onyxPath);
									mediaPath.append(File.separator);
									mediaPath.append("db");
									mediaPath.append(File.separator);
									mediaPath.append("Printers");
									mediaPath.append(File.separator);
									mediaPath.append(printer.getName());
									mediaPath.append(File.separator);
									mediaPath.append(MEDIAS_DIR);
									mediaPath.append(File.separator);
									mediaPath.append(config.getName());
									
									File mediaDest = new File(mediaPath.toString(), m.getName());
									// The destination must resolve inside installDir/db/Printers;
									// otherwise the media fails and its zip is deleted.
									if(!isInside(new File(onyxPath, "db" + File.separator + "Printers"), mediaDest))
									{
										failedMedias.add(m);
										filter.deleteFile();
										continue;
									}
									
									try
									{
										// The finally block deletes the zip whether or not
										// installation succeeds, and a failure still skips the
										// progress update.
										filter.installMedia(null, mediaDest);
									}
									catch(IOException e) { failedMedias.add(m); ErrorLog.getInstance().logError(e.toString()); continue; }
									finally { filter.deleteFile(); }
								}
							}
						}
					}
					
					// Reached for every media that was saved, installed or queued for the prninst;
					// media that failed or were skipped with continue add nothing.
					progress += m.getSize();
					currentStatus.setValue(progress);
				}
				
				if(owner.buildPrnInst)
				{
					// Nothing is bundled if the run was stopped; the queued zips then stay on disk
					// until the folder cleanup below.
					if(prninst != null && !stopRequested)
					{
						currentStatus.setIndeterminate(true);
						currentStatus.setStatus(getString("building_prninst"));
						prninst.addMedias(noMediaLocations);
						for(String nn : noMediaLocations) deleteFile(new File(nn));
						currentStatus.setIndeterminate(false);
						currentStatus.setValue(owner.selectedMedias.size());
					}
					else if(prninst == null)
					{
						// Without a base package no prninst can be built, so every selected media
						// counts as failed, each listed once.
						for(MediaInfo m : owner.selectedMedias) if(!failedMedias.contains(m)) failedMedias.add(m);
					}
					
					/* Removes the downloaded printer folder once the prninst has been built */
					if(prninst != null)
					{
						// Removes downloadPath/printer, using the combo's printer rather than each
						// media's, after a base package exists, including after a stop; the
						// containment check keeps the deletion inside downloadPath.
						File printerDir = new File(downloadPath, owner.printer.getName());
						if(isInside(new File(downloadPath), printerDir)) FileUtils.deleteDir(printerDir);
					}
				}
				else if(onyxInstall && medias != null)
				{
					/* Deletes the medias folder. These files were extracted to the onyx installation */
					FileUtils.deleteDir(medias);
				}
			}
			catch(FileNotFoundException e) { ErrorLog.getInstance().logError(e.toString()); }
		}
	}
	
	/**
	 * Returns the key number, replacing it with a new serial if it is not valid for
	 * the server address.
	 */
	private String getKeyNumber()
	{
		// Replaces a key that does not validate against the server address with a new serial and
		// returns that; a valid key is returned unchanged.
		if(!KeyValidator.isValidSerial(keyNum, address)) keyNum = KeyValidator.getSerial();
		
		return keyNum;
	}
	
	/**
	 * Modal dialog that collects the destination and mode; accept() writes the choices into the
	 * owner's fields and saved properties, and cancel() only sets cancelled.
	 */
	class DownloadPromptDialog extends BasicDialog implements BasicDialog.DialogListener
	{
		final JTextField locationField;
		
		final JRadioButton onyxButton, otherButton, prninstButton;
		final JButton browseButton;
		
		/**
		 * Read by the frame's download button after the modal dialog closes.
		 */
		boolean cancelled;
		
		/**
		 * Putting all three radio buttons in one group makes the choices mutually exclusive.
		 */
		private final ButtonGroup buttons = new ButtonGroup();
		private JRadioButton createRadioButton(String name)
		{
			JRadioButton b = new JRadioButton(name);
			b.setFocusPainted(false);
			b.addActionListener(listener);
			buttons.add(b);
			return b;
		}
		
		private final JCheckBox openCB;
		
		/**
		 * The location field and browse button are enabled for the other-folder and prninst
		 * choices and disabled for the install-directory choice.
		 */
		private final ActionListener listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				Object src = ae.getSource();
				// Compared by reference; the constructor also calls this listener with events it
				// builds itself.
				if(src == onyxButton)
				{
					locationField.setEnabled(false);
					browseButton.setEnabled(false);
				}
				else if(src == otherButton)
				{
					locationField.setEnabled(true);
					browseButton.setEnabled(true);
				}
				else if(src == prninstButton)
				{
					locationField.setEnabled(true);
					browseButton.setEnabled(true);
				}
			}
		};
		
		final DownloaderFrame owner;
		
		/**
		 * Sets up the location controls from the saved path and the install directory, then
		 * selects the prninst option.
		 */
		DownloadPromptDialog(final DownloaderFrame owner)
		{
			super(owner, true);
			this.owner = owner;
			
			setTitle(getString("download_options"));
			
			JPanel panel = new TransPanel(new StackedBorderLayout(0, 5));
			panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			
		/* Download to Onyx button */
			onyxButton = createRadioButton(getString("download_to_onyx"));
		/* Download to another location button */
			otherButton = createRadioButton(getString("download_to_other"));
		/* Create PrnInst button */
			prninstButton = createRadioButton(getString("create_prninst"));
			
			panel.add(new JLabel(getString("create_prninst")), "North");
			
		/* Download location text box */
			locationField = new JTextField(40);
			locationField.setPreferredSize(new Dimension(10, 20));
			// The saved path is loaded only the first time; later prompts show whatever path the
			// frame already holds.
			if(owner.downloadPath == null) owner.downloadPath = OnyxApp.getProperty(PRNINST_PATH, "");
			locationField.setText(owner.downloadPath);
			locationField.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e) { accept(); }
			});
		
			JPanel p = new TransPanel();
			p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			p.add(Box.createHorizontalStrut(20));
			p.add(locationField);
			p.add(Box.createHorizontalStrut(5));
			
		/* Browse button */
			browseButton = new JButton(getString("browse"));
		
		/* Checkbox for opening the Downloads folder. */
			openCB = new JCheckBox(getString("open_folder"));
			browseButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Starts the chooser at the field's current text, and takes a folder only when
					// the user confirms.
					OnyxFileChooser choose = new OnyxFileChooser(locationField.getText());
					choose.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					if(choose.showSaveDialog())
					{
						owner.downloadPath = choose.getSelectedFile().getPath();
						locationField.setText(owner.downloadPath);
					}
				}
			});
			
			p.add(browseButton);
			
			panel.add(p, "North");
			panel.add(openCB, "North");
	
			// With no install directory in the environment, its option is disabled and the
			// controls are set up as for the other-folder choice.
			if(onyxPath == null || onyxPath.length() == 0)
			{
				/* No Onyx installation, so only other locations can be used. */
				onyxButton.setEnabled(false);
				listener.actionPerformed(new ActionEvent(otherButton, 0, null));
			}
			else
			{
				// For example, an install directory of /opt/app and printer P100 give
				// /opt/app/db/Printers/P100.
				String path = onyxPath;
				if(!path.endsWith(File.separator)) path = path + File.separatorChar;
					path += "db" + File.separatorChar + "Printers" + File.separatorChar + owner.printer.getName();
				
				// The install-directory option is offered only if this printer's folder already
				// exists there.
				if(!new File(path).exists()) onyxButton.setEnabled(false);
				else
				{
					onyxButton.setEnabled(true);
					listener.actionPerformed(new ActionEvent(onyxButton, 0, null));
				}
			}
			
			setView(panel);
			
			setCancelVisible(true);
			setAcceptVisible(true);
			setIconsOnButtons(false);
			
			setListener(this);
			// Closing the window does nothing, so only the accept and cancel buttons end the
			// dialog.
			setCloseOperation(DO_NOTHING_ON_CLOSE);
			// accept() and cancel() dispose the dialog themselves, so accept can return early on a
			// bad location and leave the dialog open.
			setDisposeOnAction(false);
		
			// Whatever the checks above set, the dialog opens with the prninst option selected and
			// the location controls enabled.
			prninstButton.setSelected(true);
			browseButton.setEnabled(true);
			locationField.setEnabled(true);
		}
	
		/** Accept button action listener */
		public void accept()
		{
			// Read first, because the prninst choice also needs a typed location.
			owner.buildPrnInst = prninstButton.isSelected();
			
			// The open-folder choice is read only here, so with the install-directory choice
			// openFolder keeps its previous value.
			if(otherButton.isSelected() || owner.buildPrnInst)
			{
				owner.openFolder = openCB.isSelected();
				
				String location = locationField.getText().trim();
				// A blank location or one that does not exist shows an error and returns without
				// closing.
				if(location.length() == 0)
				{
					new MessageDialog(owner, getString("no_download_loc"), "", MessageDialog.ERROR_MESSAGE, true, false).showDialog(true);
					return;
				}
				else if(!new File(location).exists())
				{
					new MessageDialog(owner, getString("bad_loc"), "", MessageDialog.ERROR_MESSAGE, true, false).showDialog(true);
					return;
				}
				
				// Stores the field text as typed; the checks above used the trimmed form.
				owner.downloadPath = locationField.getText();
				owner.onyxInstall = false;
			}
			else { owner.downloadPath = new File(onyxPath, DOWNLOADS_DIR).getAbsolutePath(); owner.onyxInstall = true; }
	
			// The saved path is whatever was chosen, including installDir/Downloads for the
			// install-directory option, so the next prompt starts there.
			OnyxApp.setProperty(PRNINST_PATH, owner.downloadPath);
			OnyxApp.commitProperties();
			dispose();
		}
		/**
		 * Only sets the flag and closes; no frame field is changed.
		 */
		public void cancel() { cancelled = true; dispose(); }
		public void help() {}
	}
	
	/**
	 * Looks up text in the resource bundle keyed by this class, which is annotated with the
	 * mediadownloader key; the nested dialogs share this lookup.
	 */
	static String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(DownloaderFrame.class, key);
	}
	
	/** Deletes the file. If it cannot, it sets it's deleteOnExit property to true. */
	static void deleteFile(File f)
	{
		// The return value of delete decides the fallback, so a failed delete is retried when the
		// JVM exits rather than reported.
		if(!f.delete()) f.deleteOnExit();
	}
	
	/** Returns <code>true</code> if f lies within the base folder. */
	private static boolean isInside(File base, File f)
	{
		try
		{
			// Canonical paths resolve ".." parts and links, so a path that climbs out of the base
			// is caught.
			String basePath = base.getCanonicalPath();
			// The trailing separator stops a sibling with a longer name from passing: base
			// /data/ab does not contain /data/abc, because /data/abc does not start with
			// /data/ab/.
			if(!basePath.endsWith(File.separator)) basePath += File.separator;
			// The base folder itself does not count as inside it, and any error resolving either
			// path returns false.
			return f.getCanonicalPath().startsWith(basePath);
		}
		catch(IOException e) { return false; }
	}
	
	/** Sets the branding image on the JFrame. */
	private void setBranding(final BrandingInfo info)
	{
		// Removes every existing click handler first, so repeated calls from updateGraphics leave
		// exactly one.
		MouseListener[] listeners;
		if((listeners = imageLabel.getMouseListeners()) != null)
		{
			for(MouseListener l : listeners)
				imageLabel.removeMouseListener(l);
		}
		
		imageLabel.setIcon(info.getIcon());
		imageLabel.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				String url;
				// The URL is read at click time, so later changes to the same BrandingInfo take
				// effect without another call; a null URL makes the click do nothing.
				if((url = info.getUrl()) != null)
					BrowserControl.displayURL(url);
			}
		});
	}
}
