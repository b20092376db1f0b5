package onyx.core.source.colormanagement;

/**
 * Holds one channel and a density that the constructor always keeps within 0..100, so 150 becomes
 * 100 and -5 becomes 0.
 */
class FloodFillSettings$FloodFillPair
{
	public FloodFillSettings$FloodFillPair(FloodFillSettings settings, int channel, double density)
	{
		this.settings = settings;
		
		this.channel = channel;
		this.density = density;
		
		// clamp density to 0..100
		if (this.density > 100)
		{
			this.density = 100;
		}
		else if (this.density < 0)
		{
			this.density = 0;
		}
	}
	

	public int getChannel()
	{
		return channel;
	}
	
	public double getDensity()
	{
		return density;
	}

	private int channel;
	private double density;
	final FloodFillSettings settings;
}
