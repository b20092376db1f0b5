/*
 * Builds a ProfileInformation from a NamedNode tree by looking up up to five optional child
 * sections by tag: ratings, DeltaE statistics, gamut values, roundtrip statistics and color
 * matches. The ratings section is handed to ProfileRatingsParser and each color match child to
 * ColorMatchParser. Every other value is read from node attributes and parsed with DefaultParser.
 * A missing section, child or empty attribute means the matching setter is simply not called, so a
 * sparse tree yields a partly filled object.
 */
package onyx.repository;

import java.util.ArrayList;
import java.util.Collection;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.printer.ColorMatch;
import onyx.printer.DeltaE;
import onyx.printer.GamutInfo;
import onyx.printer.ProfileInformation;
import onyx.printer.ProfileRating;

public class ProfileInformationParser {

	public static final String TAG_PROFILE_INFORMATION = "ProfileInformation";
	private static final String TAG_COLOR_MATCHING = "Color Matching";
	private static final String TAG_DELTA_E_STATS = "DeltaE Stats";
	private static final String TAG_GAMUT_INFO = "Gamut Info";
	private static final String TAG_ROUNDTRIP_STATS = "Roundtrip Stats";

	private static final String TAG_COUNT = "Count";
	private static final String TAG_LESS_THAN_2 = "LessThan2";
	private static final String TAG_LESS_THAN_5 = "LessThan5";
	private static final String TAG_LESS_THAN_10 = "LessThan10";
	private static final String TAG_MINIMUM = "Minimum";
	private static final String TAG_MAXIMUM = "Maximum";
	private static final String TAG_AVERAGE = "Average";

	/**
	 * Returns null only for a null node; any other input gives a new ProfileInformation, even if
	 * no section matched.
	 */
	public static ProfileInformation load(NamedNode information) {
		if (information == null) {
			return null;
		}
		ProfileInformation rClass = new ProfileInformation();
		// Profile Ratings
		NamedNode child;
		// The child is found with the tag constant owned by ProfileRatingsParser, so both parsers
		// agree on the section name.
		if ((child = information.getChild(ProfileRatingsParser.TAG_PROFILE_RATINGS)) != null) {
			ProfileRating rating = ProfileRatingsParser.load(child);
			if (rating != null) {
				rClass.setProfileRatings(rating);
			}
		}

		// DeltaE Stats
		if ((child = information.getChild(TAG_DELTA_E_STATS)) != null) {
			DeltaE.Category[] categories;
			if ((categories = DeltaE.Category.values()) != null) {
				// Each DeltaE category is looked up under the child name given by its
				// getXmlName().
				for (DeltaE.Category category : categories) {
					// get each delta value; all five attributes are required
					NamedNode node;
					String lessThan2, lessThan5, lessThan10, count, average;
					// The nesting means a DeltaE is stored only when the node exists and
					// LessThan2, LessThan5, LessThan10, Count and Average are all present and
					// non-empty. If any one is missing, the whole category is skipped and no
					// partial entry is set.
					if ((node = child.getChild(category.getXmlName())) != null) {
						if ((lessThan2 = node
								.getAttribute(ProfileInformationParser.TAG_LESS_THAN_2)) != null
								&& lessThan2.length() > 0) {
							double value2 = DefaultParser
									.parseDouble(lessThan2);
							if ((lessThan5 = node
									.getAttribute(ProfileInformationParser.TAG_LESS_THAN_5)) != null
									&& lessThan5.length() > 0) {
								double value5 = DefaultParser
										.parseDouble(lessThan5);
								if ((lessThan10 = node
										.getAttribute(ProfileInformationParser.TAG_LESS_THAN_10)) != null
										&& lessThan10.length() > 0) {
									double value10 = DefaultParser
											.parseDouble(lessThan10);

									if ((count = node
											.getAttribute(ProfileInformationParser.TAG_COUNT)) != null
											&& count.length() > 0) {
										// Count is the only value parsed as an int; the other four
										// are doubles.
										int countInt = DefaultParser
												.parseInt(count);
										if ((average = node
												.getAttribute(ProfileInformationParser.TAG_AVERAGE)) != null
												&& average.length() > 0) {
											double averageDouble = DefaultParser
													.parseDouble(average);
											// The constructor order differs from the read order.
											// For LessThan2="80", LessThan5="95",
											// LessThan10="100", Count="200" and Average="1.2", the
											// call is DeltaE(category, 200, 1.2, 80.0, 95.0,
											// 100.0).
											rClass.setDeltaE(
													category,
													new DeltaE(category,
															countInt,
															averageDouble,
															value2, value5,
															value10));
										}
									}
								}
							}
						}
					}
				}
			}
		}

		// Gamut Info
		if ((child = information.getChild(TAG_GAMUT_INFO)) != null) {
			GamutInfo[] info;
			if ((info = GamutInfo.values()) != null) {
				for (GamutInfo g : info) {
					// get each gamut value
					NamedNode node;
					String value;
					// Each GamutInfo constant reads the "value" attribute of the child named by
					// its getTag(). Constants without a child or with an empty value are not
					// added.
					if ((node = child.getChild(g.getTag())) != null) {
						if ((value = node.getAttribute("value")) != null
								&& value.length() > 0) {
							double doubleValue = DefaultParser
									.parseDouble(value);
							rClass.addGamutInfo(g, doubleValue);
						}
					}
				}
			}
		}

		// Roundtrip Stats
		if ((child = information.getChild(TAG_ROUNDTRIP_STATS)) != null) {
			// Minimum
			NamedNode minRoundtripNode = child
					.getChild(ProfileInformationParser.TAG_MINIMUM);
			String value;
			// Minimum, maximum and average are read independently, so a missing one does not stop
			// the others from being set. TAG_AVERAGE is reused here as a child name, whereas the
			// DeltaE loop uses it as an attribute name.
			if (minRoundtripNode != null
					&& (value = minRoundtripNode.getAttribute("value")) != null
					&& value.length() > 0) {
				double roundTripDouble = DefaultParser.parseDouble(value);
				rClass.setMinRoundTrip(roundTripDouble);
			}

			// Maximum
			NamedNode maxRoundtripNode = child
					.getChild(ProfileInformationParser.TAG_MAXIMUM);
			if (maxRoundtripNode != null
					&& (value = maxRoundtripNode.getAttribute("value")) != null
					&& value.length() > 0) {
				double roundTripDouble = DefaultParser.parseDouble(value);
				rClass.setMaxRoundTrip(roundTripDouble);
			}

			// Average
			NamedNode avgRoundtripNode = child
					.getChild(ProfileInformationParser.TAG_AVERAGE);
			if (avgRoundtripNode != null
					&& (value = avgRoundtripNode.getAttribute("value")) != null
					&& value.length() > 0) {
				double roundTripDouble = DefaultParser.parseDouble(value);
				rClass.setAverageRoundTrip(roundTripDouble);
			}
		}

		if ((child = information.getChild(TAG_COLOR_MATCHING)) != null) {
			Collection<NamedNode> se;
			ColorMatch match;
			ArrayList<ColorMatch> matches = new ArrayList<ColorMatch>();
			// Matches keep the order returned by getChildren(), and children for which
			// ColorMatchParser.load returns null are dropped.
			if ((se = child.getChildren()) != null) {
				for (NamedNode s : se) {
					if ((match = ColorMatchParser.load(s)) != null) {
						matches.add(match);
					}
				}
			}
			// Whenever the Color Matching section exists, the list is set, even when it is empty.
			rClass.setColorMatchData(matches);
		}

		return rClass;

	}

}
