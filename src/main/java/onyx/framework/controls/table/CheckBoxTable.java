package onyx.framework.controls.table;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import onyx.framework.controls.checkboxes.TristateCheckBox;

/**
 * A table component which handles a "global select" <code>JCheckBox</code>.
 * 
 */
public class CheckBoxTable extends OnyxTable {
	private static final long serialVersionUID = 1860546382404446581L;


	/**
	 * Installs the check box header. The super constructor has already run setModel, so setup can
	 * run more than once; the last header built wins.
	 */
	public CheckBoxTable() {
		setup();
	}


	public CheckBoxTable(TableModel dm) {
		super(dm);
		setup();
	}


	@Override
	public void setColumnModel(TableColumnModel columnModel) {
		// JTable swaps in a new column model without touching the header's, so a fresh header is
		// built here to keep the two in step.
		super.setColumnModel(columnModel);
		setup();
	}


	@Override
	public void setModel(TableModel dataModel) {
		// A new model can name other global selection columns, so the header and its click
		// listener are rebuilt around it.
		super.setModel(dataModel);
		setup();
	}


	/**
	 * Add in the custom header.
	 */
	private void setup() {
		// Each call builds a new header and listener; the old header is replaced, not reused.
		final CustomHeader tableHeader = new CustomHeader(getColumnModel());
		tableHeader.addMouseListener(new CheckHeaderMouseListener(this));
		setTableHeader(tableHeader);
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.JTable#tableChanged(javax.swing.event.TableModelEvent)
	 */
	@Override
	public void tableChanged(TableModelEvent event) {
		// The header check boxes show a state derived from the row data, so any model change has
		// to repaint the header too.
		super.tableChanged(event);
		JTableHeader tableHeader = getTableHeader();
		if (tableHeader != null) {
			tableHeader.repaint();
		}
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.JTable#paint(java.awt.Graphics)
	 */
	@Override
	public void paint(Graphics g) {
		// Repainting the header on every table paint keeps the check boxes current after cell
		// edits that fire no header event.
		super.paint(g);
		JTableHeader tableHeader = getTableHeader();
		if (tableHeader != null) {
			tableHeader.repaint();
		}
	}


	/**
	 * Latches on to mouse clicks in the header. If a click occurs in a column that is specified to be able to trigger a
	 * global selection, then that triggering is passed to the corresponding data model.
	 */
	static class CheckHeaderMouseListener extends MouseAdapter {
		final CheckBoxTable	table;


		/**
		 * Construct an instance.
		 * 
		 * @param table
		 *            the owner
		 */
		CheckHeaderMouseListener(CheckBoxTable table) {
			super();
			this.table = table;
		}


		/**
		 * If the mosue was clicked in a column that can trigger a global select, trigger it.
		 * 
		 * @param event
		 *            the mouse event sent to the <code>JTableHeader</code>
		 */
		@Override
		public void mouseClicked(MouseEvent event) {
			// Only the primary button triggers a global selection; other buttons fall through to
			// the header's own handling.
			if (event.getButton() == MouseEvent.BUTTON1) {
				JTableHeader tableHeader = (JTableHeader) event.getSource();
				TableColumnModel columnModel = tableHeader.getColumnModel();
				// The x coordinate is in header space and maps to a view column. A click past the
				// last column gives -1, and getColumn then throws.
				int viewColumn = columnModel.getColumnIndexAtX(event.getX()); // translate into view coordinates
				// The model works in model indexes, so after a column drag the view index must be
				// converted before lookup.
				int column = columnModel.getColumn(viewColumn).getModelIndex(); // into model coordinates

				TableModel tableModel = table.getModel();
				if (tableModel instanceof CheckBoxTableModel
					&& ((CheckBoxTableModel) tableModel).getGlobalSelectionColumns().contains(column)) {
					((CheckBoxTableModel) tableModel).doGlobalSelection(column);

					// The model is expected to fire its own change event; repainting here makes
					// the new cell values show at once.
					JTable tbl = tableHeader.getTable();
					if (tbl != null) {
						tbl.repaint();
					}
				}
			}
		}
	}


	/**
	 * The custom header that draws a <code>JCheckBox</code> in certain columns when the header is painted. A
	 * <code>TristateCheckBox</code> is used for the check box.
	 */
	static class CustomHeader extends JTableHeader {
		private static final long	serialVersionUID	= -7539525966347472759L;

		private TristateCheckBox	checkbox;
		private Dimension			checkSize;


		/**
		 * Construct an instance.
		 * 
		 * @param columnMgr
		 *            the column manager
		 */
		public CustomHeader(TableColumnModel columnMgr) {
			super(columnMgr);

			// This throwaway one-column table exists only to measure the look and feel's default
			// header height.
			JTable temp = new JTable();
			temp.addColumn(new TableColumn(0, 1));

			checkbox = new TristateCheckBox();
			// With no border, the preferred size is the bare box, which the centring and clip
			// maths below rely on.
			checkbox.setBorder(null);
			checkSize = checkbox.getPreferredSize();
			checkbox.setSize(checkSize);
			checkbox.setMaximumSize(checkSize);
			checkbox.setMinimumSize(checkSize);

			// The header stays at least 3 pixels taller than the box, matching the 3,3 offset of
			// the second paint below.
			int h = Math.max(checkSize.height + 3, temp.getTableHeader().getPreferredSize().height);
			// The width of 1 is a placeholder; JTableHeader takes its real width from the column
			// model.
			setPreferredSize(new Dimension(1, h));
		}


		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
		 */
		@Override
		public void paintComponent(Graphics g) {
			super.paintComponent(g); // let the header populate itself

			// no need to render if the table isn't installed
			if (getTable() == null) {
				return;
			}

			Graphics2D g2d = (Graphics2D) g;
			TableColumnModel columnManager = getColumnModel();
			JTable tbl = getTable();
			if (tbl.getModel() instanceof CheckBoxTableModel) {
				CheckBoxTableModel model = (CheckBoxTableModel) tbl.getModel();
				Collection<Integer> globalSelectCols = model.getGlobalSelectionColumns();

				// Remember the current transform
				AffineTransform oldTransform = g2d.getTransform();
				AffineTransform newTransform = new AffineTransform(oldTransform);

				if (globalSelectCols != null) {
					for (int viewIndex = 0; viewIndex < columnManager.getColumnCount(); viewIndex++) {
						TableColumn column = columnManager.getColumn(viewIndex);
						if (globalSelectCols.contains(column.getModelIndex())) {
							// Determine where in the graphics context to put the box
							Rectangle bounds = getHeaderRect(viewIndex);
							// This centres the box in the header cell, then moves it 2 pixels up
							// and left, which offsets the 3,3 shift of the second paint. For a 100
							// wide cell at x 200 and a 13 wide box: 200 + 50 - 6 - 2 = 242.
							int tx = bounds.x + bounds.width / 2 - checkbox.getPreferredSize().width / 2 - 2;
							int ty = bounds.height / 2 - checkbox.getPreferredSize().height / 2 - 2;
							// Each column starts again from the saved transform so the
							// translations don't pile up from one column to the next.
							newTransform.setTransform(oldTransform);
							newTransform.translate(tx, ty);

							// If dragged, add the distance.
							if (column.equals(draggedColumn)) {
								// The dragged column's box follows the mouse by the same distance
								// Swing uses to draw the dragged header cell.
								newTransform.translate(draggedDistance, 0);
							}

							// Put the box in the graphics context
							g2d.setTransform(newTransform);

							// Check if the box is being dragged over another of the special columns.
							Shape clip = g2d.getClip();
							// When another column is dragged over this box, the clip hides the
							// part under the dragged cell, so that cell appears on top.
							if (draggedColumn != null && !column.equals(draggedColumn)) {
								// The region is made slightly bigger than the checkbox.
								Rectangle bounds2 = new Rectangle(tx, ty, (checkSize.width + 3), (checkSize.height + 3));

								for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
									if (draggedColumn.equals(getColumnModel().getColumn(i))) {
										Rectangle bounds1 = getHeaderRect(i);
										bounds1.x += draggedDistance;

										if (bounds1.intersects(bounds2)) {
											if (bounds2.x < bounds1.x) {
												// The check box is partially over the left side.
												g2d.setClip(0, 0, bounds1.x - bounds2.x, bounds2.height);
											} else {
												// The check box is partially or completely over the right side.
												int x = bounds1.x + bounds1.width - bounds2.x;
												g2d.setClip(x, 0, bounds2.width - x, bounds2.height);
											}
										}
										break;
									}
								}
							}

							// First paint an unselected checkbox.
							checkbox.setState(TristateCheckBox.NOT_SELECTED);
							// The first paint draws an empty box at the base position. The second
							// paint, shifted 3,3, draws the box in its real state over it.
							checkbox.print(g2d);

							// Fill the box.
							switch (model.getGlobalSelectionState(column.getModelIndex())) {
								case NONE_SELECTED:
									checkbox.setState(TristateCheckBox.NOT_SELECTED);
									break;
								case ALL_SELECTED:
									checkbox.setState(TristateCheckBox.SELECTED);
									break;
								// SOME_SELECTED and any other state show the indeterminate mark.
								default:
									checkbox.setState(TristateCheckBox.DONT_CARE);
									break;
							}

							// Paint the box again in its actual state, offset by 3,3.
							g2d.translate(3, 3);
							checkbox.print(g2d);

							// The clip is restored for each column so one column's overlap clip
							// never cuts into the next.
							g2d.setClip(clip);
						}
					}
				}

				// The header's Graphics is shared with later painting, so the caller's transform
				// has to be put back.
				g2d.setTransform(oldTransform);
			}
		}
	}


	/**
	 * This main is provided primarily as a way of testing the CheckBoxTable.
	 * 
	 * @param args
	 *            command line arguments - unused
	 */
	public static void main(String[] args) {
		// This is a demo model: ten boolean rows in column 1, and columns 0 and 2 show text built
		// from the row and column numbers.
		CheckBoxTableModel model = new CheckBoxTableModel() {
			private static final long	serialVersionUID	= -6501511525531011268L;

			private ArrayList<Boolean>	boolVals			= new ArrayList<Boolean>();
			{
				for (int i = 0; i < 10; i++) {
					boolVals.add(false);
				}
			}


			@Override
			public final boolean isCellEditable(int row, int col) {
				if (col == 1) {
					return true;
				}
				return false;
			}


			@Override
			public final Class<?> getColumnClass(int column) {
				if (column == 1) {
					return Boolean.class;
				}
				return String.class;
			}


			@Override
			public final void doGlobalSelection(int col) {
				if (col == 1) {
					boolean anyOn = false;
					boolean anyOff = false;
					for (Boolean brb : boolVals) {
						if (brb) {
							anyOn = true;
						} else {
							anyOff = true;
						}
					}

					boolean newVal;
					// If any box is off, all are turned on. If all are on, all are turned off.
					// With zero rows, both flags stay false and nothing changes.
					if (!anyOn && anyOff || anyOn && anyOff) {
						// Some boxes were off. Turn them all on.
						newVal = true;
					} else if (anyOn && !anyOff) {
						// All the boxes were on. Change them all to off.
						newVal = false;
					} else {
						// No boxes were on or off. Don't do anything.
						return;
					}

					for (int row = 0; row < boolVals.size(); row++) {
						boolVals.set(row, newVal);
					}
					fireTableDataChanged();
				}
			}


			/* (non-Javadoc)
			 * @see onyx.framework.controls.table.CheckBoxTableModel#getGlobalSelectionState(int)
			 */

			@Override
			public final GlobalSelectState getGlobalSelectionState(int col) {
				if (col == 1) {
					boolean anyOn = false;
					boolean anyOff = false;
					for (Boolean brb : boolVals) {
						if (brb) {
							anyOn = true;
						} else {
							anyOff = true;
						}
					}
					// With zero rows, neither flag is set, so an empty column reports
					// SOME_SELECTED.
					if (!anyOn && anyOff) {
						return GlobalSelectState.NONE_SELECTED;
					}

					if (anyOn && !anyOff) {
						return GlobalSelectState.ALL_SELECTED;
					}

					return GlobalSelectState.SOME_SELECTED;
				}
				// Columns that cannot trigger a global selection always report NONE_SELECTED.
				return GlobalSelectState.NONE_SELECTED;
			}


			/*
			 * (non-Javadoc)
			 * 
			 * @see onyx.framework.controls.table.CheckBoxTableModel#getGlobalSelectionColumns()
			 */

			@Override
			public final Collection<Integer> getGlobalSelectionColumns() {
				// A new list is returned on each call, so callers can't change the model's set of
				// columns.
				LinkedList<Integer> globalCols = new LinkedList<Integer>();
				globalCols.add(1);
				return globalCols;
			}


			@Override
			public final int getRowCount() {
				return boolVals.size();
			}


			@Override
			public final int getColumnCount() {
				return 3;
			}


			@Override
			public final Object getValueAt(int row, int col) {
				if (col == 1) {
					return boolVals.get(row);
				}
				return "Row " + row + ", Col " + col;
			}


			@Override
			public final void setValueAt(Object value, int row, int col) {
				if (col == 1) {
					if (value instanceof Boolean) {
						// Strings are parsed with Boolean.valueOf, so any text other than "true"
						// (in any case) stores false. Other value types are ignored, but a change
						// event still fires.
						boolVals.set(row, (boolean) (Boolean) value);
					} else if (value instanceof String) {
						boolVals.set(row, Boolean.valueOf((String) value).booleanValue());
					}

					fireTableDataChanged();
				}
			}
		};

		CheckBoxTable table = new CheckBoxTable();
		table.setModel(model);
		table.setShadePolicy(OnyxTable.ShadePolicy.ODD_ROWS);

		JFrame frame = new JFrame();
		frame.setSize(500, 500);
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		frame.add(new JScrollPane(table));
		frame.setVisible(true);
	}
}
