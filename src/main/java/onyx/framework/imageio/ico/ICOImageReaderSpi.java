/*
 * Registers the icon reader with Image I/O and decides from the first four bytes of an
 * ImageInputStream whether that reader applies. Each call to createReaderInstance builds a new
 * ICOImageReader bound to this provider.
 */
package onyx.framework.imageio.ico;

import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageReader;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

public class ICOImageReaderSpi extends ImageReaderSpi {

    static final String vendorName = "";
    static final String version = "";
    static final String readerClassName = "onyx.framework.imageio.ICOImageReader";
    static final String[] names = { "ico" };
    static final String[] suffixes = { "ico" };
    static final String[] MIMETypes = { "image/x-icon" };
    static final String[] writerSpiNames = { "onyx.framework.imageio.ICOImageWriterSpi" };
    static final boolean supportsStandardStreamMetadataFormat = false;
    static final String nativeStreamMetadataFormatName = null;
    static final String nativeStreamMetadataFormatClassName = null;
    static final String[] extraStreamMetadataFormatNames = null;
    static final String[] extraStreamMetadataFormatClassNames = null;
    static final boolean supportsStandardImageMetadataFormat = false;
    static final String nativeImageMetadataFormatName = "onyx.framework.imageio.ICOMetadata";
    static final String nativeImageMetadataFormatClassName = "onyx.framework.imageio.ICOMetadata";
    static final String[] extraImageMetadataFormatNames = null;
    static final String[] extraImageMetadataFormatClassNames = null;

    /**
     * Declares ImageInputStream as the only accepted input type, which matches what
     * ICOImageReader.setInput accepts.
     */
    public ICOImageReaderSpi() {
        super(ICOImageReaderSpi.vendorName, ICOImageReaderSpi.version, ICOImageReaderSpi.names, ICOImageReaderSpi.suffixes, ICOImageReaderSpi.MIMETypes, ICOImageReaderSpi.readerClassName,
                new Class[] { ImageInputStream.class }, ICOImageReaderSpi.writerSpiNames, ICOImageReaderSpi.supportsStandardStreamMetadataFormat, ICOImageReaderSpi.nativeStreamMetadataFormatName,
                ICOImageReaderSpi.nativeStreamMetadataFormatClassName, ICOImageReaderSpi.extraStreamMetadataFormatNames, ICOImageReaderSpi.extraStreamMetadataFormatClassNames,
                ICOImageReaderSpi.supportsStandardImageMetadataFormat, ICOImageReaderSpi.nativeImageMetadataFormatName, ICOImageReaderSpi.nativeImageMetadataFormatClassName,
                ICOImageReaderSpi.extraImageMetadataFormatNames, ICOImageReaderSpi.extraImageMetadataFormatClassNames);
    }

    /**
     * Needs the reserved word 0 followed by type 1 in little-endian order. Fewer than four
     * readable bytes makes readFully throw, which returns false.
     */
    public boolean canDecodeInput(Object source) {
        if (!(source instanceof ImageInputStream)) {
            return false;
        }

        ImageInputStream stream = (ImageInputStream) source;

        byte[] b = new byte[4];

        try {
            // mark and reset put the stream back where it was, so a later reader or probe starts
            // at the same byte.
            stream.mark();
            stream.readFully(b);
            stream.reset();
        } catch (IOException e) {
            return false;
        }

        if (b[0] == 0x00 && b[1] == 0x00 && b[2] == 0x01 && b[3] == 0x00) {
            return true;
        }

        return false;
    }

    /**
     * The extension argument is not used; every call returns a separate reader with its own cache.
     */
    public ImageReader createReaderInstance(Object extension) {
        return new ICOImageReader(this);
    }

    public String getDescription(Locale locale) {
        return "Icon File";
    }

}
