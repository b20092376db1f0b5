/*
 * Shows a list of printer modes as a checkbox table: column 0 toggles selection, and columns 1 to
 * 3 show media group, media name and mode name. MediaTable sets the column and row behaviour and
 * hands data calls to its nested MediaTableModel. That model holds one MediaTableEntry per
 * accepted mode, in a list guarded by mediasLock. setMedias rebuilds the list, cell edits and
 * header toggles flip the entries' selected flags, and getSelectedMedias reads them back in row
 * order; each change fires a full table-data event after the lock is released.
 */
package onyx.mediamanager.clone;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.table.TableColumn;

import net.jcip.annotations.GuardedBy;

import onyx.framework.controls.table.CheckBoxTable;
import onyx.framework.controls.table.CheckBoxTableModel;
import onyx.framework.controls.table.CheckBoxTableModel.GlobalSelectState;
import onyx.framework.controls.table.OnyxTable.ShadePolicy;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.printer.IMode;

@LanguageResourceKey("mediamanager/clone")
public class MediaTable extends CheckBoxTable
{
	private static final long serialVersionUID = -4472033767134700133L;

	public MediaTable(Collection<IMode> medias)
	{
		super(new MediaTableModel(medias));
		// The checkbox column is fixed in size and capped at 35 pixels wide.
		TableColumn selectColumn = getColumnModel().getColumn(0);
		{
			selectColumn.setResizable(false);
			selectColumn.setMaxWidth(35);
		}
		setShadePolicy(ShadePolicy.ODD_ROWS);
		getTableHeader().setReorderingAllowed(false);
		setRowSelectionAllowed(false);
	}

	public Collection<IMode> getSelectedMedias()
	{
		// The cast relies on the constructor having installed a MediaTableModel; any other model
		// type makes this throw ClassCastException.
		return ((MediaTableModel) getModel()).getSelectedMedias();
	}
	
	public void setMedias(Collection<IMode> medias) {
	    ((MediaTableModel) getModel()).setMedias(medias);
	}

	/**
	 * Looks up localized text keyed by MediaTable.class; the model uses it for its column headers.
	 */
	static String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(MediaTable.class, key);
	}

	/**
	 * Mutable row record; selected starts false, so every mode loaded by setMedias begins
	 * unchecked and earlier selections are lost.
	 */
	static class MediaTableEntry
	{
		public IMode mode;
		public boolean selected;

		public MediaTableEntry(IMode mode)
		{
			this.mode = mode;
			this.selected = false;
		}
	}

	static class MediaTableModel extends CheckBoxTableModel
	{
		public MediaTableModel(Collection<IMode> medias)
		{
			// Both collections must exist before setMedias runs, because it clears them first.
			mediaLookup = new HashMap<IMode, MediaTableEntry>();
			this.medias = new ArrayList<MediaTableEntry>();
			
			setMedias(medias);
		}

		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			if(columnIndex == 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		public String getColumnName(int c)
		{
			// The assertion only runs when assertions are enabled; otherwise an out-of-range index
			// throws ArrayIndexOutOfBoundsException.
			assert(c >= 0 && c < columnNames.length);
			return columnNames[c];
		}

		public Class<?> getColumnClass(int c)
		{
			if(c == 0)
			{
				return Boolean.class;
			}
			else
			{
				return String.class;
			}
		}

		public int getRowCount()
		{
			int count = 0;
			synchronized (mediasLock)
			{
				// The size is read under the lock, so it matches the list that setMedias may be
				// rebuilding.
				count = medias.size();
			}
			return count;
		}

		public int getColumnCount()
		{
			return columnNames.length;
		}

		public Object getValueAt(int row, int col)
		{
			MediaTableEntry entry = null;
			synchronized (mediasLock)
			{
				// Only the list lookup is locked; the entry's fields are read after the lock is
				// released.
				entry = medias.get(row);
			}

			if(entry == null)
			{
				return "";
			}

			switch(col)
			{
			case 0:
				return entry.selected;
			case 1:
				return entry.mode.getMedia().getMediaGroup();
			case 2:
				return entry.mode.getMedia().getName();
			case 3:
				return entry.mode.getName();
			default:
				return "";
			}
		}

		public void setValueAt(Object aValue, int row, int column)
		{
			MediaTableEntry entry = null;
			synchronized (mediasLock)
			{
				entry = medias.get(row);
			}

			if(entry == null)
			{
				return;
			}

			switch(column)
			{
			case 0:
				// Expects a Boolean, as getColumnClass declares for column 0; edits to other
				// columns are ignored.
				entry.selected = ((Boolean)aValue).booleanValue();
				this.fireTableDataChanged();
				break;
			}
		}

		public void setMedias(Collection<IMode> medias)
		{
			synchronized(mediasLock)
			{
				mediaLookup.clear();
				this.medias.clear();

				for(IMode mode: medias)
				{
					// Only complete modes become rows, so there can be fewer rows than modes
					// passed in, e.g. 5 modes with 2 incomplete give 3 rows.
					if(mode.isComplete())
					{
						this.medias.add(new MediaTableEntry(mode));
					}
				}
			}
			
			// Fired outside the lock; a null collection fails in the loop above before any event
			// is sent.
			fireTableDataChanged();
		}

		public Collection<IMode> getSelectedMedias()
		{
			// Builds a new list in row order, so callers can change it without touching the table.
			LinkedList<IMode> ret = new LinkedList<IMode>();

			synchronized(mediasLock)
			{
				for(MediaTableEntry entry: medias)
				{
					if(entry.selected)
					{
						ret.add(entry.mode);
					}
				}
			}

			return ret;
		}
		
		public void doGlobalSelection(int col)
		{
			// Only column 0 has a header toggle, matching getGlobalSelectionColumns.
			if(col != 0) return;
		
			boolean selected = true;
			GlobalSelectState state = getGlobalSelectionState(col);
			
			// Any unchecked row makes the click check every row; only a fully checked table is
			// cleared. An empty table reports NONE_SELECTED, and the loop then does nothing.
			switch(state)
			{
			case SOME_SELECTED:
			case NONE_SELECTED:
				selected = true;
				break;
			case ALL_SELECTED:
				selected = false;
				break;
			}
			
			synchronized(mediasLock) {
				for(MediaTableEntry entry: medias)
				{
					entry.selected = selected;
				}
			}
			
			this.fireTableDataChanged();
		}
		
		public GlobalSelectState getGlobalSelectionState(int column) {
			GlobalSelectState state = GlobalSelectState.NONE_SELECTED;
			if(column != 0) return state;
			
			// Compares the selected count with the row count, e.g. 2 of 5 gives SOME_SELECTED and
			// 5 of 5 gives ALL_SELECTED; the two reads take the lock separately.
			Collection<IMode> ip3ms = getSelectedMedias();
			if(ip3ms.size() == 0)
			{
				state = GlobalSelectState.NONE_SELECTED;
			}
			else if(ip3ms.size() < getRowCount())
			{
				state = GlobalSelectState.SOME_SELECTED;
			}
			else
			{
				state = GlobalSelectState.ALL_SELECTED;
			}
			return state;
		}
		
		public Collection<Integer> getGlobalSelectionColumns() {
			LinkedList<Integer> cols = new LinkedList<Integer>();
			
			cols.add(0);
		
			return cols;
		}

		private HashMap<IMode, MediaTableEntry> mediaLookup;
		@GuardedBy("mediasLock")
		private ArrayList<MediaTableEntry> medias;
		private final Object mediasLock = new Object();

		private final static long serialVersionUID = -7800900191042108597L;
		/**
		 * Filled once when the model class is initialized; slot 0 is empty for the checkbox
		 * column.
		 */
		private static String[] columnNames = {"", getString("media_group"), getString("media_name"), getString("mode")};
	}
}
