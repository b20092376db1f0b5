/*
 * Wraps one error-code byte and maps it to an ErrorType value.
 */
package onyx.cutters.languages.hpgl2;

public class OEResponse
{
	byte errorByte;
	
	public OEResponse(byte errorCode)
	{
		errorByte = errorCode;
	}
	
	/**
	 * Codes 1, 2, 3, 6 and 7 map to their own types. Both 0 and any other value, e.g. 4, yield
	 * NO_ERROR, so getErrorByte is needed to tell those apart.
	 */
	public ErrorType getErrorType()
	{
		// Each check compares the whole error number, so every code maps to exactly one
		// error type.
		if (errorByte == 0)
		{
			return ErrorType.NO_ERROR;
		}
		else if (errorByte == 0x01)
		{
			return ErrorType.UNRECOGNIZED_INST;
		}
		else if (errorByte == 0x02)
		{
			return ErrorType.WRONG_NUM_PARAMS;
		}
		else if (errorByte == 0x03)
		{
			return ErrorType.OUT_OF_RANGE;
		}
		else if (errorByte == 0x06)
		{
			return ErrorType.POS_OVERFLOW;
		}
		else if (errorByte == 0x07)
		{
			return ErrorType.BUFFER_OVERFLOW;
		}
		else
		{
			return ErrorType.NO_ERROR;
		}
	}
	
	public byte getErrorByte()
	{
		return errorByte;
	}
	
	public static enum ErrorType
	{
		NO_ERROR, UNRECOGNIZED_INST, WRONG_NUM_PARAMS, OUT_OF_RANGE, POS_OVERFLOW, BUFFER_OVERFLOW
	}
}
