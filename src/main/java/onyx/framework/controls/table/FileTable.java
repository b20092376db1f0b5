package onyx.framework.controls.table;

import java.awt.Component;
import java.awt.Insets;
import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.SystemUtils;

/**
 * A JTable to display information about the <code>File</code> objects in a <code>Collection</code>.
 * The table resembles the view for the <code>DETAILS</code> view for a Windows display.  There
 * are four columns in this view:
 * <ol>
 * <li>The <code>File</code>'s name.</li>
 * <li>The <code>File</code>'s size.</li>
 * <li>The <code>File</code>'s type as determined by the OS.</li>
 * <li>The date the <code>File</code> was last modified.</li>
 * </ol>
 */
@LanguageResourceKey("framework/controls/table")
public class FileTable extends JTable {
	private static final long	serialVersionUID		= 2528044915112619258L;

	/** the files to read */
	ArrayList<File>				filesToRead;			// the Files to read

	/** the file system view */
	FileSystemView				fsv;					// the FileSystemView

	/** the details table model */
	DetailsTableModel			detailsTableModel;		// the table model

	/** the column for file names */
	private static final int	COLUMN_FILENAME			= 0;

	/** the column for the size of the file */
	private static final int	COLUMN_FILESIZE			= 1;			// column with the size of the file

	/** the column for the type of the file */
	private static final int	COLUMN_FILETYPE			= 2;			// column with the type of the file

	/** the column for the date the file was modified */
	private static final int	COLUMN_FILEDATE			= 3;			// the date the file was modified

	/** the number of columns */
	private static final int	COLUMN_COLCOUNT			= 4;

	// How wide each column should be by default.
	/** the column widths */
	private int[]				COLUMN_WIDTHS			= { 350, 75, 120, 120 };

	/** whether the list view uses the Windows style */
	boolean						listViewWindowsStyle;			// can be set



	/**
	 * Constructor for the FileTable.
	 * @param f a Collection of Files to read
	 */
	public FileTable(Collection<File> f) {
		// Copied so the row list is owned by this table; getSelectedFiles indexes this copy by
		// model row.
		filesToRead = new ArrayList<File>(f); // Make a copy so we can modify
		// original array w/o side
		// effects.
		fsv = FileSystemView.getFileSystemView();
		initializeTable();
	}


	/**
	 *  Initialize the table
	 */
	private void initializeTable() {
		// use the tighter Windows column spacing on Windows
		listViewWindowsStyle = SystemUtils.isWindows();

		// create our custom table model
		detailsTableModel = new DetailsTableModel(this);

		/*
		 * Set the model, column widths and cell renderers.
		 */

		setModel(detailsTableModel);
		// Sorting reorders view rows, so any code indexing filesToRead must convert to model rows
		// first.
		setAutoCreateRowSorter(true);
		setShowGrid(false); // no grid lines in the
		// Details display
		setRowHeight(getRowHeight() + 1); // a little more space per row

		TableColumnModel columnModel = getColumnModel();

		// This walks view columns, which still match model order here because the columns were
		// just created.
		for (int columnIndex = 0; columnIndex < COLUMN_COLCOUNT; columnIndex++) {
			TableColumn column = columnModel.getColumn(columnIndex);
			column.setPreferredWidth(COLUMN_WIDTHS[columnIndex]);
		}

		putClientProperty("Table.isFileList", Boolean.TRUE);
		DetailsTableCellRenderer renderer = new DetailsTableCellRenderer(this);

		// set the renderer for the different objects
		setDefaultRenderer(File.class, renderer); 	// Filename column
		// One renderer serves every column; its setValue branches on the value's runtime type.
		setDefaultRenderer(Date.class, renderer); 	// File Date column
		setDefaultRenderer(FileSize.class, renderer); // File Size column
		// The type column's class falls through to Object, so it uses the same renderer.
		setDefaultRenderer(Object.class, renderer); // File Type column
	} // end of initializeTable


	/**
	 * Sets the files to display
	 * @param vFiles The Files you want to display/read
	 */
	public void setFiles(Collection<File> vFiles) {
		clearSelection();
		// The model keeps its own list built from this copy, so it must be reloaded before the
		// view is updated.
		this.filesToRead = new ArrayList<File>(vFiles); // Make a copy so we
		// can modify original
		// array w/o side
		// effects.
		detailsTableModel.setFiles(); // Reload the table
		updateUI();
	}


	/**
	 * Returns the Files that you have selected
	 * @return the Files you have selected
	 */
	public Collection<File> getSelectedFiles() {
		ArrayList<File> selectedFiles = new ArrayList<File>();
		for (int row : getSelectedRows()) { // for each row currently selected
			// Selected rows are view indexes and have to be mapped through the sorter before
			// indexing filesToRead.
			row = convertRowIndexToModel(row);  // convert the rows (indexes) to model rows
			// Directories are left out, so this can return fewer entries than there are selected
			// rows.
			if (filesToRead.get(row).isFile()) {
				selectedFiles.add(filesToRead.get(row)); // add if it's a file
			}
		}
		return selectedFiles;
	}


	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component c = super.prepareRenderer(renderer, row, column);
		if (c instanceof JLabel) {
			int modelColumn = convertColumnIndexToModel(column);
			if (modelColumn == COLUMN_FILESIZE) {
				// right justify file size values
				((JLabel) c).setHorizontalAlignment(SwingConstants.RIGHT);
			} else {
				((JLabel) c).setHorizontalAlignment(SwingConstants.LEADING);
			}
		}
		return c;
	}


	final String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(getClass(), key);
	}



	/**
	 * A Details table cell renderer
	 */
	class DetailsTableCellRenderer extends DefaultTableCellRenderer {
		private static final long	serialVersionUID	= 1263642336528005554L;
		final FileTable				table;

		DateFormat					df					= DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT,
																getLocale());

		DetailsTableCellRenderer(FileTable table) {
			this.table = table;
		}


		/*
		 * (non-Javadoc)
		 *
		 * @see javax.swing.table.DefaultTableCellRenderer#setBounds(int, int, int, int)
		 */
		@Override
		public void setBounds(int x, int y, int width, int height) {
			// The Windows style displays the details columns w/ less spacing
			if (this.table.listViewWindowsStyle && getHorizontalAlignment() == SwingConstants.LEADING) {
				// With Windows style, a left-aligned cell is cut down to its text plus 4, so the
				// selection highlight hugs the text instead of filling the column.
				width = Math.min(width, getPreferredSize().width + 4);
			} else {
				// Other cells move 4 pixels left to make up for the extra left inset added in
				// getInsets.
				x -= 4;
			}
			super.setBounds(x, y, width, height);
		}


		/*
		 * (non-Javadoc)
		 *
		 * @see javax.swing.table.DefaultTableCellRenderer#getInsets(java.awt.Insets)
		 */
		@Override
		public Insets getInsets(Insets insets) {
			// super may return the insets object it was passed, so the 4 pixel padding is added to
			// a fresh result on every call.
			insets = super.getInsets(insets);
			insets.left += 4;
			insets.right += 4;
			return insets;
		}


		/**
		 * Handle different object.
		 *
		 * @param table
		 *            The JTable
		 * @param obj
		 *            The object fo the cell to be renderered
		 * @param isSelected
		 *            Is the table selection table
		 * @param hasFocus
		 *            Does the table have focus
		 * @param row
		 *            The row number
		 * @param column
		 *            The column number
		 * @return The rendered component
		 */
		@Override
		public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// get the column index
			int columnIndex = table.convertColumnIndexToModel(column);

			if (columnIndex != COLUMN_FILENAME) {
				// Only the name column shows selection highlighting; other cells always draw as
				// unselected.
				isSelected = false;
			}

			return super.getTableCellRendererComponent(table, obj, isSelected, hasFocus, row, column);
		} // end of getTableCellRendererComponent


		/*
		 * (non-Javadoc)
		 *
		 * @see javax.swing.table.DefaultTableCellRenderer#setValue(java.lang.Object)
		 */
		@Override
		public void setValue(Object obj) {
			// The renderer is reused across cells, so the icon from a filename cell must be
			// cleared before drawing any other type.
			setIcon(null); // Clear icon state

			// Filename column
			if (obj instanceof File) {
				File file = (File) obj;
				setText(fsv.getSystemDisplayName(file));
				setIcon(fsv.getSystemIcon(file));
				return;
			}

			// Date Modified column
			if (obj instanceof Date) {
				setText(df.format((Date) obj));
				return;
			}

			// Size column
			if (obj instanceof FileSize) {
				setText(obj.toString());
				return;
			}

			// Default behavior
			super.setValue(obj);

		} // end of setValue

	} // end of DetailsTableCellRenderer class



	/**
	 * The table model for the details view.
	 */
	class DetailsTableModel extends AbstractTableModel {
		private static final long	serialVersionUID	= -7279092472638863311L;
		final FileTable				table;

		String[]					columnNames;

		/**
		 * Rows come from this list, built from the table's filesToRead. It has to be reloaded
		 * through setFiles after that list is replaced.
		 */
		DefaultListModel<File>		listModel;														// the
		// List<File>

		/**
		 * Creates the details table
		 *
		 * @param table
		 *            The JTable
		 */
		DetailsTableModel(FileTable table) {
			this.table = table;
			columnNames = new String[COLUMN_COLCOUNT];

			columnNames[COLUMN_FILENAME] = table.getString("file");
			columnNames[COLUMN_FILESIZE] = table.getString("size");
			columnNames[COLUMN_FILETYPE] = table.getString("type");
			columnNames[COLUMN_FILEDATE] = table.getString("date");
			listModel = new DefaultListModel<File>(); // create a DefaultListModel

			// Turn the files into a DefaultListModel
			for (File file : this.table.filesToRead) {
				listModel.addElement(file);
			}
		}


		/**
		 * Reload the rows from the table's files.
		 */
		public void setFiles() {
			// remove all elements if there are any
			if (listModel.size() > 0) {
				listModel.removeAllElements();
			}

			// re-add to the DefaultListModel
			for (File file : this.table.filesToRead) {
				listModel.addElement(file);
			}
			fireTableDataChanged();
		}


		/*
		 * (non-Javadoc)
		 *
		 * @see javax.swing.table.AbstractTableModel#getRowCount()
		 */
		@Override
		public int getRowCount() {
			return listModel.getSize();
		}


		/*
		 * (non-Javadoc)
		 *
		 * @see javax.swing.table.AbstractTableModel#getColumnCount()
		 */
		@Override
		public int getColumnCount() {
			return FileTable.COLUMN_COLCOUNT;
		}


		/*
		 * (non-Javadoc)
		 *
		 * @see javax.swing.table.AbstractTableModel#getColumnName(int)
		 */
		@Override
		public String getColumnName(int column) {
			return columnNames[column];
		}


		/*
		 * (non-Javadoc)
		 *
		 * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
		 */
		@Override
		public Class<?> getColumnClass(int column) {
			switch (column) {
			// The type column falls to Object.
			case COLUMN_FILENAME:
				return File.class;
			case COLUMN_FILESIZE:
				return FileSize.class;
			case COLUMN_FILEDATE:
				return Date.class;
			default:
				break;
			}
			return super.getColumnClass(column);
		}


		/*
		 * (non-Javadoc)
		 *
		 * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
		 */
		@Override
		public boolean isCellEditable(int row, int column) {
			return false; // not editable
		}


		/*
		 * (non-Javadoc)
		 *
		 * @see javax.swing.table.AbstractTableModel#getValueAt(int, int)
		 */
		@Override
		public Object getValueAt(int row, int column) {
			File file = null;
			try {
				// An out-of-range row, as after the list shrinks, gives an empty cell rather than
				// an exception.
				file = (File) listModel.getElementAt(row); // get File object
			} catch (IndexOutOfBoundsException e) {
				return null;
			}
			// Return the approriate file object for each column
			switch (column) {
			case COLUMN_FILENAME: // get FileName
				return file;
			case COLUMN_FILEDATE: // get the last modification date
				// Roots and missing files get no date, and a last-modified time of 0 is shown as
				// empty.
				if (file.exists() && !fsv.isFileSystemRoot(file)) {
					long time = file.lastModified();
					if (time == 0L) {
						return null;
					}
					return new Date(time);
				}
				break;
			case COLUMN_FILETYPE: // get type of file or Folder
				if (!file.exists()) {
					return null;
				}

				return fsv.getSystemTypeDescription(file);
			case COLUMN_FILESIZE: // get the size of the File
				// Directories and missing files get no size, so their size cells stay empty.
				if (file.exists() && !file.isDirectory()) {
					return new FileSize(this.table, file.length());
				}
				break;
			default:
				break;
			} // end of switch

			return null; // no value for this cell
		} // end of getValueAt

	} // end of DetailsTableModel class


	/**
	 * This class describes a file size. It is used in conjunction with the {@link FileTable}. It is necessary to store
	 * the file size in a class so the sort functionality works.
	 * 
	 */
	class FileSize implements Comparable<FileSize> {
		private long			fileSize;		// The filesize, in bytes.
		final FileTable			table;


		/**
		 * A constructor to create the FileSize.
		 * 
		 * @param table
		 *            The JTable
		 *
		 * @param fileSize
		 *            The size of the file, in bytes.
		 */
		public FileSize(FileTable table, long fileSize) {
			this.table = table;
			this.fileSize = fileSize;
		}


		/**
		 * Get the size of the file (in bytes)
		 *
		 * @return The file size in bytes
		 */
		public long getFileSize() {
			return fileSize;
		}


		/*
		 * (non-Javadoc)
		 *
		 * @see java.lang.Comparable#compareTo(java.lang.Object)
		 */
		@Override
		public int compareTo(FileSize other) {
			// Explicit comparisons avoid the overflow that subtracting two longs and casting to
			// int could cause.
			long otherSize = other.getFileSize();
			if (fileSize < otherSize) {
				return -1;
			} else if (fileSize == otherSize) {
				return 0;
			} else {
				return 1;
			}
		}


		/*
		 * (non-Javadoc)
		 *
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			if (table.listViewWindowsStyle) {
				// Windows style always rounds up by adding one KB: 0 bytes gives "1 KB", and 2048
				// bytes gives "3 KB".
				return (fileSize / 1024) + 1 + " KB";
			} else {
				long kb = fileSize / 1024;

				if (kb < 1024) {
					// Sizes under 1 KB show as 1 KB, and 1536 bytes shows as 1 KB. Each step
					// truncates, so 1,572,864 bytes (1.5 MB) gives "1 MB".
					return (kb == 0 ? 1 : kb) + " KB";
				}

				long mb = kb / 1024;
				if (mb < 1024) {
					return mb + " MB";
				}

				long gb = mb / 1024;
				return gb + " GB";
			}
		} // end of toString

	} // end of FileSize class

}
