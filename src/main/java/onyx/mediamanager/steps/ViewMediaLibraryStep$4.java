/*
 * Key listener for the media tree that deletes the selection when the Delete key is typed. The
 * kind of the first selected node decides which delete method of the step is called, and only
 * selected nodes of that same kind are collected, so a mixed selection deletes just the nodes
 * matching the first one. Mode data nodes are unwrapped to their IModeData before being passed on.
 */
package onyx.mediamanager.steps;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.tree.TreePath;

import onyx.mediamanager.media.ModeDataNode;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;

class ViewMediaLibraryStep$4 extends KeyAdapter {
   final ViewMediaLibraryStep step;

   ViewMediaLibraryStep$4(final ViewMediaLibraryStep step) {
      this.step = step;
   }

   @Override
   public void keyTyped(final KeyEvent event) {
      // keyTyped events report VK_UNDEFINED as key code, so the key char test against U+007F is
      // the one that can match here.
      if (event.getKeyCode() == KeyEvent.VK_DELETE || event.getKeyChar() == '\u007f') {
         final TreePath[] selectionPaths = step.mediaTree.getSelectionPaths();
         // A null or empty selection does nothing.
         if (selectionPaths != null && selectionPaths.length > 0) {
            Object lastPathComponent;
            if ((lastPathComponent = selectionPaths[0].getLastPathComponent()) instanceof IMediaGroup) {
               final ArrayList groups = new ArrayList();
               final TreePath[] paths = selectionPaths;
               final int length = selectionPaths.length;

               for(int i = 0; i < length; ++i) {
                  TreePath path = paths[i];
                  if (path.getLastPathComponent() instanceof IMediaGroup) {
                     groups.add((IMediaGroup)path.getLastPathComponent());
                  }
               }

               // Each raw list holds only the type collected in its own branch; nodes of other
               // kinds in the selection are ignored.
               step.deleteMediaGroup(groups);
            } else if (lastPathComponent instanceof IMedia) {
               final ArrayList medias = new ArrayList();
               final TreePath[] paths = selectionPaths;
               final int length = selectionPaths.length;

               for(int i = 0; i < length; ++i) {
                  TreePath path = paths[i];
                  if (path.getLastPathComponent() instanceof IMedia) {
                     medias.add((IMedia)path.getLastPathComponent());
                  }
               }

               step.deleteMedia(medias);
            } else if (lastPathComponent instanceof IMode) {
               final ArrayList modes = new ArrayList();
               final TreePath[] paths = selectionPaths;
               final int length = selectionPaths.length;

               for(int i = 0; i < length; ++i) {
                  TreePath path = paths[i];
                  if (path.getLastPathComponent() instanceof IMode) {
                     modes.add((IMode)path.getLastPathComponent());
                  }
               }

               step.deleteMode(modes);
            } else if (lastPathComponent instanceof ModeDataNode) {
               // For ModeDataNode the wrapped IModeData is collected rather than the node itself.
               final ArrayList modeDatas = new ArrayList();
               final TreePath[] paths = selectionPaths;
               final int length = selectionPaths.length;

               for(int i = 0; i < length; ++i) {
                  TreePath path = paths[i];
                  if (path.getLastPathComponent() instanceof ModeDataNode) {
                     modeDatas.add(((ModeDataNode)path.getLastPathComponent()).getModeData());
                  }
               }

               step.deleteModeData(modeDatas);
            }
         }
      }

   }
}
