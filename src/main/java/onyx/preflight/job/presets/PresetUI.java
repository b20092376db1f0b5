package onyx.preflight.job.presets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.Position;
import javax.swing.tree.TreePath;

import onyx.core.source.ISource;
import onyx.core.source.ISourcePage;
import onyx.framework.controls.RaisedSplitPaneUI;
import onyx.cutserver.ToolShadowPanel;
import onyx.framework.controls.dialogs.ConfirmDialog;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageUtil;

/**
 * Preset UI.
 * 
 */
@LanguageResourceKey("preflight/presets")
public class PresetUI
extends JPanel
implements ActionListener, 
		   TreeSelectionListener,
		   IVisualProxy,
		   PresetUpdateListener
{
	private static final long serialVersionUID = -5142330059993473252L;
	
	// The add button.
    private JButton addButton;
    
    // The delete button.
    JButton deleteButton;
    
    // The apply button.
    private JButton applyButton;
    
    // The description text area.
    private JTextArea descriptionEdit;
    
    // The summary panel.
    private JPanel summaryPanel;    
    
    // The name label.
    private JLabel nameLabel;
    
    // Tree popup menu.
    JPopupMenu treeMenu;
        
    // Add folder menu item.
    private JMenuItem addFolderMenuItem;
    
    // The add preset menu item.
    private JMenuItem addPresetMenuItem;
    
    // The apply preset menu item.
    private JMenuItem applyPresetMenuItem;
    
    // The rename menu item.
    private JMenuItem renamePresetMenuItem;
    
    // The delete menu item.
    private JMenuItem deleteMenuItem;
    
    // The import menu item.
    private JMenuItem importMenuItem;
    
    // The export menu item.
    private JMenuItem exportMenuItem;
    
    // The current collection of source pages.
    private Collection<ISourcePage> activeSourcePages;
    
    // The current collection of sources.
    private Collection<ISource> activeSources;
        
    // The preset tree.
    PresetTree tree;
    
    // The path we are currently dragging.
    TreePath draggingPath;
    
    // Whether dragging presets is allowed.
    boolean draggingPresetsEnabled = false;

    // Indicates invalid drop.
    Cursor invalidDrop;
        
    /**
     * Constructor.
     */
    public PresetUI()
    {
    	// The hotspot (9, 9) is where the custom no-drop cursor points.
    	Image canvas = ImageUtil.createImageIcon(getClass(), "images/invalidDrop.png").getImage();
		invalidDrop = Toolkit.getDefaultToolkit().createCustomCursor(canvas, new Point(9,9), "InvalidDrop");	
		
        JLabel presetLabel = new JLabel(getString("image_presets")); 
        Font font = presetLabel.getFont();
        presetLabel.setFont(font.deriveFont(font.getStyle() | 
        									Font.BOLD, 
        									font.getSize()));
        
        setLayout(new StackedBorderLayout(5, 5));
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                
        add(presetLabel, "NorthCenter");

        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        mainPanel.setLayout(new StackedBorderLayout());
        add(mainPanel);

        treeMenu = new JPopupMenu();

        addFolderMenuItem = new JMenuItem(getString("new_folder"));
        addFolderMenuItem.addActionListener(this);

        addPresetMenuItem = new JMenuItem(getString("new_preset"));
        addPresetMenuItem.addActionListener(this);
        addPresetMenuItem.setEnabled(false);

        applyPresetMenuItem = new JMenuItem(getString("apply_preset"));
        applyPresetMenuItem.addActionListener(this);
        applyPresetMenuItem.setEnabled(false);

        renamePresetMenuItem = new JMenuItem(getString("rename_preset"));
        renamePresetMenuItem.addActionListener(this);
        renamePresetMenuItem.setEnabled(false);
        
        deleteMenuItem = new JMenuItem(getString("delete"));
        deleteMenuItem.addActionListener(this);        
        
        importMenuItem = new JMenuItem(getString("import_ellipses"));
        importMenuItem.addActionListener(this);        
        
        exportMenuItem = new JMenuItem(getString("export_ellipses"));
        exportMenuItem.addActionListener(this);        
        exportMenuItem.setEnabled(false);

        treeMenu.add(addFolderMenuItem);
        treeMenu.add(addPresetMenuItem);
        treeMenu.add(deleteMenuItem);
        treeMenu.addSeparator();
        treeMenu.add(renamePresetMenuItem);
        treeMenu.add(applyPresetMenuItem);
        treeMenu.add(importMenuItem);
        treeMenu.add(exportMenuItem);
        
        tree = new PresetTree();
        tree.setBackground(Color.WHITE);
        tree.addTreeSelectionListener(this);
        
        tree.addMouseListener(new MouseAdapter() 
        {
			@Override
			public void mousePressed(MouseEvent e) 
			{
				// Only a left press can start a drag; any other button clears the drag state so
				// stray motion events do nothing.
				if (e.getButton() == MouseEvent.BUTTON1)
				{
					draggingPath = tree.getPathForLocation(e.getX(), e.getY());
					
					// See if we found a path.
					if (draggingPath == null)
					{
						// Pressing on empty space clears the selection, which also resets the
						// summary through valueChanged.
						tree.setSelectionPath(null);
						tree.setDragging(false);
						draggingPresetsEnabled = false;
					}
					else
					{
                        // If shift is down, set our paths selected.
                        if ((e.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) != 0)
                        {
                            tree.setSelectionPath(draggingPath);
                        }
                        
                        // If control is held down, don't allow a drag, 
                        // some one is probably trying to multi-select on the tree views.
                        if ((e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) != 0)
                        {
                            draggingPresetsEnabled = false;
                        }
                        // Otherwise allow a drag of anything but the root.
                        else
                        {
							// The root container can never be dragged.
							draggingPresetsEnabled = (draggingPath.getLastPathComponent() != tree.getModel().getRoot());
                        } 
					}					
				}
				else
				{
					tree.setDragging(false);
					draggingPresetsEnabled = false;
				}
				
				// A right press on an unselected row selects it first, so the popup acts on the
				// clicked row; a right press inside a multi-selection keeps that selection.
				if (e.getButton() == MouseEvent.BUTTON3)
				{
					TreePath path = tree.getPathForLocation(e.getX(), e.getY());
					if (!tree.isPathSelected(path))
					{
						tree.setSelectionPath(path);
					}
				}				
			}
			
			@Override
			public void mouseReleased(MouseEvent e) 
			{
				if (draggingPresetsEnabled)
				{
					if (tree.isDragging())
					{
						// Find the path, the if we already have the same destination path, 
						// don't do anything.
						TreePath destination = tree.getPathForLocation(e.getX(), e.getY());					
						if (destination != null && draggingPath != null)
						{
							// If the destination was a folder, just reparent the preset.
							if (destination.getLastPathComponent() instanceof PresetContainer)
							{
								PresetContainer destinationParent = (PresetContainer)destination.getLastPathComponent();
								
								if (draggingPath.getLastPathComponent() instanceof Preset)
								{								
									Preset preset = (Preset)draggingPath.getLastPathComponent();
									
									// The parent in the tree path is taken as the owning
									// container; the root has no parent path, but the root is
									// never a drag source because mousePressed disables dragging
									// on it.
									PresetContainer oldPresetContainer = (PresetContainer)draggingPath.getParentPath().getLastPathComponent();
									if (oldPresetContainer != destinationParent)
									{
										// Move the preset to the destination.
										PresetManager.getInstance().movePreset(preset, oldPresetContainer, destinationParent);
										tree.updateUI();
									}								
								}
								else if (draggingPath.getLastPathComponent() instanceof PresetContainer)
								{
									PresetContainer move = (PresetContainer)draggingPath.getLastPathComponent();
									
									PresetContainer oldPresetContainer = (PresetContainer)draggingPath.getParentPath().getLastPathComponent();
									// A folder may not be moved into itself or its current parent.
									// Moving it into one of its own descendants is not checked
									// here.
									if (oldPresetContainer != destinationParent &&
											move != destinationParent)
									{
										// Move the container to the destination.
										PresetManager.getInstance().moveContainer(move, oldPresetContainer, destinationParent);
										tree.updateUI();
									}
								}
								
								// The target folder is expanded even when nothing moved, so the
								// user sees its contents after any drop on a folder.
								tree.expandPath(destination);							
							}
							else if (destination.getLastPathComponent() instanceof Preset &&
									 draggingPath.getLastPathComponent() instanceof Preset) 
							{
								// Extract the preset getting dragged.
								Preset preset = (Preset)draggingPath.getLastPathComponent();
								
								// The drop path is set during mouseDragged only when hovering a
								// preset; if it is null there is no half to place against, so the
								// release is dropped and the drag state below is left uncleared.
								TreePath currentMouseOverPath = tree.getDropPath();
								if (currentMouseOverPath == null)
								{			
									return;
								}
								Preset currentMouseOverPreset = (Preset)currentMouseOverPath.getLastPathComponent();
								
								// See if we are moving each preset to a new container
								PresetContainer oldPresetContainer = (PresetContainer)draggingPath.getParentPath().getLastPathComponent();
								PresetContainer newPresetContainer = (PresetContainer)destination.getParentPath().getLastPathComponent();
								
								// These indexes drive the insert position below; they assume the
								// preset is found in the container named by its tree parent.
								int presetIndex = PresetManager.getInstance().getIndexOfPreset(preset, oldPresetContainer);
								int mouseOverIndex = PresetManager.getInstance().getIndexOfPreset(currentMouseOverPreset, newPresetContainer);
								
								// Simple case where both presets are in the same container.
								if (oldPresetContainer == newPresetContainer &&
									preset != currentMouseOverPreset)
								{
									// Same-container reorder: movePreset takes the target slot in
									// the list as it is before removal. Dragging upward
									// (mouseOverIndex < presetIndex) and dropping in the lower
									// half puts the preset after the hovered one, so the index
									// moves up by one; e.g. dragging index 4 onto the lower half
									// of index 1 inserts at 2.
									if (mouseOverIndex < presetIndex) 
									{
										if (!tree.isBefore())
											mouseOverIndex++;
									}
									else if (mouseOverIndex > presetIndex)
									{
										if (tree.isBefore())
											mouseOverIndex--;
									}
									
									// Move the preset.
									PresetManager.getInstance().movePreset(preset, oldPresetContainer, newPresetContainer, mouseOverIndex);
									tree.updateUI();
								}
								// Slightly more gnarly case, we will need to reparent the preset, and move it next 
								// to the mouse over preset.
								else if (oldPresetContainer != newPresetContainer)
								{
									// Adjust the mouse over index based on the state of the is before flag on the tree.
									if (!tree.isBefore())
										mouseOverIndex++;									
									
									// Move the preset.
									PresetManager.getInstance().movePreset(preset, oldPresetContainer, newPresetContainer, mouseOverIndex);
									tree.updateUI();
								}								
							}
							
                            // Perform a search for the item we just dragged to select it.
                            String lookForText = "";
                            if (draggingPath.getLastPathComponent() instanceof Preset)
                            {
                                Preset p = (Preset)draggingPath.getLastPathComponent();
                                lookForText = p.getName();
                            }
                            else
                            {
                                PresetContainer container = (PresetContainer)draggingPath.getLastPathComponent();
                                lookForText = container.getName();
                            }
                            
                            // getNextMatch matches a name prefix, so a sibling whose name starts
                            // with the dragged name can be selected instead.
                            TreePath path = tree.getNextMatch(lookForText, tree.getRowForPath(destination), Position.Bias.Forward);
                            if (path != null) 
                            {
                                tree.setSelectionPath(path);
                            } 							
						}
					}
					
					// Clear dragging states.
					tree.setStartDrag(null);
					tree.setEndDrag(null);
					tree.setDragging(false);
					draggingPresetsEnabled = false;
					
					// Clears highlight panel.
					tree.setHighlightPath(null);
					tree.setCursor(Cursor.getDefaultCursor());
					
					tree.repaint();
				}				
				
				// Show popup menu.
				if (e.isPopupTrigger()) 
				{
					if (e.getButton() == MouseEvent.BUTTON3) 
					{
						// We are going to show a menu, so trigger a gui update, to make      
						// sure everything is showing and hiding correctly.
						updateButtons();
						treeMenu.show(tree, e.getX(), e.getY());		
						return;
					}
				}
				
				// Show the summary tab
				if (e.getClickCount() == 2)
				{
					updateTreeSelection(tree.getLastSelectedPathComponent(), true); 
				}
			}		
		});       
        
        tree.addMouseMotionListener(new MouseMotionAdapter() 
        {
			@Override
			public void mouseDragged(MouseEvent e) 
			{
		        if (draggingPresetsEnabled)
		        {
			        if (tree.isDragging())
			        {
				        // The drop target is worked out again on every motion event; the drop path
				        // is reset first so a stale half-row marker never survives a move onto a
				        // folder or empty space.
				        boolean isValidDrop = false;
				        tree.setDropPath(null, false);
				        
				        // Now locate where the mouse is.
				        TreePath destination = tree.getPathForLocation(e.getX(), e.getY());
				        if (destination != null)
				        {
				        	// Any folder accepts a drop; folders only accept other folders here,
				        	// presets go between presets.
				        	if (destination.getLastPathComponent() instanceof PresetContainer)
				        	{
				        		isValidDrop = true;
				        	}
				        	
				        	if (destination.getLastPathComponent() instanceof Preset &&
				         		draggingPath.getLastPathComponent() instanceof Preset)
				        	{
				        		isValidDrop = true;
				        		
				        		// See what half the mouse is hovering over.
				        		Rectangle bounds = tree.getPathBounds(destination);
				        		if (e.getY() < bounds.getY() + (bounds.getHeight() / 2d))
				        		{
				        			tree.setDropPath(destination, true);
				        		}
				        		else
				        		{
				        			tree.setDropPath(destination, false);
				        		}
				        	}
				        	
				        	// Make sure our dest path, is not the same as our src.
				        	if (destination.getLastPathComponent() == draggingPath.getLastPathComponent())
				        	{
				        		isValidDrop = false; 
				        	}
				        }
				                        
				        if (isValidDrop)
				        {
				            tree.setHighlightPath(destination);
				        	tree.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				        }
				        else
				        {
				            tree.setHighlightPath(null);
				        	tree.setCursor(invalidDrop);			        
				        }			        
			        }
			        
			        // The start point is kept from the first drag event; dragging turns on only
			        // once the pointer has moved more than 5 pixels on either axis, so small
			        // jitters during a click do not move anything.
			        if (tree.getStartDrag() == null)
			        {
			        	tree.setStartDrag(e.getPoint());
			        }
			        tree.setEndDrag(e.getPoint());
			        
			        int deltaX = Math.abs(tree.getStartDrag().x - tree.getEndDrag().x);
			        int deltaY = Math.abs(tree.getStartDrag().y - tree.getEndDrag().y);		        
			        if (deltaX > 5 || deltaY > 5) 
			        {
			        	tree.setDragging(true);
			        }
			        
			        tree.repaint();	       
		        }			
			} 
		});
        
        tree.addKeyListener(new KeyAdapter() 
        {
        	@Override
        	public void keyTyped(KeyEvent e)
        	{
        		// Typing Delete routes through the same handler as the delete button, so the same
        		// confirmations apply.
        		if (e.getKeyChar() == KeyEvent.VK_DELETE)
        		{
        			actionPerformed(new ActionEvent(deleteButton, 0, ""));
        		}
        	}
        });

        ToolShadowPanel middlePanel = new ToolShadowPanel(3);
        middlePanel.setBackground(Color.WHITE);
        middlePanel.setLayout(new StackedBorderLayout());

        JScrollPane scroller = new JScrollPane(tree, 
                                               JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                               JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scroller.setBorder(BorderFactory.createEmptyBorder());
        scroller.setOpaque(false);
        middlePanel.add(scroller);

        addButton = new JButton(getString("add"));
        addButton.addActionListener(this);
        addButton.setEnabled(false);

        deleteButton = new JButton(getString("delete"));
        deleteButton.addActionListener(this);
        deleteButton.setEnabled(false);

        applyButton = new JButton(getString("apply"));
        applyButton.addActionListener(this);
        applyButton.setEnabled(false);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(addButton);
        buttonPanel.add(deleteButton);
        buttonPanel.add(applyButton);
        buttonPanel.add(Box.createHorizontalGlue());

        JLabel summaryLabel = new JLabel(getString("preset_summary"));
        font = summaryLabel.getFont();
        summaryLabel.setFont(font.deriveFont(font.getStyle() | 
        								  	 Font.BOLD, 
        								  	 font.getSize()));

        nameLabel = new JLabel(getString("empty_preset_name"));
        JLabel descriptionLabel = new JLabel(getString("description_colon"));
        
        // This field exists only to borrow the platform text-field font for the description area.
        JTextField fakeText = new JTextField();
        
        descriptionEdit = new JTextArea(2, 20);
        descriptionEdit.setFont(fakeText.getFont());
        descriptionEdit.setWrapStyleWord(true);
        descriptionEdit.setLineWrap(true);
        descriptionEdit.setEditable(false);
        descriptionEdit.setBackground(Color.WHITE);
        descriptionEdit.setBorder(BorderFactory.createEmptyBorder());

        ToolShadowPanel summaryNorthPanel = new ToolShadowPanel(3);
        summaryNorthPanel.setBackground(Color.WHITE);
        summaryNorthPanel.setLayout(new StackedBorderLayout());

        JScrollPane descrScroll = new JScrollPane(descriptionEdit);
        descrScroll.setBorder(BorderFactory.createEmptyBorder());
        summaryNorthPanel.add(descrScroll, "Center");

        summaryPanel = new JPanel();
        summaryPanel.setBackground(Color.WHITE);
        summaryPanel.setLayout(new StackedBorderLayout());

        JScrollPane summaryScroll = new JScrollPane(summaryPanel,
        											JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
        											JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        summaryScroll.setPreferredSize(new Dimension(100, 150));
        summaryScroll.setBorder(BorderFactory.createEmptyBorder());

        ToolShadowPanel summaryPanelHolder = new ToolShadowPanel(3);
        summaryPanelHolder.setLayout(new StackedBorderLayout());
        summaryPanelHolder.add(summaryScroll, "Center");
        summaryPanelHolder.setBackground(Color.white);

        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        split.setUI(new RaisedSplitPaneUI(split));
        split.setBorder(null);
        // A resize weight of 1 gives all extra height to the tree half of the split.
        split.setResizeWeight(1);
        JPanel topPanel = new JPanel();
        topPanel.setOpaque(false);
        topPanel.setLayout(new StackedBorderLayout());
        topPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

        JPanel bottomPanel = new JPanel();
        bottomPanel.setOpaque(false);
        bottomPanel.setLayout(new StackedBorderLayout());
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

        topPanel.add(middlePanel, "Center");
        topPanel.add(Box.createVerticalStrut(10), "South");
        topPanel.add(buttonPanel, "South");
        topPanel.add(Box.createVerticalStrut(5), "South");
        
        bottomPanel.add(Box.createVerticalStrut(5), "North");
        bottomPanel.add(summaryLabel, "NorthCenter");
        bottomPanel.add(Box.createVerticalStrut(5), "North");
        bottomPanel.add(nameLabel, "NorthLeft");
        bottomPanel.add(descriptionLabel, "NorthLeft");
        bottomPanel.add(summaryNorthPanel, "North");
        bottomPanel.add(Box.createVerticalStrut(5), "North");
        bottomPanel.add(summaryPanelHolder);

        split.setTopComponent(topPanel);
        split.setBottomComponent(bottomPanel);

        mainPanel.add(split);
        
        // This panel registers with the shared manager and is never removed here, so it stays
        // referenced for the manager's lifetime.
        PresetManager.getInstance().addListener(this);
    }
    
    /**
     * Returns a string from the resource provider.
     * 
     * @param key The key for the string.
     * @return A formated string.
     */
    protected String getString(String key)
    {
    	return ResourceProvider.Factory.getInstance().getString(PresetUI.class, key);
    }
    
    /**
     * Sets the active entities.
     * @param activeSources Active sources.
     * @param activeSourcePages Active source pages.
     */
    public void setActiveEntities(Collection<ISource> activeSources,
    							  Collection<ISourcePage> activeSourcePages)
    {
    	this.activeSources = activeSources;
    	this.activeSourcePages = activeSourcePages;
    	updateButtons();
    }
    
    /**
	 * Returns the swing component.
	 * @see onyx.framework.ui.IVisualProxy#getComponent()
	 */
	@Override
	public JComponent getComponent() 
	{
		return this;
	}

	/**
	 * Updates the proxy.
	 * @see onyx.framework.ui.IVisualProxy#updateProxy(java.lang.Object)
	 */
	@Override
	public void updateProxy(Object currentObject) 
	{		
	}

	/**
	 * Enables or disables the buttons and menu items
	 * based on the active data and the tree selection.
	 */
    final void updateButtons()
    {
        boolean activeData = false;
        TreePath[] treeSelections;

        // See if we have any sources.
        activeData = ((activeSources != null && !activeSources.isEmpty()) ||
                      (activeSourcePages != null && !activeSourcePages.isEmpty()));

        boolean presetSelected = false;
        boolean containerSelected = false;
        boolean rootSelected = false;

        // See what's selected
        if ((treeSelections = tree.getSelectionPaths()) != null && 
        	 treeSelections.length > 0)
        {
            Object selected = treeSelections[0].getLastPathComponent();

            presetSelected = (selected instanceof Preset);
            containerSelected = (selected instanceof PresetContainer && 
            					 selected != PresetManager.getInstance().getRootContainer());
            rootSelected = (selected instanceof PresetContainer && 
            				selected == PresetManager.getInstance().getRootContainer());          
        }

        // Enable if we have items to apply to and selected.
        applyButton.setEnabled(activeData && presetSelected);
        applyPresetMenuItem.setEnabled(activeData && presetSelected);

        // Enable if we have both sources and source pages to build a preset from.
        boolean bothActive = (activeSources != null && !activeSources.isEmpty() &&
                              activeSourcePages != null && !activeSourcePages.isEmpty());
        addButton.setEnabled(bothActive);
        addPresetMenuItem.setEnabled(bothActive);

        // Enable if we have a preset, or container selected.
        deleteButton.setEnabled(presetSelected || containerSelected);
        deleteMenuItem.setEnabled(presetSelected || containerSelected);
        
        // Enable if we have a single preset selected.
        renamePresetMenuItem.setEnabled(presetSelected && 
        								treeSelections != null &&
        								treeSelections.length == 1);
        
        // Enable if we have a container or a preset or the root.
        exportMenuItem.setEnabled((presetSelected || 
								   containerSelected || 
								   rootSelected));        
    }
    
    /**
     * Returns a dialog string.
     * @param key The string key.
     * @return The formated text.
     */
    private String getDialogString(String key)
    {
    	return ResourceProvider.Factory.getInstance().getString(PresetImportExportDialog.class, key);
    }

    /**
     * Action handler.
     * @param e The event.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // See if we're adding a folder.
        if (e.getSource().equals(addFolderMenuItem))
        {
            // Without a selection the new folder goes under the root; with a preset selected it
            // goes beside it in the preset's folder.
            PresetContainer parent = PresetManager.getInstance().getRootContainer();

            // See what's selected, at this point it should a container.
            TreePath selected = tree.getSelectionPath();
            if (selected != null)
            {
                if (selected.getLastPathComponent() instanceof PresetContainer)
                {
                    parent = (PresetContainer)selected.getLastPathComponent();
                }
                else if (selected.getLastPathComponent() instanceof Preset)
                {
                    parent = (PresetContainer)selected.getParentPath().getLastPathComponent();
                }
            }

            // Prompt the user for a name for the new folder.
            String name = JOptionPane.showInputDialog(OnyxApp.getOwningFrame(),
                                                      getString("folder_name"),
                                                      getString("new_folder"),
                                                      JOptionPane.QUESTION_MESSAGE);
            // Cancel returns null and an empty name is ignored, so no folder is added in either
            // case.
            if (name != null && name.length() > 0)
            {
                // Add the folder to the manager.
                PresetManager.getInstance().addContainer(name, parent);

                // Update the tree UI.
                tree.updateUI();
            }
        }

        // See if we're trying to add a preset.
        if (e.getSource().equals(addButton) ||
            e.getSource().equals(addPresetMenuItem))
        {
            PresetContainer parent = PresetManager.getInstance().getRootContainer();

            // See what's selected, at this point it should a container,
            // or a preset, to know where to place this new preset underneath.
            TreePath selected = tree.getSelectionPath();
            if (selected != null)
            {
                if (selected.getLastPathComponent() instanceof PresetContainer)
                {
                    parent = (PresetContainer)selected.getLastPathComponent();
                }
                else if (selected.getLastPathComponent() instanceof Preset)
                {
                    parent = (PresetContainer)selected.getParentPath().getLastPathComponent();
                }
            }

            // Create a dialog from the first active source and source page.
            PresetsDialog dlg = new PresetsDialog(parent,
            									  activeSources.iterator().next(),
            									  activeSourcePages.iterator().next());
            
            if (dlg.okPressed())
            {
                Preset p = dlg.getPreset();

                // Add the preset to the manager.
                PresetManager.getInstance().addPreset(p, parent);

                // update the tree UI.
                tree.updateUI();
            }
        }
        
        // See if we're trying to delete an item.
        if (e.getSource().equals(deleteButton) ||
            e.getSource().equals(deleteMenuItem))
        {
            TreePath[] selections = tree.getSelectionPaths();
            if (selections != null && 
            	selections.length > 0)
            {
	            // The last selected row is remembered so that after deletion the row in that
	            // position, or the one above if it is gone, is selected.
	            int lastRow = 0;
	            for (TreePath selected : selections)
	            {
	            	lastRow = tree.getRowForPath(selected);
	            	
	            	if (selected.getLastPathComponent() instanceof PresetContainer)
	                {
		                // Make sure we want to do this!
		                // See if there are containers or presets in this view.
		                PresetContainer p = (PresetContainer)selected.getLastPathComponent();
		                boolean delete = true;
		                // An empty folder is removed without asking; a folder with contents needs
		                // confirmation.
		                if (p.getContainers().size() > 0 ||
		                    p.getPresets().size() > 0)
		                {
		                    // Ask the user if they want to delete.
		                    ConfirmDialog confirm = new ConfirmDialog(true,
		                                                              getString("confirm_delete_title"),
		                                                              getString("confirm_delete_folder"),
		                                                              false);
		                    confirm.showDialog(true);
		                    delete = confirm.yesPressed();
		                }
		
		                if (delete)
		                {
		                    // Remove the container.
		                    PresetManager.getInstance().removeContainer(p);
		                }
		            }
		            else if (selected.getLastPathComponent() instanceof Preset)
		            {
		                // Make sure we want to do this!
		                // Ask the user for confirmation on the delete.
		                Preset p = (Preset)selected.getLastPathComponent();
		                String message = String.format(getString("confirm_delete_preset"), 
		                                               p.getName());
		                ConfirmDialog confirm = new ConfirmDialog(true,
		                                                          getString("confirm_delete_title"),
		                                                          message,
		                                                          false);
		                confirm.showDialog(true);
		                if (confirm.yesPressed())
		                {
		                    // Remove the preset from the container.
		                    PresetContainer parent = (PresetContainer)selected.getParentPath().getLastPathComponent();
		                    PresetManager.getInstance().removePreset(p, parent, false);
		                }
		            }
	            }
	        	
	            // Update the UI.
	            tree.updateUI();
	            
	            // Select a sibling after the deletion.
	            if (tree.getPathForRow(lastRow) == null)
	            	lastRow--;
	            tree.setSelectionRow(lastRow);
            }
        }

        // See if we're trying to apply a preset.
        if (e.getSource().equals(applyButton) ||
            e.getSource().equals(applyPresetMenuItem))
        {
        	// Every selected preset is applied in selection order; selected folders are skipped.
        	for (TreePath selection : tree.getSelectionPaths())
        	{
        		if (selection.getLastPathComponent() instanceof Preset)
	            {
	        		applyPreset((Preset)selection.getLastPathComponent());
	            }        		
        	}
        }
        
        // See if we're trying to rename a preset.
        if (e.getSource().equals(renamePresetMenuItem))
        {
        	// We should only have one rename selected.
        	TreePath selection = tree.getSelectionPath();
        	if (selection.getLastPathComponent() instanceof Preset)
            {
        		TreePath parent = selection.getParentPath();                		
        		if (parent.getLastPathComponent() instanceof PresetContainer)
         		{
	        		Preset preset = (Preset)selection.getLastPathComponent();
	        		PresetContainer container = (PresetContainer)parent.getLastPathComponent();
	        		
	        		RenameDialog renameDialog = new RenameDialog(preset, container);        		
	        		if (renameDialog.okPressed())
	        		{
	        			// Update the tree to reflect the new name.
	        			tree.updateUI();
	        			
	        			// Update the summary panel.
	        			updateTreeSelection(tree.getLastSelectedPathComponent(), false);
	        			
	        			// Save the preset with the new name.
	        			PresetManager.getInstance().savePresets();
	        		}
         		}
            }        		
        }
        
        // See if we are trying to import presets.
    	if (e.getSource().equals(importMenuItem))
    	{
    		// The file chooser reads these look-and-feel labels when it is built, so they must be
    		// set before the dialog is created.
    		UIManager.put("FileChooser.lookInLabelText", getDialogString("look_in"));
    		UIManager.put("FileChooser.fileNameLabelText", getDialogString("file_name"));
    		UIManager.put("FileChooser.filesOfTypeLabelText", getDialogString("file_type"));
    		UIManager.put("FileChooser.openButtonText", getDialogString("open"));
    		UIManager.put("FileChooser.cancelButtonText", getDialogString("cancel"));
    		UIManager.put("FileChooser.openDialogTitleText", getDialogString("open"));
    		
    		PresetImportExportDialog importDialog = new PresetImportExportDialog();
    		if (importDialog.showOpenDialog(OnyxApp.getOwningFrame()) == JFileChooser.APPROVE_OPTION)
    		{
    			// Import.
    			File xmlFile = importDialog.getSelectedFile();
    			
    			// See what we are selected, if anything.
    			TreePath selected;    			
    			// Imports go into the selected folder, or the selected preset's folder; with no
    			// selection null is passed to the manager.
    			if ((selected = tree.getSelectionPath()) != null)
    			{
    				// If we didn't select a container, get it from the parent
    				if (selected.getLastPathComponent() instanceof PresetContainer)
    				{
    					PresetManager.getInstance().importPresets(xmlFile, 
    															  (PresetContainer)selected.getLastPathComponent());
    				}
    				else
    				{
    					PresetManager.getInstance().importPresets(xmlFile, 
    															  (PresetContainer)selected.getParentPath().getLastPathComponent());    					
    				}
    			}
    			else
    			{
    				PresetManager.getInstance().importPresets(xmlFile, null);
    			}
    			    			
    			tree.updateUI();
    		}
    	}
    	// We are trying to export.
    	else if (e.getSource().equals(exportMenuItem))
    	{
    		UIManager.put("FileChooser.saveInLabelText", getDialogString("save_in"));
    		UIManager.put("FileChooser.fileNameLabelText", getDialogString("file_name"));
    		UIManager.put("FileChooser.filesOfTypeLabelText", getDialogString("file_type"));
    		UIManager.put("FileChooser.saveButtonText", getDialogString("save"));
    		UIManager.put("FileChooser.cancelButtonText", getDialogString("cancel"));
    		UIManager.put("FileChooser.saveDialogTitleText", getDialogString("save"));
    		
    		PresetImportExportDialog exportDialog = new PresetImportExportDialog();
    		if (exportDialog.showSaveDialog(OnyxApp.getOwningFrame()) == JFileChooser.APPROVE_OPTION)
    		{
    			// Export.
    			File xmlFile = exportDialog.getSelectedFile();
    						
    			// Any name not ending in "xml" gets ".xml" appended, e.g. "list" becomes
    			// "list.xml" in the same folder.
    			if (!xmlFile.getName().toLowerCase().endsWith("xml"))
    			{
    				xmlFile = new File(xmlFile.getParentFile(), xmlFile.getName() + ".xml");
    			}
    			
    			// Only export if something is selected.
    			TreePath[] selections = tree.getSelectionPaths();
    			if (selections != null &&
    				selections.length > 0)
    			{
	    			// Create presets.
	    			ArrayList<Preset> presetsToExport = new ArrayList<Preset>();
	    			for (TreePath selection : selections)
	    			{
	    				if (selection.getLastPathComponent() instanceof Preset)
	    				{
	    					presetsToExport.add((Preset)selection.getLastPathComponent());
	    				}
	    				else if (selection.getLastPathComponent() instanceof PresetContainer)
	    				{
	    					PresetContainer container = (PresetContainer)selection.getLastPathComponent();
	    					getPresetsFromContainer(container, presetsToExport);
	    				}
	    			}
	    			
	    			PresetManager.getInstance().exportPresets(presetsToExport, xmlFile);
    			}
    		}
    	}
    	updateButtons();
    }
    
    /**
     * Unwraps a container and gets all the presets.
     * @param selection The parent container.
     * @param presetsToExport A collection of presets inside this collection.
     */
	private void getPresetsFromContainer(PresetContainer selection,
									    ArrayList<Preset> presetsToExport) 
	{
		// Depth-first: a folder's own presets are added before those of its subfolders.
		for (Preset preset : selection.getPresets())
		{
			presetsToExport.add(preset);
		}
		
		for (PresetContainer container : selection.getContainers())
		{
			getPresetsFromContainer(container, presetsToExport);
		}
	}

	/**
     * Applies a preset to the either a collection
     * of source pages or sources.
     * @param p The preset.
     */
    private void applyPreset(Preset p)
    {
        // Get the options from this preset.
        PresetOptions options = p.getPresetOptions();

        // Apply the source page options.
        if (activeSourcePages != null)
        {
            options.applyToSourcePages(activeSourcePages);
        }

        // Apply the source options.
        if (activeSources != null)
        {
            options.applyToSources(activeSources);
        }
    }

	/**
	 * Handler for tree selection events.
	 * @param e The tree selection event.
	 */
	@Override
	public void valueChanged(TreeSelectionEvent e) 
	{
        // Trigger a gui update, to show/hide certain buttons and menus.
		if (e.getSource().equals(tree))
		{
	        // The summary is shown only for a single selection; a multi-selection or an empty one
	        // clears it.
	        if (tree.getSelectionPaths() != null && 
	        	tree.getSelectionPaths().length == 1)
	        {
	        	updateTreeSelection(tree.getLastSelectedPathComponent(), false);
	        }
	        else
	        {
	        	updateButtons();
	        	disableSummaryPanel();
	        }
		}
	}
	
	/**
	 * Occurs when we have a path selected.
	 * @param selection The actual object selected. 
	 * @param autoApply Whether we are automatically applying the preset.
	 */
    final void updateTreeSelection(Object selection, boolean autoApply)
    {
    	// Update our buttons.
    	updateButtons();    	

        // Validate the selection.
        if (selection == null)
        {
        	disableSummaryPanel();
            return;
        }

        // Preset container selected.
        if (selection instanceof PresetContainer)
        {
            // We have no name or summary to show.
        	disableSummaryPanel();
            return;
        }
        // Preset selected.
        else if (selection instanceof Preset)
        {
            Preset p = (Preset) selection;
                        
            // Set the name.
            nameLabel.setText(getString("name_colon") + " " + p.getName());

            // Set the description.
            if (p.getDescription() != null)
            {
                descriptionEdit.setText(p.getDescription());
            }
            else
            {
                descriptionEdit.setText("");
            }

            // Set the summary.
            summaryPanel.removeAll();
            // The summary panel is emptied before the preset's summary component is added, so only
            // one ever shows.
            summaryPanel.add(p.getSummaryUI(), BorderLayout.NORTH);
            
            // The preset is applied only after the summary shows it, and only when asked to, as on
            // a double click.
            if (autoApply)
            	applyPreset(p);
            
            // Update all the panels.
            summaryPanel.updateUI();
            this.updateUI();
        }
    }
    
    /**
     * Disables the summary panel.
     */
    private void disableSummaryPanel()
    {
        nameLabel.setText(getString("name_colon"));
        descriptionEdit.setText("");
        summaryPanel.removeAll();
        summaryPanel.updateUI();
    }

    /**
     * Event that occurs when a preset has been updated.
     */
	@Override
	public void presetsUpdated() 
	{
		tree.updateUI();
	}
}
