package onyx.framework.controls;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ZipUtils;

/**
 * Installs a printer when an application finds none: asks the user for a printer installation
 * package (a .PrnInst file, a zip laid out like the installation folder, for example
 * db/Medias/...) and unpacks it into the installation folder. The application is then started
 * again to use the new printer.
 */
@LanguageResourceKey("framework/controls")
public class PrinterInstallLoader {

	private static final String EXTENSION = "PrnInst";

	private PrinterInstallLoader() {
	}

	/**
	 * @param args args[0]: the installation folder the package is unpacked into
	 */
	public static void main(String[] args) {
		if (args == null || args.length < 1) {
			ErrorLog.getInstance().logError("PrinterInstallLoader: no installation folder given");
			return;
		}
		final File homeDir = new File(args[0]);
		if (SwingUtilities.isEventDispatchThread()) {
			install(homeDir);
		} else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						install(homeDir);
					}
				});
			} catch (Exception e) {
				ErrorLog.getInstance().logError("PrinterInstallLoader: " + e.getMessage());
			}
		}
	}

	/**
	 * Asks for the package and unpacks it; says whether it worked.
	 *
	 * @return true when a package was installed
	 */
	private static boolean install(File homeDir) {
		JOptionPane.showMessageDialog(null, getString("no_printer_installed"), getString("printer_install_title"),
				JOptionPane.INFORMATION_MESSAGE);

		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(getString("printer_install_title"));
		chooser.setFileFilter(new FileNameExtensionFilter(getString("printer_install_files"), EXTENSION));
		if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		File packageFile = chooser.getSelectedFile();
		ErrorLog.getInstance().logInfo("Installing printer package " + packageFile.getAbsolutePath() + " into "
				+ homeDir.getAbsolutePath());
		boolean installed = ZipUtils.extractZipContents(packageFile, homeDir);
		if (installed) {
			JOptionPane.showMessageDialog(null, getString("printer_installed"), getString("printer_install_title"),
					JOptionPane.INFORMATION_MESSAGE);
		} else {
			ErrorLog.getInstance().logError("Printer package could not be installed: " + packageFile.getAbsolutePath());
			JOptionPane.showMessageDialog(null, getString("printer_install_failed"), getString("printer_install_title"),
					JOptionPane.ERROR_MESSAGE);
		}
		return installed;
	}

	private static String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(PrinterInstallLoader.class, key);
	}
}
