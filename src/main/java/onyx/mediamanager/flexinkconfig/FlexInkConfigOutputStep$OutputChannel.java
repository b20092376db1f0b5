/*
 * Value object pairing a process channel index with an ink level index for one output slot. It
 * serves as a combo item, a table value and a HashSet key in duplicate detection. Equality and
 * hash include the owning step, so only objects of the same step match. Ids -1 and -2 stand for
 * empty and solid fill.
 */
package onyx.mediamanager.flexinkconfig;

public class FlexInkConfigOutputStep$OutputChannel
{
	int processChannelId;
	int inkLevelId;
	final FlexInkConfigOutputStep outer;
	
	public FlexInkConfigOutputStep$OutputChannel(FlexInkConfigOutputStep step, int p, int i)
	{
		outer = step;
		processChannelId = p;
		inkLevelId = i;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + getOuterType().hashCode();
		result = prime * result + inkLevelId;
		result = prime * result + processChannelId;
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FlexInkConfigOutputStep$OutputChannel other = (FlexInkConfigOutputStep$OutputChannel) obj;
		if (!getOuterType().equals(other.getOuterType()))
			return false;
		if (inkLevelId != other.inkLevelId)
			return false;
		if (processChannelId != other.processChannelId)
			return false;
		return true;
	}
	
	public int getChannelId()
	{
		return processChannelId;
	}
	
	public int getInkLevelId()
	{
		return inkLevelId;
	}
	
	public String toString()
	{
		// negative ids mark empty and solid fill channels
		if(processChannelId == -1)
		{
			return "<" + outer.getString("empty") + ">";
		}
		else if (processChannelId == -2)
		{
			return "<" + outer.getString("solid_fill") + ">";
		}
		else
		{
			int k, invertInkLevel;
			
			// get number of ink levels in current wizard
			k = outer.flexWizard.getNumInkLevels();
			
			// Example: with k = 2, level 1 maps to name index 2, the third entry of inkLevelNames.
			invertInkLevel = inkLevelId;
			// with two ink levels the second one is named light
			if (k == 2 && inkLevelId == 1)
				invertInkLevel = 2;
			
			// Non-negative ids must be valid indexes into processChannelList and inkLevelNames, or
			// get throws.
			return outer.processChannelList.get(processChannelId).name + " - " + outer.inkLevelNames.get(invertInkLevel);
		}
	}

	private FlexInkConfigOutputStep getOuterType() {
		return outer;
	}
}
