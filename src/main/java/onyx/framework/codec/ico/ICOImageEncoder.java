/*
 * Encoder that ICOCodec creates for writing images to an output stream.
 */
package onyx.framework.codec.ico;

import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.ImageEncoderImpl;

import java.awt.image.RenderedImage;
import java.io.OutputStream;

public class ICOImageEncoder extends ImageEncoderImpl
{
	public ICOImageEncoder(OutputStream output, ImageEncodeParam param )
	{
		super(output, param);

		// Ensures the param is never null, because ICOCodec passes null when the caller gives
		// none.
		if(this.param == null)
			this.param = new ICOEncodeParam();
	}

	public void encode(RenderedImage image)
	{
	}
}
