package onyx.core.source.colormanagement;

import java.util.ArrayList;

/**
 * The spot colour channels to flood fill when printing, each with its density (0 to 100).
 */
public class FloodFillSettings
{
	private final ArrayList<FloodFillSettings$FloodFillPair> pairs = new ArrayList<FloodFillSettings$FloodFillPair>();

	/**
	 * Flood fill a channel with a density; the density is kept within 0..100.
	 */
	public void addFloodFillPair(int channel, double density)
	{
		pairs.add(new FloodFillSettings$FloodFillPair(this, channel, density));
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
}
