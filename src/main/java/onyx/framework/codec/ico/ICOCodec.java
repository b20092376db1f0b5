/*
 * Plugs an "ico" image format into JAI's codec framework. It names the format and its parameter
 * classes, recognises the format from a stream's leading header bytes, and builds ICOImageEncoder
 * and ICOImageDecoder instances. Decoding always goes through a SeekableStream, so plain input
 * streams are wrapped first. Encoding is offered only for integer-typed images with one or three
 * bands. The main method loads an icon file through JAI's fileload operation and shows it in a
 * dialog.
 */
package onyx.framework.codec.ico;

import com.sun.media.jai.codec.ForwardSeekableStream;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecodeParam;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.media.jai.JAI;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class ICOCodec extends ImageCodec
{
	public ICOCodec()
	{
		System.out.println("Created Codec\n");
	}

	public String getFormatName()
	{
		return "ico";
	}

	protected Class<ICOEncodeParam> getEncodeParamClass()
	{
		return ICOEncodeParam.class;
	}

	protected Class<ICODecodeParam> getDecodeParamClass()
	{
		return ICODecodeParam.class;
	}

	protected ImageEncoder createImageEncoder(OutputStream output, ImageEncodeParam param )
	{
		// A null param stays null here, and ICOImageEncoder then substitutes a default
		// ICOEncodeParam.
		ICOEncodeParam icoParam = null;
		if ( param != null )
			icoParam = (ICOEncodeParam)param;

		return new ICOImageEncoder( output, icoParam );
	}

	public boolean canEncodeImage( RenderedImage im, ImageEncodeParam param )
	{
		SampleModel sm = im.getSampleModel( );

		// Float and double samples are refused. Otherwise only the band count decides, so a
		// four-band RGBA image returns false.
		if ( sm.getDataType() == DataBuffer.TYPE_FLOAT || sm.getDataType() == DataBuffer.TYPE_DOUBLE )
			return false;

		int nbands = sm.getNumBands( );
		if ( nbands == 1 || nbands == 3 )
			return true;
		else
			return false;
	}

	protected ImageDecoder createImageDecoder( SeekableStream src, ImageDecodeParam param )
	{
		// The supplied param is ignored, and decoders always receive null.
		return new ICOImageDecoder( src, null );
	}

	protected ImageDecoder createImageDecoder(InputStream input, ImageDecodeParam param ) {
		// A plain stream gets a buffer before the ForwardSeekableStream wrapper, while an
		// already-buffered stream is not wrapped twice.
		if (!(input instanceof BufferedInputStream))
			input = new BufferedInputStream(input);
		return new ICOImageDecoder( new ForwardSeekableStream(input), null );
	}
	
	public int getNumHeaderBytes() {
		return 6;
	}

	public boolean isFormatRecognized(byte[] data) {
		// Only the first four of the six header bytes are compared; bytes four and five are never
		// checked.
		if (data == null || data.length < getNumHeaderBytes()) {
			return false;
		}
		if (data[0] != 0 || data[1] != 0 || data[2] != 1 || data[3] != 0) {
			return false;
		}
		return true;
	}
	
	public static void main(String[] args)
	{
		BufferedImage image = JAI.create("fileload", "F:\\moon.ico").getAsBufferedImage();
		
		JDialog dialog = new JDialog();
		dialog.add(new JLabel(new ImageIcon(image)));
		dialog.setVisible(true);
	}
}
