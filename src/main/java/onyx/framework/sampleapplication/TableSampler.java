package onyx.framework.sampleapplication;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

import onyx.framework.controls.table.OnyxTable;
import onyx.framework.controls.table.TablePacker;

/**
 * Shows an {@link OnyxTable} of sample rows, its columns packed to their content.
 */
public class TableSampler extends JPanel {

	private static final long serialVersionUID = 6400935306591913437L;

	public TableSampler() {
		super(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder("Table"));

		Object[] columns = { "Name", "Width (in)", "Height (in)", "Enabled" };
		Object[][] rows = {
				{ "Letter", 8.5, 11.0, Boolean.TRUE },
				{ "Legal", 8.5, 14.0, Boolean.TRUE },
				{ "Tabloid", 11.0, 17.0, Boolean.FALSE },
				{ "A4", 8.27, 11.69, Boolean.TRUE },
				{ "A3", 11.69, 16.54, Boolean.FALSE },
				{ "Banner 24 x 72", 24.0, 72.0, Boolean.TRUE } };
		DefaultTableModel model = new DefaultTableModel(rows, columns) {
			private static final long serialVersionUID = 1L;

			@Override
			public Class<?> getColumnClass(int column) {
				return column == 0 ? String.class : (column == 3 ? Boolean.class : Double.class);
			}
		};
		OnyxTable table = new OnyxTable(model);
		table.setAutoCreateRowSorter(true);
		table.pack(TablePacker.ALL_ROWS, false);

		JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new Dimension(400, 150));
		add(scroll, BorderLayout.CENTER);
	}
}
