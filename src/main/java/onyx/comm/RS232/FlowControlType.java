package onyx.comm.RS232;

import onyx.comm.PortManager;

/**
 * This is a type-safe enumeration for the possible
 * flow control modes for an RS-232 port.  
 */
public class FlowControlType
{
	// Constant instances of this type.
	public static final FlowControlType NONE = new FlowControlType(0);
	/**
	 * These codes go straight to SerialPort.setFlowControlMode in RS232Port.open, so they must
	 * stay in step with that library's flag values.
	 */
	public static final FlowControlType HARDWARE = new FlowControlType(3);
	public static final FlowControlType SOFTWARE = new FlowControlType(12);

	private int flowControlMode;
	
	/**
	 * Private c'tor.
	 */
	private FlowControlType()
	{
	}

	/**
	 * Private c'tor.
	 */
	private FlowControlType(int flowControlMode)
	{
		this.flowControlMode = flowControlMode;
	}

	/**
	 * @return the integer representation of this type.
	 */
	public int getValue()
	{
		return this.flowControlMode;
	}

	/**
	 * @return a string description of the flow control type.
	 */
	public String getDescription()
	{
		// Matches by integer value rather than by reference, so any instance holding the same code
		// gets the same text. An unknown code yields an empty string.
		if (this.flowControlMode == NONE.flowControlMode)
			return PortManager.getString("rs232_flowcontrol_none");
		else if (this.flowControlMode == HARDWARE.flowControlMode)
			return PortManager.getString("rs232_flowcontrol_hardware");
		else if (this.flowControlMode == SOFTWARE.flowControlMode)
			return PortManager.getString("rs232_flowcontrol_software");
		else
			return "";
	}
	
	/**
	 * @return the description of the flow control type.
	 */
	@Override
	public String toString()
	{
		return getDescription();
	}

	/**
	 * @return whether or not the object is equal to another FlowControlType
	 * object.
	 */
	@Override
	public boolean equals(Object obj)
	{
		// Equality rests on the mode value only, so every instance with the same value is equal.
		if (obj instanceof FlowControlType) {
			FlowControlType flow = (FlowControlType)obj;
			if (this.flowControlMode == flow.flowControlMode)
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
		// Equal objects share the same mode value, so using it as the hash keeps equals and
		// hashCode consistent.
		return this.flowControlMode;
	}
}
