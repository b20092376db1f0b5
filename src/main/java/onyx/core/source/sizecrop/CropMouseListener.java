package onyx.core.source.sizecrop;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Starts and ends mouse drags on the crop panel: a press on an edge or corner drags that edge or
 * corner, a press inside the crop moves the whole crop.
 */
class CropMouseListener extends MouseAdapter {
    final CropPanel panel;
    final CropDialog dialog;

    CropMouseListener(CropPanel panel, CropDialog dialog) {
        this.panel = panel;
        this.dialog = dialog;
    }

    @Override
    public void mousePressed(MouseEvent me) {
        // getCropLocation also sets cropDragging when the press is inside the crop.
        panel.currentCropLoc = dialog.getCropLocation(me.getX(), me.getY());
        dialog.mouseX = me.getX();
        dialog.mouseY = me.getY();
    }

    @Override
    public void mouseReleased(MouseEvent me) {
        panel.currentCropLoc = null;
        dialog.cropDragging = false;
    }
}
