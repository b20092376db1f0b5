/*
 * Asks for a zoom change, with one of four ZOOM_ codes as the kind.
 */
package onyx.framework.messages;

import onyx.framework.messenger.Message;
import onyx.framework.messenger.MessageType;

public class ZoomMessage extends Message {

	public static final MessageType MESSAGE_ZOOM = new MessageType("onyx.preflight.job.ZoomMessage");
	
	public static final int ZOOM_IN = 0;
	public static final int ZOOM_OUT = 1;
	public static final int ZOOM_TO_FIT = 2;
	public static final int ZOOM_PAGE_WIDTH = 3;
	
	/**
	 * Stored as given; the constructor does not check that it is in the range 0 to 3.
	 */
	private int zoomType;
	
	public ZoomMessage(int type)
	{
		super(MESSAGE_ZOOM);
		zoomType = type;
	}

	
	public int getZoomType()
	{
		return zoomType;
	}
}
