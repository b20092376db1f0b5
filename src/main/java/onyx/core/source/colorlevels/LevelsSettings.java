package onyx.core.source.colorlevels;

/**
 * Levels of one colour band: the input low, mid and high points (0 to 255) and the output values
 * they map to. Values between the points are mapped linearly.
 */
public class LevelsSettings
{
	private double inLow = 0;
	private double inMid = 128;
	private double inHigh = 255;
	private double outLow = 0;
	private double outMid = 128;
	private double outHigh = 255;

	/**
	 * Levels that leave the band unchanged.
	 */
	public LevelsSettings()
	{
	}

	/**
	 * Copy constructor.
	 */
	public LevelsSettings(LevelsSettings levels)
	{
		this.inLow = levels.inLow;
		this.inMid = levels.inMid;
		this.inHigh = levels.inHigh;
		this.outLow = levels.outLow;
		this.outMid = levels.outMid;
		this.outHigh = levels.outHigh;
	}

	public double getInLow() { return inLow; }

	public void setInLow(double inLow) { this.inLow = inLow; }

	public double getInMid() { return inMid; }

	public void setInMid(double inMid) { this.inMid = inMid; }

	public double getInHigh() { return inHigh; }

	public void setInHigh(double inHigh) { this.inHigh = inHigh; }

	public double getOutLow() { return outLow; }

	public void setOutLow(double outLow) { this.outLow = outLow; }

	public double getOutMid() { return outMid; }

	public void setOutMid(double outMid) { this.outMid = outMid; }

	public double getOutHigh() { return outHigh; }

	public void setOutHigh(double outHigh) { this.outHigh = outHigh; }

	/**
	 * @return the input points of the levels curve: low, mid and high
	 */
	public float[] getInLevels()
	{
		return new float[] { (float) inLow, (float) inMid, (float) inHigh };
	}

	/**
	 * @return the output values of the levels curve for the low, mid and high input points
	 */
	public float[] getOutLevels()
	{
		return new float[] { (float) outLow, (float) outMid, (float) outHigh };
	}
}
