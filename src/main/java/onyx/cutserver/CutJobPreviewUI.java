/*
 * Draws a cut job's shapes as a live preview and lets the user hover, select, hide, delete, move
 * and grow or shrink paths. update() reads the job's cut file, converts its shapes to screen
 * pixels and applies bowing. It then passes them through one AffineTransform built from rotation,
 * mirroring, zoom and scale, once per x/y copy. The result fills shapeMap, which maps each drawn
 * screen shape to its ICutShape. paint() draws from shapeMap, while the mouse handlers hit-test
 * through the cached shapesOnScreen list. Selection lives both in selectedShapes and in each
 * path's selected flag, and every handler brings the flags back in line with the list before
 * repainting only the changed area.
 */
package onyx.cutserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.Timer;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import onyx.core.cutfile.CutFileUtils;
import onyx.core.cutfile.CutPath;
import onyx.cutfile.CutRotation;
import onyx.cutfile.ICutFile;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutfile.ICutShape;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.Resolution;

/**
 * Implements a UI for showing a preview of the current job.
 *
 */
@LanguageResourceKey("cutserver")
public class CutJobPreviewUI extends JPanel implements ActionListener, PopupMenuListener, ISubscriber
{
   private static final long serialVersionUID = -6174765089707168123L;
   /**
    * Plain path colour. Hidden paths use the lighter HIDDEN_ variants so they stay visible but
    * read as switched off.
    */
   private static final Color PATH = Color.black;
   private static final Color HIDDEN_PATH = new Color(216, 216, 216);
   private static final Color MOUSE_PATH = new Color(0, 192, 0);
   /**
    * The WIDE colours have alpha 36, so the 6-pixel halo drawn under a hovered or selected path
    * stays translucent behind the 1-pixel line.
    */
   private static final Color MOUSE_WIDE_PATH = new Color(0, 192, 0, 36);
   private static final Color HIDDEN_MOUSE_PATH = new Color(196, 255, 196);
   private static final Color SELECTED_PATH = Color.blue;
   private static final Color SELECTED_WIDE_PATH = new Color(0, 0, 255, 36);
   private static final Color HIDDEN_SELECTED_PATH = new Color(196, 196, 255);
   /**
    * Maps shapes already in screen pixels to panel coordinates. update() rebuilds it from scratch
    * and then keeps shifting it once for each copy it draws.
    */
   private AffineTransform xForm;
   /**
    * Zoom multiplier applied together with the job's x/y scale. 1.0 means the job's size in screen
    * pixels.
    */
   private double zoom;
   CutJob job;
   private Timer timer;
   /**
    * Dash phase for the animated stroke. The timer steps it through 0, 2, 4, 6 and back to 0, one
    * full period of the 4-on, 4-off dash.
    */
   private int offset;
   private boolean animate = false;
   Color defaultColor;
   Component parent;
   ICutFile cutFileToDraw;
   /**
    * Shapes from the cut file in screen pixels, before the panel transform. Each one appears once,
    * however many copies are drawn.
    */
   private Collection<ICutShape> shapes;
   /**
    * Cache of the shapes whose screen bounds touch the visible rectangle, used for hit-testing. It
    * is rebuilt only when it is null, so resetShapesOnScreen() must be called whenever the view or
    * shapes change.
    */
   private Collection<ICutShape> shapesOnScreen;
   /**
    * Key is one transformed copy of a shape on screen, value is its source. With several copies,
    * one ICutShape appears under several keys.
    */
   private HashMap<Shape, ICutShape> shapeMap = new HashMap<Shape, ICutShape>();
   /**
    * Current selection as a list. Handlers compare it against each path's isSelected flag to find
    * which shapes changed and need repainting.
    */
   ArrayList<ICutShape> selectedShapes;
   private JPopupMenu popupMenu;
   private JCheckBoxMenuItem visibleMenuItem;
   private JMenuItem deleteMenuItem;
   private JMenuItem moveMenuItem;
   private JMenuItem expandMenuItem;
   private JMenuItem contractMenuItem;
   /**
    * Last pointer position from mouseMoved, reused by popupMenuCanceled to fake a press at that
    * spot.
    */
   private Point mousePoint;
   /**
    * Rubber-band rectangle drawn on top of the paths, or null when none is shown.
    */
   private Rectangle dashRect;

   /**
    * Constructor.
    */
   public CutJobPreviewUI(CutJob job, Component parent)
   {
      xForm = new AffineTransform();
      this.job = job;
      zoom = 1.0;
      this.parent = parent;
      shapesOnScreen = new ArrayList<ICutShape>();
      selectedShapes = new ArrayList<ICutShape>();
      defaultColor = Color.GRAY;
      offset = 0;
      // Fires every 100 ms into actionPerformed while animation is on, shifting the dash offset so
      // the dashes appear to crawl along the paths.
      timer = new Timer(100, this);

      // The popup listener lets popupMenuCanceled restore the selection when the menu is dismissed
      // without a choice.
      popupMenu = new JPopupMenu();
      popupMenu.addPopupMenuListener(this);

      // The checkbox state is written to every selected path when the item is clicked.
      // popupHandler sets it beforehand from the current visibility.
      visibleMenuItem = new JCheckBoxMenuItem(getString("visible"));
      visibleMenuItem.addActionListener(this);
      popupMenu.add(visibleMenuItem);

      deleteMenuItem = new JMenuItem(getString("delete_path"));
      deleteMenuItem.addActionListener(this);
      popupMenu.add(deleteMenuItem);

      moveMenuItem = new JMenuItem(getString("move_path"));
      moveMenuItem.addActionListener(this);
      popupMenu.add(moveMenuItem);

      expandMenuItem = new JMenuItem("Expand");
      expandMenuItem.addActionListener(this);

      contractMenuItem = new JMenuItem("Contract");
      contractMenuItem.addActionListener(this);

      // catch key events.
      addKeyListener(new KeyListener()
      {
         public void keyReleased(KeyEvent e)
         {
         }

         public void keyTyped(KeyEvent e)
         {
         }

         public void keyPressed(KeyEvent e)
         {
            // The Delete key only reaches this listener when the panel has focus, which is why it
            // is made focusable and the mouse handlers call grabFocus().
            if (e.getKeyCode() == KeyEvent.VK_DELETE)
            {
               deleteSelectedShapes();
            }
         }
      });

      setFocusable(true);

      // Admin settings changes are delivered to receiveMessage, which rebuilds the preview.
      Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
   }

   /**
    * Returns the component.
    *
    * @return Component
    */
   public Component getComponent()
   {
      return this;
   }

   /**
    * Update from the job object.
    */
   public void update()
   {
      // Starts from identity every time, because the copy loop below leaves the transform shifted
      // to the last copy.
      xForm = new AffineTransform();
      if (job != null)
      {
         // With no cut file the shape collections are emptied so paint and hit-testing find
         // nothing. The transform is still rebuilt.
         cutFileToDraw = job.getCutFile();
         if (cutFileToDraw != null)
         {
            setBackground(Color.WHITE);
         }
         else
         {
            setBackground(defaultColor);
            if (shapes != null)
            {
               shapes.clear();
            }

            if (shapeMap != null)
            {
               shapeMap.clear();
            }
         }

         // The transform calls below concatenate, so a point is scaled first, then translated,
         // then rotated and mirrored. Offsets are therefore in unscaled pixels but already include
         // zoom and scale.
         double xScale = job.getXScale();
         double yScale = job.getYScale();

         Dimension jobSize = job.getJobSize();
         Resolution screenResolution = Resolution.getScreenResolution();
         double xOffset = 0.0;
         double yOffset = 0.0;
         // Each rotation case picks an offset that brings the rotated image back into positive
         // coordinates.
         if (job.getRotation().equals(CutRotation.ROTATE_90))
         {
            // Example for 90 degrees without mirroring: the rotation maps (x, y) to (-y, x). The
            // translate first makes y into y - H, so the final point is (H - y, x). A y between 0
            // and H therefore lands on an x between 0 and H.
            xForm.rotate(Math.PI / 2);
            if (job.getMirrorCut() == false)
            {
               yOffset = -1 * screenResolution.mm2PixelsY((int) (jobSize.height * zoom * yScale));
            }
            else
            {
               xForm.scale(1, -1);
            }
         }
         else if (job.getRotation().equals(CutRotation.ROTATE_180))
         {
            // Example for 180 degrees without mirroring: (x, y) becomes (x - W, y - H) and is then
            // negated to (W - x, H - y), which keeps the image in the same W by H box.
            xForm.rotate(Math.PI);
            if (job.getMirrorCut() == false)
            {
               xOffset = -1 * screenResolution.mm2PixelsX((int) (jobSize.width * zoom * xScale));
               yOffset = -1 * screenResolution.mm2PixelsY((int) (jobSize.height * zoom * yScale));
            }
            else
            {
               // Rotating by 180 degrees and then flipping x is a vertical flip, so only the y
               // offset is needed here.
               xForm.scale(-1, 1);
               yOffset = -1 * screenResolution.mm2PixelsY((int) (jobSize.height * zoom * yScale));
            }
         }
         else if (job.getRotation().equals(CutRotation.ROTATE_270))
         {
            // At 270 degrees the x offset is always needed. The mirrored case flips y as well and
            // so also needs a y offset.
            xForm.rotate((Math.PI * 1.5));
            xOffset = -1 * screenResolution.mm2PixelsX((int) (jobSize.width * zoom * xScale));

            if (job.getMirrorCut() == true)
            {
               xForm.scale(1, -1);
               yOffset = -1 * screenResolution.mm2PixelsY((int) (jobSize.height * zoom * yScale));
            }
         }
         else
         {
            // With no rotation, only a mirrored job needs transforming: x is flipped and shifted
            // back by the job width.
            if (job.getMirrorCut() == true)
            {
               xForm.scale(-1, 1);
               xOffset = -1 * screenResolution.mm2PixelsX((int) (jobSize.width * zoom * xScale));
            }
         }

         // The offset is applied before the scale, so it is in unscaled pixels and is not zoomed a
         // second time.
         xForm.translate(xOffset, yOffset);

         xForm.scale(zoom * xScale, zoom * yScale);

         if (job != null && cutFileToDraw != null)
         {
            // Shapes come back already converted to screen pixels. Everything after this works in
            // pixels.
            shapes = cutFileToDraw.getTransformedShapes(Resolution.getScreenResolution());
            // bow as needed
            if (cutFileToDraw.getBowingAmount() != 0)
            {
               // Bowing inputs are converted from mm to screen pixels. The mm values are cut to
               // whole numbers before conversion.
               int mediaWidth = Resolution.getScreenResolution().mm2PixelsX((int) cutFileToDraw.getMediaWidth());
               int xStart = Resolution.getScreenResolution().mm2PixelsX((int) cutFileToDraw.getBowingStart());
               // The pixel amount is converted from the magnitude and the sign is put back
               // afterwards, so the conversion only ever receives a non-negative length.
               int bowingAmount = (int) cutFileToDraw.getBowingAmount();
               int bowAmountInPixels = Resolution.getScreenResolution().mm2PixelsX(Math.abs(bowingAmount));
               if (bowingAmount < 0)
               {
                  bowAmountInPixels = -bowAmountInPixels;
               }

               int bowOverInPixels = Resolution.getScreenResolution().mm2PixelsX(254);

               for (ICutShape shape : shapes)
               {
                  Shape path = shape.getShape();
                  // Each shape is replaced by its bowed version in place, so the copies below draw
                  // the bowed outline.
                  path = CutFileUtils.bowShape(path, mediaWidth, xStart, bowAmountInPixels, bowOverInPixels);
                  shape.setShape(path);
               }
            }

            // Stale keys must go before the copies are added, or paint would still draw shapes
            // from the previous transform.
            shapeMap.clear();
            double xGap = 0;
            double yGap = 0;
            // Copies are laid out column by column. The inner loop steps down one column of y
            // copies, then the outer loop shifts the transform to the top of the next column.
            for (int xCopies = 0; xCopies < cutFileToDraw.getXCopies(); xCopies++)
            {
               xGap = cutFileToDraw.getXGap();
               for (int yCopies = 0; yCopies < cutFileToDraw.getYCopies(); yCopies++)
               {
                  yGap = cutFileToDraw.getYGap();
                  for (ICutShape shape : shapes)
                  {
                     // Each copy overwrites the path's transformed shape, so the path ends up
                     // holding the last copy's shape, while shapeMap keeps one key per copy.
                     Shape trans = xForm.createTransformedShape(shape.getShape());
                     shape.getCutPath().setTransformedShape(trans);
                     shapeMap.put(trans, shape);
                     // The stroked shape is set to null at the same time as the new transformed
                     // shape.
                     shape.getCutPath().setStrokedShape(null);
                  }

                  // y value.

                  // rotate 90
                  double translate = 0;

                  // This translate works in the rotated and scaled frame, so its sign depends on
                  // rotation and mirroring. The aim is for each step to move the copy one job
                  // height plus gap along the on-screen column.
                  if (job.getRotation().equals(CutRotation.ROTATE_90))
                  {
                     // y translation negative unless mirror cut
                     if (job.getMirrorCut() == false)
                     {
                        translate = -1 * screenResolution.mm2PixelsY((int) (jobSize.height + yGap));
                     }
                     else
                     {
                        translate = screenResolution.mm2PixelsY((int) (jobSize.height + yGap));
                     }
                  }
                  else if (job.getRotation().equals(CutRotation.ROTATE_180))
                  {
                     // 180 always negative "really move along x"
                     translate = -1 * screenResolution.mm2PixelsY((int) (jobSize.height + yGap));
                  }
                  else if (job.getRotation().equals(CutRotation.ROTATE_270))
                  {
                     // 270 negative only if mirror cut
                     if (job.getMirrorCut() == true)
                     {
                        translate = -1 * screenResolution.mm2PixelsY((int) (jobSize.height + yGap));
                     }
                     else
                     {
                        translate = screenResolution.mm2PixelsY((int) (jobSize.height + yGap));
                     }
                  }
                  else
                  {
                     // no rotation, always positive
                     translate = screenResolution.mm2PixelsY((int) (jobSize.height + yGap));
                  }

                  // Translates pile up in xForm. After n inner steps the transform is n rows
                  // further along, and the outer step below cancels them.
                  xForm.translate(0, translate);
               }

               // x value

               // rotate 90
               double translatex = 0;
               double translatey = 0;
               // translatey undoes all getYCopies() row steps so the next column starts back at
               // the first row. For example, with no rotation, 3 y copies, H = 100 px and no gap,
               // the rows sit at 0, 100 and 200, and this step adds -300 while moving one column
               // over.
               if (job.getRotation().equals(CutRotation.ROTATE_90))
               {
                  // x translation always positive
                  translatex = screenResolution.mm2PixelsX((int) (jobSize.width + xGap));
                  if (job.getMirrorCut() == true)
                  {
                     translatey = -1 * cutFileToDraw.getYCopies() * screenResolution.mm2PixelsY((int) (jobSize.height + yGap));
                  }
                  else
                  {
                     translatey = cutFileToDraw.getYCopies() * screenResolution.mm2PixelsY((int) (jobSize.height + yGap));
                  }
               }
               else if (job.getRotation().equals(CutRotation.ROTATE_180))
               {
                  // 180 positive x only if mirror cut. postive y always.
                  if (job.getMirrorCut() == true)
                  {
                     translatex = screenResolution.mm2PixelsX((int) (jobSize.width + xGap));
                  }
                  else
                  {
                     translatex = -1 * screenResolution.mm2PixelsX((int) (jobSize.width + xGap));
                  }
                  translatey = cutFileToDraw.getYCopies() * screenResolution.mm2PixelsY((int) (jobSize.height + yGap));
               }
               else if (job.getRotation().equals(CutRotation.ROTATE_270))
               {
                  // x translation always negative
                  translatex = -1 * screenResolution.mm2PixelsX((int) (jobSize.width + xGap));
                  if (job.getMirrorCut() == true)
                  {
                     translatey = cutFileToDraw.getYCopies() * screenResolution.mm2PixelsY((int) (jobSize.height + yGap));
                  }
                  else
                  {
                     translatey = -1 * cutFileToDraw.getYCopies() * screenResolution.mm2PixelsY((int) (jobSize.height + yGap));
                  }
               }
               else
               {
                  // no rotation
                  // mirror cut x negative, otherwise x positive
                  if (job.getMirrorCut() == true)
                  {
                     translatex = -1 * screenResolution.mm2PixelsX((int) (jobSize.width + xGap));
                  }
                  else
                  {
                     translatex = screenResolution.mm2PixelsX((int) (jobSize.width + xGap));
                  }
                  // y negative
                  translatey = -1 * (cutFileToDraw.getYCopies() * screenResolution.mm2PixelsY((int) (jobSize.height + yGap)));
               }

               // Like the row steps, this moves the whole transform, so every later column is
               // shifted one more job width plus gap.
               xForm.translate(translatex, translatey);
            }
         }
         // validate() lets the layout pick up a preferred size that may have changed with zoom or
         // rotation before the repaint.
         validate();
         repaint();
      }
      else
      {
         // With no job, only the background changes. shapes and shapeMap keep whatever they held.
         setBackground(defaultColor);
      }
   }

   /**
    * Update based on the job selection.
    */
   public void updateSelection()
   {
      // Rebuilds the list from the per-path selected flags, so those flags are the source of truth
      // here, the opposite of the mouse handlers.
      selectedShapes.clear();
      if (shapes != null && shapes.size() > 0)
      {
         for (ICutShape shape : shapes)
         {
            if (shape.getCutPath().isSelected())
            {
               selectedShapes.add(shape);
            }
         }
      }

      repaint();
   }

   /**
    * Resets the shapes on screen so they are recreated on next use.
    */
   public void resetShapesOnScreen()
   {
      // Forces getIntersectionShape to rebuild the cache from the current shapeMap and visible
      // rectangle on its next call.
      shapesOnScreen = null;
   }

   /**
    * Re-create the shapesOnScreen list if null, just the ones that are on screen.
    */
   public void updateShapesOnScreen()
   {
      // Scans every shapeMap key, so it covers every drawn copy, and keeps the source shape of
      // each one that overlaps the visible rectangle.
      if (shapesOnScreen == null)
      {
         shapesOnScreen = new ArrayList<ICutShape>();
         Set set = shapeMap.keySet();
         Shape visibleRect = this.getVisibleRect();
         for (Iterator iterator = set.iterator(); iterator.hasNext();)
         {
            Shape keyShape = (Shape) iterator.next();
            // A horizontal or vertical line has zero-width or zero-height bounds, which can fail
            // the overlap test. The bounds are widened to one pixel centred on the line first.
            Rectangle2D bounds = keyShape.getBounds2D();
            
            // give bounds without height or width a 1 pixel extent.
            if (bounds.getWidth() == 0)
            {
               // make line 1 pixel.
               bounds.setRect(bounds.getX() - .5, bounds.getY(), 1.0, bounds.getHeight());
            }
            if (bounds.getHeight() == 0)
            {
               // make line 1 pixel.
               bounds.setRect(bounds.getX(), bounds.getY() - .5, bounds.getWidth(), 1.0);
            }
            
            // intersects alone also covers full containment; the contains test just catches it
            // first.
            if (visibleRect != null && (visibleRect.contains(bounds) || visibleRect.intersects(bounds)))
            {
               shapesOnScreen.add(shapeMap.get(keyShape));
            }
         }
      }
   }

   /**
    * Gets the selected shapes.
    *
    * @return ArrayList of shapes listed in the list.
    */
   public ArrayList<ICutShape> getSelectedShapes()
   {
      return selectedShapes;
   }

   /**
    * Returns the preferred size of this component.
    *
    * @return The preferred size.
    */
   @Override
   public Dimension getPreferredSize()
   {
      // Dereferences job without a null check, so the panel must always be created with a job.
      Resolution screenResolution = Resolution.getScreenResolution();
      Dimension jobSize = job.getJobSize();
      double xScale = job.getXScale();
      double yScale = job.getYScale();
      int xSize = screenResolution.mm2PixelsX((int) (jobSize.width * zoom * xScale));
      int ySize = screenResolution.mm2PixelsY((int) (jobSize.height * zoom * yScale));

      Dimension preferredSize;
      CutRotation rotation = job.getRotation();
      // At 90 or 270 degrees the job's width and height swap on screen. For example, a 100 x 50 mm
      // job becomes a panel 50 mm wide and 100 mm tall, in pixels.
      if (rotation.equals(CutRotation.ROTATE_90) || rotation.equals(CutRotation.ROTATE_270))
      {
         preferredSize = new Dimension(ySize, xSize);
      }
      else
      {
         preferredSize = new Dimension(xSize, ySize);
      }

      return preferredSize;
   }

   /**
    * Paints the preview of this component.
    *
    * @param g Graphics object.
    */
   @Override
   public void paint(Graphics g)
   {
      // super.paint fills the background first, so shapes are drawn over it.
      super.paint(g);
      Graphics2D g2d = (Graphics2D) g;
      // When animating, the dashed stroke is installed before normStroke is captured below, so
      // every path's normal line is drawn dashed.
      if (animate)
      {
         float dash1[] =
         {
            4.0f, 4.0f
         };

         // The dash phase comes from offset, which the timer advances by 2 per tick.
         BasicStroke dashed = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 0.0f, dash1, offset);

         g2d.setStroke(dashed);
      }

      if (job != null && cutFileToDraw != null)
      {
         // Antialiasing is skipped at 1000 or more shapes to keep large jobs responsive.
         if (shapes.size() < 1000)
         {
            //only do this for a small amount of shapes
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
         }

         Set set = shapeMap.keySet();
         Shape clipShape = g.getClip();
         // Saved so each path's 1-pixel line can return to it after a 6-pixel halo stroke.
         Stroke normStroke = g2d.getStroke();
         int style = BasicStroke.CAP_ROUND;
         int join = BasicStroke.JOIN_ROUND;
         // Rounded 6-pixel stroke used for the translucent highlight behind selected or hovered
         // paths.
         Stroke stroke = new BasicStroke(6.0f, style, join);
         for (Iterator iterator = set.iterator(); iterator.hasNext();)
         {
            Shape keyShape = (Shape) iterator.next();
            boolean drawStroke = false;
            Color strokeColor = null;
            // Only shapes whose integer bounds touch the clip are drawn, so partial repaints such
            // as hover changes stay cheap.
            if (clipShape != null && (clipShape.contains(keyShape.getBounds()) || clipShape.intersects(keyShape.getBounds())))
            {
               ICutShape cutShape = shapeMap.get(keyShape);
               ICutPath path = cutShape.getCutPath();
               boolean pathVisible = path.isVisible();
               Color drawColor;
               // Is the path selected.
               if (path.isSelected())
               {
                  // Precedence: selected beats a hovered layer, which beats a hovered path. Each
                  // state has a hidden variant used when the path is not visible.
                  drawStroke = true;
                  strokeColor = SELECTED_WIDE_PATH;
                  if (pathVisible == false)
                  {
                     drawColor = HIDDEN_SELECTED_PATH;
                  }
                  else
                  {
                     drawColor = SELECTED_PATH;
                  }
               }
               else if (cutShape.getCutLayer().isMouseOn())
               {
                  // Are we over the layer.
                  if (cutShape.getCutLayer().getPathCount() < 1000)
                  {
                     //only do this for a small amount of shapes
                     drawStroke = true;
                     strokeColor = MOUSE_WIDE_PATH;
                  }

                  if (pathVisible == false)
                  {
                     drawColor = HIDDEN_MOUSE_PATH;
                  }
                  else
                  {
                     drawColor = MOUSE_PATH;
                  }
               }
               else if (cutShape.isMouseOn())
               {
                  // Are we over the path.
                  drawStroke = true;
                  strokeColor = MOUSE_WIDE_PATH;
                  if (pathVisible == false)
                  {
                     drawColor = HIDDEN_MOUSE_PATH;
                  }
                  else
                  {
                     drawColor = MOUSE_PATH;
                  }
               }
               else
               {
                  // Is the path visible.
                  if (pathVisible == false)
                  {
                     drawColor = HIDDEN_PATH;
                  }
                  else
                  {
                     drawColor = PATH;
                  }
               }

               // The halo is drawn first so the path line sits on top. It is skipped once 1000 or
               // more shapes are selected, and in the layer-hover case for layers with 1000 or
               // more paths.
               if (drawStroke == true && strokeColor != null && selectedShapes.size() < 1000)
               {
                  g2d.setColor(strokeColor);
                  g2d.setStroke(stroke);
                  g2d.draw(keyShape);
               }

               // The stroke is put back every time because the halo may have replaced it on the
               // previous shape.
               g2d.setColor(drawColor);
               g2d.setStroke(normStroke);
               g2d.draw(keyShape);
            }
         }
      }

      // Drawn after all paths so the rubber band stays on top.
      if (dashRect != null)
      {
         // draw dashed rect.
         ImageUtil.drawDashedRectangle(g, dashRect, 5.0f, 5.0f, Color.black, new Color(0, 0, 0, 0));
      }
   }

   /**
    * Sets the dash rectangle.
    *
    * @param rect The new dash rectangle.
    */
   public void setDashRect(Rectangle rect)
   {
      // Grows the caller's rectangle itself by one pixel on each side, so the repaint also covers
      // the dashed border pixels.
      if (rect != null)
      {
         rect.grow(1, 1);
      }

      // Repainting the union of the old and new rectangles erases the previous outline and draws
      // the new one in a single request.
      if (dashRect != null && rect != null)
      {
         // grow to encompass.
         Rectangle redraw = new Rectangle(rect);
         redraw.add(dashRect);
         dashRect = rect;
         repaint(redraw);
      }
      else if (rect != null)
      {
         // First rectangle: only its own area needs painting.
         dashRect = rect;
         repaint(dashRect);
      }
      else if (dashRect != null)
      {
         // Clearing: the old area is queued for repaint before dashRect is set to null. Painting
         // happens later, so the repaint sees no rectangle and the outline is erased.
         repaint(dashRect);
         dashRect = rect;
      }
   }

   /**
    * Sets the selection.
    *
    * @param rect The rect to search.
    * @param add Add to the selection.
    */
   public void selectShapes(Rectangle rect, boolean add)
   {
      // A shape is found only when the rectangle fully contains the integer bounds of one of its
      // drawn copies. A shape whose copies are all inside can be found more than once.
      Set set = shapeMap.keySet();
      ArrayList<ICutShape> foundShapes = new ArrayList<ICutShape>();
      for (Iterator iterator = set.iterator(); iterator.hasNext();)
      {
         Shape keyShape = (Shape) iterator.next();
         if (rect.contains(keyShape.getBounds()))
         {
            foundShapes.add(shapeMap.get(keyShape));
         }
      }

      Rectangle affected = null;
      // In add mode each found shape toggles: shapes already selected are removed and new ones are
      // added.
      if (add == true)
      {
         for (ICutShape shape : foundShapes)
         {
            if (selectedShapes.contains(shape))
            {
               selectedShapes.remove(shape);
            }
            else
            {
               selectedShapes.add(shape);
            }
         }
      }
      else
      {
         // Replace mode: the selection becomes exactly the found shapes.
         selectedShapes.clear();
         selectedShapes.addAll(foundShapes);
      }

      // Only found shapes are checked. Those whose flag disagrees with the list add their screen
      // bounds to the repaint area before the flag is updated.
      for (ICutShape shape : foundShapes)
      {
         // update all shapes to correct selection state.
         if ((shape.getCutPath().isSelected() == true && selectedShapes.contains(shape) == false) || (shape.getCutPath().isSelected()
               == false && selectedShapes.contains(shape) == true))
         {
            // Uses the path's transformed shape, which is the last copy's position set in
            // update().
            Shape trans = shape.getCutPath().getTransformedShape();
            if (affected == null)
            {
               affected = trans.getBounds();
            }
            else
            {
               affected.add(trans.getBounds());
            }
         }

         shape.getCutPath().setSelected(selectedShapes.contains(shape));
      }

      // only repaint rect changed.
      if (affected != null)
      {
         // Nothing is repainted when no found shape changed state.
         repaint(affected);
      }

   }
   
   /**
    * Sets the zoom of the cut job into the UI.
    *
    * @param zoom Zoom percentage.
    */
   public void setZoom(double zoom)
   {
      // update() rebuilds the transform and shapes with the new factor. getPreferredSize also
      // reads zoom, which is why update() calls validate().
      this.zoom = zoom;
      update();
   }

   /**
    * Starts or stops the path animation.
    *
    * @param on Turns it on.
    */
   public void animatePaths(boolean on)
   {
      // While the flag is true, paint uses the dashed stroke. Stopping the timer freezes the dash
      // offset.
      animate = on;
      if (on)
      {
         timer.start();
      }
      else
      {
         timer.stop();
      }
   }

   /**
    * Called both from the Delete key and from the popup menu's delete item.
    */
   final void deleteSelectedShapes()
   {
      // delete selection and update list.
      if (selectedShapes != null && selectedShapes.size() > 0)
      {
         for (ICutShape shape : selectedShapes)
         {
            // Paths are removed from their layers. The job is then told to refresh its path data
            // and marked as changed.
            shape.getCutLayer().removePath(shape.getCutPath());
         }

         job.updatePathInformation();
         job.setDirtyFlag();
         // Rebuilds selectedShapes from the paths' flags and repaints.
         updateSelection();
      }

   }

   /**
    * Invoked when an action occurs.
    *
    * @param e The event.
    */
   @Override
   public void actionPerformed(ActionEvent e)
   {
      // Timer tick: offset cycles 0, 2, 4, 6, 0, matching the 8-pixel dash period, so the pattern
      // loops without a jump.
      if (e.getSource().equals(timer))
      {
         offset = offset + 2;
         if (offset >= 8)
         {
            offset = 0;
         }
         repaint();
         // The parent is repainted too, so any view that wraps this panel redraws along with the
         // marching dashes.
         parent.repaint();
      }
      else if (e.getSource().equals(visibleMenuItem))
      {
         // set visiblity on.
         if (selectedShapes != null && selectedShapes.size() > 0)
         {
            // Every selected path gets the checkbox's new state, even when their visibility
            // differed before.
            for (ICutShape shape : selectedShapes)
            {
               shape.getCutPath().setVisible(visibleMenuItem.isSelected());
            }
            job.updateUISelection();
            job.setDirtyFlag();
            repaint();
         }
      }
      else if (e.getSource().equals(deleteMenuItem))
      {
         deleteSelectedShapes();
      }
      else if (e.getSource().equals(moveMenuItem))
      {
         if (selectedShapes != null && selectedShapes.size() > 0)
         {
            // The result is read right after the constructor returns, since the constructor is
            // what shows the dialog.
            MovePathDialog dialog = new MovePathDialog(this);
            // OK can only be enabled once a layer is chosen in the list, so the layer read next is
            // the one the user picked.
            if (dialog.okPressed())
            {
               // get layer and move.
               ICutLayer layer = dialog.getCutLayer();
               // Each path is taken out of its current layer and added to the chosen one. Choosing
               // the layer it is already in removes it and adds it back.
               for (ICutShape shape : selectedShapes)
               {
                  ICutPath path = shape.getCutPath();
                  shape.getCutLayer().removePath(path);
                  layer.addPath(path);
               }

               job.updatePathInformation();
               job.setDirtyFlag();
            }
         }
      }
      else if (e.getSource().equals(expandMenuItem))
      {
         if (selectedShapes != null && selectedShapes.size() > 0)
         {
            for (ICutShape shape : selectedShapes)
            {
               Shape selectedShape = shape.getCutPath().createShape();
               // The stroke is 1200 units wide in the path's own units. Its outline reaches 600
               // units on either side of the edge, so the union below grows the shape by that
               // much.
               BasicStroke stroke = new BasicStroke((float) 1200, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
               Shape strokedShape = stroke.createStrokedShape(selectedShape);
               // now add polygon.
               Area strokedArea = new Area(strokedShape);
               // The outline of a thick stroke is a band around the edge. Joining it with the
               // filled shape gives an outward offset with rounded corners.
               Area selectedArea = new Area(selectedShape);
               // union the areas.
               strokedArea.add(selectedArea);
               // The grown outline is added to the same layer as a new path. The original path is
               // kept.
               ICutPath expandedCutPath = CutPath.createPath(strokedArea);
               shape.getCutLayer().addPath(expandedCutPath);
            }
            
            // Rebuilds the preview so the new path gets a transformed screen shape and a shapeMap
            // entry.
            update();
         }
      }
      else if (e.getSource().equals(contractMenuItem))
      {
         if (selectedShapes != null && selectedShapes.size() > 0)
         {
            for (ICutShape shape : selectedShapes)
            {
               Shape selectedShape = shape.getCutPath().createShape();
               // Same 1200-unit stroke as the expand branch.
               BasicStroke stroke = new BasicStroke((float) 1200, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
               Shape strokedShape = stroke.createStrokedShape(selectedShape);
               Area strokedArea = new Area(strokedShape);
               // subtract the stroked area from the shape.
               Area selectedArea = new Area(selectedShape);
               // Cutting the band around the edge out of the filled shape shrinks it inward by 600
               // units. A shape narrower than 1200 units leaves an empty area.
               selectedArea.subtract(strokedArea);
               ICutPath contractedCutPath = CutPath.createPath(selectedArea);
               // The shrunk outline is added as a new path beside the original.
               shape.getCutLayer().addPath(contractedCutPath);
            }

            update();
         }
      }
   }

   /**
    * Gets the intersection shape from the point.
    *
    * @param e The event.
    *
    * @return The ICutShape.
    */
   public ICutShape getIntersectionShape(MouseEvent e)
   {
      // Returns null before update() has produced any shapes.
      if (shapes == null)
      {
         return null;
      }

      ICutShape foundShape = null;
      // One-pixel box at the pointer, tested against the stroked path outline so that only clicks
      // on the line count, not inside the shape.
      Rectangle2D.Double screenRect = new Rectangle2D.Double(e.getX(), e.getY(), 1, 1);

      // Rebuilds the visible-shape cache if it was reset.
      if (shapesOnScreen == null)
      {
         updateShapesOnScreen();
      }
      if (shapesOnScreen != null)
      {
         for (Iterator<ICutShape> iterator = shapesOnScreen.iterator(); iterator.hasNext();)
         {
            ICutShape shape = iterator.next();
            // The box test runs first and is cheap. The stroked-shape test runs only when the
            // point is within 3 pixels of the shape's bounds.
            Rectangle2D rect = shape.getCutPath().getTransformedShape().getBounds2D();
            // expand the rectangle by 3 pixels so we have some chance of hitting it.
            rect.setRect(rect.getX() - 3, rect.getY() - 3, rect.getWidth() + 6, rect.getHeight() + 6);
            // Example: bounds of (10, 10, 20, 20) grow to (7, 7, 26, 26), so a point at (8, 8)
            // passes the box test and then needs the stroked outline to cover that pixel.
            if (rect.contains(e.getPoint()) && shape.getCutPath().getStrokedShape().intersects(screenRect))
            {
               foundShape = shape;
               // The first hit in cache order wins when shapes overlap.
               break;
            }
         }
      }
      return foundShape;
   }

   /**
    * Handles mouse moved event.
    *
    * @param e The event.
    *
    * @return The intersection shape.
    */
   public ICutShape mouseMoved(MouseEvent e)
   {
      // Stored before the empty check, so popupMenuCanceled has a position even when there are no
      // shapes.
      mousePoint = e.getPoint();
      if (shapes == null || shapes.size() == 0)
      {
         return null;
      }

      ICutShape foundShape = getIntersectionShape(e);

      // Collects the outlines of every shape whose hover state changed, both newly hovered and no
      // longer hovered, so a single repaint covers both.
      GeneralPath affectedShape = new GeneralPath();

      for (Iterator<ICutShape> iterator = shapes.iterator(); iterator.hasNext();)
      {
         ICutShape shape = iterator.next();
         // The shape compared is the one found by identity. Every other shape loses hover, so at
         // most one path is marked hovered after this loop.
         if (shape == foundShape)
         {
            if (shape.isMouseOn() == false)
            {
               shape.setMouseOn(true);
               affectedShape.append(shape.getCutPath().getTransformedShape(), false);
            }
         }
         else
         {
            if (shape.isMouseOn() == true)
            {
               shape.setMouseOn(false);
               affectedShape.append(shape.getCutPath().getTransformedShape(), false);
            }
         }
      }

      // The hand cursor is set only when a shape is under the pointer.
      if (foundShape != null)
      {
         setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      }

      // An empty path gives zero bounds at the origin, so when nothing changes only a small corner
      // region is repainted. Growing by 3 pixels covers the wide halo.
      Rectangle affected = affectedShape.getBounds();
      affected.grow(3, 3);
      repaint(affected);
      return foundShape;
   }

   /**
    * Handles mouse click.
    *
    * @param e The event.
    */
   public void mouseClicked(MouseEvent e)
   {
      // Takes focus so the Delete key reaches the key listener.
      grabFocus();
      // Whether press, release or click is the popup trigger depends on the platform, so each
      // mouse handler checks it.
      if (e.isPopupTrigger())
      {
         popupHandler(e);
      }
   }

   /**
    * Handle mouse entered.
    *
    * @param e Mouse event.
    */
   public void mouseEntered(MouseEvent e)
   {
   }

   /**
    * Handle mouse exited.
    *
    * @param e Mouse event.
    */
   public void mouseExited(MouseEvent e)
   {
   }

   /**
    * Handles mouse press.
    *
    * @param e The event.
    *
    * @return The detected intersection shape.
    */
   public ICutShape mousePressed(MouseEvent e)
   {

      // Takes focus so the Delete key reaches the key listener.
      grabFocus();

      if (shapes == null || shapes.size() == 0)
      {
         return null;
      }

      ICutShape foundShape = getIntersectionShape(e);

      // Right button: a click on an unselected shape makes it the only selection. A click on a
      // selected shape or on empty space keeps the selection so the popup acts on it.
      if (e.getButton() == MouseEvent.BUTTON3)
      {
         // remove all other selections unless found shape is NULL then leave them be
         if (foundShape != null && selectedShapes.contains(foundShape) == false)
         {
            selectedShapes.clear();
            selectedShapes.add(foundShape);
         }
      }
      else if (e.isControlDown() == true || e.isMetaDown() == true)
      {
         // do nothing
         return foundShape;
      }
      else if (e.isAltDown() == true)
      {
         // do nothing
         return foundShape;
      }
      else
      {      
         // if 2 or more shapes are selected & you click inside one of them & continue then
         // just continue as if foundShape was in selectedShapes
         if (selectedShapes.size() > 1 && selectedShapes.contains(foundShape))
         {
            // do nothing
            return foundShape;
         }
         else
         {
            // remove all other shapes and select found shape
            selectedShapes.clear();
            
            // A plain click on a shape that is already part of a multi-selection returned above,
            // keeping the group for dragging. Otherwise the selection becomes just the clicked
            // shape, or nothing when empty space was clicked. Ctrl, Meta and Alt presses also
            // returned above and leave toggling to mouseReleased.
            if (foundShape != null)
            {
               selectedShapes.add(foundShape);
            }
         }
      }

      // Checked after the selection change so the popup reads the updated selection.
      if (e.isPopupTrigger())
      {
         popupHandler(e);
      }

      Rectangle affected = null;

      // Writes the list back to every path's flag and collects the bounds of the shapes whose flag
      // actually changes, so only they are repainted.
      for (Iterator<ICutShape> iterator = shapes.iterator(); iterator.hasNext();)
      {
         ICutShape shape = iterator.next();
         // update all shapes to correct selection state.
         if ((shape.getCutPath().isSelected() == true && selectedShapes.contains(shape) == false) || (shape.getCutPath().isSelected() == false
               && selectedShapes.contains(shape) == true))
         {
            Shape trans = shape.getCutPath().getTransformedShape();
            if (affected == null)
            {
               affected = trans.getBounds();
            }
            else
            {
               affected.add(trans.getBounds());
            }
         }

         shape.getCutPath().setSelected(selectedShapes.contains(shape));
      }

      // Path selection and layer selection exclude each other here: every layer is deselected,
      // then the job's other views are refreshed.
      if (cutFileToDraw != null)
      {
         // Runs even when no path changed, so any click clears the layer selection.
         for (ICutLayer layer: cutFileToDraw.getLayers())
         {
            layer.setSelected(false);
         }
         
         // Lets the job pass the new path selection on to its other views.
         job.updateUISelection();
      }      

      if (affected != null)
      {
         repaint(affected);
      }

      return foundShape;
   }

   /**
    * Handle mouse released.
    *
    * @param e Mouse event.
    *
    * @return The intersection shape.
    */
   public ICutShape mouseReleased(MouseEvent e)
   {
      // When release is the popup trigger, the menu is shown and the selection is left untouched.
      if (e.isPopupTrigger())
      {
         popupHandler(e);
         return null;
      }

      ICutShape foundShape = getIntersectionShape(e);

      // Only left-button releases over a shape change the selection. A release elsewhere still
      // runs the flag sync below.
      if (foundShape != null && e.getButton() == MouseEvent.BUTTON1)
      {
         // Ctrl or Meta toggles the shape in or out of the selection, completing the early return
         // in mousePressed.
         if (e.isControlDown() == true || e.isMetaDown() == true)
         {
            if (selectedShapes.contains(foundShape))
            {
               selectedShapes.remove(foundShape);
            }
            else
            {
               selectedShapes.add(foundShape);
            }
         }
         else if (e.isAltDown() == true)
         {
            // do nothing
         }
         else
         {
            // A plain release over a shape makes it the only selection, even if a multi-selection
            // had survived the press.
            selectedShapes.clear();
            selectedShapes.add(foundShape);
         }

         setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      }

      Rectangle affected = null;

      if (shapes != null)
      {
         for (Iterator<ICutShape> iterator = shapes.iterator(); iterator.hasNext();)
         {
            ICutShape shape = iterator.next();

            // update all shapes to correct selection state.
            if ((shape.getCutPath().isSelected() == true && selectedShapes.contains(shape) == false) || (shape.getCutPath().isSelected() == false
                  && selectedShapes.contains(shape) == true))
            {
               // Repaint bounds here come from the stroked outline, not the transformed shape used
               // in mousePressed.
               Shape trans = shape.getCutPath().getStrokedShape();
               if (affected == null)
               {
                  affected = trans.getBounds();
               }
               else
               {
                  affected.add(trans.getBounds());
               }
            }

            shape.getCutPath().setSelected(selectedShapes.contains(shape));
         }
      }

      // Same layer deselection and job refresh as at the end of mousePressed.
      if (cutFileToDraw != null)
      {
         for (ICutLayer layer: cutFileToDraw.getLayers())
         {
            layer.setSelected(false);
         }
         
         job.updateUISelection();
      }      
      
      if (affected != null)
      {
         repaint(affected);
      }

      return foundShape;
   }

   /**
    * Handles popups.
    *
    * @param e The event.
    */
   private void popupHandler(MouseEvent e)
   {
      // The menu appears only when something is selected.
      if (selectedShapes != null && selectedShapes.size() > 0)
      {
         // discover visibility
         boolean visible = false;
         for (ICutShape shape : selectedShapes)
         {
            if (shape.getCutPath().isVisible())
            {
               visible = true;
            }
         }

         // The checkbox shows checked if any selected path is visible, so clicking it will hide
         // them all.
         visibleMenuItem.setSelected(visible);
         // The menu opens at the pointer inside this panel.
         popupMenu.show(this, e.getX(), e.getY());
      }
   }

   /**
    * Gets a string for this class.
    *
    * @param key Key for the string.
    *
    * @return The string.
    */
   final String getString(String key)
   {
      // Strings are looked up by this class and key from the shared resource provider.
      // MovePathDialog uses this method too.
      return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
   }

   /**
    * This method gets called to cancel the popup.
    *
    * @param e The event.
    */
   public void popupMenuCanceled(PopupMenuEvent e)
   {
      // Dismissing the menu fakes a press with no button or modifiers at the last pointer
      // position. That takes the plain-click branch, which reselects the shape under the pointer
      // or clears the selection.
      mousePressed(new MouseEvent(this, 0, 0, 0, mousePoint.x, mousePoint.y, 1, false));
   }

   /**
    * This method gets called when the popup is about to become invisible.
    *
    * @param e The event.
    */
   public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
   {
   }

   /**
    * This method gets called when the popup is about to become visible.
    *
    * @param e The event.
    */
   public void popupMenuWillBecomeVisible(PopupMenuEvent e)
   {
   }

   /**
    * Receives the message.
    *
    * @param context A context object.
    * @param message The message.
    */
   public void receiveMessage(Object context, Message message)
   {
      // Settings changes rebuild the whole preview, transform included.
      if (message instanceof AdminSettingsChangedMessage)
      {
         update();
      }
   }
}
