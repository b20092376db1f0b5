/*
 * Decodes Windows icon data into ARGB images for the Image I/O framework. The first call that
 * needs image data reads the whole input stream into a byte array and parses the 6-byte header and
 * the 16-byte directory entries. It then decodes every referenced bitmap, together with its AND
 * transparency mask, in one pass. The results are cached as a list of IconInformation entries plus
 * a table that maps each entry to its BufferedImage, and later calls only look up that cache.
 * setInput must be called first, and the three-argument setInput clears the cache so that a new
 * input is parsed afresh.
 */
package onyx.framework.imageio.ico;

import java.awt.Color;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

import onyx.framework.utils.IconFile.BitmapInfoHeader;
import onyx.framework.utils.IconFile.IconDirEntry;
import onyx.framework.utils.ImageUtil;

public class ICOImageReader extends ImageReader {

    /**
     * Set by setInput. readFile reads from its current position to its end.
     */
    private ImageInputStream stream = null;
    /**
     * Latched to true at the start of readFile, so parsing is attempted at most once per input,
     * even if it fails part way.
     */
    boolean fileRead = false;

    /**
     * The whole icon file held in memory; all the readBuffer helpers index into it by absolute
     * offset.
     */
    private byte[] byteBuffer;

    /**
     * Holds only the entries that decoded successfully, in directory order, so an image index
     * counts decoded images rather than directory positions.
     */
    private Vector<IconInformation> iconInfo = new Vector<IconInformation>();

    /**
     * IconInformation does not override equals or hashCode, so lookups succeed only with the same
     * instance that was stored in iconInfo.
     */
    private Hashtable<IconInformation, BufferedImage> images = new Hashtable<IconInformation, BufferedImage>();

    /**
     * Byte offsets inside the 6-byte header: reserved word at 0, type word at 2, image count word
     * at 4.
     */
    private static final int HEADER_TYPE_OFFSET = 2;
    private static final int HEADER_COUNT_OFFSET = 4;
    private static final int HEADER_SIZE = 6;

    /**
     * Field offsets within one 16-byte directory entry.
     */
    private static final int DIR_WIDTH_OFFSET = 0;
    private static final int DIR_HEIGHT_OFFSET = 1;
    private static final int DIR_COLOR_COUNT_OFFSET = 2;
    private static final int DIR_RESERVED_OFFSET = 3;
    private static final int DIR_PLANES_OFFSET = 4;
    private static final int DIR_BITCOUNT_OFFSET = 6;
    private static final int DIR_BYTES_IN_RES_OFFSET = 8;
    private static final int DIR_IMAGE_START_OFFSET = 12;
    private static final int DIR_SIZE = 16;

    /**
     * All-zero ARGB, written for every pixel whose AND-mask bit is set.
     */
    private static final Color transparent = new Color(0x00, 0x00, 0x00, 0x00);

    /**
     * Field offsets within the 40-byte bitmap info header that starts each image's data.
     */
    private static final int BMPHDR_SIZE_OFFSET = 0;
    private static final int BMPHDR_WIDTH_OFFSET = 4;
    private static final int BMPHDR_HEIGHT_OFFSET = 8;
    private static final int BMPHDR_PLANES_OFFSET = 12;
    private static final int BMPHDR_BITCOUNT_OFFSET = 14;
    private static final int BMPHDR_COMPRESSION_OFFSET = 16;
    private static final int BMPHDR_SIZE_IMAGE_OFFSET = 20;
    private static final int BMPHDR_XPELS_PER_METER_OFFSET = 24;
    private static final int BMPHDR_YPELS_PER_METER_OFFSET = 28;
    private static final int BMPHDR_CLR_USED_OFFSET = 32;
    private static final int BMPHDR_CLR_IMPORTANT_OFFSET = 36;
    private static final int BMPHDR_SIZE = 40;

    /**
     * Deregisters every provider and registers only this reader's SPI, so ImageIO.getImageReaders
     * can return only this reader, then decodes through the JAI ImageRead operation and displays
     * the result.
     */
    public static void main(String[] args) {
        IIORegistry reg = IIORegistry.getDefaultInstance();
        reg.deregisterAll();
        reg.registerServiceProvider(new ICOImageReaderSpi());

        ImageInputStream iis;

        try {
            iis = new FileImageInputStream(new File("F:\\postershop.ico"));
            ImageReader r;
            Iterator<?> itr = ImageIO.getImageReaders(iis);
            r = (ImageReader) itr.next();
            r.setInput(iis);
            ParameterBlockJAI pbj = new ParameterBlockJAI("ImageRead");
            pbj.setParameter("Input", iis);
            pbj.setParameter("ReadParam", r.getDefaultReadParam());
            pbj.setParameter("Reader", r);
            RenderedOp image = JAI.create("ImageRead", pbj);
            BufferedImage img = image.getAsBufferedImage();
            ImageUtil.displayImage(img, "Image");

        } catch (IOException e) {
        }

    }

    public ICOImageReader(ImageReaderSpi originatingProvider) {
        super(originatingProvider);
    }

    public void setInput(Object input) {
        setInput(input, true);
    }

    /**
     * The superclass call passes through the three-argument overload below, which clears any
     * cached parse. A non-null input that is not an ImageInputStream is rejected.
     */
    public void setInput(Object input, boolean seekForwardOnly) {
        super.setInput(input, seekForwardOnly);

        if (input == null) {
            this.stream = null;
            return;
        }

        if (input instanceof ImageInputStream) {
            this.stream = (ImageInputStream) input;
        } else {
            throw new IllegalArgumentException("Bad Input");
        }
    }

    public void setInput(Object input, boolean seekForwardOnly, boolean ignoreMetadata) {
        super.setInput(input, seekForwardOnly, ignoreMetadata);

        // Resetting all cached state here means a reader can be reused for another icon; without
        // this, read would keep returning the previous input's images.
        this.stream = input instanceof ImageInputStream ? (ImageInputStream) input : null;
        fileRead = false;
        byteBuffer = null;
        iconInfo.clear();
        images.clear();
    }

    /**
     * A bad header gives an empty list instead of an exception. With no input set, readFile's
     * IllegalStateException still propagates.
     */
    public int getNumImages(boolean allowSearch) {
        try {
            readFile();
        } catch (IIOException e) {
            return 0;
        }
        return iconInfo.size();
    }

    /**
     * Indexes run from 0 to iconInfo.size() - 1; for example, an icon with 3 decodable entries
     * accepts 0, 1 and 2.
     */
    private void checkIndex(int imageIndex) {
        if (imageIndex < 0 || imageIndex >= iconInfo.size()) {
            throw new IndexOutOfBoundsException("Bad Index");
        }
    }

    public int getWidth(int images) throws IIOException {
        readFile();
        checkIndex(images);
        IconInformation info = iconInfo.get(images);
        return info.width;
    }

    public int getHeight(int images) throws IIOException {
        readFile();
        checkIndex(images);
        IconInformation info = iconInfo.get(images);
        return info.height;
    }

    /**
     * Reports a single three-band sRGB byte layout for any valid index.
     */
    public Iterator<ImageTypeSpecifier> getImageTypes(int imageIndex) throws IIOException {
        readFile();
        checkIndex(imageIndex);

        List<ImageTypeSpecifier> l = new ArrayList<ImageTypeSpecifier>();

        l.add(ImageTypeSpecifier.createInterleaved(ColorSpace.getInstance(ColorSpace.CS_sRGB), new int[] { 0, 1, 2 }, DataBuffer.TYPE_BYTE, false, false));

        return l.iterator();
    }

    public IIOMetadata getStreamMetadata() {
        return null;
    }

    public IIOMetadata getImageMetadata(int imageIndex) {
        return null;
    }

    public BufferedImage read(int imageIndex) throws IIOException {
        return read(imageIndex, null);
    }

    /**
     * Returns the image decoded during readFile, so repeated calls give the same BufferedImage
     * object.
     */
    public BufferedImage read(int imageIndex, ImageReadParam param) throws IIOException {
        readFile();
        checkIndex(imageIndex);

        IconInformation info = iconInfo.get(imageIndex);

        return images.get(info);
    }

    /**
     * Parses the whole file once and fills iconInfo and images. The header must be valid before
     * any directory entry is read, and all entries are read before any bitmap is decoded.
     */
    private void readFile() throws IIOException {
        if (fileRead) {
            return;
        }

        fileRead = true;

        if (stream == null) {
            throw new IllegalStateException("No Input Stream");
        }

        try {
            long len = stream.length();
            // A stream of unknown length reports -1, so it is drained in 8 KB chunks instead.
            if (len > 0) {
                byteBuffer = new byte[(int) len];
                stream.readFully(byteBuffer);
            } else {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int n;
                while ((n = stream.read(chunk)) != -1) {
                    bos.write(chunk, 0, n);
                }
                byteBuffer = bos.toByteArray();
            }
        } catch (IOException e) {
            throw new IIOException("Error reading file");
        }

        int count = 0;

        try {
            // An invalid type word or too short a buffer is logged, and the method returns with no
            // images, so getNumImages then reports 0.
            count = readIconHeader();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        IconDirEntry[] dirEntries = new IconDirEntry[count];

        // Entry i starts at 6 + 16 * i; for example, the third entry (i = 2) starts at byte 38.
        int offset = HEADER_SIZE;
        // Read In Entries
        for (int i = 0; i < count; i++) {
            dirEntries[i] = readIconDirEntry(offset);
            offset += DIR_SIZE;
        }

        // Read In Bitmaps
        for (int i = 0; i < count; i++) {
            readImage(dirEntries[i]);
        }

    }

    /**
     * Reads little-endian words. The bytes 00 00 01 00 03 00 give type 1 and a count of 3; any
     * other type throws.
     */
    private int readIconHeader() throws Exception {
        int temp = readBufferWORD(HEADER_TYPE_OFFSET);

        if (temp != 1) {
            throw new Exception("Invalid Icon File");
        }

        temp = readBufferWORD(HEADER_COUNT_OFFSET);

        return temp;
    }

    private IconDirEntry readIconDirEntry(int offset) {
        IconDirEntry dirEntry = new IconDirEntry();

        dirEntry.width = readBufferBYTE(offset + DIR_WIDTH_OFFSET);
        dirEntry.height = readBufferBYTE(offset + DIR_HEIGHT_OFFSET);
        dirEntry.colorCount = readBufferBYTE(offset + DIR_COLOR_COUNT_OFFSET);
        dirEntry.reserved = readBufferBYTE(offset + DIR_RESERVED_OFFSET);
        dirEntry.planes = readBufferWORD(offset + DIR_PLANES_OFFSET);
        dirEntry.bitCount = readBufferWORD(offset + DIR_BITCOUNT_OFFSET);
        dirEntry.bytesInRes = readBufferDWORD(offset + DIR_BYTES_IN_RES_OFFSET);
        dirEntry.imageOffset = readBufferDWORD(offset + DIR_IMAGE_START_OFFSET);

        return dirEntry;
    }

    /**
     * Decodes one bitmap into an ARGB image and caches it. Entries with an out-of-range offset,
     * non-positive dimensions or a truncated mask are skipped silently.
     */
    private void readImage(IconDirEntry entry) {

        // readBufferDWORD returns a negative value when the top byte is 0x80 or higher, so the
        // lower bound is needed as well as the upper one.
        if (entry.imageOffset < 0 || entry.imageOffset > (long) byteBuffer.length - BMPHDR_SIZE) {
            return;
        }

        int offset = (int) entry.imageOffset;

        BitmapInfoHeader bmpHeader = new BitmapInfoHeader();

        bmpHeader.size = readBufferDWORD(offset + BMPHDR_SIZE_OFFSET);
        bmpHeader.width = readBufferDWORD(offset + BMPHDR_WIDTH_OFFSET);
        bmpHeader.height = readBufferDWORD(offset + BMPHDR_HEIGHT_OFFSET);
        bmpHeader.planes = readBufferWORD(offset + BMPHDR_PLANES_OFFSET);
        bmpHeader.bitCount = readBufferWORD(offset + BMPHDR_BITCOUNT_OFFSET);
        bmpHeader.compression = readBufferDWORD(offset + BMPHDR_COMPRESSION_OFFSET);
        bmpHeader.sizeImage = readBufferDWORD(offset + BMPHDR_SIZE_IMAGE_OFFSET);
        bmpHeader.xPelsPerMeter = readBufferDWORD(offset + BMPHDR_XPELS_PER_METER_OFFSET);
        bmpHeader.yPelsPerMeter = readBufferDWORD(offset + BMPHDR_YPELS_PER_METER_OFFSET);
        bmpHeader.clrUsed = readBufferDWORD(offset + BMPHDR_CLR_USED_OFFSET);
        bmpHeader.clrImportant = readBufferDWORD(offset + BMPHDR_CLR_IMPORTANT_OFFSET);

        // For example, a header height of 64 with width 32 gives a 32 x 32 icon.
        int w = (int) bmpHeader.width;
        // The header height covers both the color data and the AND mask
        int h = (int) bmpHeader.height / 2;

        if (bmpHeader.width <= 0 || bmpHeader.height <= 0 || w <= 0 || h <= 0) {
            return;
        }

        // Every image carries at least its AND mask, which has to fit in the file
        long maskRowBytes = (((long) w + 31) >> 5) << 2;
        // Mask rows are padded to 32 bits; for w = 20, (20 + 31) >> 5 << 2 = 4 bytes per row.
        if ((long) offset + BMPHDR_SIZE + maskRowBytes * h > byteBuffer.length) {
            return;
        }

        int[][] biData = new int[h][w];
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

        offset += BMPHDR_SIZE;

        // Rows are stored bottom-up, so every loop below fills biData from row h - 1 to row 0.
        if (bmpHeader.bitCount == 24 || bmpHeader.bitCount == 32) {

            char r, g, b;

            // 24-bit pixels carry no alpha byte and stay fully opaque; 32-bit pixels overwrite it
            // for each pixel.
            char a = 0xFF;

            for (int y = h - 1; y >= 0; y--) {
                for (int x = 0; x < w; x++) {

                    b = readBufferBYTE(offset++);
                    g = readBufferBYTE(offset++);
                    r = readBufferBYTE(offset++);

                    if (bmpHeader.bitCount == 32) {
                        a = readBufferBYTE(offset++);
                    }

                    biData[y][x] = new Color(r, g, b, a).getRGB();
                }
            }

            // Rounds the width up to a multiple of 32 bits; for w = 20, mw = 32, so 4 mask bytes
            // are read per row and bits for x >= 20 are ignored.
            int mw = (w + 31) >> 5 << 5;

            for (int y = h - 1; y >= 0; y--) {
                for (int x = 0; x < mw; x += 8) {

                    char mb = readBufferBYTE(offset++);
                    if (x < w){
                        for (int z = 0; z < 8; z++) {
                            // The most significant bit is the leftmost pixel; a set bit makes the
                            // pixel transparent.
                            if (x + z < w && (mb & (1 << (7 - z))) != 0) {
                                biData[y][x + z] = transparent.getRGB();
                            }
                        }
                    }
                }
            }

            for (int j = 0; j < h; j++) {
                for (int i = 0; i < w; i++) {

                    if (biData[j][i] == transparent.getRGB()) {
                        img.setRGB(i, j, transparent.getRGB());
                    } else {
                        img.setRGB(i, j, biData[j][i]);
                    }

                }
            }

        } else {

            // The palette follows the header with 4 bytes per color in blue, green, red, reserved
            // order; a 4-bit icon has 16 entries, or 64 bytes.
            int numColors = 1 << bmpHeader.bitCount;
            Color[] color = new Color[numColors];

            char r, g, b;

            for (int i = 0; i < numColors; i++) {
                b = readBufferBYTE(offset++);
                g = readBufferBYTE(offset++);
                r = readBufferBYTE(offset++);
                readBufferBYTE(offset++);

                color[i] = new Color(r, g, b, 0xFF);
            }

            int b0, b1;

            char mb;

            int v;

            for (int y = h - 1; y >= 0; y--) {
                // Each row is realigned to a 4-byte boundary after decoding; for example, w = 20
                // at 4 bits gives ((80 + 31) >> 5) << 2 = 12 bytes.
                int rowStart = offset;
                switch (bmpHeader.bitCount) {
                    case 8:
                        for (int x = 0; x < w; x++) {
                            biData[y][x] = readBufferBYTE(offset++);
                        }
                        break;
                    case 4:
                        for (int x = 0; x < w; x += 2) {
                            v = readBufferBYTE(offset++);
                            // The high nibble is the left pixel of the pair; with an odd width the
                            // low nibble of the last byte is dropped.
                            b0 = (byte) ((v & 0xF0) >> 4);
                            b1 = (byte) (v & 0x0F);

                            biData[y][x] = b0;
                            if (x + 1 < w) {
                                biData[y][x + 1] = b1;
                            }
                        }
                        break;
                    case 1:
                        for (int x = 0; x < w; x += 8) {
                            mb = readBufferBYTE(offset++);
                            for (int z = 0; z < 8; z++) {
                                if (x + z < w && (mb & (1 << (7 - z))) != 0) {
                                    // Clear bits keep the default 0 from the new int array, so
                                    // they map to palette entry 0.
                                    biData[y][x + z] = 1;
                                }
                            }
                        }
                        break;
                }
                offset = rowStart + (((w * bmpHeader.bitCount + 31) >> 5) << 2);
            }

            int mw = (w + 31) >> 5 << 5;

            for (int y = h - 1; y >= 0; y--) {
                for (int x = 0; x < mw; x += 8) {

                    mb = readBufferBYTE(offset++);
                    if (x < w){
                        for (int z = 0; z < 8; z++) {
                            if (x + z < w && (mb & (1 << (7 - z))) != 0) {
                                // -1 cannot be a palette index, so it marks mask pixels apart from
                                // any color.
                                biData[y][x + z] = -1;
                            }
                        }
                    }
                }
            }

            for (int j = 0; j < h; j++) {
                for (int i = 0; i < w; i++) {

                    if (biData[j][i] == -1) {
                        img.setRGB(i, j, transparent.getRGB());
                    } else {
                        img.setRGB(i, j, color[biData[j][i]].getRGB());
                    }

                }
            }

        }

        // Records the decoded size and bit depth, with the header's halved height rather than the
        // directory's bytes.
        IconInformation newInfo = new IconInformation(w, h, bmpHeader.bitCount);
        iconInfo.add(newInfo);
        images.put(newInfo, img);

    }

    /**
     * Returns the byte as an unsigned value from 0 to 255.
     */
    private char readBufferBYTE(int pos) {
        return (char) (0xFF & (int) byteBuffer[pos]);
    }

    /**
     * Little-endian; the bytes 0x20 0x01 give 0x0120 = 288.
     */
    private int readBufferWORD(int pos) {
        int ret = 0;

        int lb = (0xFF & (int) byteBuffer[pos]);
        int hb = (0xFF & (int) byteBuffer[pos + 1]);

        ret |= hb << 8 | lb;

        return ret;
    }

    private long readBufferDWORD(int pos) {
        long ret = 0;

        int b0 = 0xFF & (int) byteBuffer[pos];
        int b1 = 0xFF & (int) byteBuffer[pos + 1];
        int b2 = 0xFF & (int) byteBuffer[pos + 2];
        int b3 = 0xFF & (int) byteBuffer[pos + 3];

        // The shift is done in int before widening to long, so a top byte of 0x80 or more yields a
        // negative result.
        ret = (b3 << 24) | (b2 << 16) | (b1 << 8) | b0;

        return ret;
    }

    /**
     * Describes one decoded image and serves as its key in the images table.
     */
    public class IconInformation implements Comparable<IconInformation> {
        int width;
        int height;
        private int depth;

        public IconInformation(int width, int height, int depth) {
            this.width = width;
            this.height = height;
            this.depth = depth;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getDepth() {
            return depth;
        }

        /**
         * Orders by pixel area first and then by bit depth; 32x32 at 8 bits sorts before 32x32 at
         * 32 bits, and both sort after 16x16 at any depth.
         */
        public int compareTo(IconInformation obj) {
            int t1 = this.width * this.height;
            int t2 = obj.width * obj.height;

            if (t1 > t2) {
                return 1;
            } else if (t1 < t2) {
                return -1;
            }

            if (this.depth > obj.depth) {
                return 1;
            } else if (this.depth < obj.depth) {
                return -1;
            } else {
                return 0;
            }

        }

    }

}
