/*
 * Checked exception that carries a CMSStatus alongside its message, so callers can branch on the
 * kind of failure.
 */
package onyx.core.colorprocess.exceptions;

import onyx.core.colorprocess.CMSStatus;

 public class ColorProcessException extends Exception {
	private static final long serialVersionUID = -6614709992857678593L;
	private CMSStatus type;
	
	/**
	 * Leaves type null, unlike the String-only constructor, which sets UNKNOWN.
	 */
	public ColorProcessException()
	{
		super("Unknown color process exception");
	}
	
	public ColorProcessException(CMSStatus type) {
		super(type.getMessage());
		this.type = type;
	}
	
	public ColorProcessException(CMSStatus type, String message) {
		super(message);
		this.type = type;
	}
	
	public ColorProcessException(String message)
	{
		super(message);
		this.type = CMSStatus.UNKNOWN;
	}

	public CMSStatus getType()
	{
		return this.type;
	}
}
