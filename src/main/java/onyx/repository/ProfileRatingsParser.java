/*
 * Reads a ProfileRating from a node whose children are named after six print categories, each
 * carrying a "value" attribute. Every category goes through the same test: the child must exist
 * and its value must be non-empty before setRating is called. A category that fails this test is
 * left untouched on the new ProfileRating.
 */
package onyx.repository;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.printer.ProfileRating;
import onyx.printer.ProfileRating.Category;

public class ProfileRatingsParser {

	public static final String TAG_FINE_ART = "Fine Art";
	public static final String TAG_CAD = "CAD";
	public static final String TAG_SIGNAGE = "Signage";
	public static final String TAG_POP = "POP";
	public static final String TAG_PROOFING = "Proofing";
	public static final String TAG_PHOTOGRAPHIC = "Photographic";
	/**
	 * ProfileInformationParser uses this tag to find the node passed to load.
	 */
	public static final String TAG_PROFILE_RATINGS = "ProfileRatings";

	/**
	 * Returns null only for a null node; otherwise it returns a rating object with zero to six
	 * categories set.
	 */
	public static ProfileRating load(NamedNode node) {
		if (node == null) {
			return null;
		}

		ProfileRating pRating = new ProfileRating();
		// Fine Art
		NamedNode child;
		String value;
		// Here -1.0 is passed as the fallback to parseDoubleDefault, unlike the plain parseDouble
		// used in ProfileInformationParser. The same pattern repeats for the five categories
		// below.
		if ((child = node.getChild(ProfileRatingsParser.TAG_FINE_ART)) != null
				&& (value = child.getAttribute("value")) != null
				&& value.length() > 0) {
			pRating.setRating(Category.FINE_ART, DefaultParser
					.parseDoubleDefault(value, -1.0));
		}

		// CAD
		if ((child = node.getChild(ProfileRatingsParser.TAG_CAD)) != null
				&& (value = child.getAttribute("value")) != null
				&& value.length() > 0) {
			pRating.setRating(Category.CAD, DefaultParser.parseDoubleDefault(
					value, -1.0));
		}

		// Signage
		if ((child = node.getChild(ProfileRatingsParser.TAG_SIGNAGE)) != null
				&& (value = child.getAttribute("value")) != null
				&& value.length() > 0) {
			pRating.setRating(Category.SIGNAGE, DefaultParser
					.parseDoubleDefault(value, -1.0));
		}

		// POP
		if ((child = node.getChild(ProfileRatingsParser.TAG_POP)) != null
				&& (value = child.getAttribute("value")) != null
				&& value.length() > 0) {
			pRating.setRating(Category.POP, DefaultParser.parseDoubleDefault(
					value, -1.0));
		}

		// Proofing
		if ((child = node.getChild(ProfileRatingsParser.TAG_PROOFING)) != null
				&& (value = child.getAttribute("value")) != null
				&& value.length() > 0) {
			pRating.setRating(Category.PROOFING, DefaultParser
					.parseDoubleDefault(value, -1.0));
		}

		// Photographic
		if ((child = node.getChild(ProfileRatingsParser.TAG_PHOTOGRAPHIC)) != null
				&& (value = child.getAttribute("value")) != null
				&& value.length() > 0) {
			pRating.setRating(Category.PHOTOGRAPHIC, DefaultParser
					.parseDoubleDefault(value, -1.0));
		}

		return pRating;
	}

}
