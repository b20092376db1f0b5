/*
 * Presents a crop editor for a source page: a down-scaled, soft-proofed preview drawn by
 * CropPanel, plus four spinners for left, top, width and height. The crop is held in percentCrop
 * as fractions of the image from 0 to 1. It is mirrored as inclusive pixel coordinates in the
 * panel (cropLeft to cropBottom) and as magnified millimetre values in the spinners. CropPanel
 * edits the pixel side through the package-private fields, stateChanged turns spinner edits into
 * fractions, and updateSpinners pushes the fractions back to the spinners. Nothing reaches the
 * page until accept, which commits pending spinner text, normalises the fractions and calls
 * setCrop; cancel leaves the page's crop as it was.
 */
package onyx.core.source.sizecrop;

import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.image.RenderedImage;
import java.text.ParseException;

import javax.media.jai.PlanarImage;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

import onyx.core.source.ISourcePage;
import onyx.core.source.ISourceToolUtilities;
import onyx.core.source.SourceRenderHint;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.DoubleRect;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.JAICreator;

@LanguageResourceKey("core/sourcetool/sizecrop")
public class CropDialog extends BasicDialog implements ActionListener, ChangeListener, ISubscriber,
        BasicDialog.DialogListener {
    private CropPanel cropPanel;

    /**
     * Bounds of the preview image inside the crop panel, in panel pixels; right and bottom are
     * inclusive, so right equals left plus width minus 1.
     */
    int imageLeft, imageRight, imageTop, imageBottom;
    /**
     * Crop rectangle in panel pixels with inclusive right and bottom edges, derived from
     * percentCrop and clamped to the image bounds by CropPanel.
     */
    int cropLeft, cropRight, cropTop, cropBottom;
    /**
     * Pixel size of the scaled preview, set by the CropPanel constructor from the icon and again
     * on first paint; used to turn pixel offsets into fractions.
     */
    int imageWidth, imageHeight;
    /**
     * Crop as fractions of the image width and height; this is the value handed to the page on
     * accept.
     */
    DoubleRect percentCrop = new DoubleRect();
    /**
     * Last pointer position of a whole-crop drag; CropPanel.mouseDragged measures each step from
     * it and then stores the new position, so moves are incremental.
     */
    int mouseX = -1, mouseY = -1;
    /**
     * Set by getCropLocation when the pointer lies inside the crop rectangle; tells
     * CropPanel.mouseDragged to move the whole crop.
     */
    boolean cropDragging = false;

    private InchEdit leftSpinner;
    private InchEdit topSpinner;
    private InchEdit widthSpinner;

    private InchEdit heightSpinner;

    private ImageDimension imageSize;
    /**
     * True while updateSpinners writes values, so stateChanged ignores change events arriving
     * during those writes.
     */
    private boolean updating;

    /**
     * Greyed copy of the preview, painted under the crop so the area outside it looks dimmed; set
     * by the CropPanel constructor.
     */
    Image shadedImage;

    /**
     * Page being cropped; set to null on accept or cancel, after which stateChanged does nothing.
     */
    private ISourcePage sourcePage;
    private final ISourceImage originalImage;

    /**
     * Smallest crop width and height that the spinner and drag clamps keep between opposite edges.
     */
    int minDx, minDy;

    /**
     * The longer side of the scaled preview is fitted to this size.
     */
    private static final int MAX_WIDTH = 400;
    private static final int MAX_HEIGHT = 400;

    public CropDialog(ISourcePage sourcePage, ISourceToolUtilities sourceUtilities) {
        super(true);
        this.sourcePage = sourcePage;

        // With a preview available, the soft-proofed preview image is used, unless either side
        // exceeds 3000 pixels, in which case the thumbnail is used instead.
        if (sourcePage.hasPreviewImage()) {
            ISourceImage checkOrig = sourceUtilities.applySoftProof(sourcePage
                    .getUnRenderedSourceImage(SourceRenderHint.PREVIEW));
            ImageDimension dim = checkOrig.getSize();
            if (dim.getHeightPixels() > 3000 || dim.getWidthPixels() > 3000) {
                originalImage = sourceUtilities.applySoftProof(sourcePage
                        .getUnRenderedSourceImage(SourceRenderHint.THUMBNAIL));
            } else {
                originalImage = checkOrig;
            }
            this.imageSize = originalImage.getSize();
        } else {
            originalImage = sourceUtilities.applySoftProof(sourcePage
                    .getUnRenderedSourceImage(SourceRenderHint.THUMBNAIL));
            this.imageSize = originalImage.getSize();
        }

        ImageDimension size = originalImage.getSize();
        ImageIcon theImage = null;
        RenderedImage src = originalImage.getPlanarImage();
        if (src != null) {
            // The preview is scaled so its longer displayed side (pixel size times display scale)
            // becomes 400 and the other side keeps the aspect ratio. For example, 1200 x 800
            // displayed gives 400 x 266 after the int cast. The soft proof is applied again to the
            // scaled result before it becomes an icon.
            double actualWidth = src.getWidth() * size.getDisplayScaleX();
            double actualHeight = src.getHeight() * size.getDisplayScaleY();
            int scaledWidth, scaledHeight;
            if (actualWidth > actualHeight) {
                scaledWidth = MAX_WIDTH;
                scaledHeight = (int) (actualHeight * MAX_HEIGHT / actualWidth);
            } else {
                scaledWidth = (int) (actualWidth * MAX_WIDTH / actualHeight);
                scaledHeight = MAX_HEIGHT;
            }
            RenderedImage scaledImage = JAICreator.createScaleOp(src, scaledWidth, scaledHeight,
                    null, null);
            scaledImage = sourceUtilities.applySoftProof(scaledImage);
            theImage = new ImageIcon(ImageUtil.planarToBufferedImage(PlanarImage
                    .wrapRenderedImage(scaledImage)));
        }
        // Order matters: initializeUI creates the spinners and loads percentCrop from the page,
        // updateSpinners fills the spinners from percentCrop, and setDisplayUnits then sets their
        // units and precision.
        initializeUI(theImage);
        updateSpinners();
        setDisplayUnits();
        setTitle(getString("crop_button"));
        setResizable(false);
        setAcceptVisible(true);
        setCancelVisible(true);
        setDefaultButton(0);
        setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));
        setListener(this);
        // The subscription lets receiveMessage refresh units and precision when admin settings
        // change.
        Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
    }

    private void initializeUI(ImageIcon theImage) {
        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new StackedBorderLayout(0, 10));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Minimum crop size is read from the application properties with a default of 1270; it is
        // parsed as a double and truncated, and dividing by 2540.0 gives the spinner limit, so the
        // default yields 0.5.
        int smallestSize = Double.valueOf(OnyxApp.getProperty("smallest_image_size", "1270"))
                .intValue();

        cropPanel = new CropPanel(this, theImage);

        // Controls
        JPanel controlPanel = new JPanel();
        controlPanel.setOpaque(true);
        controlPanel.setLayout(new StackedBorderLayout());

        JPanel sizeBox = new JPanel();
        sizeBox.setOpaque(true);
        sizeBox.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        sizeBox.setLayout(new MigLayout("wrap, fillx", "[]10[]20[]10[]", "[][]"));

        sizeBox.add(new JLabel(getString("left")));
        leftSpinner = ToolPanelUI.getInchEdit();
        // The left offset may not exceed the magnified page width less the minimum size, using the
        // same 2540.0 divisor, so at least the minimum width remains to its right.
        leftSpinner.setMaximum((sourcePage.getOriginalSize().getWidthmm()
                * sourcePage.getMagnification().x - smallestSize) / 2540.0);
        leftSpinner.addChangeListener(this);
        sizeBox.add(leftSpinner);

        sizeBox.add(new JLabel(getString("width_colon")));
        widthSpinner = ToolPanelUI.getInchEdit();
        widthSpinner.setMinimum(smallestSize / 2540.0);
        widthSpinner.addChangeListener(this);
        sizeBox.add(widthSpinner);

        sizeBox.add(new JLabel(getString("top")));
        topSpinner = ToolPanelUI.getInchEdit();
        topSpinner.setMaximum((sourcePage.getOriginalSize().getHeightmm()
                * sourcePage.getMagnification().y - smallestSize) / 2540.0);
        topSpinner.addChangeListener(this);
        sizeBox.add(topSpinner);

        sizeBox.add(new JLabel(getString("height_colon")));
        heightSpinner = ToolPanelUI.getInchEdit();
        heightSpinner.setMinimum(smallestSize / 2540.0);
        heightSpinner.addChangeListener(this);
        sizeBox.add(heightSpinner);

        controlPanel.add(sizeBox, "Center");
        // Initialize areas
        if (cropPanel != null) {
            contentPanel.add(cropPanel, "Center");
            contentPanel.add(controlPanel, "South");
            setView(contentPanel);
            Border panelBorder = contentPanel.getBorder();
            Insets panelInsets = panelBorder.getBorderInsets(cropPanel);
            int left = panelInsets.left;
            int top = panelInsets.top;

            // These pixel bounds are provisional: the panel has not been laid out yet, and
            // CropPanel.initSize recomputes them on the first paint, centring the image.
            imageLeft = left + cropPanel.getX();
            imageTop = top + cropPanel.getY();
            imageRight = imageLeft + (cropPanel.getPreferredSize().width - 1);
            imageBottom = imageTop + (cropPanel.getPreferredSize().height - 1);

            // Start from the page's current crop; imageWidth and imageHeight were already set by
            // the CropPanel constructor from the icon size.
            percentCrop = new DoubleRect(sourcePage.getCrop());
            cropLeft = (int) (imageLeft + percentCrop.left * imageWidth);
            cropRight = (int) (imageLeft + percentCrop.right * imageWidth - 1);
            cropTop = (int) (imageTop + percentCrop.top * imageHeight);
            cropBottom = (int) (imageTop + percentCrop.bottom * imageHeight - 1);
        }
    }

    /**
     * Applies the metric property (centimetres when it parses as true, inches otherwise, including
     * when it is absent) and the precision property to all four spinners; a missing precision is
     * stored back as 1 so later reads find it.
     */
    private void setDisplayUnits() {
        final InchEdit.DISPLAY_TYPE edgeType;
        if (Boolean.parseBoolean(OnyxApp.getProperty("metric"))) {
            edgeType = InchEdit.DISPLAY_TYPE.CENTIMETERS;
        } else {
            edgeType = InchEdit.DISPLAY_TYPE.INCHES;
        }

        leftSpinner.setDisplay(edgeType);
        topSpinner.setDisplay(edgeType);
        widthSpinner.setDisplay(edgeType);
        heightSpinner.setDisplay(edgeType);

        String precisionStr = OnyxApp.getProperty("precision");
        int precision;
        if (precisionStr != null) {
            precision = Integer.parseInt(precisionStr);
        } else {
            OnyxApp.setProperty("precision", "1");
            precision = 1;
        }

        leftSpinner.setPrecision(precision);
        topSpinner.setPrecision(precision);
        widthSpinner.setPrecision(precision);
        heightSpinner.setPrecision(precision);
    }

    /**
     * @see onyx.framework.messenger.ISubscriber#receiveMessage(java.lang.Object,
     *      onyx.framework.messenger.Message)
     */
    public void receiveMessage(Object entity, Message message) {
        // Only admin settings changes are handled, since they may switch units or precision.
        if (message instanceof AdminSettingsChangedMessage) {
            setDisplayUnits();
        }
    }

    /**
     * Pending spinner text is committed first so typed values count, then the fractions are
     * normalised and written to the page. sourcePage is cleared before dispose so that later
     * spinner events are ignored by stateChanged.
     */
    public void accept() {
        commitValues();
        validatePercentCrop();
        setCrop();
        sourcePage = null;
        dispose();
    }

    /**
     * Closes without writing percentCrop, so the page keeps its previous crop.
     */
    public void cancel() {
        sourcePage = null;
        dispose();
    }

    public void help() {
    }

    /**
     * Each spinner is committed in its own try block, so a parse failure in one does not skip the
     * others.
     */
    private void commitValues() {
        try {
            leftSpinner.commitEdit();
        } catch (ParseException e1) {
        }
        try {
            topSpinner.commitEdit();
        } catch (ParseException e1) {
        }
        try {
            widthSpinner.commitEdit();
        } catch (ParseException e1) {
        }
        try {
            heightSpinner.commitEdit();
        } catch (ParseException e1) {
        }
    }

    /**
     * Classifies a panel point against the crop rectangle. Each edge has a hit band of 3 pixels on
     * either side; west wins over east and north over south, and corners combine one of each. A
     * point at (102, 52) on a crop with left 100, top 50, right 200 and bottom 250 gives CROP_NW.
     * Returns null when no band is hit. As a side effect it sets cropDragging when the point lies
     * inside the inclusive rectangle.
     */
    final CropLocation getCropLocation(int mouseX, int mouseY) {
        CropLocation loc = null;
        boolean north = false, east = false, south = false, west = false;

        // Dragging the whole crop when the point lies inside it
        if (mouseX >= cropLeft && mouseX <= cropRight && mouseY >= cropTop && mouseY <= cropBottom) {
            cropDragging = true;
        } else {
            cropDragging = false;
        }
        if (mouseX >= cropLeft - 3 && mouseX <= cropLeft + 3) {
            west = true;
        }
        if (mouseX >= cropRight - 3 && mouseX <= cropRight + 3) {
            east = true;
        }
        if (mouseY >= cropTop - 3 && mouseY <= cropTop + 3) {
            north = true;
        }
        if (mouseY >= cropBottom - 3 && mouseY <= cropBottom + 3) {
            south = true;
        }

        if (north || south || west || east) {
            if (west) {
                if (north) {
                    loc = CropLocation.CROP_NW;
                } else if (south) {
                    loc = CropLocation.CROP_SW;
                } else {
                    loc = CropLocation.CROP_W;
                }
            } else if (east) {
                if (north) {
                    loc = CropLocation.CROP_NE;
                } else if (south) {
                    loc = CropLocation.CROP_SE;
                } else {
                    loc = CropLocation.CROP_E;
                }
            } else {
                if (north) {
                    loc = CropLocation.CROP_N;
                } else {
                    loc = CropLocation.CROP_S;
                }
            }
        }
        return loc;
    }

    /**
     * Turns a spinner change into a fraction by dividing the millimetre value by the page
     * magnification and by the image's millimetre size. A width of 50 at magnification 1 on a 200
     * mm wide image spans 0.25, so with left at 0.1, right becomes 0.35. Afterwards the pixel
     * rectangle and all four spinners are refreshed from percentCrop and the panel is repainted.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        if (sourcePage == null) {
            return;
        }
        if (!updating) {
            if (e.getSource() == widthSpinner) {// widthSpinner
                percentCrop.right = percentCrop.left
                        + getValue(widthSpinner) / sourcePage.getMagnification().x
                        / imageSize.getWidthmm();
                // A width reaching past the right edge is pinned to 1, and the spinner is reset to
                // the magnified width that remains after left.
                if (percentCrop.right > 1) {
                    percentCrop.right = 1;
                    setValue(widthSpinner, (imageSize.getWidthmm() - percentCrop.left
                            * imageSize.getWidthmm())
                            * sourcePage.getMagnification().x);
                }
                // Widths below minDx, compared after removing magnification, are raised to minDx
                // magnified.
                if (getValue(widthSpinner) / sourcePage.getMagnification().x < minDx) {
                    setValue(widthSpinner, minDx * sourcePage.getMagnification().x);
                }
            } else if (e.getSource() == heightSpinner) {// heightSpinner
                percentCrop.bottom = percentCrop.top
                        + getValue(heightSpinner) / sourcePage.getMagnification().y
                        / imageSize.getHeightmm();
                if (percentCrop.bottom > 1) {
                    percentCrop.bottom = 1;
                    setValue(heightSpinner, (imageSize.getHeightmm() - percentCrop.top
                            * imageSize.getHeightmm())
                            * sourcePage.getMagnification().y);
                }
                if (getValue(heightSpinner) / sourcePage.getMagnification().y < minDy) {
                    setValue(heightSpinner, minDy * sourcePage.getMagnification().y);
                }
            } else if (e.getSource() == topSpinner) {// topSpinner
                percentCrop.top = getValue(topSpinner) / sourcePage.getMagnification().y
                        / imageSize.getHeightmm();
                // A negative offset is pinned to the image edge.
                if (percentCrop.top < 0) {
                    percentCrop.top = 0;
                    setValue(topSpinner, 0);
                }
                // If the new top leaves less than minDy above bottom, the spinner is moved back to
                // bottom minus minDy, magnified.
                if ((percentCrop.bottom - percentCrop.top) * imageSize.getHeightmm() < minDy) {
                    setValue(topSpinner, (percentCrop.bottom * imageSize.getHeightmm() - minDy)
                            * sourcePage.getMagnification().y);
                }
            } else if (e.getSource() == leftSpinner) {// leftSpinner
                percentCrop.left = getValue(leftSpinner) / sourcePage.getMagnification().x
                        / imageSize.getWidthmm();
                if (percentCrop.left < 0) {
                    percentCrop.left = 0;
                    setValue(leftSpinner, 0);
                }
                // Same rule as for top: the left spinner is moved back so at least minDx remains
                // before right.
                if ((percentCrop.right - percentCrop.left) * imageSize.getWidthmm() < minDx) {
                    setValue(leftSpinner, (percentCrop.right * imageSize.getWidthmm() - minDx)
                            * sourcePage.getMagnification().x);
                }
            }
            cropPanel.updateCrop();
            updateSpinners();
            cropPanel.repaint();
        }
    }

    /**
     * Writes percentCrop to the spinners as magnified millimetres. Each value is truncated to
     * whole image millimetres before magnifying: left 0.333 of 210 mm gives 69, and at
     * magnification 2 the spinner shows 138. The updating flag brackets the writes so stateChanged
     * ignores them.
     */
    protected void updateSpinners() {
        updating = true;
        int left = (int) (originalImage.getSize().getWidthmm() * percentCrop.left);
        int top = (int) (originalImage.getSize().getHeightmm() * percentCrop.top);
        int width = (int) (originalImage.getSize().getWidthmm() * (percentCrop.right - percentCrop.left));
        int height = (int) (originalImage.getSize().getHeightmm() * (percentCrop.bottom - percentCrop.top));

        setValue(leftSpinner, left * sourcePage.getMagnification().x);
        setValue(topSpinner, top * sourcePage.getMagnification().y);
        setValue(widthSpinner, width * sourcePage.getMagnification().x);
        setValue(heightSpinner, height * sourcePage.getMagnification().y);

        updating = false;
    }

    /**
     * Normalises percentCrop before it goes to the page: edges are clamped to the range 0 to 1, an
     * inverted top and bottom or left and right pair is swapped, and a zero-width crop is reset to
     * the full width.
     */
    private void validatePercentCrop() {
        if (percentCrop.left < 0) {
            percentCrop.left = 0;
        }
        if (percentCrop.top < 0) {
            percentCrop.top = 0;
        }
        if (percentCrop.right > 1) {
            percentCrop.right = 1;
        }
        if (percentCrop.bottom > 1) {
            percentCrop.bottom = 1;
        }
        if (percentCrop.bottom < percentCrop.top) {
            double tmp = percentCrop.bottom;
            percentCrop.bottom = percentCrop.top;
            percentCrop.top = tmp;
        } else if (percentCrop.bottom < percentCrop.top) {
            percentCrop.top = 0;
            percentCrop.bottom = 1;
        }
        if (percentCrop.right < percentCrop.left) {
            double tmp = percentCrop.right;
            percentCrop.right = percentCrop.left;
            percentCrop.left = tmp;
        } else if (percentCrop.right == percentCrop.left) {
            percentCrop.left = 0;
            percentCrop.right = 1;
        }
    }

    private void setCrop() {
        sourcePage.setCrop(percentCrop);
    }

    /**
     * Spinner values are read and written in millimetres through these two wrappers.
     */
    private void setValue(InchEdit field, double value) {
        field.setmmValue(value);
    }

    private double getValue(InchEdit field) {
        return field.getmmValue();
    }

    /**
     * Looks up a localised string keyed by this class.
     */
    private String getString(String key) {
        return ResourceProvider.Factory.getInstance().getString(CropDialog.class, key);
    }
}
