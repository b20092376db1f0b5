/*
 * Shows an IVariableDataSet as an editable table whose column headers are type pickers, and fills
 * cells from dropped files. Cell reads and writes go through VariableDataSetTableModel. Each
 * header is drawn by its own combo renderer and edited through the table's combo editor, and a
 * popup menu on the header offers a second way to pick a type. Both type paths write the new type
 * to the data set, reapply the column's earlier placement, fire a HEADER_ROW event to rebuild the
 * columns and then restore the cell selection. Dropped files, and supported files directly inside
 * dropped folders, are written as paths down the drop column.
 */
package onyx.core.source.variabledata;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import onyx.core.source.variabledata.IVariableDataFactory.Type;
import onyx.framework.controls.comboboxes.WideComboBox;
import onyx.framework.controls.table.OnyxTable;
import onyx.framework.controls.table.editableheader.EditableHeader;
import onyx.framework.controls.table.editableheader.EditableHeaderTableColumn;
import onyx.framework.utils.FileType;

public class VariableDataSetTable extends OnyxTable implements DropTargetListener, ActionListener, PopupMenuListener
{

	private static final long serialVersionUID = 2841588783879397400L;

	/**
	 * The data set the editor, renderer and popup menu read to find each column's current type,
	 * and that both type paths write when a type changes.
	 */
	IVariableDataSet dataSet;
	
	private ComboCellEditor editor;
	
	/**
	 * While true, actionPerformed ignores combo events; it is raised only around the editor's own
	 * programmatic selection.
	 */
	boolean updating = false;
	
	//////////////////////////////////////////////////////////////////////////////////////
	//
	//	Drag and drop variables
	//
	//////////////////////////////////////////////////////////////////////////////////////
	private int acceptableActions = DnDConstants.ACTION_COPY;
	/**
	 * Flavors tried in order by dragEnter and drop; it holds only the Java file-list flavor, at
	 * index LIST_FLAVOR.
	 */
	private DataFlavor[] flavor;
	private static final int LIST_FLAVOR = 0;
	
	public VariableDataSetTable(IVariableDataSet dataSet)
	{
		this.dataSet = dataSet;
		
        // Registers this table as its own drop listener, active at once and allowing copy only.
        new DropTarget(this, acceptableActions, this, true).setDefaultActions(DnDConstants.ACTION_COPY);
        flavor = new DataFlavor[1];
        flavor[LIST_FLAVOR] = DataFlavor.javaFileListFlavor;
		
		setShadePolicy(ShadePolicy.ODD_ROWS);
		setRowColor(new Color(0xF5F5F5));		
	
		VariableDataSetTableModel model = new VariableDataSetTableModel(this.dataSet);
		model.addTableModelListener(this);
		setModel(model);

		editor = new ComboCellEditor(this);
		editor.addCellEditorListener(this);
		
		// The header gets the same editor, so clicking a header shows the type combo in place, and
		// its selections arrive in actionPerformed.
		setTableHeader(new EditableHeader(getColumnModel(), editor));
		// Adds the second way to change a column type: a popup menu shown on the platform's popup
		// trigger.
		getTableHeader().addMouseListener(new HeaderMouseListener(this));
	}

	@Override
	public void addColumn(TableColumn column)
	{
		// Every column the table adds, including those rebuilt after each HEADER_ROW event, is
		// replaced by an editable-header column that copies the original's settings and uses this
		// table's combo editor; each column also gets its own renderer instance.
		EditableHeaderTableColumn col = new EditableHeaderTableColumn(editor);
		col.copyValues(column);
		col.setHeaderRenderer(new ComboTableHeaderRenderer(this));
		super.addColumn(col);
	}

	/////////////////////////////////////////////////////////////////////////
	//
	//	ComboCellEditor
	//
	/////////////////////////////////////////////////////////////////////////

	static class ComboCellEditor extends AbstractCellEditor implements TableCellEditor
	{

		private static final long serialVersionUID = -6893131999025808940L;
		
		/**
		 * One combo listing every type, reused for whichever header column is being edited.
		 */
		private WideComboBox<IVariableDataFactory.Type> box = new WideComboBox<>(IVariableDataFactory.Type.getAllTypes());
		
		final VariableDataSetTable table;
		
		public ComboCellEditor(VariableDataSetTable table)
		{
			this.table = table;
			
			// The table listens to it for selections and for its list closing, which removes the
			// header editor.
			box.setFocusable(false);
			box.addActionListener(table);
			box.addPopupMenuListener(table);
		}
		
		@Override
		public Component getTableCellEditorComponent(JTable t, Object value, boolean isSelected, int row, int column)
		{
			// Selects the entry equal to the data set's type for this column; if none matches, the
			// combo keeps its previous selection. The column index is used directly as the data
			// set's column index.
			for(int i=0; i<box.getItemCount(); i++)
			{
				if (box.getItemAt(i).equals(table.dataSet.getType(column)))
				{
					// suppress the table's action listener while syncing the selection
					table.updating = true;
					box.setSelectedIndex(i);
					table.updating = false;
					break;
				}
			}
			
			return box;
		}

		@Override
		public Object getCellEditorValue()
		{
			return box.getSelectedItem();
		}
	}

	/////////////////////////////////////////////////////////////////////////
	//
	//	ComboTableHeaderRenderer
	//
	/////////////////////////////////////////////////////////////////////////
	
	static class ComboTableHeaderRenderer extends JComboBox<IVariableDataFactory.Type> implements TableCellRenderer
	{

		private static final long serialVersionUID = -5351777074227154202L;
		
		final VariableDataSetTable table;
		
		/**
		 * Because addColumn makes one renderer per column, the combo's items and selection belong
		 * to a single header.
		 */
		ComboTableHeaderRenderer(VariableDataSetTable table) 
		{
			this.table = table;
		}

		@Override
		public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
		{
			
			// The list is filled on the first paint only; later paints just move the selection to
			// the column's current type.
			if (getItemCount() <= 0)
			{
				
				// The column's type is selected as it is added; the default combo model also
				// selects the first item added, so a column with no matching type shows the first
				// type.
				for(IVariableDataFactory.Type type : IVariableDataFactory.Type.getAllTypes())
				{
					addItem(type);
					if (type.equals(table.dataSet.getType(column)))
					{
						setSelectedItem(type);
					}
				}
				

			}
			else
			{
				for(int i=0; i<getItemCount(); i++)
				{
					IVariableDataFactory.Type type;
					if ((type = getItemAt(i)).equals(table.dataSet.getType(column)))
					{
						setSelectedItem(type);
						break;
					}
				}
			}

			// The tooltip repeats the selected type name, so the full name shows on hover over a
			// narrow header.
			setToolTipText(getSelectedItem().toString());
			return this;
		
		}
		
	}	

	/////////////////////////////////////////////////////////////////////////
	//
	//	HeaderMouseListener - popup menu for choosing a column type
	//
	/////////////////////////////////////////////////////////////////////////

	static class HeaderMouseListener extends MouseAdapter
	{

		final VariableDataSetTable table;
		
		HeaderMouseListener(VariableDataSetTable table)
		{
			this.table = table;
		}
		
		@Override
		public void mousePressed(MouseEvent e)
		{
			showPopup(e);
		}
		
		@Override
		public void mouseReleased(MouseEvent e)
		{
			showPopup(e);
		}
		
		/**
		 * Called on both press and release because platforms differ on which of the two is the
		 * popup trigger.
		 */
		private void showPopup(MouseEvent e)
		{
			if (!e.isPopupTrigger()) return;
			
			int column = table.getTableHeader().columnAtPoint(e.getPoint());
			// columnAtPoint gives -1 when the point is outside every column, so no menu is shown
			// there.
			if (column < 0) return;
			
			JPopupMenu menu = new JPopupMenu();
			// One check item per type, with the column's current type checked; each item keeps the
			// column index it was built for.
			for(IVariableDataFactory.Type type : IVariableDataFactory.Type.getAllTypes())
			{
				TypeMenuItem item = new TypeMenuItem(this, type, column);
				item.setSelected(type.equals(table.dataSet.getType(column)));
				menu.add(item);
			}
			menu.show(e.getComponent(), e.getX(), e.getY());
		}
		
		static class TypeMenuItem extends JCheckBoxMenuItem implements ActionListener
		{

			private static final long serialVersionUID = 4589309614932514359L;

			IVariableDataFactory.Type type;
			
			int columnIndex;
			final HeaderMouseListener listener;
			
			public TypeMenuItem(HeaderMouseListener listener, 
					IVariableDataFactory.Type type, int col)
			{
				super(type.toString());
				this.listener = listener;
				this.type = type;
				columnIndex = col;
				addActionListener(this);
			}
			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				VariableDataSetTable table = listener.table;
				
				// The selection is saved first because the HEADER_ROW event below makes the table
				// rebuild its columns and clear its selection; changeSelection puts it back.
				int row = table.getSelectedRow();
				
				int column = table.getSelectedColumn();
				
				// The placement rectangle is read before setType and written back after it with
				// the flag true, so the column ends with the placement it had before the type
				// change.
				Rectangle r = table.dataSet.getPlacement(columnIndex);
				
				table.dataSet.setType(columnIndex, type);
				table.dataSet.setPlacement(columnIndex, r, true);
				
				// A HEADER_ROW event makes the table recreate its columns from the model, which
				// takes each header name from the new type.
				table.tableChanged(new TableModelEvent(table.getModel(), TableModelEvent.HEADER_ROW));
				table.changeSelection(row, column, false, false);

			}
			
		}
		
	}
	
	/////////////////////////////////////////////////////////////////////////
	//
	//	Action Listener - monitor changes in the JComboBox
	//
	////////////////////////////////////////////////////////////////////////

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (updating) return;
		
		// Only combo events are handled; the combo's selected item is the column's new type.
		if (e.getSource() instanceof JComboBox<?>)
		{
			IVariableDataFactory.Type type;
			
			
			int cScol = getSelectedColumn();
			int cSrow = getSelectedRow();
			
			int columnToChange;
			
			// The header set in the constructor is an EditableHeader, so its editing column is the
			// header being edited; the table's own editing column is used for any other header.
			if (getTableHeader() instanceof EditableHeader)
			{
				columnToChange = ((EditableHeader)getTableHeader()).getEditingColumn();
			}
			else
			{
				columnToChange = getEditingColumn();
			}
			
			type = (IVariableDataFactory.Type)((JComboBox<?>)e.getSource()).getSelectedItem();
			
			// Same sequence as TypeMenuItem: keep the placement, set the type, rebuild the
			// columns, then restore the selection the rebuild clears.
			Rectangle r = dataSet.getPlacement(columnToChange);
			
			dataSet.setType(columnToChange, type);
			dataSet.setPlacement(columnToChange, r, true);
			
			tableChanged(new TableModelEvent(getModel(), TableModelEvent.HEADER_ROW));
			changeSelection(cSrow, cScol, false, false);
		
		}
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e)
	{
		// When the combo's list is cancelled, the header editor is removed so the header goes back
		// to its rendered combo.
		if (getTableHeader() instanceof EditableHeader) {
			((EditableHeader)getTableHeader()).removeEditor();
		}
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
	{
		// The same removal runs when the list closes after a choice, after actionPerformed has
		// applied it.
		if (getTableHeader() instanceof EditableHeader) {
			((EditableHeader)getTableHeader()).removeEditor();
		}
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		
	}
	
	//////////////////////////////////////////////////////////////////////////////////////
	//
	//	Drop Target Listener - handle dragging/dropping files in to cells
	//
	//////////////////////////////////////////////////////////////////////////////////////
	@SuppressWarnings("unchecked")
	@Override
	public void dragEnter(DropTargetDragEvent e)
	{
		try 
		{
			Object data;
			// Tries each flavor in order; the first one the drag offers with readable data decides
			// the outcome.
			for(int type = 0; type < flavor.length; type++) 
			{
				/**
				 * Only file lists are accepted.
				 */
				if(e.isDataFlavorSupported(flavor[type]) && (data = e.getTransferable().getTransferData(flavor[type])) != null) 
				{
					/**
					 * If we are doing files then make sure they are supported.
					 */
					if(type == LIST_FLAVOR && ((List<File>)data).get(0) instanceof File) 
					{
						// One directory or supported file is enough to accept the drag; drop
						// filters out the rest.
						boolean supported = false;
						for(int i = 0; i < ((List<?>)data).size(); ++i) 
						{
							File f = ((List<File>)data).get(i);
							String filename = f.getAbsolutePath();
							if (f.isDirectory() || FileType.isSupported(filename)) 
							{
								supported = true; break;
							}
						}
						if(supported)
						{
							e.acceptDrag(acceptableActions);
						}
						else e.rejectDrag();
						return;
					}
					break;
				}
			}
		} 
		catch (UnsupportedFlavorException e1) 
		{
			e1.printStackTrace();
		} 
		catch (IOException e1) 
		{
			e1.printStackTrace();
		}
		// Reached when no flavor is offered, the data is null or reading it fails, so the drag is
		// rejected.
		e.rejectDrag(); return;
	}

	/**
	 * The decision made in dragEnter stands for the whole drag; this and the next two callbacks do
	 * nothing.
	 */
	@Override
	public void dragExit(DropTargetEvent e)
	{
		
	}

	@Override
	public void dragOver(DropTargetDragEvent e)
	{
		
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent e)
	{
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void drop(DropTargetDropEvent e)
	{
		Object data = null;
		try 
		{
			for(int type = 0; type < flavor.length; type++) 
			{
				// The drop is accepted before its data is read; it is rejected afterward, with
				// nothing written, if no entry is a directory or supported file.
				if(e.isDataFlavorSupported(flavor[type]))
				{
					e.acceptDrop(acceptableActions);
					if((data = e.getTransferable().getTransferData(flavor[type])) != null)
					{
						/**
						 * If we are doing files then make sure they are supported.
						 */
						if(type == LIST_FLAVOR && ((List<File>)data).get(LIST_FLAVOR) instanceof File) 
						{
							boolean supported = false;
							for(int i = 0; i < ((List<?>)data).size(); ++i) 
							{
								File f = ((List<File>)data).get(i);
								String filename = f.getAbsolutePath();
								if (f.isDirectory() || FileType.isSupported(filename)) 
								{
									supported = true; break;
								}
							}
							if(!supported)
							{
								e.rejectDrop();
								return;
							}
						}
						break;
					}
				}
			}
		}
		catch (UnsupportedFlavorException e1) 
		{
			e1.printStackTrace();
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
		
		//Set the list of Files containing the file paths of the Variable Data
		List<File> files = (List<File>)data;
		// No file list was read, because the flavor was missing or reading failed, so the drop
		// ends as unsuccessful.
		if (files == null) { e.dropComplete(false); return; }
		
		String filename;
		Collection<File> toAdd = new LinkedList<File>();
		for(int i = 0; i < files.size(); ++i) 
		{
			File f = files.get(i);
			if(f == null) continue;
			
			filename = f.getAbsolutePath();
			// Folders are expanded one level: only direct children whose paths FileType accepts
			// are added, nested folders are not searched, and a folder that cannot be listed is
			// skipped.
			if(f instanceof File && f.isDirectory())
			{
				File[] children = f.listFiles();
				if(children == null)
					continue;
				for(File c : children)
				{
					if(FileType.isSupported(c.getAbsolutePath()))
						toAdd.add(c);
				}
				continue;
			}
			else if(!FileType.isSupported(filename))
				continue;
			
			toAdd.add(f);
		}
		
		if(!toAdd.isEmpty())
		{
			Point p = e.getLocation();
			int col = columnAtPoint(p);
			int row = rowAtPoint(p);
			
			// Paths go down the drop column, one per row, starting at the drop row; three files
			// dropped on row 4, column 1 land in rows 4, 5 and 6 of column 1. Each write goes
			// through the model into the data set.
			for(File f : toAdd)
			{
				setValueAt(f.getPath(), row++, col);
			}
		}
		// Success is reported even when no file passed the filter and nothing was written.
		e.dropComplete(true);
	}

}
