/*
 * Marker parameter type for ICO encoding that carries no settings.
 */
package onyx.framework.codec.ico;

import com.sun.media.jai.codec.ImageEncodeParam;

public class ICOEncodeParam implements ImageEncodeParam
{
	private static final long serialVersionUID = 4984985276822196633L;
	
}
