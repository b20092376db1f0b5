package onyx.core.source.colormanagement;

import java.util.ArrayList;

/**
 * The spot colour channels to flood fill when printing, each with its density (0 to 100).
 */
public class FloodFillSettings
{
	private final ArrayList<FloodFillPair> pairs = new ArrayList<FloodFillPair>();

	/**
	 * Flood fill a channel with a density; the density is kept within 0..100.
	 */
	public void addFloodFillPair(int channel, double density)
	{
		pairs.add(new FloodFillPair(this, channel, density));
	}

	/**
	 * @return the number of flood filled channels
	 */
	public int count()
	{
		return pairs.size();
	}

	public int getChannel(int index)
	{
		return pairs.get(index).getChannel();
	}

	public double getDensity(int index)
	{
		return pairs.get(index).getDensity();
	}

	/**
	 * Holds one channel and a density that the constructor always keeps within 0..100, so 150 becomes
	 * 100 and -5 becomes 0.
	 */
	static class FloodFillPair
	{
		public FloodFillPair(FloodFillSettings settings, int channel, double density)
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
}
