/*
 * Mouse listener for the media tree that drives selection, context menus and dragging of media
 * between groups through state fields on the shared ViewMediaLibraryStep. A primary press records
 * pressedPath and arms either rubber-band selection (press on empty space) or media dragging
 * (press on an IMedia row); the motion listener reads these flags. A right press builds a context
 * menu whose items depend on the kind of node hit. A release completes a media drop by copying,
 * resolving name clashes and optionally removing originals, then resets all drag state. A primary
 * click applies plain, Ctrl and Shift selection rules.
 */
package onyx.mediamanager.steps;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

import onyx.mediamanager.media.CMS_Mode;
import onyx.mediamanager.media.ModeDataNode;
import onyx.printer.CMSType;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IModeData;

class ViewMediaLibraryStep$2 extends MouseAdapter {
   final ViewMediaLibraryStep step;

   ViewMediaLibraryStep$2(final ViewMediaLibraryStep step) {
      this.step = step;
   }

   @Override
   public void mousePressed(final MouseEvent event) {
      // A disabled tree ignores presses entirely, so drag flags and selection stay as they were.
      if (!step.mediaTree.isEnabled()) {
         return;
      }
      step.pressedPath = step.mediaTree.getPathForLocation(event.getX(), event.getY());
      // The details view follows the node under the pointer for every button, before the button is
      // even checked.
      step.updateDetailsUI(step.pressedPath);
      // Button 1 is the primary button. A press on empty space clears the selection and arms
      // rubber-band selection; a press on an IMedia row arms media dragging, which the motion
      // listener only starts once the pointer has moved more than 5 pixels.
      if (event.getButton() == 1) {
         step.selectionModel.setPressed(true);
         if (step.pressedPath == null) {
            step.mediaTree.setSelectionPath(null);
            step.draggingHighlight = true;
            step.draggingMedias = false;
            step.draggingMediasEnabled = false;
         } else if (step.pressedPath.getLastPathComponent() instanceof IMedia) {
            step.draggingMediasEnabled = true;
         } else {
            step.draggingMediasEnabled = false;
         }
      } else {
         // Any other button cancels both kinds of drag.
         step.draggingHighlight = false;
         step.draggingMedias = false;
         step.draggingMediasEnabled = false;
      }
      // Button 3 opens a context menu; the current selection is first copied into a list that the
      // menu logic narrows down.
      if (event.getButton() == 3) {
         step.pressedPath = step.mediaTree.getPathForLocation(event.getX(), event.getY());
         final TreePath[] selectionPaths = step.mediaTree.getSelectionPaths();
         final ArrayList list;
         if (selectionPaths != null && selectionPaths.length > 0) {
            list = new ArrayList(selectionPaths.length);

            for(int i = 0; i < selectionPaths.length; ++i) {
               list.add(selectionPaths[i]);
            }
         } else {
            list = new ArrayList(0);
         }

         // rowPath is the row under the pointer, or null when getRowForLocation returns -1 for
         // empty space.
         final int row = step.mediaTree.getRowForLocation(event.getX(), event.getY());
         final TreePath rowPath = step.mediaTree.getPathForRow(row);
         // With nothing selected, a right press on a row selects that row so the menu has a
         // target.
         if (list.size() == 0 && row != -1) {
            list.add(step.mediaTree.getPathForLocation(event.getX(), event.getY()));
            step.mediaTree.setSelectionPath((TreePath)list.get(0));
         }

         if (list.size() > 0) {
            // A right press on a row that belongs to a selection of two or more shows the
            // multi-selection menu with only delete and details. Otherwise the list collapses to
            // the pressed row, which is null when the press hit empty space while something was
            // selected.
            if (list.contains(rowPath) && list.size() > 1) {
               final JPopupMenu multiMenu = new JPopupMenu();
               multiMenu.add(step.popupDeleteItem);
               multiMenu.addSeparator();
               multiMenu.add(step.popupDisplayDetailsItem);
               multiMenu.show(step.scroll, event.getX(), event.getY() - step.scroll.getVerticalScrollBar().getValue());
            } else {
               list.clear();
               list.add(rowPath);
               step.mediaTree.setSelectionPath(rowPath);
            }
         }

         // Single-target menu: delete, copy and rename first, then items for the node's type.
         // Delete and rename are re-enabled on each build because an earlier menu for the default
         // group may have disabled these shared items.
         if (list.size() == 1) {
            step.mediaTree.setSelectionPath(rowPath);
            final JPopupMenu menu = new JPopupMenu();
            menu.add(step.popupDeleteItem);
            menu.add(step.popupCopyItem);
            menu.add(step.popupRenameItem);
            step.popupDeleteItem.setEnabled(true);
            step.popupRenameItem.setEnabled(true);
            // A null entry, from a press on empty space, skips both the type-specific items and
            // showing the menu.
            if (list.get(0) != null) {
               final Object lastPathComponent = ((TreePath)list.get(0)).getLastPathComponent();
               if (lastPathComponent instanceof IMediaGroup) {
                  // The default media group cannot be deleted or renamed from this menu.
                  if (((IMediaGroup)lastPathComponent).isDefaultMediaGroup()) {
                     step.popupDeleteItem.setEnabled(false);
                     step.popupRenameItem.setEnabled(false);
                  }

                  menu.add(step.popupNewMediaItem);
               } else if (lastPathComponent instanceof IMedia) {
                  menu.add(step.popupNewModeItem);
                  menu.add(step.popupEditItem);
                  menu.addSeparator();
                  menu.add(step.popupDisplayDetailsItem);
               } else if (lastPathComponent instanceof IMode) {
                  menu.add(step.popupEditItem);
                  menu.add(step.popupImportICCItem);
                  menu.addSeparator();
                  menu.add(step.popupDisplayDetailsItem);
               } else if (lastPathComponent instanceof CMS_Mode) {
                  // CMS modes of type CCBASELINE or CCSWATCHDEF get a details-only menu; other CMS
                  // modes lose delete, copy and rename in favour of edit, ICC import and details.
                  if (((CMS_Mode)lastPathComponent).type.equals(CMSType.CCBASELINE) || ((CMS_Mode)lastPathComponent).type.equals(CMSType.CCSWATCHDEF)) {
                     menu.removeAll();
                     menu.add(step.popupDisplayDetailsItem);
                  } else {
                     menu.removeAll();
                     menu.add(step.popupEditItem);
                     menu.add(step.popupImportICCItem);
                     menu.addSeparator();
                     menu.add(step.popupDisplayDetailsItem);
                  }
               } else if (lastPathComponent instanceof ModeDataNode) {
                  final IModeData modeData = ((ModeDataNode)lastPathComponent).getModeData();
                  // Mode data of any type other than CCBASELINE and CCSWATCHDEF swaps copy and
                  // rename for a set-default check item that shows the current default state, plus
                  // edit and ICC import; ICC and ICC2STEP also get ICC properties. For the two
                  // excluded types only delete remains.
                  if (!modeData.getType().equals(CMSType.CCBASELINE) && !modeData.getType().equals(CMSType.CCSWATCHDEF)) {
                     menu.remove(step.popupCopyItem);
                     menu.remove(step.popupRenameItem);
                     menu.addSeparator();
                     menu.add(step.popupSetDefaultItem);
                     step.popupSetDefaultItem.setState(modeData.isDefault());
                     menu.add(step.popupEditItem);
                     menu.add(step.popupImportICCItem);
                     if (modeData.getType().equals(CMSType.ICC) || modeData.getType().equals(CMSType.ICC2STEP)) {
                        menu.addSeparator();
                        menu.add(step.popupICCPropertiesItem);
                     }

                     menu.addSeparator();
                     menu.add(step.popupDisplayDetailsItem);
                  } else {
                     menu.remove(step.popupCopyItem);
                     menu.remove(step.popupRenameItem);
                  }
               }

               // The event point is in tree coordinates, so the vertical scroll position is
               // subtracted to place the menu relative to the scroll pane.
               menu.show(step.scroll, event.getX(), event.getY() - step.scroll.getVerticalScrollBar().getValue());
            }
         }
      }

   }

   @Override
   public void mouseReleased(final MouseEvent event) {
      // A drop happens only when the motion listener has set draggingMedias and the renderer still
      // highlights a target group; otherwise the release just resets drag state below.
      if (step.draggingMedias) {
         final TreePath[] selectionPaths = step.mediaTree.getSelectionPaths();
         final ArrayList skippedPaths = new ArrayList();
         final TreePath highlightPath = step.mediaTreeRenderer.getHighlightPath();
         if (selectionPaths != null && selectionPaths.length > 0 && highlightPath != null) {
            final ViewMediaLibraryStep$DragPromptDialog promptDialog = new ViewMediaLibraryStep$DragPromptDialog(step.stepUI, true, selectionPaths.length);
            promptDialog.setVisible(true);
            // state 2 cancels the drop, state 1 also removes the dragged originals
            if (promptDialog.getState() != 2) {
               // The motion listener only highlights rows whose last component is an IMediaGroup,
               // which this cast relies on.
               final IMediaGroup targetGroup = (IMediaGroup)highlightPath.getLastPathComponent();

               for(int i = 0; i < selectionPaths.length; ++i) {
                  // Each dragged media is cloned, and the clone's name is compared
                  // case-insensitively with the target group's editable media. On the first clash
                  // the user is asked for a new name until a validated one is given; cancelling
                  // skips that item, so neither a copy is made nor its original removed.
                  final IMedia media = ((IMedia)selectionPaths[i].getLastPathComponent()).clone();
                  boolean copy = true;

                  for(IMedia existing : (Collection<IMedia>)(Collection)targetGroup.getEditableMedias(false)) {
                     if (media.getName().compareToIgnoreCase(existing.getName()) != 0) {
                        continue;
                     }

                     // ask for a new name until a valid one is given or the user cancels
                     boolean prompting = true;

                     while(prompting) {
                        final ViewMediaLibraryStep$NewNameDialog nameDialog = new ViewMediaLibraryStep$NewNameDialog(step, media, ViewMediaLibraryStep.getString("invalid_name"), ViewMediaLibraryStep.getString("bad_media_name_rename"), false);
                        nameDialog.setVisible(true);
                        if (nameDialog.okPressed()) {
                           final String validatedName = nameDialog.getValidatedName();
                           if (validatedName != null) {
                              prompting = false;
                              media.setName(validatedName);
                           }
                        } else {
                           copy = false;
                           prompting = false;
                           skippedPaths.add(selectionPaths[i]);
                        }
                     }
                     break;
                  }

                  if (copy) {
                     media.copy(targetGroup);
                  }
               }

               // In move mode, originals are removed only for items that were copied; skipped ones
               // stay in their source group.
               if (promptDialog.getState() == 1) {
                  for(int i = 0; i < selectionPaths.length; ++i) {
                     if (!skippedPaths.contains(selectionPaths[i])) {
                        ((IMedia)selectionPaths[i].getLastPathComponent()).remove();
                     }
                  }
               }
            }

            step.mediaTree.updateUI();
            step.mediaTree.setSelectionPath(null);
         }
      }

      // Every release, dropped or not, clears the drag points, flags, cursor and highlight so the
      // next press starts fresh.
      step.mediaTree.startDrag = step.mediaTree.endDrag = null;
      step.draggingHighlight = false;
      step.draggingMedias = false;
      step.draggingMediasEnabled = false;
      step.mediaTree.setCursor(Cursor.getDefaultCursor());
      step.mediaTreeRenderer.setHighlightPath(null);
      step.mediaTree.repaint();
   }

   @Override
   public void mouseClicked(final MouseEvent event) {
      if (!step.mediaTree.isEnabled()) {
         return;
      }
      // A primary click ends the pressed state in the selection model and then applies selection
      // according to the modifier keys.
      if (event.getButton() == 1) {
         step.selectionModel.setPressed(false);
         step.pressedPath = step.mediaTree.getPathForLocation(event.getX(), event.getY());
         // In the extended modifiers, 128 is CTRL_DOWN_MASK and 64 is SHIFT_DOWN_MASK.
         if ((event.getModifiersEx() & 128) == 128) {
            // With Ctrl held, a click on empty space or on an already selected row returns early,
            // so the add below only runs for an unselected row.
            if (step.pressedPath == null || step.mediaTree.isPathSelected(step.pressedPath)) {
               return;
            }

            step.draggingMedias = false;
            step.draggingMediasEnabled = false;
            step.mediaTree.addSelectionPath(step.pressedPath);
         } else if ((event.getModifiersEx() & 64) == 64) {
            step.draggingMedias = false;
            step.draggingMediasEnabled = false;
         } else {
            // A plain click selects just the clicked path, or clears the selection when it hits
            // empty space.
            step.mediaTree.setSelectionPath(step.pressedPath);
         }
      }

   }
}
