/*
 * Reads the tags of the first image directory of a TIFF file once, in the constructor, into a map
 * keyed by tag number. The getters then answer from that map without touching the file again. A
 * missing tag gives -1 or null, some with a logged warning. A missing Y resolution falls back to
 * the X resolution, and missing units default to 2.
 */
package onyx.framework.utils;

import com.sun.media.jai.codec.FileSeekableStream;
import com.sun.media.jai.codec.TIFFDirectory;
import com.sun.media.jai.codec.TIFFField;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class TiffImageParser implements TiffInfoProvider
{
	
	private TIFFDirectory directory;
	private TIFFField[] fields;
	/**
	 * Built at declaration so the map is never null, even when the constructor fails before
	 * refilling it.
	 */
	private HashMap<Integer,TIFFField> map = new HashMap<Integer,TIFFField>();
	private String filePath;
	
	/**
	 * If opening fails, the error is only logged and map stays empty. Every getter then reports
	 * the tag as missing.
	 */
	public TiffImageParser(File file)
	{
		filePath = file.getAbsolutePath();
		FileSeekableStream stream = null;
		try 
		{
			stream = new FileSeekableStream(file);

			// Only the first image file directory (index 0) is read. The stream is closed once
			// the fields are read.
			directory = new TIFFDirectory(stream,0);
			fields = directory.getFields();
			{
				// If a tag appears twice, the later field is kept.
				map = new HashMap<Integer,TIFFField>();
				for (TIFFField field : fields)
				{
					map.put(field.getTag(), field);
				}
			}
		} 
		catch (IOException e) 
		{
			ErrorLog.getInstance().logError(new StringBuilder("Could not open stream to file: ").append(filePath).toString());
		}
		finally
		{
			if (stream != null)
			{
				try
				{
					stream.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	public TiffImageParser(String fileName)
	{
		this(new File(fileName));
	}

	public int getImageWidth() 
	{
		int width = -1;
		long tempWidth = -1;
		// Tag 256: ImageWidth
		TIFFField field = map.get(256);
		if (field != null)
		{
			tempWidth = field.getAsLong(0);
            // The cast keeps the low 32 bits, so a value above 2147483647 would come out negative.
            width = (int)tempWidth;
		}
		else
		{
			ErrorLog.getInstance().logWarning(new StringBuilder("No Width Information found in TIFF Header for file ").append(filePath).toString());
		}
		return width;
	}

	public int getImageHeight() 
	{
		int height = -1;
		long tempHeight = -1;
		// Tag 257: ImageLength
		TIFFField field = map.get(257);
		if (field != null)
		{
			tempHeight = field.getAsLong(0);
            height = (int)tempHeight;
		}
		else
		{
			ErrorLog.getInstance().logWarning(new StringBuilder("No Height Information found in TIFF Header for file ").append(filePath).toString());
		}
		return height;
	}
	
	public int[] getResolutionX()
	{
		int[] resolution = null;
		// Tag 282: XResolution
		TIFFField field = map.get(282);
		if (field != null)
		{
			// The rational comes back as numerator then denominator, for example {300, 1}. A zero
			// denominator becomes 1, so {72, 0} is returned as {72, 1}, and a caller dividing the
			// pair cannot divide by zero.
			long[] rational = field.getAsRational(0);
			assert (rational.length == 2);
			// Make sure Denominator is never zero
			if (rational[1] == 0)
			{
				rational[1] = 1;
			}
			resolution = new int[2];
			resolution[0] = (int)rational[0];
			resolution[1] = (int)rational[1];
		}
		else
		{
			ErrorLog.getInstance().logWarning(new StringBuilder("No X Resolution Information found in TIFF Header for file ").append(filePath).toString());
		}
		return resolution;
	}

	public int[] getResolutionY()
	{
		int[] resolution = null;
		// Tag 283: YResolution
		TIFFField field = map.get(283);
		if (field != null)
		{
			long[] rational = field.getAsRational(0);
			assert (rational.length == 2);
			// Make sure Denominator is never zero
			if (rational[1] == 0)
			{
				rational[1] = 1;
			}
			resolution = new int[2];
			resolution[0] = (int)rational[0];
			resolution[1] = (int)rational[1];
		}
		else
		{
			ErrorLog.getInstance().logWarning(new StringBuilder("No Y Resolution Information found in TIFF Header for file ").append(filePath).toString());
			// Uses the X resolution instead; if that is missing too, the result is null and two
			// warnings are logged.
			return getResolutionX();
		}
		return resolution;
	}	

	/**
	 * Returns the entries of a multi-string field trimmed, dropping a final entry that is blank
	 * after trimming. For example, "A", "B", "" gives {"A", "B"}. A single blank entry gives an
	 * empty array, and a field with no entries gives null.
	 */
	private static String[] getFieldStrings(TIFFField field)
	{
    	int count = field.getCount();
    	if (count == 0)
    	{
    		return null;
    	}
        if (field.getAsString(count-1).trim().length() == 0)
        {
        	count--;
        }        	

        String[] string = new String[count];

        for (int i  = 0; i < string.length; i++)
        {
        	string[i] = field.getAsString(i).trim();
        }
        
        return string;    	
	}
	
	public int getTIFFBitsPerSample()
	{
		// Tag 258: BitsPerSample
		TIFFField field = map.get(258);
		int bitsPerSample = -1;
		if (field != null)
		{
			// Only the first value is read, so per-sample values such as 8, 8, 8 yield 8.
			bitsPerSample = field.getAsInt(0);
		}
		return bitsPerSample;
	}

	public int getTIFFPhotometric()
	{
		// Tag 262: PhotometricInterpretation
		TIFFField field = map.get(262);
		int photometric = -1;
		if (field != null)
		{
			photometric = field.getAsInt(0);
		}
		return photometric;
	}

	public int getTIFFSamplesPerPixel()
	{
		// Tag 277: SamplesPerPixel
		TIFFField field = map.get(277);
		int samplesPerPixel = -1;
		if (field != null)
		{
			samplesPerPixel = field.getAsInt(0);
		}
		return samplesPerPixel;
	}
	
	public int getTIFFInkSet()
	{
		// Tag 332: InkSet
		TIFFField field = map.get(332);
		int inkSet = -1;
		if (field != null)
		{
			inkSet = field.getAsInt(0);
		}
		return inkSet;
	}
	
	public String[] getTIFFInkNames()
	{
		// Tag 333: InkNames
		TIFFField field = map.get(333);
		String[] inkNames = null;
		if (field != null)
		{
			inkNames = getFieldStrings(field);
		}
		return inkNames;
	}
	
	public int getTIFFUnits()
	{
		// Tag 296: ResolutionUnit
		TIFFField field = map.get(296);
		int ResolutionUnits = -1;
		if (field != null)
		{
			ResolutionUnits = field.getAsInt(0);
		}
		else
		{
			// Value 2 is used when the tag is absent, which the warning names as inches.
			ResolutionUnits = 2;
			ErrorLog.getInstance().logWarning(new StringBuilder("No ResolutionUnits found in TIFF Header.  Assuming Inches.").toString());
		}
		return ResolutionUnits;
	}

}
