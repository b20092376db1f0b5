/*
 * Shows a printer's media configurations as a table whose rows are medias grouped by
 * configuration. The first visible row of each group carries an expand button and a tristate box
 * for the whole group, and every row has its own media checkbox. The model keeps one flat entry
 * per media in configuration order, and maps a table row to an entry by counting the entries that
 * are visible and not hidden by a collapsed group. One component builder serves columns 0 and 1
 * for both painting (quiet, with no listeners) and editing (with listeners that change media
 * selection and notify registered action listeners). Filter setters only store values; they take
 * effect when filter() is called, which recomputes visibility and group heads and fires a data
 * change.
 */
package onyx.mediadownloader.media.download;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.DefaultCellEditor;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

import onyx.framework.controls.checkboxes.TristateCheckBox;
import onyx.framework.controls.table.OnyxTable;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.LookAndFeelManager;
import onyx.web.media.data.MediaConfigInfo;
import onyx.web.media.data.MediaInfo;
import onyx.web.media.data.ModeInfo;
import onyx.web.media.data.OEMInfo;
import onyx.web.media.data.PrinterInfo;

@LanguageResourceKey("mediadownloader")
public class MediaDownloadTable extends OnyxTable
{
	private static final long	serialVersionUID	= 430914329016069552L;
	private final MediaDownloadTableModel _model;
	/**
	 * Horizontal pixel offset of tooltips from the left edge of the media cell; set in the
	 * constructor to twice the checkbox icon width.
	 */
	private int _tooltipOffset = 0;
	/**
	 * Loaded from the look and feel on the first construction only, and then shared by every
	 * table.
	 */
	static Icon collapsedIcon;
	static Icon expandedIcon;
	/**
	 * Being a set, one listener added twice is registered once, and the order of notification is
	 * not defined.
	 */
	final Set<ActionListener> _actionListeners = new HashSet<ActionListener>();

	public MediaDownloadTable(PrinterInfo printer)
	{
		_model = new MediaDownloadTableModel(printer);
		setModel(_model);

		// Each column is built by hand so that its model index matches its position, with headers
		// taken from the model.
		DefaultTableColumnModel colModel = new DefaultTableColumnModel();
		for (int i = 0, count = _model.getColumnCount(); i < count; i++)
		{
			TableColumn col = new TableColumn(i);
			col.setHeaderValue(_model.getColumnName(i));
			colModel.addColumn(col);
		}
		// Columns 0 and 1 share one builder for painting and editing, and the model marks only
		// these two as editable.
		TableColumn col0 = colModel.getColumn(0);
		col0.setCellRenderer(new ConfigCellRenderer(this));
		col0.setCellEditor(new ConfigCellEditor(this));
		TableColumn col1 = colModel.getColumn(1);
		col1.setCellRenderer(new ConfigCellRenderer(this));
		col1.setCellEditor(new ConfigCellEditor(this));
		TableColumn col2 = colModel.getColumn(2);
		// The size and date columns are capped so that the configuration and media columns take
		// the spare width.
		col2.setMaxWidth(80);
		TableColumn col3 = colModel.getColumn(3);
		col3.setMaxWidth(100);

		setColumnModel(colModel);

		putClientProperty("JTree.lineStyle", "Angled");
		setRowMargin(0);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setRowHeight(20);
		setShadePolicy(ShadePolicy.ODD_ROWS);
		setShowHorizontalLines(false);
		if (collapsedIcon == null)
			collapsedIcon = UIManager.getIcon("Tree.collapsedIcon");
		if (expandedIcon == null)
			expandedIcon = UIManager.getIcon("Tree.expandedIcon");
		// Doubling the icon width moves the tooltip past the checkbox. For example, a 13-pixel
		// icon gives an offset of 26.
		_tooltipOffset = UIManager.getIcon("CheckBox.icon").getIconWidth() << 1;
		// The shared ToolTipManager is global, so these delays apply to every component in the
		// application, not only this table.
		ToolTipManager.sharedInstance().setInitialDelay(1000);
		ToolTipManager.sharedInstance().setReshowDelay(500);
		// Tooltips and tooltip placement test column index 1 directly, which holds only while view
		// order equals model order.
		getTableHeader().setReorderingAllowed(false);
	}

	/**
	 * Rebuilds the entries, collapses every group and refreshes the UI. Stored filters are not
	 * reapplied, so new entries show unfiltered until filter() is called.
	 */
	public void setPrinter(PrinterInfo printer)
	{
		_model.setPrinter(printer);
		collapseAll();
		updateUI();
	}

	/**
	 * Collects selected medias from entries that pass the filters, whether or not their group is
	 * collapsed. Returns an empty list if nothing matches.
	 */
	List<MediaInfo> getSelectedMedias()
	{
		List<MediaInfo> selectedMedias = new ArrayList<MediaInfo>();
		if (_model != null)
		{
			for (Iterator<MediaDownloadCellData> iter = _model.getData().iterator(); iter.hasNext();)
			{
				MediaDownloadCellData cellData = iter.next();
				if (cellData.visible && cellData.media != null && cellData.media.isSelected())
					selectedMedias.add(cellData.media);
			}
		}
		return selectedMedias;
	}

	/**
	 * Places the tooltip over the media cell of the hovered row, shifted right past the checkbox
	 * and 2 pixels down from the cell top.
	 */
	public Point getToolTipLocation(MouseEvent event)
	{
		Point point = event.getPoint();
		int row = rowAtPoint(point);
		Rectangle rect = getCellRect(row, 1, false);
		return new Point(rect.x + _tooltipOffset, rect.y + 2);
	}

	public String getToolTipText(MouseEvent event)
	{
		Point point = event.getPoint();
		int col = columnAtPoint(point);
		// Only the media column has a tooltip, which is the HTML list of mode names built when the
		// entry was made.
		if (col != 1)
			return null;
		int row = rowAtPoint(point);
		Object tableData = getValueAt(row, col);
		// Values that are not entries, such as the null returned for out-of-range rows, give no
		// tooltip.
		Object cellData = (tableData instanceof MediaDownloadCellData) ? tableData : null;
		return cellData == null ? null : ((MediaDownloadCellData) cellData).tooltipText;
	}

	/**
	 * Builds a new component on every call. The renderer passes quiet as true, so painted cells
	 * get no listeners and leave the selection alone; the editor passes false, so it gets working
	 * controls. Colours come from the table's per-cell colour methods.
	 */
	final Component getCellComponent(boolean quiet, final JTable table, Object value, final int row, final int col)
	{
		JComponent comp = null;
		if (value instanceof MediaDownloadCellData)
		{
            final MediaDownloadCellData data = (MediaDownloadCellData) value;
            if (col == 0)
			{
                    // Only the first visible media of a configuration gets the expand button and
                    // the tristate box; the other rows of the configuration leave column 0 as an
                    // empty panel.
                    if (data.first)
                    {
                            final JButton button = new JButton(data.collapsed ? collapsedIcon : expandedIcon);
                            button.setFocusPainted(false);
                            button.setContentAreaFilled(false);
                            button.setBorder(null);
                            if (!quiet) button.addActionListener(new ActionListener() {
                                @Override
                                public void actionPerformed(ActionEvent e)
                                {
                                        // Flips the collapsed flag of every entry in this
                                        // configuration, including its head row. The head stays
                                        // shown because getRowCount always counts a visible first
                                        // entry.
                                        for (Iterator<MediaDownloadCellData> iter = ((MediaDownloadTableModel) getModel()).getData().iterator(); iter.hasNext();)
                                        {
                                                MediaDownloadCellData mediaCellData = iter.next();
                                                if (mediaCellData.config.equals(data.config))
                                                        mediaCellData.collapsed = !mediaCellData.collapsed;
                                        }
                                        // The data object is one of the entries flipped above, so
                                        // its flag already holds the new state.
                                        button.setIcon(data.collapsed ? collapsedIcon : expandedIcon);
                                        // No model event is fired for a collapse, so the table is
                                        // resized to its preferred size and repainted to show the
                                        // new row count.
                                        table.setSize(table.getPreferredSize());
                                        table.repaint();
                                }
                            });
                            JPanel panel = new JPanel();
                            panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
                            panel.add(button);

                            // The state is derived from all medias of the configuration, including
                            // ones hidden by filters. For example, one selected out of three gives
                            // DONT_CARE. An empty list leaves both flags true and gives SELECTED.
                            boolean selectedAll = true;
                            boolean selectedNone = true;
                            for (MediaInfo media : data.config.getMedias())
                            {
                                    if (media.isSelected())
                                            selectedNone = false;
                                    else
                                            selectedAll = false;
                            }
                            TristateCheckBox.State state = TristateCheckBox.DONT_CARE;
                            if (selectedAll) state = TristateCheckBox.SELECTED;
                            else if (selectedNone) state = TristateCheckBox.NOT_SELECTED;
                            final TristateCheckBox box = new TristateCheckBox(data.config.getName(), state);
                            box.setFocusPainted(false);
                            box.setUsingDefaultBehavior(true);
                            box.setOpaque(false);
                            if (!quiet) box.addItemListener(new ItemListener() {
                                @Override
                                public void itemStateChanged(ItemEvent e)
                                {
                                        List<MediaInfo> medias = data.config.getMedias();
                                        // A click that ends at NOT_SELECTED clears every media of
                                        // the configuration, and any other state selects them all,
                                        // including medias that are filtered out.
                                        if (box.getState().equals(TristateCheckBox.NOT_SELECTED))
                                        {
                                                for (MediaInfo media : medias)
                                                        media.setSelected(false);
                                        }
                                        else
                                        {
                                                for (MediaInfo media : medias)
                                                        media.setSelected(true);
                                        }
                                        // Each listener receives an event whose source is this
                                        // table, with id 0 and no command.
                                        for (Iterator<ActionListener> i = _actionListeners.iterator(); i.hasNext();)
                                        {
                                                ActionListener listener = i.next();
                                                listener.actionPerformed(new ActionEvent(MediaDownloadTable.this, 0, null));
                                        }
                                        table.repaint();
                                }
                            });
                            panel.add(box);
                            panel.add(Box.createHorizontalGlue());
                            comp = panel;
                    }
                    else
                    	comp = new JPanel();
			}
			else if (col == 1)
			{
                // Assumes the entry has a media; the box starts from that media's current
                // selection.
                final JCheckBox box = new JCheckBox(data.media.getName(), data.media.isSelected());
                box.setFocusPainted(false);
                comp = box;
                ((JCheckBox) comp).addActionListener(new ActionListener()
                {
                        @Override
						public void actionPerformed(ActionEvent e)
						{
                                // The box state is copied into the media. The repaint lets the
                                // column 0 tristate box recompute from the new selection before
                                // listeners hear of the change.
                                data.media.setSelected(box.isSelected());
                                table.repaint();
                                for (Iterator<ActionListener> i = _actionListeners.iterator(); i.hasNext();)
                                {
                                    ActionListener listener = i.next();
                                    listener.actionPerformed(new ActionEvent(MediaDownloadTable.this, 0, null));
                                }
						}});

			}
		}
		// Values that are not entries, and columns other than 0 and 1, get an empty panel.
		if (comp == null)
			comp = new JPanel();
		// Only the editor path selects the edited row. The renderer runs for every painted cell,
		// so it leaves the selection as it is.
		if (!quiet)
			table.setRowSelectionInterval(row, row);
		comp.setBackground(getCellBackgroundColor(row, col));
		comp.setForeground(getCellForegroundColor(row, col));
		return comp;
	}
	
	/**
	 * Each of these setters only stores its value in the model; nothing changes on screen until
	 * filter() runs.
	 */
	public void setBrandFilter(String name) {
		if (_model != null) _model.setBrandFilter(name);
	}
	
	public void setMediaTypeFilter(String name) {
		if (_model != null) _model.setMediaTypeFilter(name);
	}

	public void setInkTypeFilter(String name) {
		if (_model != null) _model.setInkTypeFilter(name);
	}
	
	public void setResFilter(String res) {
		if (_model != null) _model.setResFilter(res);
	}
	
	public void setInkSetFilter(String name) {
		if (_model != null) _model.setInkSetFilter(name);
	}
	
	public void setOEMFilter(String name) {
		if (_model != null) _model.setOEMFilter(name);
	}
	
	public void setPatternFilter(String name) {
		if (_model != null) _model.setPatternFilter(name);
	}
	
	public void filter() {
		// An open editor belongs to a row of the old view, so it is dropped before the rows change.
		if (isEditing()) getCellEditor().cancelCellEditing();
		if (_model != null) _model.filter();
	}
	
	public void addActionListener(ActionListener actionListener) {
		_actionListeners.add(actionListener);
	}
	
	public void removeActionListener(ActionListener actionListener) {
		_actionListeners.remove(actionListener);
	}
	
	/**
	 * Looks up a localized string keyed by this class; it is used for column headers and the
	 * tooltip heading.
	 */
	static String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(MediaDownloadTable.class, key);
	}
	
	/**
	 * Marks every entry collapsed, so each group shows only its head row. No model event is fired;
	 * setPrinter follows this with updateUI.
	 */
	public void collapseAll() {
		for (Iterator<MediaDownloadCellData> iter = _model.data.iterator(); iter.hasNext();)
		{
			MediaDownloadCellData mediaCellData = iter.next();
			mediaCellData.collapsed = true;
		}
	}

	/**
	 * One entry per media, tied to its configuration. Size, date and tooltip are computed once
	 * here, while first, collapsed and visible are set by the table and model.
	 */
	static class MediaDownloadCellData
	{
		final MediaConfigInfo config;
		final MediaInfo media;
		int filesize;
		String date;
		String tooltipText;
		boolean first;
		boolean collapsed;
		boolean visible = true;
		/**
		 * A single date-style formatter in the default locale, shared by all entries.
		 */
		private static final DateFormat dateFormat = DateFormat.getDateInstance();

		MediaDownloadCellData(MediaConfigInfo config, MediaInfo media)
		{
			this.config = config;
			this.media = media;
			// With no media, the size stays 0 and the date and tooltip stay null.
			if (media != null)
			{
				this.filesize = media.getSize();
				List<ModeInfo> modes = media.getModes();
				// For modes A and B this yields a bold localized heading followed by A and B, each
				// ending with a line break.
				StringBuilder builder = new StringBuilder("<HTML><B>");
				builder.append(getString("modes"));
				builder.append("</B><BR>");
				for (Iterator<ModeInfo> iter = modes.iterator(); iter.hasNext();)
				{
					builder.append(iter.next().getName());
					builder.append("<BR>");
				}
				builder.append("</HTML>");
				tooltipText = builder.toString();
				date = dateFormat.format(media.getDate());
			}
		}
	}

	static class MediaDownloadTableModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 3022373680615688384L;

		private static final int	COL_CONFIG	= 0;

		private static final int	COL_MEDIA	= 1;

		private static final int	COL_FILESIZE	= 2;

		private static final int	COL_DATE	= 3;

		/**
		 * A flat list grouped by configuration in printer order; the row mapping and the head
		 * recomputation in filter() both rely on the entries of one configuration being adjacent.
		 */
		ArrayList<MediaDownloadCellData>	data	= new ArrayList<MediaDownloadCellData>();
		
		private String oemFilter;
		private String brandFilter;
		private String mediaTypeFilter;
		private String inkTypeFilter;
		private String resFilter;
		private String inkSetFilter;
		private String patternFilter;

		MediaDownloadTableModel(PrinterInfo printer)
		{
			setPrinter(printer);
		}

		final void setPrinter(PrinterInfo printer)
		{
			// A null printer leaves the list empty, so the table shows zero rows.
			data = new ArrayList<MediaDownloadCellData>();
			if (printer == null)
				return;
			for (MediaConfigInfo config : printer.getConfigs())
			{
				List<MediaInfo> medias = config.getMedias();
				// Each configuration must hold at least one media, because get(0) throws on an
				// empty list.
				MediaInfo firstMedia = medias.get(0);
				for (MediaInfo media : medias)
				{
					MediaDownloadCellData mediaCellData = new MediaDownloadCellData(config, media);
					// The head is found by equals, so a later media equal to the first is also
					// marked first.
					if (media.equals(firstMedia))
						mediaCellData.first = true;
					data.add(mediaCellData);
				}
			}
		}

		// ********************************************************************************
		// Defined by AbstractTableModel
		// ********************************************************************************
		/** Identifies columns */
		private static final String[] columns = 
		{
				getString("configuration"),
				getString("media"),
				getString("filesize"),
				getString("date"),
		};

		@Override
		public int getColumnCount()
		{
			return columns.length;
		}

		@Override
		public String getColumnName(int column)
		{
			return columns[column];
		}

		@Override
		public int getRowCount()
		{
			// An entry counts as a row if it passes the filters and is either a group head or in
			// an expanded group. For example, a collapsed group of three gives one row, and an
			// expanded one gives three.
			int count = 0;
			if (data != null)
				for (Iterator<MediaDownloadCellData> iter = data.iterator(); iter.hasNext();)
				{
					MediaDownloadCellData cellData = iter.next();
					if (cellData.visible && (cellData.first || !cellData.collapsed))
						++count;
				}
			return count;
		}

		@Override
		public Object getValueAt(int row, int col)
		{
			// Walks the list again for every cell. The counter starts at -1 so that the first
			// counted entry is row 0. With entries A (head), B (collapsed) and C (next head), row
			// 1 skips B and lands on C.
			if (row >= 0 && data != null && row < data.size())
			{
				MediaDownloadCellData cellData = null;
				int count = -1;
				for (Iterator<MediaDownloadCellData> iter = data.iterator(); iter.hasNext();)
				{
					MediaDownloadCellData mediaCellData = iter.next();
					if (mediaCellData.visible && (mediaCellData.first || !mediaCellData.collapsed))
						++count;
					if (count == row)
					{
						cellData = mediaCellData;
						break;
					}
				}
				if (cellData == null)
					return null;
				
				switch (col)
				{
					// Both editable columns return the whole entry so that the shared builder can
					// reach the configuration and the media.
					case COL_CONFIG:
						return cellData;
					case COL_MEDIA:
						return cellData;
					case COL_FILESIZE:
						// Integer division rounds down: 2560 bytes show as "2 KB", and anything
						// under 1024 bytes shows as "0 KB".
						return cellData.filesize / 1024 + " KB";
					case COL_DATE:
						return cellData.date;
					default:
						return null;
				}
			}
			else
				return null;
		}

		final List<MediaDownloadCellData> getData()
		{
			return data;
		}

		/**
		 * Making these two columns editable lets clicks reach the live controls built by
		 * ConfigCellEditor.
		 */
		public boolean isCellEditable(int row, int column) {
			return (column == 0 || column == 1);
		}
		
		public void setBrandFilter(String brandFilter) {
			// Filters are trimmed and lower-cased to match lower-cased names; a null or blank
			// value is stored as null, which means no filter.
			if (brandFilter != null) brandFilter = brandFilter.trim().toLowerCase();
			this.brandFilter = (brandFilter == null || brandFilter.length() == 0) ? null : brandFilter;
		}
		
		public void setMediaTypeFilter(String mediaTypeFilter) {
			if (mediaTypeFilter != null) mediaTypeFilter = mediaTypeFilter.trim().toLowerCase();
			this.mediaTypeFilter = (mediaTypeFilter == null || mediaTypeFilter.length() == 0) ? null : mediaTypeFilter;
		}

		public void setInkTypeFilter(String inkTypeFilter) {
			if (inkTypeFilter != null) inkTypeFilter = inkTypeFilter.trim().toLowerCase();
			this.inkTypeFilter = (inkTypeFilter == null || inkTypeFilter.length() == 0) ? null : inkTypeFilter;
		}

		public void setResFilter(String resFilter) {
			if (resFilter != null) resFilter = resFilter.trim().toLowerCase();
			this.resFilter = (resFilter == null || resFilter.length() == 0) ? null : resFilter;
		}
		
		public void setInkSetFilter(String inkSetFilter) {
			if (inkSetFilter != null) inkSetFilter = inkSetFilter.trim().toLowerCase();
			this.inkSetFilter = (inkSetFilter == null || inkSetFilter.length() == 0) ? null : inkSetFilter;
		}
		
		public void setOEMFilter(String oemFilter) {
			// Unlike the other filters, this one is stored without trimming or lower-casing, and
			// is compared with the OEM name as stored.
			this.oemFilter = (oemFilter == null || oemFilter.length() == 0) ? null : oemFilter;
		}

		public void setPatternFilter(String patternFilter) {
			if (patternFilter != null) patternFilter = patternFilter.trim().toLowerCase();
			this.patternFilter = (patternFilter == null || patternFilter.length() == 0) ? null : patternFilter;
		}
		
		/**
		 * Splits the filter on runs of non-word characters and accepts the name if any token is a
		 * substring of it. For example, "glossy matte" accepts "premium matte". A filter made only
		 * of separators splits to nothing and accepts everything, and "-glossy" yields a leading
		 * empty token that matches any name.
		 */
		private static boolean matches(String filter, String name) {
			String[] tags = filter.split("\\W+");
			if (tags.length == 0) return true;
			for (String s : tags) {
				if (name.contains(s)) return true;
			}
			return false;
		}
		
		/**
		 * Different filters must all pass, while tokens within one filter need only one hit. The
		 * first failing check hides the entry and moves on to the next one.
		 */
		final void filter() {
			for (MediaDownloadCellData mediaCellData : data) {
				mediaCellData.visible = true;
				//manufacturer
				if (oemFilter != null && mediaCellData.config != null) {
					OEMInfo oem = mediaCellData.config.getOEM();
					if (oem == null) {
						mediaCellData.visible = false;
						continue;
					}
					String name = oem.getName();
					if (name == null || !matches(oemFilter, name)) {
						mediaCellData.visible = false;
						continue;
					}
				}
				//configuration = ink
				String tmp = mediaCellData.config == null ? null : mediaCellData.config.getName();
				if (tmp != null) tmp = tmp.toLowerCase();
				if (inkTypeFilter != null && (tmp == null ||!matches(inkTypeFilter, tmp))) {
					mediaCellData.visible = false;
					continue;
				}
				if (inkSetFilter != null && (tmp == null ||!matches(inkSetFilter, tmp))) {
					mediaCellData.visible = false;
					continue;
				}
				//media = brand, type
				tmp = mediaCellData.media == null ? null : mediaCellData.media.getName();
				if (tmp != null) tmp = tmp.toLowerCase();
				if (brandFilter != null && (tmp == null || !matches(brandFilter, tmp))) {
					mediaCellData.visible = false;
					continue;
				}
				if (mediaTypeFilter != null && (tmp == null || !matches(mediaTypeFilter, tmp))) {
					mediaCellData.visible = false;
					continue;
				}
				//mode = patterns
				if (resFilter != null || patternFilter != null) {
					if (mediaCellData.media == null) {
						mediaCellData.visible = false;
						continue;						
					}
					// A filter that is not set counts as passed. The resolution and pattern may be
					// matched by different modes of the same media.
					boolean resOk = resFilter == null;
					boolean patternOk = patternFilter == null;
					for (ModeInfo mode : mediaCellData.media.getModes()) {
						if (resFilter != null) {
							String resName = mode.getResolution();
							if (resName != null) resName = resName.toLowerCase();
							if (resName != null && matches(resFilter, resName)) {
								resOk = true;
							}
						}
						if (patternFilter != null) {
							String pattern = mode.getPattern();
							if (pattern != null) pattern = pattern.toLowerCase(); 
							if (pattern != null && matches(patternFilter, pattern)) {
								patternOk = true;
							}
						}
					}
					if (!(resOk && patternOk)) {
						mediaCellData.visible = false;
						continue;						
					}
				}
			}
			// The first visible media of each configuration becomes its first row, so a hidden
			// first media leaves the others of a collapsed configuration reachable.
			MediaConfigInfo config = null;
			for (MediaDownloadCellData mediaCellData : data) {
				// Heads are found by reference comparison over adjacent entries. For example, with
				// A1 hidden and A2 and A3 visible, A2 becomes the head and A3 does not.
				mediaCellData.first = mediaCellData.visible && mediaCellData.config != config;
				if (mediaCellData.visible) config = mediaCellData.config;
			}
			// The visible rows have changed, so the table drops its selection and resizes.
			fireTableDataChanged();
		}
	}

	/**
	 * Paints columns 0 and 1 through the shared builder in quiet mode, so each painted cell is a
	 * fresh component without listeners.
	 */
	class ConfigCellRenderer extends DefaultTableCellRenderer
	{
		private static final long serialVersionUID = -3717753553268625691L;
		
		final MediaDownloadTable owner;

		ConfigCellRenderer(MediaDownloadTable owner)
		{
			this.owner = owner;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
					boolean isSelected, boolean hasFocus, int row, int column)
		{
			return owner.getCellComponent(true, table, value, row, column);
		}
	};

	/**
	 * The checkbox passed to the superclass only satisfies DefaultCellEditor. The real editor
	 * comes from the shared builder, whose listeners write selection straight into MediaInfo,
	 * while setValueAt, inherited from AbstractTableModel, does nothing.
	 */
	class ConfigCellEditor extends DefaultCellEditor
	{
		private static final long serialVersionUID = 3443527797381679723L;
		
		final MediaDownloadTable owner;

		public ConfigCellEditor(MediaDownloadTable owner)
		{
			super(new JCheckBox());
			this.owner = owner;
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value,
					boolean isSelected, int row, int column)
		{
			return owner.getCellComponent(false, table, value, row, column);
		}
	};

	/**
	 * Opens the table on a sample printer of four configurations, each with three medias of four
	 * modes.
	 */
	public static void main(String[] args)
	{
		LookAndFeelManager.setNativeLookAndFeel();

		PrinterInfo printer = new PrinterInfo("Printer X");
		for (int i = 0; i < 4; ++i)
		{
			MediaConfigInfo config = new MediaConfigInfo(printer, "Config " + i,
							"/Path" + i);
			printer.addConfig(config);
			for (int j = 0; j < 3; ++j)
			{
				MediaInfo media = new MediaInfo("Media " + i + "-" + j);
				config.addMedia(media);
				for (int k = 0; k < 4; ++k)
				{
					ModeInfo mode = new ModeInfo("Mode " + i + "-" + j + "-" + k, ""
									+ (k * 150), "Stochastic");
					media.addMode(mode);
				}
			}
		}
		// The model constructor does not collapse entries, so all twelve media rows are shown at
		// start.
		MediaDownloadTable table = new MediaDownloadTable(printer);

		JFrame frame = new JFrame();
		frame.add(new JScrollPane(table));
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}
}
