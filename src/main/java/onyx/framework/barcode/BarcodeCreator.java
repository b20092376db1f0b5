/*
 * Turns a barcode standard and message into a scaled BufferedImage using a Barcode4J bean. The
 * constructor parses escapes in the message, builds the bean and measures the barcode, and every
 * render scales from that measurement to fit the requested size. renderImage paints the
 * background, optional right-hand text and the scaled bars onto one Graphics2D, may rotate the
 * result by 180 degrees with JAI, and returns an RGB copy.
 */
package onyx.framework.barcode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.operator.TransposeDescriptor;
import javax.swing.JLabel;

import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FontUtil;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;

import org.krysalis.barcode4j.BarcodeClassResolver;
import org.krysalis.barcode4j.BarcodeDimension;
import org.krysalis.barcode4j.DefaultBarcodeClassResolver;
import org.krysalis.barcode4j.HumanReadablePlacement;
import org.krysalis.barcode4j.impl.AbstractBarcodeBean;
import org.krysalis.barcode4j.output.java2d.Java2DCanvasProvider;

/**
 * Uses Barcode4J to create an image representation of a barcode type and message.
 *
 */
public class BarcodeCreator {
    
    /**
     * Null when setupGenerator could not resolve or create the bean for the standard.
     */
    private AbstractBarcodeBean generatorBean;
    /**
     * Unscaled barcode size for the current message, quiet zone included; every scale is derived
     * from it.
     */
    private BarcodeDimension barDim;
    
    private Dimension2D size;
    private BarcodeStandards standard;
    /**
     * Created on the first render and pointed at each later image's Graphics2D.
     */
    private Java2DCanvasProvider canvas;
    private String message;
    
    private Color color;
    private Color backgroundColor;
    private ReadablePlacement placement;
    
    public BarcodeDimension getBarcodeDim() {
        return barDim;
    }
    
    /**
     * placement may be null, which leaves the bean's text position untouched and takes the
     * non-right rendering path.
     */
    public BarcodeCreator(BarcodeStandards standard, String message, Dimension2D size, ReadablePlacement placement, boolean quiet) {
        
        if (standard == null || message == null || size == null) {
            throw new NullPointerException("Null values are not allowed");
        }
        
        this.standard = standard;
        // Escapes are resolved before measuring, so a message holding a backslash, g and s between
        // A and B becomes A, the 0x1D character, B.
        this.message = EscapeHandler.parseEscapes(message);
        this.size = size;
        this.placement = placement;
        
        this.color = Color.BLACK;
        this.backgroundColor = Color.WHITE;
        
        // Must run before calculateDefaultDimension, which uses the bean created here.
        setupGenerator(quiet);
        
        // It's important to do the calculateDimension before so we can compute the size.
        calculateDefaultDimension();
    }
    
    public BarcodeStandards getBarcodeStandard() {
        return standard;
    }
    
    public void setSize(Dimension2D size) {
        this.size = size;
    }
    
    public Dimension2D getSize() {
        return size;
    }
    
    public void setMessage(String message) {
        this.message = EscapeHandler.parseEscapes(message);
        calculateDefaultDimension();
        // XXX: Do we need to rebuild the generator bean?
    }
    
    public String getMessage() {
        return message;
    }
    
    public void setColor(Color color) {
        this.color = color;
    }
    
    public Color getColor() {
        return color;
    }
    
    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
    
    public Color getBackgroundColor() {
        return backgroundColor;
    }
    
    /**
     * Resolution is used to better compute the size of text.  The barcode is still
     * only created in dpi.
     */
    public BufferedImage getAsBufferedImage(boolean rotate, Resolution resolution) {
        double ratio = calculateScale();
        
        return renderImage(rotate, ratio, ratio, resolution);
    }
    
    public BufferedImage getAsUnevenBufferedImage(boolean rotate, double maxsizeWidth, double maxsizeHeight, Resolution resolution) {
        double ratio = calculateScale();
        double xMult = 1.0, yMult = 1.0;
        
        // Stretches the fitting scale along the longer axis by the quotient of the max sizes. With
        // maxsizeWidth 300 and maxsizeHeight 100, x gets ratio times 3 and y gets ratio. Equal
        // sizes take the else branch, leaving both multipliers at 1.
        if (maxsizeWidth > maxsizeHeight) {
            xMult = maxsizeWidth / maxsizeHeight;
            yMult = 1;
        } else {
            xMult = 1;
            yMult = maxsizeHeight / maxsizeWidth;
        }
        
        return renderImage(rotate, ratio * xMult, ratio * yMult, resolution);
    }
    
    private BufferedImage renderImage(boolean rotate, double xRatio, double yRatio, Resolution resolution) {

        BufferedImage bufferedImage;
        Graphics2D g2d;
        
        // With RIGHT placement the human readable text is drawn manually to the right of the barcode.
        boolean useFloatingRightHRTextMethod = (placement == ReadablePlacement.RIGHT);
        
        // If we are floating the text to the right, the default bar-code text needs to be disabled
        // and we need to manually render it.
        Font font = null;
        Rectangle2D rightBounds = null;
        
        if (useFloatingRightHRTextMethod) {           
            // Create a temporary image to get AWT Graphics2D formatting and bounds.
            BufferedImage bufferedImageTemp = new BufferedImage(1, 1, BufferedImage.TYPE_4BYTE_ABGR);
            // The 1x1 image only supplies a FontRenderContext; g2d is replaced by the real image's
            // graphics below.
            g2d = (Graphics2D) bufferedImageTemp.getGraphics();
            
            // Use AWT Fonts/Graphics to get appropriate font bounds.
            font = FontUtil.getFont(new JLabel().getFont(),                            
                            18, 
                            resolution);
            
            TextLayout textLayout = new TextLayout(message, font, g2d.getFontRenderContext());
            // These bounds give the width added to the image and the height used to centre the
            // text.
            rightBounds = textLayout.getBounds();
            
            // Width is the scaled barcode plus resolution.mm2PixelsX(72 * 25) plus the text width,
            // so the text fits beside the bars; height follows the barcode alone.
            bufferedImage = new BufferedImage(
                    (int) ((barDim.getWidthPlusQuiet() * xRatio) + resolution.mm2PixelsX(72 * 25) + rightBounds.getWidth()),
                    (int) (barDim.getHeightPlusQuiet() * yRatio),
                    BufferedImage.TYPE_4BYTE_ABGR);
        } else {
             bufferedImage = new BufferedImage(
                    (int) (barDim.getWidthPlusQuiet() * xRatio),
                    (int) (barDim.getHeightPlusQuiet() * yRatio),
                    BufferedImage.TYPE_4BYTE_ABGR);
        }

        g2d = (Graphics2D) bufferedImage.getGraphics();
        
        // Setup the Barcode Canvas
        if (canvas == null) {
            // Later renders retarget this same provider, so renders on one creator share it.
            canvas = new Java2DCanvasProvider(g2d, 0);
        } else {
            canvas.setGraphics2D(g2d);
        }
        
        // Turn on anti aliasing (especially needed for the fonts).
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        
        try {
            AffineTransform originalTransform = g2d.getTransform();
            try {
                // The fill comes first so text and bars paint over it; the image type has alpha,
                // so unfilled pixels would stay transparent.
                g2d.setColor(backgroundColor);
                g2d.fillRect(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight());
                
                g2d.setColor(color);
                
                if (useFloatingRightHRTextMethod) {            
                    // --- Determining right side text placement for centering.
                    g2d.setFont(font);
                    
                    // The text is drawn before the scale below, so x is in plain image pixels:
                    // past the scaled barcode by resolution.mm2PixelsX(1600).
                    int x = (int) ((barDim.getWidthPlusQuiet() * xRatio) + resolution.mm2PixelsX(1600));
                    // drawString takes a baseline, so half the image height plus half the text
                    // height centres the text. For example, an image 100 high with text bounds 20
                    // high gives y = 50 + 10 = 60.
                    int y = (int) ((barDim.getHeightPlusQuiet() * yRatio * .5) + (rightBounds.getHeight() * .5));

                    // --- Printing right side text 
                     
                    g2d.drawString(message, x, y);
                }
    
                // Scale and re-render the bar-code.
                g2d.scale(xRatio, yRatio);
                // The scale applies only to the barcode, which the bean draws from the canvas
                // origin.
                generatorBean.generateBarcode(canvas, message);
            } finally {
                // Restores the transform even when generation fails, so the error cross below is
                // drawn in image pixels.
                g2d.setTransform(originalTransform);
            }
        } catch (Exception e) {
            // Any failure leaves the filled image marked with a red corner-to-corner cross and
            // logs the error instead of throwing.
            g2d.setColor(Color.RED);
            g2d.setStroke(new BasicStroke(2f));
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.drawLine(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight());
            g2d.drawLine(0, bufferedImage.getHeight(), bufferedImage.getWidth(), 0);
            ErrorLog.getInstance().logError("Barcode error: " + e);
        }
        
        // Rotates by 180 degrees.
        if (rotate) {
            // JAI's transpose with ROTATE_180 turns the image upside down and left to right; the
            // result replaces bufferedImage.
            ParameterBlock pb = new ParameterBlock();
            pb.addSource(bufferedImage);
            pb.add(TransposeDescriptor.ROTATE_180);
            PlanarImage planarImage = (PlanarImage) JAI.create("transpose", pb);
            
            bufferedImage = planarImage.getAsBufferedImage();
        }
        
        return ((PlanarImage) JAICreator.convertToRGB(bufferedImage, null)).getAsBufferedImage();
    }
    
    private double calculateScale() {
        double xScale = size.getWidth() / barDim.getWidthPlusQuiet();
        double yScale = size.getHeight() / barDim.getHeightPlusQuiet();

        // Takes the smaller axis ratio so the barcode fits inside size on both axes. With size
        // 200x100 and a measured 50x40, the ratios are 4 and 2.5, so 2.5 is used and the barcode
        // fills 125x100.
        double ratio = xScale < yScale ? xScale : yScale;     
        return ratio;
    }
    
    private void setupGenerator(boolean quiet) {
        BarcodeClassResolver resolver = new DefaultBarcodeClassResolver();
        try {
            // Barcode4J's default resolver maps the standard's identifier to a bean class, which
            // is then instantiated.
            generatorBean = (AbstractBarcodeBean) resolver.resolveBean(standard.getIdentifier()).newInstance();
            generatorBean.doQuietZone(quiet);
            
            // NONE and RIGHT both turn off the bean's own text; RIGHT then draws the message
            // itself in renderImage, while BOTTOM keeps the bean's setting.
            if (placement == ReadablePlacement.NONE || placement == ReadablePlacement.RIGHT) {
                generatorBean.setMsgPosition(HumanReadablePlacement.HRP_NONE);
            }
        } catch (Exception e) {
            // Any failure is logged and leaves generatorBean null rather than throwing.
            generatorBean = null;
            ErrorLog.getInstance().logError("Barcode error: " + e);
        }
    }
    
    private void calculateDefaultDimension() {
        try {
            // A message the bean rejects with IllegalArgumentException falls back to a fixed 200
            // by 100 dimension, so rendering can still proceed.
            barDim = generatorBean.calcDimensions(message);
        } 
        catch (IllegalArgumentException e) {
            // TODO fix this to something better.
            barDim = new BarcodeDimension(200, 100);
            ErrorLog.getInstance().logError("Barcode error: " + e);
        }
    }   
    
    /**
     * Simple test code.
     */
    public static void main(String[] args) {
       BarcodeCreator barCreator = new BarcodeCreator(BarcodeStandards.CODE39, 
               "123456", 
               new Dimension(200, 100), 
	       ReadablePlacement.BOTTOM, 
	       true); 
        
        BufferedImage bi = barCreator.getAsBufferedImage(false, Resolution.getScreenResolution());
        
        ImageUtil.displayImage(bi, "Barcode Creator");
    }

    /**
     * A collection of the mostly supported common standards.
     *
     */
    public enum BarcodeStandards {
        CODABAR("codabar", "CodaBar"),
        CODE39("code39", "Code 39"),
        CODE128("code128", "Code 128"),
        EAN128("ean128", "EAN-128"),
        EAN8("ean8", "EAN-8"),
        EAN13("ean13", "EAN-13"),
        UPC_A("upca", "UPC-A"),
        UPC_E("upce", "UPC-E"),
        INTERLEAVED2OF5("2of5", "Interleaved 2 of 5"),
        POSTNET("postnet", "Postnet"),
        USPS_INTELLIGENT_MAIL("usps4cb", "USPS Intelligent Mail"),
        ROYAL_MAIL_CBC("royal-mail-cbc", "Royal Mail CBC"),
        PDF417("pdf417", "PDF 417"),
        DATAMATRIX("datamatrix", "Data Matrix");
            
        private String identifier;
        private String readableName;
        
        BarcodeStandards(String identifier, String readableName) {
            this.identifier = identifier;
            this.readableName = readableName;
        }
        
        final String getIdentifier() {
            return this.identifier;
        }
        
        /**
         * Returns the readable name, so CODE39 prints as Code 39.
         */
        @Override
        public final String toString() {
            return this.readableName;
        }
    }

    /**
     * Determines how a human readable message should be placed along with a bar-code.
     */
    public enum ReadablePlacement {
        /**
         * BOTTOM leaves the text to the bean, RIGHT draws it beside the barcode in renderImage,
         * and NONE shows no text.
         */
        BOTTOM,
        RIGHT,
        NONE
    }
}
