/*
 * Swing panel for building a list of colour replacements, where each row pairs a picked source
 * pixel with a replacement spot colour. The add button appends an empty row, selects it and
 * switches on picking mode. A ColorPickedMessage from the Messenger then fills the selected row's
 * pixel, unless that pixel is already replaced, and the ReplacementPicker dialog is opened to
 * choose the colour. The table model, both renderers and the tooltip code all index the shared
 * `replacements` vector by row, so table row i is always element i. Changes are pushed to the
 * IColorReplacementPanelUser through updateReplacements.
 */
package onyx.core.source.colormanagement;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolTip;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

import onyx.core.page.messages.ColorPickedMessage;
import onyx.core.printer.PrinterSettings;
import onyx.core.source.colorreplacement.ReplacementPicker;
import onyx.core.source.colorreplacement.ReplacementPicker.IReplacementPickerUser;
import onyx.framework.color.spotcolor.ColorReplace;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.ImageUtil;

@LanguageResourceKey("core/sourcetool/colormanagment")
public class ColorReplacementPanel extends JPanel implements ActionListener,
		IReplacementPickerUser, ISubscriber {

	private static final long serialVersionUID = 2896673971293323066L;
	
	/**
	 * Receives picking state and replacement data; the constructor installs a do-nothing fallback,
	 * so this is never null afterwards.
	 */
	IColorReplacementPanelUser user;
	
	/**
	 * Backing list of the table: the model reports its size as the row count and the renderers
	 * call get(row). Every change must be followed by refreshTable so that the row count seen by
	 * the table matches.
	 */
	Vector<ColorReplacement> replacements;
	
	/**
	 * Created lazily on the first showDialog call and reused for every later dialog.
	 */
	ReplacementPicker replacementColorPicker;
	
	/**
	 * True from the moment an add starts until setPicking(false). While it is set, add, edit,
	 * delete and mouse clicks return early, and enableControls forces everything off.
	 */
	AtomicBoolean picking = new AtomicBoolean(false);
	
	private JButton addBtn;
	private JButton deleteBtn;
	private JButton editBtn;

	JTable table;
	
	/**
	 * Last renderer component built by getToolTipText for measuring. createToolTip sizes the
	 * shared tooltip from it and returns null while it is still unset.
	 */
	ColorReplacementToolCellRenderer rendererComponent = null;
	/**
	 * A single tooltip instance reused for every cell. It is created at the end of initializeTable
	 * because its constructor reads the table row height.
	 */
	LabelToolTip tooltip;
	
	/**
	 * Field initializers run before the constructor body, so these localized strings are ready
	 * before the table and renderers use them.
	 */
	protected final String notSetString = getString("not_set");

	private JTextArea instructionArea;
	protected final String instructions = getString("select_pixel");
	
	/**
	 * Constructor.
	 */
	public ColorReplacementPanel(IColorReplacementPanelUser user) {
		setAlignmentX(JPanel.LEFT_ALIGNMENT);

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setOpaque(false);
		
		this.user = user;
		if (this.user == null) {
			// fallback user when none is given
			this.user = new IColorReplacementPanelUser() {
				public void setSourcePicking(boolean picking) {
				}
				public void setSourceReplacementData(Vector<ColorReplacement> replacements, boolean completeColorReplaceSelected) {
				}
				public ColorSpace getSourceColorSpace() {
					// Plain sRGB is returned so that doAdd can still create replacement rows
					// without a real source.
					return ColorSpace.getInstance(ColorSpace.CS_sRGB);
				}
				public boolean isSourceStateInterpreted() {
					// Returning true means each accepted pick opens the replacement picker.
					return true;
				}
				public PrinterSettings getPrinterSettings() {
					return null;
				}
				public CCXData getSourceProfileData() {
					return null;
				}
			};
		}
		
		// The list must exist before initializeTable, because the table model reads its size as
		// soon as the table is built.
		this.replacements = new Vector<>();

		// create buttons
		JPanel menuPnl = new JPanel();
		menuPnl.setOpaque(false);
		menuPnl.setLayout(new BoxLayout(menuPnl, BoxLayout.X_AXIS));
		menuPnl.setAlignmentX(LEFT_ALIGNMENT);
		
		this.addBtn = ToolPanelUI.getButtonIcon(
				getIcon("images/add.png"), getIcon("images/add_pressed.png"));
		this.addBtn.addActionListener(this);
		
		
		this.deleteBtn = ToolPanelUI.getButtonIcon(
				getIcon("images/delete.png"), getIcon("images/delete_pressed.png"));
		this.deleteBtn.addActionListener(this);
		
		this.editBtn = ToolPanelUI.getButton(getString("edit"), null);
		this.editBtn.addActionListener(this);
		
		menuPnl.add(this.addBtn);
		menuPnl.add(this.deleteBtn);
		menuPnl.add(Box.createHorizontalStrut(10));
		menuPnl.add(this.editBtn);
		add(menuPnl);
		// The table is added between the button row and the instruction area in the vertical
		// BoxLayout. It must be built before enableControls runs, because that method calls the
		// table.
		initializeTable();
		
		this.instructionArea = ToolPanelUI.getTextArea(2, 0, 100);
		this.instructionArea.setFocusable(false);
		this.instructionArea.setEditable(false);
		// Takes a label's font so that the read-only text area looks like a label, then the next
		// lines make it bold at the same size.
		this.instructionArea.setFont(new JLabel().getFont());
		Font f = this.instructionArea.getFont();
		this.instructionArea.setFont(
				f.deriveFont(f.getStyle() | Font.BOLD, f.getSize()));
		add(this.instructionArea);
		
		// set buttons initially to enabled = false;
		enableControls(false);
		
		// subscribe to messages
		Messenger.subscribe(this, ColorPickedMessage.MESSAGE_COLOR_PICKED);
	}
	
	/**
	 * Initialize table, etc.
	 */
	public void initializeTable() {


		// This changes the application-wide ToolTipManager singleton, not just this table.
		ToolTipManager.sharedInstance().setInitialDelay(50);
		
		// Anonymous JTable that shows a tooltip only for cells whose rendered content is wider
		// than their column. The tooltip is the shared LabelToolTip, showing a colour swatch and
		// text.
		this.table = new JTable(new ColorReplacementTableModel(this)) {
			
			private static final long serialVersionUID = 279950796937720084L;

			@Override
			public String getToolTipText(MouseEvent event) {
				Point p = event.getPoint();
				int row = rowAtPoint(p);
				int col = columnAtPoint(p);
				
				// With an empty list no cell has content, so no tooltip is shown.
				if (!replacements.isEmpty()) {
					ColorReplacement cr = replacements.get(row);
					if (cr == null) {
						return null;
					}
					// Renders the hovered cell with its real renderer only to measure its
					// preferred width. For example, content 140 px wide in a 50 px column gets a
					// tooltip, while 40 px content in the same column returns null and shows none.
					rendererComponent = (ColorReplacementToolCellRenderer)table.getCellRenderer(row, col).getTableCellRendererComponent(table, null, false, false, row, col);
					int tablecolwidth = table.getTableHeader().getColumnModel().getColumn(col).getWidth();
					if (rendererComponent.getPreferredSize().width <= tablecolwidth) {
						return null;
					}
					
					if (col == 0) {
						// set tool-tip for original values;
						if (cr.getPixel() == null) {
							return notSetString;
						}
						float[] colorVals = cr.getPixel();
						float[] scaledColorVals = new float[colorVals.length];
						ColorSpace cs = cr.getColorSpace();
						for (int i=0; i<colorVals.length; i++) {
							// Stored components are 0..1 fractions; they are scaled to the colour
							// space's range before toRGB, matching PixelLabelRenderer.
							scaledColorVals[i] = colorVals[i]*cs.getMaxValue(i);
						}
						float[] rgb = cs.toRGB(scaledColorVals);
						// The swatch colour is set here, and the returned string reaches the
						// tooltip label through LabelToolTip.setTipText.
						tooltip.setColor(new Color(rgb[0], rgb[1], rgb[2]));
						return cr.getPixelDescriptionPercent();		
						
					} else if (col == 1){
						// set tool-tip for replacements.
						if (cr.getReplacementColor() == null) {
							return notSetString;
						}
						tooltip.setColor(cr.getReplacementColor().getColor());
						return cr.getReplacementColor().getName();
						
					} else {
						// Any other column falls back to the table's default tooltip text.
						return super.getToolTipText(event);
					}
				}
				return null;
			}
			
			@Override
			public Point getToolTipLocation(MouseEvent event) {
				// Places the tooltip at the top-left corner of the hovered cell so that it covers
				// the truncated content.
				Rectangle r =
					table.getCellRect(
							rowAtPoint(event.getPoint()),
							columnAtPoint(event.getPoint()),
							false);				
				return new java.awt.Point(r.x, r.y);
			}	
			
			@Override 
		    public JToolTip createToolTip() {  
				// reuse the shared label tool tip, sized like the cell renderer
				if (rendererComponent == null) {
					return null;
				}
				Dimension d = rendererComponent.getPreferredSize();
		        // The tooltip is made 4 px wider than the renderer's preferred size. All four size
		        // constraints are set so that layout cannot change it.
		        d.width += 4;
		        tooltip.setPreferredSize(d);
		        tooltip.setSize(d);
		        tooltip.setMaximumSize(d);
		        tooltip.setMinimumSize(d);
		        return tooltip;  
		    }
			
		};
		
		// 0 means keep the table's own font size. A size is read only when use_default_font_size
		// is present and false. For example, font_size "14" gives a 14-point font and a row height
		// of 18, while "12" changes the font but keeps the default row height.
		int fontSize = 0;
		String useDefaultFontSize = OnyxApp.getProperty("use_default_font_size");
		if (useDefaultFontSize != null) {
			if (!Boolean.valueOf(useDefaultFontSize)) {
				// if use default font size is not a user preference
				//choose the font size from properties
				String fontSizeStr = OnyxApp.getProperty("font_size");
				if (fontSizeStr != null) {
					fontSize = Integer.parseInt(fontSizeStr);
				}
			}
		}		
		if (fontSize > 12) {
			this.table.setRowHeight(fontSize + 4);
		}
		
		// Setting any non-null tooltip text registers the table with the ToolTipManager; without
		// this, the getToolTipText override would never be asked.
		this.table.setToolTipText(" ");
		Font f = this.table.getFont();
		this.table.setFont(new Font(f.getName(), f.getStyle(), fontSize > 0 ? fontSize : f.getSize()));
		
		// Single selection matches getSelectedReplacement, which reads just one selected row
		// index.
		this.table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		this.table.getTableHeader().setVisible(true);
		this.table.getTableHeader().setReorderingAllowed(false);
		
		this.table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		
		this.table.setDragEnabled(false);
		this.table.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		
		TableColumnModel model = this.table.getColumnModel();
		// The renderers are created after this.table is assigned, because their constructors read
		// its row height.
		model.getColumn(0).setCellRenderer(new PixelLabelRenderer(this));
		model.getColumn(1).setCellRenderer(new SpotSelectionRenderer(this));
		
		Dimension preferredSize = new Dimension(100, 150);
		// Each column gets half of the 100 px preferred width, which is 50 px.
		model.getColumn(0).setPreferredWidth((int) (.5 * preferredSize.width));
		model.getColumn(1).setPreferredWidth((int) (.5 * preferredSize.width));
			
		JScrollPane tableScrollPane = new JScrollPane(table);
		tableScrollPane.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		tableScrollPane.setPreferredSize(preferredSize);
		this.add(tableScrollPane);

	    // clicking the empty viewport area clears the selection, unless we are picking.
	    tableScrollPane.getViewport().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
	            if (picking.get()) {
	                return;
	            }
	            int selIndex = table.getSelectedRow();
	            // The bounds check keeps removeRowSelectionInterval from being given -1 when
	            // nothing is selected.
	            if (selIndex >= 0 && selIndex < table.getRowCount()) {
	                table.removeRowSelectionInterval(selIndex, selIndex);
	            }
			}
		});
	    
		tableScrollPane.getViewport().setBackground(Color.LIGHT_GRAY);
		
		// add listener, to show/hide edit and delete buttons on selection
		this.table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
					
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// if the table was set to enabled, then item selection should enable relevant buttons 
				if (table.isEnabled()) {
					// Delete and edit both need a selected row, but they are only updated while
					// the table is enabled. This keeps a selection change during picking from
					// re-enabling them.
					boolean rowSelected = table.getSelectedRow() != -1;
					deleteBtn.setEnabled(rowSelected);
					editBtn.setEnabled(rowSelected);
				}
			}
		});
		
		// A double-click edits the clicked row's replacement. It is ignored while picking, because
		// the selected row is then waiting for its pixel.
		MouseAdapter tableMouseListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (picking.get()) {
					return;
				}
				if (e.getClickCount() == 2) {
					doEdit();
				}
			}
		};
		this.table.addMouseListener(tableMouseListener);
		
		// Created last, after the table and its row height are final, since the tooltip sizes its
		// swatch from that height.
		this.tooltip = new LabelToolTip(this);
	}

	/**
	 * Replaces the contents of the list in place, so the table model keeps the same vector. A null
	 * argument leaves the list empty without repainting, an empty one also clears the selection
	 * and repaints, and a non-empty one copies its elements in order.
	 */
	public void setReplacements(Collection<ColorReplacement> replacements) {
		this.replacements.clear();
		if (replacements != null) {
			if (!replacements.isEmpty()) {
				this.replacements.addAll(replacements);			
			} else {
				this.table.clearSelection();
				refreshTable();
			}
		}
	}
	
	public Collection<ColorReplacement> getReplacements() {
		// Returns a new Vector so that callers cannot change the panel's list; the
		// ColorReplacement objects themselves are shared.
		return new Vector<>(this.replacements);
	}

	/**
	 * Picking forces every control off. Otherwise the table and add button follow `enabled`, and
	 * delete and edit also need a selected row. For example, enableControls(true) with no
	 * selection enables only the table and add.
	 */
	public void enableControls(boolean enabled) {
		if (picking.get()) {
			enabled = false;
		}
		
		table.setEnabled(enabled);

		addBtn.setEnabled(enabled);
		
		enabled = enabled && table.getSelectedRow() != -1;
		deleteBtn.setEnabled(enabled);
		editBtn.setEnabled(enabled);
	}

	/**
	 * Shows or clears the instruction text and tells the user about picking. enableControls(true)
	 * then disables everything if picking has just started. When picking ends, it removes entries
	 * that still have no pixel.
	 */
	public void setPicking(boolean picking) {
		
        this.picking.set(picking);
        
		user.setSourcePicking(picking);
		
        if (picking) {
            instructionArea.setText(instructions);
        } else {
        	instructionArea.setText("");
        }
        
        enableControls(true);
        
        if (!picking && replacements != null) {
            // Iterates over a copy because deleteReplacement removes elements from `replacements`.
            Vector<ColorReplacement> l = new Vector<>(replacements);
            // drop replacements that have no pixel
            for (ColorReplacement cr : l) {
                if (cr == null || cr.getPixel() == null) {
                    deleteReplacement(cr);
                }
            }
        }
	}

	/**
	 * Select one row of the replacement table.
	 */
	public void selectRow(int row) {
		// Throws if the row is outside the table's current row range.
		table.setRowSelectionInterval(row, row);
	}

	/**
	 * Select no row of the replacement table.
	 */
	public void clearSelection() {
		table.clearSelection();
	}

	public void refreshTable() {
		// updateUI reinstalls the table's UI delegate, which makes it repaint and read the row
		// count again from the model; the model itself fires no change events.
		table.updateUI();
	}	
	
	@Override
	public void updateReplacements(boolean completeColorReplaceSelected) {
		// Hands over the live list, not a copy. The flag tells the user whether a fully defined
		// replacement, with both pixel and colour, was involved.
		user.setSourceReplacementData(replacements, completeColorReplaceSelected);
	}
	
	/**
	 * Replacements are handed to the source as soon as they change.
	 */
	@Override
	public boolean getApplyImmediately() {
		return true;
	}

	/**
	 * Replacement colours are shown as picked, not converted to the print colour space.
	 */
	@Override
	public boolean getShowFinalColorspace() {
		return false;
	}

	@Override
	public PrinterSettings getPrinterSettings() {	
		// Both profile and printer data come from the user; the fallback user returns null for
		// each.
		return user.getPrinterSettings();
	}

	@Override
	public CCXData getProfileInfo() {
		return user.getSourceProfileData();
	}

	/**
	 * @param color
	 * @return whether the given pixel already has a replacement defined.
	 */
	public boolean isPixelReplaced(float[] color) {
        // Exact per-component float equality, and only against entries whose component count
        // matches. For example, [0.2, 0.4, 0.6] matches a stored [0.2, 0.4, 0.6] but not [0.2,
        // 0.4]. Entries with no pixel yet, such as the row just added, are skipped.
        if (color == null) {
            return false;
        }
        boolean replaced = false;
        for (ColorReplacement replacement : replacements) {
            if (replaced) {
                return true;
            }
            if (replacement.getPixel() != null) {
                float[] oldVal = replacement.getPixel();
                if (color.length == oldVal.length) {
                    replaced = true;  // assume so here...
                    for (int i=0; i<color.length; i++) {
                        if (color[i] != oldVal[i]) {
                            replaced = false;
                            break;
                        }
                    }
                }
            }
        }
        return replaced;
	}
	
	@Override
	public void actionPerformed(ActionEvent ev) {

        // The three buttons share this listener, so the event source decides the action.
        if(ev.getSource().equals(this.addBtn)){
        	doAdd();
        }
        else if (ev.getSource().equals(this.deleteBtn)){
        	doDelete();
		}
        else if (ev.getSource().equals(this.editBtn)) {
        	doEdit();
        }
	}
	
	@Override
	public void receiveMessage(Object sender, Message msg) {
		// Acts only while picking and with a selected row, which is the empty row that doAdd
		// selected.
		if (msg instanceof ColorPickedMessage) {
			if (!this.picking.get()) {
				return;
			}
			ColorReplacement newReplacement = getSelectedReplacement();
            if (newReplacement == null) {
                return;
            }
			ColorPickedMessage cpMsg = (ColorPickedMessage) msg;
			int[] pixelVal = cpMsg.getColor();
			float[] pixelValNew = new float[pixelVal.length];
			// Converts 0..255 channel values into the 0..1 fractions that replacements store; for
			// example, 128 becomes about 0.502.
			for (int i=0; i<pixelVal.length; i++) {
				pixelValNew[i] = pixelVal[i]/255f;
			}
			boolean pixelExists = isPixelReplaced(pixelValNew);
			
			// For a duplicate pixel, the error dialog is deferred with invokeLater. The empty row
			// is removed, the selection cleared and picking ended, and no picker is shown.
			if (pixelExists) {
			    SwingUtilities.invokeLater(new Runnable() {
			        public void run() {
			            JOptionPane.showMessageDialog(
			                    OnyxApp.getOwningFrame(),
			                    getString("same_pixel_msg"),
			                    getString("same_pixel"),
			                    JOptionPane.ERROR_MESSAGE);
			        }
			    });
			    replacements.remove(newReplacement);
			    updateReplacements(false);
                refreshTable();
                int numRows = table.getRowCount();
                if (numRows > 0) {
                    table.removeRowSelectionInterval(0, numRows-1);
                }
                validate();
                this.setPicking(false);
                return;
			} else {
			    newReplacement.setPixel(pixelValNew);
			    refreshTable();
                validate();
                // The user is only told of a complete replacement when this row already has a
                // replacement colour.
                if (newReplacement.getReplacementColor() != null) {
                    updateReplacements(true);
                }
			}
			// Picking is switched off before the picker is shown, so the controls are re-enabled
			// and rows with no pixel are removed.
			this.setPicking(false);
			
			// show the picker
			if (user.isSourceStateInterpreted()) {
				showDialog(newReplacement, true);
			}
			
			return;
		}
	}

	// ====================================================================== //

	final String getString(String key) {
		// getClass gives the runtime class. The table model and renderers also fetch their strings
		// through this method.
		return ResourceProvider.Factory.getInstance().getString(getClass(), key);
	}
	
	private ImageIcon getIcon(String name) {
		return ImageUtil.createImageIcon(getClass(), name);
	}
	
	/**
	 * Deferred to the event queue. Picking is switched on first, which disables the controls. If
	 * the user reports no colour space, no row is added.
	 */
	private void doAdd() {
		if (this.picking.get()) {
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
		        setPicking(true);
		        ColorSpace cs = user.getSourceColorSpace();
		        if (cs == null) {
		            return;
		        }
		        ColorReplace defaultColorReplace =
					new ColorReplace(cs, null,
	                    null);
				// add a default replacement to the table.
				ColorReplacement colReplacement = 
					new ColorReplacement(defaultColorReplace);
				
				if (replacements == null) {
					replacements = new Vector<>();
				}
				replacements.add(colReplacement);
				
				// refresh table.
				refreshTable();
				// The new entry is the last row. Selecting it is what lets receiveMessage find it
				// through getSelectedReplacement when the pixel arrives.
				int lastRow = table.getRowCount() - 1;
				// select the added replacement.
				table.setRowSelectionInterval(lastRow, lastRow);
			}
		});
	
	}
	
	private void doDelete() {
		if (this.picking.get()) {
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Read inside the deferred task, so the selection at run time decides what is
				// deleted.
				ColorReplacement replacement = getSelectedReplacement();
				if (replacement == null) {
					return;
				}
				deleteReplacement(replacement);
			}
		});
	}
	
	final void doEdit() {
		if (this.picking.get()) {
			return;
		}

		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				ColorReplacement replacement = getSelectedReplacement();
				if (replacement == null) {
					return;
				}
				showDialog(replacement, false);
			}
		});
	}
	
	/**
	 * Returns null when nothing is selected (-1) or when the selection lies beyond the list.
	 */
	final ColorReplacement getSelectedReplacement() {
		// do nothing if no row is selected
		int selRow = this.table.getSelectedRow();
		if ((selRow < 0) || (selRow > this.replacements.size() -1)) {
			return null;
		}
		return (this.replacements.get(selRow));
	}
	
	/**
	 * Removes one entry and moves the selection to the entry now at the same index, or to the last
	 * one. For example, deleting row 2 of 3 selects row 1, deleting row 0 of 3 selects the former
	 * row 1, and deleting the only row leaves nothing selected.
	 */
	final void deleteReplacement(ColorReplacement replacement) {
		if (replacement == null) {
			return;
		}
		// Completeness is computed before removal, so the user learns whether applied data has
		// changed.
		int row = replacements.indexOf(replacement);
        // whether the removed replacement had both pixel and replacement color
        boolean completeColorReplaceSelected = replacement.getPixel() != null && 
            replacement.getReplacementColor() != null;
        
		// first remove the row selection
		table.removeRowSelectionInterval(row, row);
		replacements.removeElement(replacement);
		
	    // then select the row now at that index, or the last row
		row = row >= replacements.size() ? replacements.size() - 1 : row;
	    if (row >= 0) {
	        table.addRowSelectionInterval(row, row);
	    }
	        
        refreshTable();
		updateReplacements(completeColorReplaceSelected);
	}
	
	/**
	 * Deferred to the event queue. The picker is built once with this panel as its
	 * IReplacementPickerUser, then given the replacement, the source colour space and whether this
	 * is a new addition.
	 */
	final void showDialog(final ColorReplacement replacement, final boolean adding){
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				// show the dialog here.
				if (replacementColorPicker == null) {
					replacementColorPicker =
						new ReplacementPicker(OnyxApp.getOwningFrame(),
								ColorReplacementPanel.this);
				}
				
				replacementColorPicker.pickReplacement(
						replacement, user.getSourceColorSpace(), adding);
				
		        // afterwards, remove the selected replacement if it has no replacement color
		        int selRow = table.getSelectedRow();
		        // Whatever row is selected after pickReplacement returns is checked. If it still
		        // has no replacement colour, it is dropped and the table refreshed.
		        ColorReplacement replacementNew = replacements.get(selRow);
		        if (replacementNew.getReplacementColor() == null) {
		            replacements.remove(replacementNew);
		            refreshTable();
		        }
			}
		});
	}

}
