/*
 * Supplies a help topic built from several localized strings joined with HTML paragraph tags;
 * getName returns null.
 */
package onyx.mediamanager.helptopics;

public class AdvancedCalibrationTopic extends AbstractTopic
{
	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getTopic()
	 */
	public String getTopic()
	{
		StringBuilder phrase = new StringBuilder();

		final String ADVANCED = getString("advanced_calibration_advanced");
		final String G7 = getString("g7_chromix");

		// The first paragraph joins the two strings with a single space, and each of the five
		// later strings is preceded by a <p> tag, giving six paragraphs in all.
		phrase.append(ADVANCED + " " + G7);

		phrase.append("<p>");
		phrase.append(getString("advanced_calibration_name"));

		phrase.append("<p>");
		phrase.append(getString("advanced_calibration_add"));

		phrase.append("<p>");
		phrase.append(getString("advanced_calibration_delete"));

		phrase.append("<p>");
		phrase.append(getString("advanced_calibration_save"));

		phrase.append("<p>");
		phrase.append(getString("advanced_calibration_read_advanced"));

		return phrase.toString();
	}

	/* (non-Javadoc)
	 * @see onyx.mediamanager.helptopics.AbstractTopic#getName()
	 */
	public String getName()
	{
		return null;
	}

}
