package onyx.core.page;

public class CustomMargin
{
	public enum Mode {ABSOLUTE, ADDITIONAL};
	
	private int top;
	private int left;
	private int right;
	private int bottom;
	private CustomMargin.Mode mode;
	
	/**
	 * Argument order is top, left, right, bottom, unlike Padding's top, bottom, left, right.
	 */
	public CustomMargin(int topOffset, int leftOffset, int rightOffset, int bottomOffset, CustomMargin.Mode offsetMode)
	{
		top = topOffset;
		left = leftOffset;
		right = rightOffset;
		bottom = bottomOffset;
		mode = offsetMode;
	}
	
	public CustomMargin (final CustomMargin other)
	{
		top    = other.top;
		left   = other.left;
		right  = other.right;
		bottom = other.bottom;
		mode   = other.mode;
	}
	
	/**
	 * Creates a margin with no offsets in Mode.ADDITIONAL.
	 */
	public CustomMargin()
	{
		this(0, 0, 0, 0, CustomMargin.Mode.ADDITIONAL);
	}
	
	/**
	 * Creates a margin with additional top and left sizes.
	 * @param topOffset Desired additional top margin.
	 * @param leftOffset Desired additional left margin.
	 */
	public CustomMargin(int topOffset, int leftOffset)
	{
		this(topOffset, leftOffset, 0, 0, CustomMargin.Mode.ADDITIONAL);
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj == null)
		{
			return false;
		}
		
		// An object of any other class, a subclass included, falls back to identity equality.
		if (!(obj.getClass().equals(this.getClass())))
		{
			return super.equals(obj);
		}
		
		CustomMargin otherMargin = (CustomMargin)obj;
		if ((otherMargin.top == this.top) &&
			(otherMargin.left == this.left) &&
			(otherMargin.right == this.right) &&
			(otherMargin.bottom == this.bottom) &&
			(otherMargin.mode == this.mode))
		{
			return true;
		}
		
		return false;
	}
	
	@Override
	public int hashCode()
	{
		int result = 17;
		
		result = 37 * result + top;
		result = 37 * result + left;
		result = 37 * result + right;
		result = 37 * result + bottom;
		// A null mode hashes as 0, which keeps hashCode consistent with equals, since equals
		// treats two null modes as equal.
		result = 37 * result + (mode == null ? 0 : mode.hashCode());
		
		return result;
	}
	
	/**
	 * Creates a custom margin with top and left offsets only.
	 * @param topOffset Desired margin, additional or absolute, depending on offsetMode.
	 * @param leftOffset Desired margin, additional or absolute, depending on offsetMode.
	 * @param offsetMode Defines if base values or absolute.
	 */
	public CustomMargin(int topOffset, int leftOffset, CustomMargin.Mode offsetMode)
	{
		this(topOffset, leftOffset, 0, 0, offsetMode);
	}
	
	/**
	 * Creates a margin with specified additional sizes.
	 * @param topOffset Desired additional top margin size.
	 * @param leftOffset Desired additional left margin size.
	 * @param rightOffset Desired additional right margin size.
	 * @param bottomOffset Desired additional bottom margin size.
	 */
	public CustomMargin(int topOffset, int leftOffset, int rightOffset, int bottomOffset)
	{
		this(topOffset, leftOffset, rightOffset, bottomOffset, CustomMargin.Mode.ADDITIONAL);
	}
	
	public void setTopOffset(int topOffset)
	{
		top = topOffset;
	}
	
	public int getTopOffset()
	{
		return top;
	}
	
	public void setLeftOffset(int leftOffset)
	{
		left = leftOffset;
	}
	
	public int getLeftOffset()
	{
		return left;
	}
	
	public void setRightOffset(int rightOffset)
	{
		right = rightOffset;
	}
	
	public int getRightOffset()
	{
		return right;
	}
	
	public void setBottomOffset(int bottomOffset)
	{
		bottom = bottomOffset;
	}
	
	public int getBottomOffset()
	{
		return bottom;
	}
	
	public CustomMargin.Mode getOffsetMode()
	{
		return mode;
	}
	
	public void setOffsetMode(CustomMargin.Mode offsetMode)
	{
		mode = offsetMode;
	}

	public int calculateLeftMargin(int baseSize)
	{
		return calculateMargin(left, baseSize);
	}
	
	public int calculateTopMargin(int baseSize)
	{
		return calculateMargin(top, baseSize);
	}
	
	public int calculateRightMargin(int baseSize)
	{
		return calculateMargin(right, baseSize);
	}
	
	public int calculateBottomMargin(int baseSize)
	{
		return calculateMargin(bottom, baseSize);
	}
	
	/**
	 * ADDITIONAL adds the offset to the base; ABSOLUTE treats the offset as a minimum. With base
	 * 10, offset 4 gives 14 or 10, and offset 15 gives 25 or 15. A null mode makes the switch
	 * throw NullPointerException.
	 */
	private int calculateMargin(int margin, int baseSize)
	{
		switch (mode)
		{
		case ADDITIONAL:
			return baseSize + margin;
			
		case ABSOLUTE:
			return Math.max(margin, baseSize);
			
		default:
			return baseSize;
		}
	}
}
