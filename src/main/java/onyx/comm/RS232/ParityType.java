package onyx.comm.RS232;

import onyx.comm.PortManager;

/**
 * This is a type-safe enumeration for the possible
 * parity modes for an RS-232 port.  
 */
public class ParityType
{
	// Constant instances of this type.
	public static final ParityType NONE = new ParityType(0);
	/**
	 * These codes go to setSerialPortParams as the parity argument in RS232Port.open. Note that
	 * EVEN is 2 and ODD is 1, so the values do not follow the order in which the constants are
	 * declared.
	 */
	public static final ParityType EVEN = new ParityType(2);
	public static final ParityType ODD = new ParityType(1);
	public static final ParityType MARK = new ParityType(3);
	public static final ParityType SPACE = new ParityType(4);

	private int parityType;
	
	/**
	 * Private c'tor.
	 */
	private ParityType()
	{
	}

	/**
	 * Private c'tor.
	 */
	private ParityType(int parityType)
	{
		this.parityType = parityType;
	}

	/**
	 * @return the integer representation of this type
	 */
	public int getValue()
	{
		return this.parityType;
	}

	/**
	 * @return a string description of the parity type.
	 */
	public String getDescription()
	{
		// Compares integer values rather than references. A value outside the five constants gives
		// an empty description.
		if (this.parityType == NONE.parityType)
			return PortManager.getString("rs232_parity_none");
		else if (this.parityType == EVEN.parityType)
			return PortManager.getString("rs232_parity_even");
		else if (this.parityType == ODD.parityType)
			return PortManager.getString("rs232_parity_odd");
		else if (this.parityType == MARK.parityType)
			return PortManager.getString("rs232_parity_mark");
		else if (this.parityType == SPACE.parityType)
			return PortManager.getString("rs232_parity_space");
		else
			return "";
	}

	/**
	 * @return the description of the parity type.
	 */
	@Override
	public String toString()
	{
		return getDescription();
	}

	/**
	 * @return whether or not the object is equal to another ParityType
	 * object.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof ParityType) {
			ParityType parity = (ParityType)obj;
			if (this.parityType == parity.parityType)
				return true;
			else
				return false;
		} else {
			return false;
		}
	}

	/** 
	 * The hashcode for this object is the hashcode for the integer 
	 * representation of this type.
	 */	
	@Override
	public int hashCode()
	{
		// Returns the parity value itself, which keeps hashing consistent with equals.
		return this.parityType;
	}
}
