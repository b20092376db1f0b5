package onyx.framework.controls.dialogs;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;

/**
 * This is the file chooser for selecting document files
 * 
 */
@LanguageResourceKey("framework/controls/dialogs")
public class XMLFileChooser extends JFileChooser {
	private static final long serialVersionUID = 4250375496997053125L;
	private FileFilter xmlFilter;
	private boolean doTest = false;
	/**
	 * Shared across all instances so that every chooser opens in the last directory approved by
	 * any of them; read once from the properties when the class loads.
	 */
	protected static String lastPath = OnyxApp.getProperty("browse_dir"); // Make the last directory accessible to all instances


	/**
	 * This is a shell constructor. It doesn't store the current directory for later calls to this or other fileChoosers,
	 * because it is only used for testing. No need to corrupt the results the user actually uses.
	 * 
	 * @param doTest
	 */
	private XMLFileChooser(boolean doTest) {
		this.doTest = doTest;
		setup();
	}

	/**
	 * No argument constructor
	 */
	public XMLFileChooser() {
		super(lastPath);
		setup();
	}

	/**
	 * String initialized constructor
	 */
	public XMLFileChooser(String currentPath) {
		super(currentPath);
		setup();
	}

	/**
	 * File initialized constructor
	 */
	public XMLFileChooser(File currentFile) {
		super(currentFile);
		setup();
	}

	/**
	 * FileSystemView initialized constructor
	 */
	public XMLFileChooser(FileSystemView fsv) {
		super(fsv);
		setup();
	}

	/**
	 * File and FileSystemView initialized constructor
	 */
	public XMLFileChooser(File currentFile, FileSystemView fsv) {
		super(currentFile, fsv);
		setup();
	}

	/**
	 * String and FileSystemView initialized constructor
	 */
	public XMLFileChooser(String currentPath, FileSystemView fsv) {
		super(currentPath, fsv);
		setup();
	}

	@Override
	public int showOpenDialog(Component parent) {
		int showValue = -1;
		// Only an approved choice updates lastPath; a test instance still changes the shared
		// static value but does not write the property.
		if ((showValue = super.showOpenDialog(parent)) == APPROVE_OPTION) {
			lastPath = getSelectedFile().getParent();
			if (!doTest) { // Don't corrupt the values if this is just a test
				OnyxApp.setProperty("browse_dir", lastPath);
			}
		}

		return showValue;
	}

	@Override
	public int showSaveDialog(Component parent) {
		int showValue = -1;
		if ((showValue = super.showSaveDialog(parent)) == APPROVE_OPTION) {
			lastPath = getSelectedFile().getParent();
			if (!doTest) { // Don't corrupt the values if this is just a test
				OnyxApp.setProperty("browse_dir", lastPath);
			}
		}

		return showValue;
	}

	/**
	 * Indulge in common setup of all constructors here
	 */
	private void setup() {
		xmlFilter = new FileFilter() {

			@Override
			public boolean accept(File file) {
				// Checked before the directory test, so a directory named with .zip is hidden too.
				if (file.getName().toLowerCase().endsWith(".zip")) {// Should not get .zip documents
					return false;
				}
				if (file.isDirectory()) {
					return true;
				}
				String path = file.getAbsolutePath().toLowerCase();
				// Matches any path ending in "xml", with or without a dot before it.
				if (path.endsWith("xml")) {
					return true;
				}
				return false;
			}

			@Override
			public String getDescription() {
				return ResourceProvider.Factory.getInstance().getString(XMLFileChooser.class, "xml_description");
			}

		};
		addChoosableFileFilter(xmlFilter);
		setFileFilter(xmlFilter);
		// With multi-selection on, getSelectedFile returns only one of the chosen files, and that
		// is the file whose parent becomes lastPath.
		setMultiSelectionEnabled(true);
	}

	public static void main(String[] args) {
		// Uses the test constructor so that manual runs never change the stored browse directory.
		XMLFileChooser doctest = new XMLFileChooser(true);

		doctest.showSaveDialog(null);
		File selectedFile = doctest.getSelectedFile();
		String selectedPath = selectedFile.getAbsolutePath();
	}
}
