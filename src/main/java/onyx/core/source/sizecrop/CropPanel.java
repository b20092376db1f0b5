/*
 * Draws the crop preview and turns mouse motion into crop changes for CropDialog, reading and
 * writing the dialog's package-private pixel bounds, crop rectangle and percentCrop directly. On
 * first paint, initSize centres the image and derives the pixel crop from percentCrop. After that,
 * dragging an edge or corner moves the pixel edges and recomputes the fractions from them, while
 * dragging inside moves the fractions and recomputes the pixels. Each drag step clamps the pixels
 * to the image, refreshes the dialog's spinners and repaints.
 */
package onyx.core.source.sizecrop;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import onyx.framework.utils.DoubleRect;
import onyx.framework.utils.ImageUtil;

class CropPanel extends JPanel implements MouseMotionListener {
    private static final long serialVersionUID = 6273781831529953298L;
    /**
     * Edge or corner currently being dragged; when null, mouseDragged moves the whole crop only if
     * the dialog's cropDragging is set.
     */
    CropLocation currentCropLoc;
    private Image originalImage;
    /**
     * Image placement depends on the panel's real size, which is known only once the panel is
     * shown, so it is computed on the first paint.
     */
    private boolean needsSize = true;
    final CropDialog dialog;

    /**
     * Creates the greyed copy and records the icon size in the dialog, so the dialog can convert
     * the page crop to pixels right after construction.
     */
    CropPanel(CropDialog cropDialog, ImageIcon theImage) {
        super(new GridLayout(1, 1));
        this.dialog = cropDialog;
        originalImage = theImage.getImage();
        if (originalImage != null) {
            cropDialog.shadedImage = GrayFilter.createDisabledImage(originalImage);
            cropDialog.imageWidth = theImage.getIconWidth();
            cropDialog.imageHeight = theImage.getIconHeight();
        }
        this.setPreferredSize(new Dimension(400, 400));
        this.addMouseListener(new CropMouseListener(this, cropDialog));
        this.addMouseMotionListener(this);
    }

    public void mouseDragged(MouseEvent me) {
        int mouseX = me.getX();
        int mouseY = me.getY();
        if (currentCropLoc == null) {
            if (dialog.cropDragging) { /* Dragging inside */
                // Whole-crop move: the pixel delta since the last event becomes a fraction of the
                // preview size, so 20 pixels on a 400-pixel-wide image shifts left and right by
                // 0.05.
                int deltaX = mouseX - dialog.mouseX;
                int deltaY = mouseY - dialog.mouseY;
                DoubleRect savedRect = new DoubleRect(dialog.percentCrop);
                dialog.percentCrop.left += ((double) deltaX) / dialog.imageWidth;
                dialog.percentCrop.right += ((double) deltaX) / dialog.imageWidth;
                dialog.percentCrop.top += ((double) deltaY) / dialog.imageHeight;
                dialog.percentCrop.bottom += ((double) deltaY) / dialog.imageHeight;
                // When a move would cross an image edge, the crop is pinned there and keeps its
                // saved size; a saved span of 0.02 to 0.32 moved by -0.05 ends at 0 to 0.30.
                if (dialog.percentCrop.left < 0) {
                    dialog.percentCrop.right = savedRect.right - savedRect.left;
                    dialog.percentCrop.left = 0;
                }
                if (dialog.percentCrop.top < 0) {
                    dialog.percentCrop.bottom = savedRect.bottom - savedRect.top;
                    dialog.percentCrop.top = 0;
                }
                if (dialog.percentCrop.right > 1) {
                    dialog.percentCrop.left = 1 - (savedRect.right - savedRect.left);
                    dialog.percentCrop.right = 1;
                }
                if (dialog.percentCrop.bottom > 1) {
                    dialog.percentCrop.top = 1 - (savedRect.bottom - savedRect.top);
                    dialog.percentCrop.bottom = 1;
                }
                dialog.cropLeft = dialog.imageLeft
                        + (int) (dialog.percentCrop.left * dialog.imageWidth);
                dialog.cropTop = dialog.imageTop
                        + (int) (dialog.percentCrop.top * dialog.imageHeight);
                dialog.cropRight = dialog.imageLeft
                        + (int) (dialog.percentCrop.right * dialog.imageWidth) - 1;
                dialog.cropBottom = dialog.imageTop
                        + (int) (dialog.percentCrop.bottom * dialog.imageHeight) - 1;
                // The position is stored so the next event measures only its own step.
                dialog.mouseX = mouseX;
                dialog.mouseY = mouseY;
                validateCrop();
                dialog.updateSpinners();
                this.repaint();
            }
        } else {
            // Dragging a Crop Location
            // Determine where the crop is being dragged toward
            boolean north = false, east = false, south = false, west = false;
            switch (currentCropLoc) {
            case CROP_N:
                north = true;
                break;
            case CROP_NE:
                north = true;
                east = true;
                break;
            case CROP_E:
                east = true;
                break;
            case CROP_SE:
                south = true;
                east = true;
                break;
            case CROP_S:
                south = true;
                break;
            case CROP_SW:
                south = true;
                west = true;
                break;
            case CROP_W:
                west = true;
                break;
            case CROP_NW:
                north = true;
                west = true;
                break;
            default:
            }
            // Edge drag: each moving edge follows the pointer but stops minDx or minDy short of
            // the opposite edge; with cropBottom 300 and minDy 10, a pointer at y 305 puts cropTop
            // at 290.
            if (north) {
                dialog.cropTop = Math.min(mouseY, dialog.cropBottom - dialog.minDy);
            }
            if (east) {
                dialog.cropRight = Math.max(mouseX, dialog.cropLeft + dialog.minDx);
            }
            if (south) {
                dialog.cropBottom = Math.max(mouseY, dialog.cropTop + dialog.minDy);
            }
            if (west) {
                dialog.cropLeft = Math.min(mouseX, dialog.cropRight - dialog.minDx);
            }
            validateCrop();
            // Fractions are recomputed from the clamped pixels; right and bottom add 1 because
            // those edges are inclusive, so cropRight 399 with imageLeft 0 and width 400 gives
            // 1.0.
            dialog.percentCrop.left = (double) (dialog.cropLeft - dialog.imageLeft)
                    / dialog.imageWidth;
            dialog.percentCrop.top = (double) (dialog.cropTop - dialog.imageTop)
                    / dialog.imageHeight;
            dialog.percentCrop.right = (double) (dialog.cropRight + 1 - dialog.imageLeft)
                    / dialog.imageWidth;
            dialog.percentCrop.bottom = (double) (dialog.cropBottom + 1 - dialog.imageTop)
                    / dialog.imageHeight;
            dialog.updateSpinners();
            this.repaint();
        }
    }

    /**
     * Chooses the cursor: a resize cursor on an edge or corner band, the default cursor outside
     * the crop, and a move cursor inside it. getCropLocation also refreshes the dialog's
     * cropDragging flag on every move, so the flag follows the pointer before a press.
     */
    public void mouseMoved(MouseEvent me) {
        int x = me.getX();
        int y = me.getY();

        Cursor cursor;
        CropLocation loc = dialog.getCropLocation(x, y);
        if (loc != null || x < dialog.cropLeft || x > dialog.cropRight || y < dialog.cropTop
                || y > dialog.cropBottom) {
            cursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
            if (loc != null) {
                switch (loc) {
                case CROP_N:
                    cursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
                    break;
                case CROP_NE:
                    cursor = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
                    break;
                case CROP_E:
                    cursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
                    break;
                case CROP_SE:
                    cursor = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
                    break;
                case CROP_S:
                    cursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
                    break;
                case CROP_SW:
                    cursor = Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
                    break;
                case CROP_W:
                    cursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
                    break;
                case CROP_NW:
                    cursor = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
                    break;
                default:
                }
            }
        } else {
            cursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
        }
        dialog.setCursor(cursor);
    }

    /**
     * Clamps the pixel crop to the inclusive image bounds; percentCrop is left unchanged.
     */
    private void validateCrop() {
        if (dialog.cropLeft < dialog.imageLeft) {
            dialog.cropLeft = dialog.imageLeft;
        }
        if (dialog.cropRight > dialog.imageRight) {
            dialog.cropRight = dialog.imageRight;
        }
        if (dialog.cropTop < dialog.imageTop) {
            dialog.cropTop = dialog.imageTop;
        }
        if (dialog.cropBottom > dialog.imageBottom) {
            dialog.cropBottom = dialog.imageBottom;
        }
    }

    public void paint(Graphics g) {
        if (needsSize) {
            initSize();
            needsSize = false;
        }
        super.paint(g);

        /* Draw shaded image. */
        g.drawImage(dialog.shadedImage, dialog.imageLeft, dialog.imageTop, null);

        /* Draw the cropped image. */
        // Save the current clip area
        Shape sourceImageClip = g.getClip();
        // The greyed image is already drawn. Narrowing the clip to the inclusive crop rectangle
        // (hence the +1 on width and height) and drawing the full-colour image at the same spot
        // shows only the crop area in colour.
        g.setClip(dialog.cropLeft, dialog.cropTop, dialog.cropRight - dialog.cropLeft + 1,
                dialog.cropBottom - dialog.cropTop + 1);
        // Draw the cropped piece of the source image.
        g.drawImage(originalImage, dialog.imageLeft, dialog.imageTop, null);
        ImageUtil.drawDashedRectangle(g, dialog.cropLeft, dialog.cropTop,
                dialog.cropRight, dialog.cropBottom, 5f, 5f, Color.WHITE, Color.BLACK);
        // Restoring the saved clip keeps later painting from being limited to the crop area.
        g.setClip(sourceImageClip);
    }

    /**
     * Centres the preview in the panel: a 400 x 266 image in a 400 x 400 panel gets imageTop (400
     * - 266) / 2 = 67 and imageBottom 332. The pixel crop is then rebuilt from percentCrop.
     */
    private void initSize() {
        dialog.imageWidth = originalImage.getWidth(this);
        dialog.imageHeight = originalImage.getHeight(this);
        dialog.imageLeft = (this.getWidth() - dialog.imageWidth) / 2;
        dialog.imageRight = dialog.imageLeft + dialog.imageWidth - 1;
        dialog.imageTop = (this.getHeight() - dialog.imageHeight) / 2;
        dialog.imageBottom = dialog.imageTop + dialog.imageHeight - 1;
        updateCrop();
    }

    /**
     * Converts percentCrop to inclusive pixel edges, truncating each product, then clamps them;
     * right 1.0 on a 400-pixel image at imageLeft 0 gives cropRight 399. Called from stateChanged
     * after spinner edits and from initSize.
     */
    final void updateCrop() {
        dialog.cropLeft = dialog.imageLeft + (int) (dialog.percentCrop.left * dialog.imageWidth);
        dialog.cropTop = dialog.imageTop + (int) (dialog.percentCrop.top * dialog.imageHeight);
        dialog.cropRight = dialog.imageLeft + (int) (dialog.percentCrop.right * dialog.imageWidth)
                - 1;
        dialog.cropBottom = dialog.imageTop + (int) (dialog.percentCrop.bottom * dialog.imageHeight)
                - 1;
        validateCrop();
    }
}
