package onyx.core.source.colormanagement;

/**
 * One colour correction of a chain: its kind (one of the ColorCorrectionChain constants), the
 * tonal range it acts on (1 shadows, 2 midtones, 3 highlights; colour corrections only) and its
 * step.
 */
public class ColorCorrectionCommand
{
	private final int mode;
	private final int type;
	private final int step;

	public ColorCorrectionCommand(int mode, int type, int step)
	{
		this.mode = mode;
		this.type = type;
		this.step = step;
	}

	public int getMode()
	{
		return mode;
	}

	public int getType()
	{
		return type;
	}

	public int getStep()
	{
		return step;
	}

	/**
	 * @return true when the other command is the same correction on the same tonal range, so
	 *         that their steps add up
	 */
	public boolean commandsAreEqual(ColorCorrectionCommand other)
	{
		return other != null && type == other.type && mode == other.mode;
	}
}
