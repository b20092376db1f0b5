/*
 * Mouse motion listener for the media tree that runs the two drag modes armed by the press handler
 * on the shared step. In rubber-band mode it stretches a rectangle between startDrag and endDrag
 * and selects every row whose shrunken bounds it touches. In media mode it tracks the pointer and,
 * once the drag has moved more than 5 pixels, sets draggingMedias and highlights a group under the
 * pointer as drop target, or shows the invalid cursor. The release handler consumes the highlight
 * and clears the points.
 */
package onyx.mediamanager.steps;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;

import javax.swing.tree.TreePath;

import onyx.printer.IMediaGroup;

class ViewMediaLibraryStep$3 extends MouseMotionAdapter {
   final ViewMediaLibraryStep step;

   ViewMediaLibraryStep$3(final ViewMediaLibraryStep step) {
      this.step = step;
   }

   @Override
   public void mouseDragged(final MouseEvent event) {
      if (step.draggingHighlight) {
         // The first drag event sets both points; startDrag stays set until the release handler
         // clears it.
         if (step.mediaTree.startDrag == null) {
            step.mediaTree.startDrag = event.getPoint();
            step.mediaTree.endDrag = event.getPoint();
         } else {
            step.mediaTree.endDrag = event.getPoint();
         }

         // Normalises to a rectangle with non-negative size whatever the drag direction; for
         // example start (50,80) and end (20,30) give x 20, y 30, width 30, height 50.
         final int left = Math.min(step.mediaTree.startDrag.x, step.mediaTree.endDrag.x);
         final int top = Math.min(step.mediaTree.startDrag.y, step.mediaTree.endDrag.y);
         final int width = Math.abs(step.mediaTree.startDrag.x - step.mediaTree.endDrag.x);
         final int height = Math.abs(step.mediaTree.startDrag.y - step.mediaTree.endDrag.y);
         final Rectangle dragRect = new Rectangle(left, top, width, height);
         // The selection is dropped only once the rectangle exceeds 5 pixels in either axis, so a
         // small jitter after a press does not clear it.
         if ((width > 5 || height > 5) && step.mediaTree.getSelectionPath() != null) {
            step.mediaTree.setSelectionPath(null);
         }

         // Candidate rows come from the rectangle's top and bottom y alone; the intersection test
         // below then also checks horizontal overlap.
         final int firstRow = step.mediaTree.getClosestRowForLocation(0, top);
         final int lastRow = step.mediaTree.getClosestRowForLocation(0, top + height);
         final TreePath[] rowPaths = step.mediaTree.getPathBetweenRows(firstRow, lastRow);
         final ArrayList hitPaths = new ArrayList();
         if (rowPaths != null && rowPaths[0] != null) {
            step.mediaTree.setSelectionPath(null);
            final TreePath[] paths = rowPaths;
            final int length = rowPaths.length;

            for(int i = 0; i < length; ++i) {
               final TreePath path = paths[i];
               final Rectangle bounds = step.mediaTree.getPathBounds(path);
               final int pathWidth = bounds.width;
               final int pathHeight = bounds.height;
               // shrink the row bounds to their central 80% before the hit test
               bounds.x += (int)(pathWidth * 0.1);
               bounds.y += (int)(pathHeight * 0.1);
               bounds.width = (int)(pathWidth * 0.8);
               bounds.height = (int)(pathHeight * 0.8);
               // For example a 100 by 20 row at (10,40) becomes 80 by 16 at (20,42), so a
               // rectangle that only grazes a row's edge does not select it.
               if (dragRect.intersects(bounds)) {
                  hitPaths.add(path);
               }
            }

            if (hitPaths.size() > 0) {
               final TreePath[] selection = new TreePath[hitPaths.size()];

               // indexOf gives each path its position in hitPaths, so the selection array keeps
               // row order.
               for(TreePath path : (ArrayList<TreePath>)hitPaths) {
                  selection[hitPaths.indexOf(path)] = path;
               }

               step.mediaTree.setSelectionPaths(selection);
            }
         }

         step.mediaTree.repaint();
      } else if (step.draggingMediasEnabled) {
         if (step.draggingMedias) {
            TreePath targetPath = null;
            TreePath locationPath;
            // A target is valid only over an IMediaGroup row while something is selected and the
            // first selected path's parent group differs from it, so dropping back onto the source
            // group is refused.
            if ((locationPath = step.mediaTree.getPathForLocation(event.getX(), event.getY())) != null && locationPath.getLastPathComponent() instanceof IMediaGroup && step.mediaTree.getSelectionPaths() != null && step.mediaTree.getSelectionPaths().length > 0) {
               TreePath parentPath = step.mediaTree.getSelectionPaths()[0].getParentPath();
               if (parentPath.getLastPathComponent() instanceof IMediaGroup && parentPath.getLastPathComponent() != locationPath.getLastPathComponent()) {
                  targetPath = locationPath;
               }
            }

            if (targetPath != null) {
               step.mediaTreeRenderer.setHighlightPath(targetPath);
               if (step.mediaTree.getCursor() != Cursor.getDefaultCursor()) {
                  // Predefined cursor 0 is the default cursor.
                  step.mediaTree.setCursor(Cursor.getPredefinedCursor(0));
               }
            } else {
               step.mediaTreeRenderer.setHighlightPath(null);
               if (step.mediaTree.getCursor() != step.invalidCursor) {
                  step.mediaTree.setCursor(step.invalidCursor);
               }
            }
         }

         // Points are tracked here in media mode too; draggingMedias is set only after a move
         // beyond 5 pixels in either axis, so the target check above takes effect from the next
         // event.
         if (step.mediaTree.startDrag == null) {
            step.mediaTree.startDrag = event.getPoint();
            step.mediaTree.endDrag = event.getPoint();
         } else {
            step.mediaTree.endDrag = event.getPoint();
         }

         final int dx = Math.abs(step.mediaTree.startDrag.x - step.mediaTree.endDrag.x);
         final int dy = Math.abs(step.mediaTree.startDrag.y - step.mediaTree.endDrag.y);
         if (dx > 5 || dy > 5) {
            step.draggingMedias = true;
         }

         step.mediaTree.repaint();
      }

   }
}
