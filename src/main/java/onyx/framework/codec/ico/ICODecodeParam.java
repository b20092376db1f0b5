package onyx.framework.codec.ico;

import com.sun.media.jai.codec.ImageDecodeParam;

public class ICODecodeParam implements ImageDecodeParam
{
	private static final long serialVersionUID = 1L;

}
