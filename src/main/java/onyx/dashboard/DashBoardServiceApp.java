/*
 * Parses command-line options, optionally checks the attached license, and then runs a Restlet
 * HTTP service for the dashboard. main sets the static option fields, asks the security provider
 * which features the license allows and records them as flags, builds a Component with an HTTP
 * server on the chosen port, routes REST paths to resource classes with a static file fallback,
 * and starts two background workers once the component runs. stopService and startService toggle
 * the component and workers together, and the static getters expose state set during startup.
 */
package onyx.dashboard;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import onyx.dashboard.resources.CutterListResource;
import onyx.dashboard.resources.DashboardResource;
import onyx.dashboard.resources.DeviceActionsResource;
import onyx.dashboard.resources.DeviceListResource;
import onyx.dashboard.resources.DeviceResource;
import onyx.dashboard.resources.DivertedResource;
import onyx.dashboard.resources.JobActionsResource;
import onyx.dashboard.resources.JobEnhancedResource;
import onyx.dashboard.resources.JobListEnhancedResource;
import onyx.dashboard.resources.JobListResource;
import onyx.dashboard.resources.JobLogResource;
import onyx.dashboard.resources.JobPreviewResource;
import onyx.dashboard.resources.JobResource;
import onyx.dashboard.resources.LastModifiedResource;
import onyx.dashboard.resources.PageSizeResource;
import onyx.dashboard.resources.PrintHistoryResource;
import onyx.dashboard.resources.PrintPrevResource;
import onyx.dashboard.resources.PrinterLevelsResource;
import onyx.dashboard.resources.PrinterListResource;
import onyx.dashboard.resources.PrinterMediaResource;
import onyx.dashboard.resources.PrinterPortResource;
import onyx.dashboard.resources.PrinterResource;
import onyx.dashboard.resources.PrinterStatusResource;
import onyx.dashboard.resources.QuicksetsResource;
import onyx.dashboard.resources.TestNotificationEndpointResource;
import onyx.dashboard.utils.HomeDirectory;
import onyx.dashboard.utils.MediaModifiedChecker;
import onyx.dashboard.utils.PreviewCleanup;
import onyx.framework.security.Definitions;
import onyx.framework.security.IProvider;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ErrorLog;
import onyx.security.provider.ProviderFactory;

import org.restlet.Application;
import org.restlet.Component;
import org.restlet.Restlet;
import org.restlet.Server;
import org.restlet.data.CharacterSet;
import org.restlet.data.Protocol;
import org.restlet.routing.Router;
import org.restlet.routing.Template;

/**
 * Starts a instance of an HTTP API endpoint for Dashboard for a configurable
 * port.
 */
public class DashBoardServiceApp {

	/**
	 * Settings folder beside the working directory; app.properties is read from and migrated
	 * within it.
	 */
	private final static String ROOT_DATA_STORE = System.getProperty("user.dir") + 
												  File.separator + ".." + 
												  File.separator + "Settings";
	private static Level logLevel = Level.SEVERE;
	static Component directoryComponent = null;
	static Component apiComponent = null;
	/**
	 * Default web root as a file URI; --webdir replaces it with the given path in the same form.
	 */
	static String wwwDir = new File("../www").toURI().toString();
	static String language = "ENU";
	static Application application = null;
	static PreviewCleanup previewCleaner = null;
	static MediaModifiedChecker mediaModifiedChecker = null;
	/**
	 * Set by -dc; AutoServ reloads its configuration on every call while this is true.
	 */
	public static boolean disableCache = false;

	/**
	 * Both flags change only during the license check, so with -nk they stay false.
	 */
	static boolean onyxConnectKey = false;
	static boolean switchConnectKey = false;
	/**
	 * License serial once the key check runs; the placeholder remains with -nk.
	 */
	public static String keyid = "<not set>";

	public static boolean gReadOnly = false;

	/**
	 * Parses the command line, checks the license and starts the web components.
	 */
	public static void main(String[] args) {
		int i = 0;
		boolean keyCheckOn = true;
		int port = 8080;

		// Options are read until the first argument not starting with a dash; options taking a
		// value advance i past it, so "-p 9090 -v" gives port 9090 and level FINE.
		for (; (i < args.length) && (args[i].charAt(0) == '-'); ++i) {
			String s = args[i];
			if (s.equals("-p") || s.equals("--port")) {
				try {
					// A non-numeric port is ignored and the default 8080 stays.
					port = Integer.parseInt(args[++i]);
				} catch (NumberFormatException e) {
				}
			} else if (s.equals("-l") || s.endsWith("--language")) {
				language = args[++i];
			} else if (s.equals("-nk") || s.endsWith("--nokey")) {
				keyCheckOn = false;
			} else if (s.equals("-d") || s.equals("--debug")) {
				// Levels only ever get finer, so -d followed by -v keeps FINEST rather than FINE.
				if (logLevel.intValue() > Level.FINEST.intValue()) {
					logLevel = Level.FINEST;
				}
				OnyxApp.setDebugMode(true);
			} else if (s.equals("-dd") || s.equals("--debugdlls")) {
				OnyxApp.setUseDebugDLLs(true);
			} else if (s.equals("-v") || s.equals("--verbose")) {
				if (logLevel.intValue() > Level.FINE.intValue()) {
					logLevel = Level.FINE;
				}
			} else if (s.equals("-dc") || s.equals("--disablecache")) {
				disableCache = true;
			} else if (s.equals("-wd") || s.equals("--webdir")) {
				wwwDir = args[++i];
				wwwDir = new File(wwwDir).toURI().toString();
			} else if (s.equals("-ro") || s.equals("--readonly")) {
			    String readOnly = args[++i];
                // Only the exact text "true" turns read-only on.
                gReadOnly = (readOnly != null) && (readOnly.compareTo("true") == 0);
            }
		}

		// The chosen level goes to both the application error log and the Restlet logger.
		ErrorLog.getInstance().setLevel(logLevel);

		Logger logger = Logger.getLogger("org.restlet");

		if (logger != null) {
			logger.setLevel(logLevel);
		}

		if (keyCheckOn) {
			// Only when this check is on does main read the product type, initialize security and
			// set the connect flags.
			OnyxApp app = OnyxApp.getInstance();

			// This call will also convert/migrate the old properties to a new
			// properties setup if needed
			app.initializeAndConvert(new File(new File(ROOT_DATA_STORE), "app.properties").getAbsolutePath(),
					new File(ROOT_DATA_STORE).getAbsolutePath());
			// set the app home directory so the product type can be read from
			// the dashboard jar's manifest file
			OnyxApp.setProperty("app_home_dir", "..");

			// Kept when the jar is absent or reading it throws IOException.
			String productType = "3";

			String apphome = null;
			if ((apphome = OnyxApp.getProperty("app_home_dir")) != null) {
				File lib_dir = new File(apphome + File.separator + "lib");
				if (lib_dir.exists()) {
					File dashboard_jar = new File(lib_dir, "dashboard.jar");
					if (dashboard_jar.exists()) {
						JarFile f = null;
						try {
							// get the dashboard.jar's manifest main attribute
							// Product-Type
							f = new JarFile(dashboard_jar);
							productType = f.getManifest().getMainAttributes().getValue("Product-Type");
						} catch (IOException e1) {
							e1.printStackTrace();
						} finally {
							// Closing in finally releases the jar even when reading the manifest
							// fails.
							try {
								if (f != null) {
									f.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				// Stores the product type read from the jar manifest, or the default, as an
				// application property.
				OnyxApp.setProperty("product-type", productType);
			}

			// Initialize the security manager
			OnyxSecurityManager.initialize(ProviderFactory.getProvider(), OnyxSecurityManager.Application.UNKNOWN);
			IProvider provider = OnyxSecurityManager.getProvider();
			// The provider answers every license query below; a license without the dashboard
			// application ends the process.
			keyid = provider.getLicenseSerial();

			// The key needs DASHBOARD to be supported
			if (!(provider.isApplicationSupported(Definitions.Application.APPLICATION_DASHBOARD))) {
				ErrorLog.getInstance().logError("The Thrive Production Manager is not supported by the attached license.");
				System.exit(-1); // Thrive needs a key to run
			} else if (provider.isJobTypeSupported(Definitions.JobType.JOBTYPE_JDF)
					|| provider.isJobTypeSupported(Definitions.JobType.JOBTYPE_SWITCHCONFIGURATOR)
					|| provider.isApplicationSupported(Definitions.Application.APPLICATION_VERONAINTERFACE)) {
				// Set when any one of the three listed job types or applications is supported.
				onyxConnectKey = true;
			}

			// Determine the state for the Switch Connect app
			if (provider.isApplicationSupported(Definitions.Application.APPLICATION_SWITCHCONFIGURATOR)) {
				// A positive expiration date counts as still valid; e.g. 7 remaining days logs an
				// expiry warning yet still enables the flag, while a non-positive date only logs
				// that it expired.
				if (provider.getExpirationDateForFeature(Definitions.Application.APPLICATION_SWITCHCONFIGURATOR,
						true, Definitions.ReadingOptions.READING_OPT_KEYVIEWER) > 0) {
					long expDays = provider.getRemainingDaysForFeature(
							Definitions.Application.APPLICATION_SWITCHCONFIGURATOR, true);

					// Show a warning in the log file, if the key is still valid
					// but will expire within the next 10 days
					if (expDays <= 10) {
						ErrorLog.getInstance().logError(
								String.format("The Switch Connect feature will expire in %d days.", expDays));
					}

					// Enable as well the switch connect key
					switchConnectKey = true;
				} else {
					ErrorLog.getInstance().logError(String.format("The Switch Connect feature has expired."));
				}
			} else {
				ErrorLog.getInstance().logError(String.format("The Switch Connect feature is not present."));
			}
		} else {
			ErrorLog.getInstance().logInfo("Skipping Key Check.");
		}

		// One Component hosts the HTTP server connector, a FILE client connector for local file
		// access, and the API application.
		apiComponent = new Component();
		
		// Create the HTTP server connector.
		Server server = new Server(Protocol.HTTP, port);
		apiComponent.getServers().add(server);
		// Limits set on the server connector's context before the component starts.
		server.getContext().getParameters().add("maxTotalConnections", "512");
		server.getContext().getParameters().add("maxThreads", "512");

		// Add a client connector to the file system
		apiComponent.getClients().add(Protocol.FILE);

		// Anonymous application whose router is built when the component starts it.
		Application apiApp = new Application() {
			/**
			 * Creates a root Restlet that will receive all incoming calls.
			 */
			@Override
			public Restlet createInboundRoot() {
				// Create a router Restlet that routes each call to the
				// matching resource.
				Router router = new Router(getContext());

				// path to represent the list of printers
				router.attach("/onyx/printers", PrinterListResource.class);
				// Brace segments such as {printerid} are template variables the router captures
				// for the attached resource.
				router.attach("/onyx/printers/{printerid}", PrinterResource.class);
				router.attach("/onyx/printers/{printerid}/ports", PrinterPortResource.class);
				router.attach("/onyx/printers/{printerid}/jobs", JobListResource.class);
				router.attach("/onyx/printers/{printerid}/jobs/{jobid}", JobResource.class);
				router.attach("/onyx/printers/{printerid}/jobs/{jobid}/actions", JobActionsResource.class);
				router.attach("/onyx/printers/{printerid}/jobs/{jobid}/preview", JobPreviewResource.class);
				// The same preview resource serves requests with and without a page number.
				router.attach("/onyx/printers/{printerid}/jobs/{jobid}/preview/{pagenum}", JobPreviewResource.class);
				router.attach("/onyx/printers/{printerid}/jobsenhanced", JobListEnhancedResource.class);
				router.attach("/onyx/printers/{printerid}/jobsenhanced/{jobid}", JobEnhancedResource.class);
				router.attach("/onyx/printers/{printerid}/devices", DeviceListResource.class);
				router.attach("/onyx/printers/{printerid}/devices/{deviceid}", DeviceResource.class);
				router.attach("/onyx/printers/{printerid}/devices/{deviceid}/printprev", PrintPrevResource.class);
				router.attach("/onyx/printers/{printerid}/devices/{deviceid}/actions", DeviceActionsResource.class);
				router.attach("/onyx/printers/{printerid}/media", PrinterMediaResource.class);
				// Media inks and mode requests reuse PrinterMediaResource with extra path
				// variables.
				router.attach("/onyx/printers/{printerid}/media/{groupid}/{mediaid}/inks", PrinterMediaResource.class);
				router.attach("/onyx/printers/{printerid}/media/{groupid}/{mediaid}/mode/{modeid}", PrinterMediaResource.class);
				router.attach("/onyx/printers/{printerid}/pagesizes", PageSizeResource.class);
				router.attach("/onyx/printers/{printerid}/quicksets", QuicksetsResource.class);
				router.attach("/onyx/printers/{printerid}/quicksets/{quicksetid}", QuicksetsResource.class);
				router.attach("/onyx/printers/{printerid}/status", PrinterStatusResource.class);
				router.attach("/onyx/printers/{printerid}/levels", PrinterLevelsResource.class);
				router.attach("/onyx/cutters", CutterListResource.class);
				router.attach("/onyx/dashboard", DashboardResource.class);
				router.attach("/onyx/joblog", JobLogResource.class);
				router.attach("/onyx/dashboard/lastmodified", LastModifiedResource.class);
				router.attach("/onyx/printhistory", PrintHistoryResource.class);
				router.attach("/onyx/testendpoint/{endpoint}", TestNotificationEndpointResource.class);
				// deny remote attempts to escape the www root
				router.attach("/..", DivertedResource.class).setMatchingMode(Template.MODE_STARTS_WITH);
				// escaped character redirect to error page
				router.attach("/%", DivertedResource.class).setMatchingMode(Template.MODE_STARTS_WITH);
				// The root path hands requests to HomeDirectory, built with the web root chosen in
				// main.
				router.attach("/", new HomeDirectory(getContext(), wwwDir));

				return router;
			}
		};
		// UTF-8 becomes the default character set for this application's representations.
		apiApp.getMetadataService().setDefaultCharacterSet(CharacterSet.UTF_8);
		apiComponent.getDefaultHost().attach(apiApp);

		// If starting fails the process exits, so the workers are only activated on a running
		// component.
		boolean are_started = true;
		try {
			apiComponent.start();
		} catch (Exception e) {
			are_started = false;
			ErrorLog.getInstance().logError(e.getLocalizedMessage());
		}

		if (are_started) {
			// Kept in static fields so stopService and startService can deactivate and reactivate
			// the same workers.
			previewCleaner = new PreviewCleanup();
			previewCleaner.activate();

			mediaModifiedChecker = new MediaModifiedChecker();
			mediaModifiedChecker.activate();
		} else {
			ErrorLog.getInstance().logError(
					"The Thrive Production Manager could not start the Web Components.");
			System.exit(-1); // Thrive needs the web components to run
		}
	}

	/**
	 * Deactivates the workers before stopping the component; returns true when nothing was running
	 * and false if any step throws.
	 */
	public static boolean stopService() {
		boolean ret = true;

		if ((apiComponent != null) && (apiComponent.isStarted())) {
			try {
				previewCleaner.deactivate();
				mediaModifiedChecker.deactivate();
				apiComponent.stop();
			} catch (Exception e) {
				ret = false;
				e.printStackTrace();
			}
		}

		return ret;
	}

	/**
	 * Starts the component before reactivating the workers, only when it was stopped; any
	 * exception gives false.
	 */
	public static boolean startService() {
		boolean ret = true;

		if ((apiComponent != null) && (apiComponent.isStopped())) {
			try {
				apiComponent.start();
				previewCleaner.activate();
				mediaModifiedChecker.activate();
			} catch (Exception e) {
				ret = false;
				e.printStackTrace();
			}
		}

		return ret;
	}

	/**
	 * When both the directory component and application are set, stops the component, replaces all
	 * its servers with one HTTP server on the new port and restarts it; false if a step throws.
	 */
	public static boolean setPort(int port) {
		boolean ret = true;

		if (directoryComponent != null) {
			if (application != null) {
				try {
					directoryComponent.stop();
					directoryComponent.getServers().clear();

					// Attach a server on the new port.
					directoryComponent.getServers().add(Protocol.HTTP, port);
					directoryComponent.start();
				} catch (Exception e) {
					ret = false;
					e.printStackTrace();
				}
			}
		}

		return ret;
	}

	public static String getLanguage() {
		return language;
	}

	public static String getHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			// Falls back to "Unknown" when the local host name cannot be resolved.
			return "Unknown";
		}
	}

	/**
	 * Both flags reflect the license check in main and are false when it was skipped.
	 */
	public static boolean getIsOnyxConnect() {
		return onyxConnectKey;
	}
	
	public static boolean getIsSwitchConnect() {
		return switchConnectKey;
	}


	/**
	 * Delegates to the checker, which main creates only after the component starts.
	 */
	public static long getlastModifiedMedia() {
		return mediaModifiedChecker.getLastModifiedMedia();
	}
}
