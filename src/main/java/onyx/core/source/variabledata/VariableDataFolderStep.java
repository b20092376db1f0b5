/*
 * Shows a file chooser for one of three import kinds (a CSV file, a folder of images, or
 * individually browsed image files) and copies the user's selection into a
 * VariableDataWizardResult. The field state holds the current kind, chosen from
 * result.importChoice. handleResult first switches state and then lets that state read from the
 * chooser that getComponent built most recently. If getComponent has not yet run, that chooser is
 * null and the states leave the result unchanged. getMaxSize builds a throwaway chooser of each
 * kind and sizes the step to fit the largest of them.
 */
package onyx.core.source.variabledata;

import java.awt.Dimension;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import onyx.core.controls.dialogs.ImageFileChooser;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.DimensionUtil;

public class VariableDataFolderStep implements IWizardComponent {

	/**
	 * Read once when the step is created; every chooser built by the states opens in this
	 * directory.
	 */
	protected final String lastPath = OnyxApp.getProperty("import_export_dir");

	private IImportState state;
	/**
	 * One instance of each kind lives as long as the step, so switching kinds only swaps the
	 * reference held in state.
	 */
	private ImportCsvState csvState = new ImportCsvState();
	private ImportImageFolder imageFolderState = new ImportImageFolder();
	private ImportImageBrowse imageBrowseState = new ImportImageBrowse();

	/**
	 * Replaced on each getComponent call and null until the first one; the states skip reading
	 * when it is null.
	 */
	private JFileChooser currentFileChooser;

	private static final String CSV_FILE_EXT = "csv";

	/**
	 * Constructor
	 */
	public VariableDataFolderStep() {
		// CSV is the default, so getWizardTitle and getComponent work before any result has been
		// handled.
		state = csvState; // default
	}

	@Override
	public void next() {

	}

	@Override
	public void back() {

	}

	@Override
	public void cancel() {

	}

	@Override
	public String getWizardTitle() {
		return state.getWizardTitle();
	}

	@Override
	public void handleResult(final VariableDataWizardResult result) {
		// If importChoice matches none of the three values, the previous state is kept and still
		// handles the result.
		if (result.importChoice == VariableDataWizardResult.ImportChoice.importCsv) {
			state = csvState;
		} else if (result.importChoice == VariableDataWizardResult.ImportChoice.importImageFolder) {
			state = imageFolderState;
		} else if (result.importChoice == VariableDataWizardResult.ImportChoice.importImageBrowse) {
			state = imageBrowseState;
		}
		state.handleResult(result, currentFileChooser);
	}

	@Override
	public JComponent getComponent() {
		return getPanel();
	}

	public void updateProxy(final Object newProxy) {
	}

	private JPanel getPanel() {
		final JPanel panel = new JPanel();
		// A new chooser is built on every call, and only this latest one is read by handleResult.
		currentFileChooser = state.createFileChooser();
		panel.add(currentFileChooser);
		return panel;
	}

	/**
	 * Returns the maximum size of the panel
	 *
	 * @return Dimension
	 */
	@Override
	public Dimension getMaxSize() {
		// The height stacks the title label on the tallest chooser, and the width is the wider of
		// the two; for example, a 200x20 title over choosers of at most 500x300 gives 500x320.
		final JPanel panel = new JPanel();
		panel.add(new JLabel(getWizardTitle()));
		final Dimension title = panel.getPreferredSize();

		final JPanel chooserPanel = new JPanel();

		// Fresh state objects are used here so that state and currentFileChooser are left
		// untouched.
		chooserPanel.add(new ImportCsvState().createFileChooser());
		final Dimension csv = chooserPanel.getPreferredSize();

		// The panel is cleared between measurements so each preferred size covers exactly one
		// chooser.
		chooserPanel.removeAll();
		chooserPanel.add(new ImportImageBrowse().createFileChooser());
		final Dimension imBrowse = chooserPanel.getPreferredSize();

		chooserPanel.removeAll();
		chooserPanel.add(new ImportImageFolder().createFileChooser());
		final Dimension imFolder = chooserPanel.getPreferredSize();

		final Dimension max = DimensionUtil.getMax(csv, DimensionUtil.getMax(imBrowse, imFolder));

		final Dimension final_dims = new Dimension();
		final_dims.width = Math.max(title.width, max.width);
		final_dims.height = title.height + max.height;

		return final_dims;
	}

	/**
	 * Returns the extension of the file f, or null if none
	 *
	 * @param f
	 *            File
	 * @return String
	 */
	final String getFileExtension(final File f) {
		String ext = null;
		final String s = f.getName();
		final int i = s.lastIndexOf('.');
		// i > 0 rejects names starting with a dot (".csv" gives null), and i < length-1 rejects a
		// trailing dot ("data." gives null); "Report.CSV" gives "csv".
		if (i > 0 && i < s.length() - 1) {
			ext = s.substring(i + 1).toLowerCase();
		}
		return ext;
	}

	/**
	 * Returns the localized description of key.
	 *
	 * @param key
	 *            The resource key
	 */
	final String getString(final String key) {
		return VariableDataTool.getString(key);
	}

	/**
	 * A kind of import shown by this step.
	 */
	interface IImportState {

		JFileChooser createFileChooser();

		String getWizardTitle();

		void handleResult(VariableDataWizardResult result, JFileChooser chooser);
	}

	/**
	 * Import state for CSV files.
	 */
	class ImportCsvState implements IImportState {

		/**
		 * Constructor
		 */
		ImportCsvState() {
		}

		@Override
		public JFileChooser createFileChooser() {
			final JFileChooser chooser = new JFileChooser(lastPath);
			chooser.setFileFilter(new FileFilter() {

				@Override
				public boolean accept(final File file) {
					// Directories are accepted so the user can still navigate into them while only
					// CSV files are listed.
					if (file == null || file.isDirectory()) {
						return true;
					}
					final String ext = getFileExtension(file);
					return ext != null && ext.equals(CSV_FILE_EXT);
				}

				@Override
				public String getDescription() {
					return getString("import2_csv_files");
				}
			});
			// With the approve and cancel buttons hidden, the selection is taken later through
			// handleResult rather than from a dialog return value.
			chooser.setControlButtonsAreShown(false);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			return chooser;
		}

		@Override
		public String getWizardTitle() {
			return getString("import2_headline_csv");
		}

		@Override
		public void handleResult(final VariableDataWizardResult result, final JFileChooser chooser) {
			// take the selection from the current file chooser of this step
			if (chooser != null) {
				// Stores null if no file is selected.
				result.csvPath = chooser.getSelectedFile();
			}
		}

	}

	class ImportImageBrowse implements IImportState {

		/**
		 * Constructor
		 */
		ImportImageBrowse() {
		}

		/**
		 * Return the localized String for key.
		 * 
		 * @param key
		 *            The resource key
		 * @return The localized String for key
		 */
		private String getDialogString(final String key) {
			return ResourceProvider.Factory.getInstance().getString(ImageFileChooser.class, key);
		}

		@Override
		public JFileChooser createFileChooser() {
			// Localize some JFileChooser Texts
			UIManager.put("FileChooser.saveInLabelText", getDialogString("save_in"));
			UIManager.put("FileChooser.lookInLabelText", getDialogString("look_in"));
			UIManager.put("FileChooser.fileNameLabelText", getDialogString("file_name"));
			UIManager.put("FileChooser.filesOfTypeLabelText", getDialogString("file_type"));
			UIManager.put("FileChooser.saveButtonText", getDialogString("save"));
			UIManager.put("FileChooser.openButtonText", getDialogString("open"));
			UIManager.put("FileChooser.cancelButtonText", getDialogString("cancel"));
			UIManager.put("FileChooser.saveDialogTitleText", getDialogString("save"));
			UIManager.put("FileChooser.openDialogTitleText", getDialogString("open"));

			final ImageFileChooser chooser = new ImageFileChooser(lastPath);
			chooser.showImagePreview(false);
			chooser.setControlButtonsAreShown(false);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			return chooser;
		}

		@Override
		public String getWizardTitle() {
			return getString("import2_headline_browse");
		}

		@Override
		public void handleResult(final VariableDataWizardResult result, final JFileChooser chooser) {
			// take the selection from the current file chooser of this step
			if (chooser != null) {
				result.files = chooser.getSelectedFiles();
			}
		}

	}

	class ImportImageFolder implements IImportState {

		/**
		 * Constructor
		 */
		ImportImageFolder() {
		}

		@Override
		public JFileChooser createFileChooser() {
			final JFileChooser chooser = new JFileChooser(lastPath);
			chooser.setFileFilter(new FileFilter() {

				@Override
				public boolean accept(final File file) {
					// Lists only directories, matching DIRECTORIES_ONLY below.
					return file == null || file.isDirectory();
				}

				@Override
				public String getDescription() {
					return getWizardTitle();
				}
			});
			chooser.setControlButtonsAreShown(false);
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			return chooser;
		}

		@Override
		public String getWizardTitle() {
			return getString("import2_headline_folder");
		}

		@Override
		public void handleResult(final VariableDataWizardResult result, final JFileChooser chooser) {
			if (chooser != null) {
				// If nothing is selected, the folder currently open in the chooser is imported
				// instead.
				if (chooser.getSelectedFile() != null) {
					result.folder = chooser.getSelectedFile();
				} else {
					result.folder = chooser.getCurrentDirectory();
				}
			}
		}

	}

}
