/*
 * Supplies a help topic whose text is the localized g7_calibration_topic string, looked up through
 * AbstractTopic; getName returns null.
 */
package onyx.mediamanager.helptopics;

public class G7CalibrationTopic extends AbstractTopic
{
	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getTopic()
	 */
	public String getTopic()
	{
		return getString("g7_calibration_topic");
	}

	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getName()
	 */
	public String getName()
	{
		return null;
	}

}
