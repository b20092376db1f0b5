/*
 * Shows the preset hierarchy from PresetManager's root container as a tree with a hidden root, and
 * draws drag feedback for reordering. PresetTreeModel lists each container's child containers
 * first and then its presets, and every index method relies on that order. PresetTreeRenderer
 * names each node, gives presets an icon and tints the container under a drag.
 * PresetTreeSelectionModel limits a multi-selection to sibling nodes. Drag handling elsewhere
 * drives paint through setDragging, setStartDrag, setEndDrag, setDropPath and setHighlightPath;
 * both points must be set before dragging is turned on, because paint reads them.
 */
package onyx.preflight.job.presets;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import onyx.framework.utils.ImageUtil;

public class PresetTree extends JTree
{
    private static final long serialVersionUID = 2776243446857581952L;
    /**
     * Snapshot of the whole tree, captured once per drag and cleared when dragging stops; the
     * ghost rows are cut out of it.
     */
    private BufferedImage image = null;
    private java.awt.Point startDrag;
    private java.awt.Point endDrag;
    /**
     * Selected rows are drawn at 40% opacity while dragged.
     */
    private Composite alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f);
    /**
     * True only while the snapshot is being printed, so the nested paint call skips the overlays.
     */
    private boolean isPrinting = false;
    /**
     * Chooses whether the drop line is drawn at the top (true) or bottom (false) of the drop row.
     */
    private boolean dropBefore;
    private TreePath dropPath;
    private boolean dragging = false;
    /**
     * Kept as a field so the highlight path can be passed to it and read back in paint.
     */
    private PresetTreeRenderer renderer;

    public PresetTree() {
        super();
        this.setModel(new PresetTreeModel());
        this.renderer = new PresetTreeRenderer();
        this.setCellRenderer(renderer);
        this.setSelectionModel(new PresetTreeSelectionModel());
        // The root container itself is hidden, and root handles let its top-level children still
        // expand and collapse.
        this.setRootVisible(false);
        // Allows multiple selections, which PresetTreeSelectionModel then limits to siblings.
        this.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        this.setShowsRootHandles(true);
    }

    @Override
    public boolean hasBeenExpanded(TreePath path)
    {
        // Reports every path as already expanded, whatever its real state.
        return true;
    }

    public void setDropPath(TreePath path, boolean before)
    {
        this.dropPath = path;
        this.dropBefore = before;
    }

    public TreePath getDropPath()
    {
        return dropPath;
    }

    /**
     * Only the renderer stores this; paint reads it back to find where the drop line starts.
     */
    public void setHighlightPath(TreePath path)
    {
        renderer.setHighlightPath(path);
    }

    public boolean isBefore()
    {
        return dropBefore;
    }

    /**
     * @param startDrag the startDrag to set
     */
    public void setStartDrag(Point startDrag)
    {
        this.startDrag = startDrag;
    }

    /**
     * @return the startDrag
     */
    public java.awt.Point getStartDrag()
    {
        return startDrag;
    }

    /**
     * @param endDrag the endDrag to set
     */
    public void setEndDrag(java.awt.Point endDrag)
    {
        this.endDrag = endDrag;
    }

    /**
     * @return the endDrag
     */
    public java.awt.Point getEndDrag()
    {
        return endDrag;
    }

    /**
     * @param dragging the dragging to set
     */
    public void setDragging(boolean dragging)
    {
        this.dragging = dragging;
    }

    /**
     * @return the dragging
     */
    public boolean isDragging()
    {
        return dragging;
    }

    @Override
    public void paint(Graphics g)
    {
        // A NullPointerException or InternalError from the normal paint is swallowed so the drag
        // overlays below still get drawn.
        try {
            super.paint(g);
        } catch(NullPointerException e) {
            // Painting errors are ignored.
        } catch(InternalError e) {
            // Painting errors are ignored.
        }
        // Assumes a non-empty selection while dragging; getSelectionPaths returns null when
        // nothing is selected.
        TreePath[] paths = this.getSelectionPaths();

        if(dragging) {
            // The snapshot is taken on the first paint of a drag and reused until dragging ends.
            if(image == null) {
                // print calls back into paint; the image is already set by then, so the nested
                // call skips snapshot creation, and this flag makes it skip the overlays.
                isPrinting = true;
                image = ImageUtil.createOnscreenImage(getWidth(),getHeight(),Transparency.TRANSLUCENT);
                Graphics imageg = image.getGraphics();
                print(image.getGraphics());
                imageg.dispose();
                isPrinting = false;
            }
            // Drag offset: startDrag (10,40) and endDrag (15,70) give xdiff 5 and ydiff 30, so a
            // row at (20,48) is redrawn at (25,78).
            int xdiff = (endDrag.x - startDrag.x);
            int ydiff = (endDrag.y - startDrag.y);
            if(image != null && !isPrinting) {
                ((Graphics2D)g).setComposite(alphaComposite);
                for(TreePath path : paths) {
                    Rectangle rect = getPathBounds(path);
                    // Copies each selected row's rectangle out of the snapshot and draws it
                    // shifted by the drag offset with the translucent composite.
                    g.drawImage(image,rect.x + xdiff,rect.y + ydiff,rect.x + xdiff + rect.width, rect.y + ydiff + rect.height,
                            rect.x, rect.y, rect.x + rect.width, rect.y+rect.height, null);
                }
            }
            // The drop line is drawn only once a drop path is set and a highlight row is visible,
            // since its x start comes from the highlight row.
            if(dropPath != null && !isPrinting) {
                Rectangle rect = getPathBounds(dropPath);
                Rectangle highlightRect = getPathBounds(renderer.getHighlightPath());
                if(highlightRect != null) {
                    g.setColor(Color.black);
                    // Top edge of the drop row when dropping before it, bottom edge otherwise.
                    int y = dropBefore ? (int)rect.getY() : (int) (rect.getY() + rect.getHeight());
                    int startX = (int)highlightRect.getX();
                    g.drawLine(startX, y, this.getBounds().getSize().width - 10, y);
                    // A second line one pixel lower makes the marker two pixels thick; it runs to
                    // 10 pixels short of the tree's right edge.
                    y = y + 1;
                    g.drawLine(startX, y, this.getBounds().getSize().width - 10, y);
                }
            }
        } else {
            // Clear the ghost image we use to show dragging.
            image = null;
        }
    }

    /**
     * A live view of PresetManager's containers: nothing is cached, and every query reads the
     * current lists.
     */
    class PresetTreeModel extends DefaultTreeModel {

        private static final long serialVersionUID = 3448645505293921351L;

        public PresetTreeModel() {
            // The null root is never used, because getRoot is overridden to ask PresetManager.
            super(null);
        }

        /****** Tree Model Methods ******/

        /* (non-Javadoc)
         * @see javax.swing.tree.TreeModel#getRoot()
         */
        public Object getRoot()
        {
            return PresetManager.getInstance().getRootContainer();
        }

        /* (non-Javadoc)
         * @see javax.swing.tree.TreeModel#getChild(java.lang.Object, int)
         */
        public Object getChild(Object parent, int index)
        {
            if(parent instanceof PresetContainer) {
                PresetContainer parentContainer = (PresetContainer) parent;
                ArrayList<PresetContainer> containers = parentContainer.getContainers();
                ArrayList<Preset> presets = parentContainer.getPresets();

                // Containers take the low indexes and presets follow: with 2 containers and 3
                // presets, index 3 gives presets.get(1).
                if(index < containers.size()) {
                    return containers.get(index);
                } else {
                    return presets.get(index - containers.size());
                }
            }
            // Presets have no children, so any non-container parent yields null.
            return null;
        }

        /* (non-Javadoc)
         * @see javax.swing.tree.TreeModel#getChildCount(java.lang.Object)
         */
        public int getChildCount(Object parent)
        {
            if(parent instanceof PresetContainer) {
                PresetContainer parentContainer = (PresetContainer)parent;
                return parentContainer.getContainers().size() + parentContainer.getPresets().size();
            } else {
                return 0;
            }
        }

        /* (non-Javadoc)
         * @see javax.swing.tree.TreeModel#isLeaf(java.lang.Object)
         */
        public boolean isLeaf(Object node) {
            // Only presets are leaves, so an empty container still shows as a folder rather than a
            // leaf.
            if((node instanceof Preset)) {
                return true;
            }
            return false;
        }

        /* (non-Javadoc)
         * @see javax.swing.tree.TreeModel#getIndexOfChild(java.lang.Object, java.lang.Object)
         */
        public int getIndexOfChild(Object parent, Object child) {
            if(parent instanceof PresetContainer) {
                PresetContainer parentContainer = (PresetContainer) parent;
                if(child instanceof PresetContainer) {
                    // A container not found in the list gives indexOf's -1.
                    return parentContainer.getContainers().indexOf(child);
                } else
                    if(child instanceof Preset) {
                        // Presets follow the containers, as in getChild
                        int presetIndex = parentContainer.getPresets().indexOf(child);
                        // Offsets a preset by the container count, so with 2 containers the preset
                        // at list index 1 reports 3; -1 (not found) is passed through unchanged.
                        return presetIndex < 0 ? presetIndex : parentContainer.getContainers().size() + presetIndex;
                    }
            }
            // Any other parent or child type falls back to 0.
            return 0;
        }
    }

    /*
     * The renderer for our tree of containers and preset objects. Delegates
     * to the default tree cell renderer for the basic stuff and highlights
     * the container under a drag.
     */
    @SuppressWarnings("nls")
    class PresetTreeRenderer extends DefaultTreeCellRenderer
    {
        private static final long serialVersionUID = 3274646446146169334L;
        /**
         * Both colors are taken from the default renderer on first use and then reused for every
         * cell.
         */
        private Color selectionColor = null;
        private Color nonSelectionColor = null;
        private TreePath highlightPath;
        private Icon presetIcon = null;

        public PresetTreeRenderer()
        {
            super();
            // Loaded once per renderer and shown only on preset rows.
            this.presetIcon = ImageUtil.createImageIcon(PresetTree.class, "images/presetIcon.png");
         }

        /**
         * Sets the path being highlighted for possible selection
         * during drag n drop operation.
         *
         * @param highlightPath
         */
        public void setHighlightPath(TreePath highlightPath)
        {
            this.highlightPath = highlightPath;
        }

        public TreePath getHighlightPath()
        {
            return highlightPath;
        }

        /* (non-Javadoc)
         * @see javax.swing.tree.DefaultTreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
         */
        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value,
                boolean selected, boolean expanded, boolean leaf, int row,
                boolean hasFocus)
        {
            // The default renderer sets the base text, icon and colors first; the lines below
            // override them.
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            if(selectionColor == null) {
                Color c = this.getBackgroundSelectionColor();
                // The look-and-feel selection color with alpha 192, brightened below for the
                // highlighted container.
                selectionColor = new Color(c.getRed(), c.getGreen(), c.getBlue(), 192);
                nonSelectionColor = getBackgroundNonSelectionColor();
            }

            // Highlights only a container that is the same object (==) as the highlight path's
            // last node; a highlighted preset is drawn normally.
            if(highlightPath != null && value == highlightPath.getLastPathComponent() &&
                 (highlightPath.getLastPathComponent() instanceof PresetContainer)) {
                this.setBackgroundNonSelectionColor(selectionColor.brighter());
            } else {
                // The one renderer instance paints every row, so the original background must be
                // restored here or the tint would carry over to later rows.
                this.setBackgroundNonSelectionColor(nonSelectionColor);
            }

            if (value instanceof PresetContainer) {
                PresetContainer container = (PresetContainer) value;
                this.setText(container.getName());
            } else if (value instanceof Preset) {
                Preset presetObj = (Preset) value;
                this.setText(presetObj.getName());
                // Containers keep whatever icon the default renderer chose.
                this.setIcon(presetIcon);
            }

            return this;
        }
    }

    /**
     * Keeps a multi-selection to presets sharing one parent; any path that breaks the rule
     * replaces the selection rather than being rejected.
     */
    class PresetTreeSelectionModel extends DefaultTreeSelectionModel
    {

        private static final long serialVersionUID = 2253060179000421152L;

        PresetTreeSelectionModel()
        {
            super();
        }

        /* Make sure the user selects children from only one container */
        public void addSelectionPath(TreePath path)
        {
            // A null path is ignored and the selection stays as it is.
            if(path == null) {
                return;
            }

            TreePath[] selection = getSelectionPaths();

            // With nothing selected, the path simply becomes the selection.
            if(selection == null || selection.length == 0) {
                super.setSelectionPath(path);
                return;
            }
            // Parents are compared by reference. A different parent, a container, or a preset
            // added to a container selection each replaces the selection with this path.
            if(selection[0].getParentPath() != path.getParentPath() ||
                    path.getLastPathComponent() instanceof PresetContainer ||
                    (path.getLastPathComponent() instanceof Preset &&
                            selection[0].getLastPathComponent() instanceof PresetContainer)) {
                // FYI -- yes this replaces the selection instead of doing nothing.
                super.setSelectionPath(path);
                return;
            }

            // Only a sibling preset joining a preset selection reaches this point.
            super.addSelectionPath(path);
        }

        public void addSelectionPaths(TreePath[] paths)
        {
            // A null or empty array leaves the selection unchanged.
            if(paths == null || paths.length == 0) {
                return;
            }
            TreePath[] selection = getSelectionPaths();

            if(selection == null || selection.length == 0) {
                // Duplicates are removed only to count distinct paths; the original array is what
                // gets added below.
                ArrayList<TreePath> newPaths = new ArrayList<TreePath>();
                for(TreePath path : paths) {
                    if(!newPaths.contains(path)) {
                        newPaths.add(path);
                    }
                }
                // Two or more distinct paths on an empty selection keep only the last one: [A, B]
                // selects just B.
                if(newPaths.size() > 1) {
                    // So we select one node -- The last node selected.
                    super.setSelectionPaths(new TreePath[] {paths[paths.length-1]});
                    return;
                }
            } else {
                // Every new path must share the first selected path's parent; the first one that
                // does not becomes the whole selection.
                TreePath parent = selection[0].getParentPath();
                for(int i=0;i<paths.length;i++) {
                    if(paths[i].getParentPath() != parent) {
                        // Select just this one path, don't add any others.
                        super.setSelectionPaths(new TreePath[]{paths[i]});
                        return;
                    }
                }
            }

            // A single distinct path on an empty selection, or all-sibling paths on an existing
            // one, are added unchanged.
            super.addSelectionPaths(paths);
        }

    }
}
