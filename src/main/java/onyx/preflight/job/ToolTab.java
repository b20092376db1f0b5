/*
 * Shows a tab of tool buttons, one per ITool, with the selected tool's component docked below the
 * buttons, and lets each tool move into a floating ToolDialog or be hidden. Each tool's state is
 * stored in an application property keyed by the tool's class name as six comma-separated fields:
 * floating flag, x, y, width, height and hidden flag. Mouse releases either select a tool or open
 * the right-click popup, and the popup's per-tool Visible and Floating check boxes send action
 * events back here. createToolDialogs must run after the shared ToolsUI.toolDialogList exists.
 * setActiveToolUI, showToolDialog and the popup actions then find dialogs in that list by tool
 * class.
 */
package onyx.preflight.job;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import onyx.core.util.ITool;
import onyx.framework.controls.ToolButton;
import onyx.cutserver.ToolShadowPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.DefaultParser;
import onyx.preflight.PreflightFrame;

/**
 * Acts as its own mouse and action listener, so each handler below works out what to do from the
 * event source: the pane itself, a ToolButton, or one of the two check box menu items.
 */
class ToolTab extends JScrollPane implements ActionListener, MouseListener {
	private static final long serialVersionUID = -8534432904292487281L;

	/**
	 * Holds the tool buttons, then a 5-pixel strut, then toolComponentPanel, and becomes this
	 * pane's viewport view at the end of the constructor.
	 */
	JPanel toolPanel;

	/**
	 * Shows the selected tool's component wrapped in a ToolShadowPanel; it is hidden and given an
	 * empty view whenever no tool is shown inline.
	 */
	JScrollPane toolComponentPanel;

	/**
	 * Buttons are the keys because mouse events and the check box items deliver the button, and
	 * the tool is then looked up from it.
	 */
	private HashMap<ToolButton, ITool> toolMap;

	/**
	 * Holds one submenu per tool with its Visible and Floating check boxes, shown on a
	 * right-button release.
	 */
	private JPopupMenu popupMenu;

	/**
	 * Supplies the two background colors and is the component the popup is placed on.
	 */
	final ToolsUI ui;

	public ToolTab(ToolsUI ui, Collection toolsCollection) {
		// Starts with no view; toolPanel is set as the view once all buttons are added.
		super((java.awt.Component) null, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		this.ui = ui;
		getViewport().setOpaque(false);
		getViewport().setBorder(null);
		setMinimumSize(new Dimension(200, 200));
		setAlignmentX(Component.LEFT_ALIGNMENT);

		// Listening on the pane as well means a right-click on empty space also opens the popup.
		addMouseListener(this);

		popupMenu = new JPopupMenu();
		toolPanel = new JPanel();
		toolPanel.setBackground(ui.darker);
		toolPanel.setBorder(BorderFactory.createEmptyBorder());
		StackedBorderLayout layout = new StackedBorderLayout();
		toolPanel.setLayout(layout);
		toolPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		toolMap = new HashMap<ToolButton, ITool>();
		toolComponentPanel = new JScrollPane((java.awt.Component) null, JScrollPane.VERTICAL_SCROLLBAR_NEVER,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		toolComponentPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		toolComponentPanel.setVisible(false);
		toolComponentPanel.setOpaque(false);
		toolComponentPanel.setBorder(BorderFactory.createEmptyBorder());

		// The raw iteration casts each element, so a collection holding anything other than ITool
		// throws ClassCastException here.
		for (Iterator it = toolsCollection.iterator(); it.hasNext();) {
			ITool tool = (ITool) it.next();
			ToolButton btn = new ToolButton(tool.getToolName(), tool.getToolIcon());
			btn.setAlignmentX(Component.LEFT_ALIGNMENT);
			btn.addMouseListener(this);
			toolPanel.add(btn, BorderLayout.NORTH);
			toolMap.put(btn, tool);
			JMenu menu = new JMenu(tool.getToolName());

			// adds a visible checkbox to each menu item
			ToolButton.VisibleCheckBoxItem visibleCheckBox = btn.getVisibleCheckBox();
			// Buttons start shown; createToolDialogs clears this when the stored field 5 is 1.
			visibleCheckBox.setSelected(true);
			// Both check boxes report to actionPerformed, which gets the button back through
			// getToolButton.
			visibleCheckBox.addActionListener(this);
			menu.add(visibleCheckBox);
			// adds a floating checkbox to each menu item
			ToolButton.FloatingCheckBoxItem floatingCheckBox = btn.getFloatingCheckBox();
			floatingCheckBox.addActionListener(this);
			menu.add(floatingCheckBox);

			popupMenu.add(menu);
		}
		// Added after the loop so the strut and the inline tool view sit below every button.
		toolPanel.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
		toolPanel.add(toolComponentPanel, BorderLayout.NORTH);

		setViewportView(toolPanel);

		// empty the Key Mappings tied to arrow keys
		InputMap inputMapLeft = this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		// Binding the keys to an action name with no action turns off the scroll pane's Left and
		// Right scrolling while a child has focus.
		inputMapLeft.put(KeyStroke.getKeyStroke("LEFT"), "none");
		inputMapLeft.put(KeyStroke.getKeyStroke("RIGHT"), "none");
	}

	/**
	 * Creates all tool dialogs (invoked after Preflight window is opened)
	 */
	public void createToolDialogs() {
		// Buttons come out in HashMap order, so dialogs join the shared list in no set order; code
		// elsewhere finds a dialog by tool class, not by position.
		for (Iterator it = toolMap.keySet().iterator(); it.hasNext();) {
			ToolButton btn = (ToolButton) it.next();
			ITool tool = toolMap.get(btn);

			ToolDialog dialog = new ToolDialog(tool.getClass(), null, tool.getToolName(), tool.getToolIcon().getImage());
			ToolsUI.toolDialogList.add(dialog);

			// With no stored property every value stays 0, so the dialog keeps its default place
			// and size and the button stays shown.
			String viewStyle = OnyxApp.getProperty(tool.getClass().getName());
			int dialogX = 0;
			int dialogY = 0;
			int dialogWidth = 0;
			int dialogHeight = 0;
			int viewInt = 0;

			if (viewStyle != null) {
				StringTokenizer toolVals = new StringTokenizer(viewStyle, ",");
				int index = 0;
				while (toolVals.hasMoreTokens()) {
					String nextElement = toolVals.nextToken();
					// Field 0, the floating flag, is skipped here; fields 1 to 4 are geometry and
					// field 5 is read into viewInt.
					if (index == 1) {
						dialogX = DefaultParser.parseInt(nextElement);
					} else if (index == 2) {
						dialogY = DefaultParser.parseInt(nextElement);
					} else if (index == 3) {
						dialogWidth = DefaultParser.parseInt(nextElement);
					} else if (index == 4) {
						dialogHeight = DefaultParser.parseInt(nextElement);
					} else if (index == 5) {
						viewInt = DefaultParser.parseInt(nextElement);
					}
					index++;
				}
			}
			// Both coordinates must be nonzero: for "1,0,120,300,400,1" the location is left alone
			// because x is 0, while the size below becomes 300 by 400.
			if (dialogX != 0 && dialogY != 0) {
				dialog.setLocation(new Point(dialogX, dialogY));
			}
			if (dialogWidth != 0 && dialogHeight != 0) {
				dialog.setSize(new Dimension(dialogWidth, dialogHeight));
			}
			// A 1 in field 5 hides the button and unticks its Visible box, then lays out the tab
			// again.
			if (viewInt == 1) {
				btn.setVisible(false);
				btn.getVisibleCheckBox().setSelected(false);
				validate();
				repaint();
			}

		}

	}

	/**
	 * Clears the selected state on every button in this tab but leaves toolComponentPanel alone,
	 * so callers hide or refill it themselves.
	 */
	final void deselectAllButtons() {
		Set keySet = toolMap.keySet();
		for (Iterator it = keySet.iterator(); it.hasNext();) {
			((ToolButton) it.next()).setSelected(false);
		}
	}

	/**
	 * Does nothing when deactivated or before the first window-opened message has created the
	 * dialog list. For each dialog whose tool class is in this tab, it re-reads the stored flags,
	 * reopens the dialog of a floating tool, applies the hidden flag to the button and docks the
	 * tool again or floats it.
	 */
	public void setActiveToolUI(boolean active) {
		if (active && ToolsUI.toolDialogList != null) {
			Set keySet = toolMap.keySet();
			Collection toolValues = toolMap.values();
			for (Iterator dialogIter = ToolsUI.toolDialogList.iterator(); dialogIter.hasNext();) {
				ToolDialog dialog = (ToolDialog) dialogIter.next();
				// Matching is by class, the same key used for the stored property.
				for (Iterator toolValIter = toolValues.iterator(); toolValIter.hasNext();) {
					ITool tool = (ITool) toolValIter.next();
					if (tool.getClass().equals(dialog.getToolClass())) {
						String viewStyle = OnyxApp.getProperty(tool.getClass().getName());
						int viewInt = 0;
						int hiddenInt = 0;
						if (viewStyle != null) {
							StringTokenizer toolVals = new StringTokenizer(viewStyle, ",");
							int index = 0;
							while (toolVals.hasMoreTokens()) {
								String nextElement = toolVals.nextToken();
								if (index == 0) {
									viewInt = DefaultParser.parseInt(nextElement);
								} else if (index == 5) {
									hiddenInt = DefaultParser.parseInt(nextElement);
								}
								index++;
							}
						}
						// Field 0 equal to 1 means the tool is floating, so its component is put
						// into the dialog and the dialog is opened.
						if (viewInt == 1) {
							dialog.setView(tool.getComponent());
							if (!dialog.isVisible()) {
								dialog.setVisible(true);
							}

						}
						for (Iterator btnIter = keySet.iterator(); btnIter.hasNext();) {
							ToolButton btn = (ToolButton) btnIter.next();
							if (toolMap.get(btn).equals(tool)) {
								// Field 5 equal to 0 shows the button and 1 hides it.
								btn.setVisible(hiddenInt == 0);
								// A hidden button that was selected loses its inline view;
								// deselectAllButtons clears its selection, so the block below
								// finds it unselected and does not rebuild the view.
								if (hiddenInt == 1 && btn.isSelected()) {
									deselectAllButtons();
									toolComponentPanel.setViewportView(null);
									toolComponentPanel.setVisible(false);
									toolPanel.validate();
									toolPanel.repaint();
								}

								// A button that is still selected gets a new ToolShadowPanel
								// around its component, so the inline view shows the tool's
								// current component.
								if (btn.isSelected()) {
									deselectAllButtons();
									btn.setSelected(true);
									JPanel shadowPanel = new ToolShadowPanel(3);
									shadowPanel.setLayout(new BorderLayout());
									shadowPanel.add(tool.getComponent(), BorderLayout.CENTER);
									toolComponentPanel.setViewportView(shadowPanel);
									toolComponentPanel.getViewport().setBackground(ui.panelColor);
									toolComponentPanel.setVisible(true);
								}
								// If the dialog is showing, showToolDialog hides the button and
								// records the floating state again.
								if (dialog.isVisible()) {
									showToolDialog(tool, btn);
								}
								break;
							}
						}
					}
				}
			}

		}
	}

	/**
	 * Shows the tool in its floating dialog
	 */
	public void showToolDialog(ITool tool, ToolButton btn) {
		// Hides the docked button and disables its Visible box while the tool floats, and ticks
		// Floating to match.
		btn.setVisible(false);
		btn.getVisibleCheckBox().setSelected(false);
		btn.getVisibleCheckBox().setEnabled(false);
		btn.getFloatingCheckBox().setSelected(true);
		// Clears the inline view only when this button was selected; a different selected tool
		// stays docked.
		if (btn.isSelected()) {
			toolComponentPanel.setViewportView(null);
			toolComponentPanel.setVisible(false);
			toolPanel.validate();
			toolPanel.repaint();
		}

		for (Iterator dialogIter = ToolsUI.toolDialogList.iterator(); dialogIter.hasNext();) {
			ToolDialog dialog = (ToolDialog) dialogIter.next();
			if (tool.getClass().equals(dialog.getToolClass())) {
				// A close listener is set each time the tool is floated, so closing the dialog
				// docks the tool again.
				addWindowListener(dialog, btn, tool);
				dialog.setView(tool.getComponent());
				// Geometry is saved only once the dialog has a window, as "1,x,y,w,h,1" with the
				// floating and hidden flags both set, for example "1,40,60,300,400,1".
				if (dialog.getDialog() != null) {
					Point toolPt = dialog.getLocation();
					Dimension toolSize = dialog.getSize();
					String toolVals = "1" + "," + toolPt.x + "," + toolPt.y + "," + toolSize.width + "," + toolSize.height
							+ "," + "1";
					OnyxApp.setProperty(tool.getClass().getName(), toolVals);
				}
				if (!dialog.isVisible()) {
					dialog.setVisible(true);
				}
				// Stops at the first dialog of this tool class.
				break;
			}

		}
	}

	/**
	 * Adds window listener to tool dialog
	 */
	private void addWindowListener(ToolDialog dialog, final ToolButton btn, final ITool tool) {
		dialog.setWindowListener(new WindowAdapter() {
			/**
			 * @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent)
			 */
			@Override
			public void windowClosed(WindowEvent e) {

				// The property is written only when the owning frame is a PreflightFrame; in every
				// case the button is restored below.
				if (OnyxApp.getOwningFrame() instanceof PreflightFrame) {
					if (!((PreflightFrame) OnyxApp.getOwningFrame()).isClosing()) {

						// Closed while the frame stays open: stores "0,x,y,w,h,0", meaning docked
						// and shown, with the window's last geometry.
						Point toolPt = e.getWindow().getLocation();
						Dimension toolSize = e.getWindow().getSize();
						String toolVals = "0" + "," + toolPt.x + "," + toolPt.y + "," + toolSize.width + ","
								+ toolSize.height + "," + "0";
						OnyxApp.setProperty(tool.getClass().getName(), toolVals);
					} else {
						// Closed because the frame is shutting down: keeps the stored floating and
						// hidden flags and updates only the geometry, so a tool that was floating
						// at shutdown floats again the next time setActiveToolUI runs with true.
						String viewStyle = OnyxApp.getProperty(tool.getClass().getName());
						int viewInt = 0;
						int hiddenInt = 0;
						if (viewStyle != null) {
							StringTokenizer toolVals = new StringTokenizer(viewStyle, ",");
							int index = 0;
							while (toolVals.hasMoreTokens()) {
								String nextElement = toolVals.nextToken();
								if (index == 0) {
									viewInt = DefaultParser.parseInt(nextElement);
								} else if (index == 5) {
									hiddenInt = DefaultParser.parseInt(nextElement);
								}
								index++;
							}
						}
						Point toolPt = e.getWindow().getLocation();
						Dimension toolSize = e.getWindow().getSize();
						String toolVals = Integer.toString(viewInt) + "," + toolPt.x + "," + toolPt.y + ","
								+ toolSize.width + "," + toolSize.height + "," + Integer.toString(hiddenInt);
						OnyxApp.setProperty(tool.getClass().getName(), toolVals);
					}
				}
				// On every path the tool is docked again: the button is shown and selected, the
				// Visible box is re-enabled and ticked, and the component is shown inline.
				btn.setVisible(true);
				btn.getFloatingCheckBox().setSelected(false);
				btn.getVisibleCheckBox().setEnabled(true);
				btn.getVisibleCheckBox().setSelected(true);
				deselectAllButtons();
				btn.setSelected(true);
				JPanel shadowPanel = new ToolShadowPanel(3);
				shadowPanel.setLayout(new BorderLayout());
				shadowPanel.add(tool.getComponent(), BorderLayout.CENTER);
				toolComponentPanel.setViewportView(shadowPanel);
				toolComponentPanel.getViewport().setBackground(ui.panelColor);
				toolComponentPanel.setVisible(true);
				toolPanel.validate();
				toolPanel.repaint();

			}

		});

	}

	/**
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent e) {
	}

	/**
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent e) {

		// On a right-button release, each tool's check boxes are first synced with its stored
		// string before the popup shows. For example, "1,10,10,300,400,1" ticks Floating, disables
		// Visible and unticks it.
		if (e.getButton() == MouseEvent.BUTTON3) {
			Set keySet = toolMap.keySet();
			for (Iterator it = keySet.iterator(); it.hasNext();) {
				ToolButton btn = (ToolButton) it.next();
				ITool tool = toolMap.get(btn);
				String viewStyle = OnyxApp.getProperty(tool.getClass().getName());
				if (viewStyle != null) {
					StringTokenizer toolVals = new StringTokenizer(viewStyle, ",");
					int index = 0;
					while (toolVals.hasMoreTokens()) {
						String nextElement = toolVals.nextToken();
						if (index == 0) {
							int viewInt = DefaultParser.parseInt(nextElement);
							btn.getFloatingCheckBox().setSelected((viewInt == 1));
							btn.getVisibleCheckBox().setEnabled((viewInt == 0));
						} else if (index == 5) {
							int hiddenInt = DefaultParser.parseInt(nextElement);
							btn.getVisibleCheckBox().setSelected(hiddenInt == 0);
						}
						index++;
					}
				}
			}
			// The point is converted from the event source to ui because the popup is shown on ui,
			// not on the clicked component.
			Point p = SwingUtilities.convertPoint((java.awt.Component) e.getSource(), e.getPoint(), this.ui);
			popupMenu.show(this.ui, p.x, p.y);
			return;
		}
		// Releasing any other mouse button on a ToolButton clears every selection, then selects
		// this button and docks its tool component below the buttons.
		if (e.getSource() instanceof ToolButton) {
			ToolButton btn = (ToolButton) e.getSource();
			ITool tool = toolMap.get(btn);

			if (e.getButton() != MouseEvent.BUTTON3) {
				deselectAllButtons();
			}
			if (e.getButton() == MouseEvent.BUTTON3) {
				showToolDialog(tool, btn);

			} else {
				if (!btn.isSelected()) {
					btn.setSelected(true);
					JPanel shadowPanel = new ToolShadowPanel(3);
					shadowPanel.setLayout(new BorderLayout());
					shadowPanel.add(tool.getComponent(), BorderLayout.CENTER);
					toolComponentPanel.setViewportView(shadowPanel);
					toolComponentPanel.getViewport().setBackground(ui.darker);
					toolComponentPanel.setVisible(true);
					toolPanel.revalidate();
					toolPanel.repaint();

				}
			}
		}

	}

	/**
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
	}

	/**
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {

		// Visible box toggled: fields 0 to 4 are kept and only the hidden flag is rewritten. For
		// example, unticking with "0,10,20,300,400,0" stored writes "0,10,20,300,400,1" and hides
		// the button.
		if (evt.getSource() instanceof ToolButton.VisibleCheckBoxItem) {
			ToolButton.VisibleCheckBoxItem swatchMenuItem = (ToolButton.VisibleCheckBoxItem) evt.getSource();
			ToolButton btn = swatchMenuItem.getToolButton();
			ITool tool = toolMap.get(btn);
			String viewStyle = OnyxApp.getProperty(tool.getClass().getName());
			int viewInt = 0;
			int toolPtX = 0;
			int toolPtY = 0;
			int toolSizeW = 0;
			int toolSizeH = 0;
			if (viewStyle != null) {
				StringTokenizer toolVals = new StringTokenizer(viewStyle, ",");
				int index = 0;
				while (toolVals.hasMoreTokens()) {
					String nextElement = toolVals.nextToken();
					if (index == 0) {
						viewInt = DefaultParser.parseInt(nextElement);
					}
					if (index == 1) {
						toolPtX = DefaultParser.parseInt(nextElement);
					} else if (index == 2) {
						toolPtY = DefaultParser.parseInt(nextElement);
					} else if (index == 3) {
						toolSizeW = DefaultParser.parseInt(nextElement);
					} else if (index == 4) {
						toolSizeH = DefaultParser.parseInt(nextElement);
					}
					index++;
				}
			}
			int hiddenInt;
			if (swatchMenuItem.isSelected()) {
				hiddenInt = 0;
				btn.setVisible(true);
			} else {
				hiddenInt = 1;
				btn.setVisible(false);
				toolComponentPanel.setViewportView(null);
				toolComponentPanel.setVisible(false);
				toolPanel.validate();
				toolPanel.repaint();
			}
			String toolVals = Integer.toString(viewInt) + "," + toolPtX + "," + toolPtY + "," + toolSizeW + ","
					+ toolSizeH + "," + Integer.toString(hiddenInt);
			OnyxApp.setProperty(tool.getClass().getName(), toolVals);

		} else if (evt.getSource() instanceof ToolButton.FloatingCheckBoxItem) {
			ToolButton.FloatingCheckBoxItem swatchMenuItem = (ToolButton.FloatingCheckBoxItem) evt.getSource();
			ToolButton btn = swatchMenuItem.getToolButton();

			ITool tool = toolMap.get(btn);
			String viewStyle = OnyxApp.getProperty(tool.getClass().getName());
			int toolPtX = 0;
			int toolPtY = 0;
			int toolSizeW = 0;
			int toolSizeH = 0;
			if (viewStyle != null) {
				StringTokenizer toolVals = new StringTokenizer(viewStyle, ",");
				int index = 0;
				while (toolVals.hasMoreTokens()) {
					String nextElement = toolVals.nextToken();
					if (index == 1) {
						toolPtX = DefaultParser.parseInt(nextElement);
					} else if (index == 2) {
						toolPtY = DefaultParser.parseInt(nextElement);
					} else if (index == 3) {
						toolSizeW = DefaultParser.parseInt(nextElement);
					} else if (index == 4) {
						toolSizeH = DefaultParser.parseInt(nextElement);
					}
					index++;
				}
			}
			int viewInt;
			int hiddenInt;
			if (swatchMenuItem.isSelected()) {
				viewInt = 1;
				hiddenInt = 1;
			} else {
				viewInt = 0;
				hiddenInt = 0;
			}

			String toolVals = Integer.toString(viewInt) + "," + toolPtX + "," + toolPtY + "," + toolSizeW + ","
					+ toolSizeH + "," + Integer.toString(hiddenInt);
			OnyxApp.setProperty(tool.getClass().getName(), toolVals);
			// Ticking floats the tool through showToolDialog; unticking hides every dialog of this
			// tool class and disposes its window.
			if (swatchMenuItem.isSelected()) {
				showToolDialog(tool, btn);
			} else {
				for (Iterator dialogIter = ToolsUI.toolDialogList.iterator(); dialogIter.hasNext();) {
					ToolDialog dialog = (ToolDialog) dialogIter.next();
					if (dialog.getToolClass().equals(tool.getClass())) {
						dialog.setVisible(false);
						dialog.getDialog().dispose();
					}
				}
			}

		}

	}

}
