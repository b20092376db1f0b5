package onyx.core.printer;

/**
 * Contains a block of scan lines and the number of scan lines in it.
 *
 */
class RasterData
{
    /**
     * Byte-interleaved samples, numScanlines lines of equal length in print order.
     */
    private byte[] data;                    //interleaved (R,G,B) for example
    private int numScanlines;
    
    /**
     * @param scanline the scan line data (interleaved)
     * @param scanlineSize the number of scan lines in the data
     */
    RasterData(byte scanline[], int scanlineSize) 
    {
        data = scanline;
        numScanlines = scanlineSize;
    }
    
    /**
     * @return the data
     */
    public final byte[] getData()
    {
        return data;
    }
    
    /**
     * @return the numScanlines, count of scan lines in the data
     */
    public final int getNumScanlines()
    {
        return numScanlines;
    }    
}
