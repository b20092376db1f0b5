/*
 * Decodes a single-page ICO stream by handing the inherited input stream to a new ICOImage.
 */
package onyx.framework.codec.ico;

import com.sun.media.jai.codec.ImageDecodeParam;
import com.sun.media.jai.codec.ImageDecoderImpl;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.image.RenderedImage;
import java.io.IOException;

public class ICOImageDecoder extends ImageDecoderImpl
{
	public ICOImageDecoder( SeekableStream stream, ImageDecodeParam param)
	{
		super(stream, param);
	}

	@Override
	public RenderedImage decodeAsRenderedImage(int page) throws IOException
	{
		// Only page 0 exists, so any other index, including a negative one, throws an IOException.
		if ( page != 0 )
			throw new IOException("ICO Decode Error");
		
		return new ICOImage(input);
	}
}
