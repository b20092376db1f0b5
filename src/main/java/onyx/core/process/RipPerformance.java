package onyx.core.process;

/**
 * A class hold possible RIP performance setting
 */
public enum RipPerformance
{

	off(0),
	lowest(1),
	low(2),
	mid(3),
	high(4),
	highest(5);
	
	private final int value;
	
	RipPerformance(int value){
		this.value = value;
	}
	
	/**
	 * Search the Enum with the given value
	 * If can't find the value, return the default value: low
	 * @param value
	 * @return matching Enum
	 */
	public static RipPerformance find(int value){
		// Any value outside 0..5 maps to low rather than throwing, so bad stored settings still
		// give a usable level.
		switch(value){
			case 0:
				return off;
			case 1:
				return lowest;
			case 2:
				return low;
			case 3:
				return mid;
			case 4:
				return high;
			case 5:
				return highest;
			default:
				return low;
		}
	}
	
	public final int getValue(){
		return value;
	}
	
}
