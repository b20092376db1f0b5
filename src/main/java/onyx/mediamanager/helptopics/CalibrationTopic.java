/*
 * Supplies a help topic whose text is the localized calibration_topic string and whose name is
 * calibration, both through AbstractTopic.
 */
package onyx.mediamanager.helptopics;

public class CalibrationTopic extends AbstractTopic
{
	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getTopic()
	 */
	public String getTopic()
	{
		return getString("calibration_topic");
	}

	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getName()
	 */
	public String getName()
	{
		return getString("calibration");
	}
	
}
