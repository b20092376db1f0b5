package onyx.repository;

import java.awt.color.ColorSpace;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.NameValuePair;
import onyx.printer.InkConfig;
import onyx.printer.MLInfo;
import onyx.printer.MLInfo.Channel;

/**
 * Converts between an MLInfo and a NamedNode tree, with one child node per channel named "Color0",
 * "Color1" and so on.
 */
public class MLInfoParser {

	/**
	 * The prefix for each channel's node name. The numeric suffix is the channel's index, so load
	 * and save must use the same channel order.
	 */
	private static final String TAG_COLOR = "Color";

	/**
	 * Helper method for creating an array of channels comprising the spot
	 * channels from an MLInfo
	 * 
	 * @param mlinfo
	 *            - the MLInfo object
	 * @return the list of spot channels
	 */
	private static Channel[] getSpotChannels(MLInfo mlinfo) {
		// Every helper returns exactly twelve channels. Index i in the array is the channel that
		// node "Color" + i is loaded into, so reordering entries changes which channel each saved
		// color lands in.
		Channel[] channels = new Channel[] {
				mlinfo.SPOT_1,
				mlinfo.SPOT_2,
				mlinfo.SPOT_3,
				mlinfo.SPOT_4,
				mlinfo.SPOT_5,
				mlinfo.SPOT_6,
				mlinfo.SPOT_7,
				mlinfo.SPOT_8,
				mlinfo.SPOT_9,
				mlinfo.SPOT_10, mlinfo.SPOT_11, mlinfo.SPOT_12 };
		return channels;
	}

	/**
	 * Helper method to create an array of channels comprising the channels for
	 * K(spot) from an MLInfo
	 * 
	 * @param mlinfo
	 *            - the MLInfo object
	 * @return the list of K channels
	 */
	private static Channel[] getKChannels(MLInfo mlinfo) {
		// Black comes first, then spots 1 to 11, so "Color0" maps to black.
		Channel[] channels = new Channel[] { mlinfo.BLACK, mlinfo.SPOT_1,
				mlinfo.SPOT_2, mlinfo.SPOT_3, mlinfo.SPOT_4, mlinfo.SPOT_5,
				mlinfo.SPOT_6, mlinfo.SPOT_7, mlinfo.SPOT_8, mlinfo.SPOT_9,
				mlinfo.SPOT_10, mlinfo.SPOT_11 };
		return channels;
	}

	/**
	 * Helper method to create an array of channels comprising the RGB and spot
	 * channels from an MLInfo
	 * 
	 * @param mlinfo
	 *            - the mlinfo object
	 * @return the list of RGB channels
	 */
	private static Channel[] getRGBChannels(MLInfo mlinfo) {
		// Red, green and blue fill indices 0 to 2, and spots start at index 3.
		Channel[] channels = new Channel[] { mlinfo.RED, mlinfo.GREEN,
				mlinfo.BLUE, mlinfo.SPOT_1, mlinfo.SPOT_2, mlinfo.SPOT_3,
				mlinfo.SPOT_4, mlinfo.SPOT_5, mlinfo.SPOT_6, mlinfo.SPOT_7,
				mlinfo.SPOT_8, mlinfo.SPOT_9 };
		return channels;
	}

	/**
	 * Helper method to create an array of channels comprising the CMY and spot
	 * channels from an MLInfo
	 * 
	 * @param mlinfo
	 *            - the MLInfo object
	 * @return the list of CMY channels
	 */
	private static Channel[] getCMYChannels(MLInfo mlinfo) {
		Channel[] channels = new Channel[] { mlinfo.CYAN, mlinfo.MAGENTA,
				mlinfo.YELLOW, mlinfo.SPOT_1, mlinfo.SPOT_2, mlinfo.SPOT_3,
				mlinfo.SPOT_4, mlinfo.SPOT_5, mlinfo.SPOT_6, mlinfo.SPOT_7,
				mlinfo.SPOT_8, mlinfo.SPOT_9 };
		return channels;
	}

	/**
	 * Helper method to create an array of channels comprising the CMYK and
	 * spot channels from an MLInfo
	 * 
	 * @param mlinfo
	 *            - the MLInfo object
	 * @return the list of CMYK channels
	 */
	private static Channel[] getCMYKChannels(MLInfo mlinfo) {
		// The process inks take indices 0 to 3, so only spots 1 to 8 fit in the twelve slots.
		Channel[] channels = new Channel[] { mlinfo.CYAN, mlinfo.MAGENTA,
				mlinfo.YELLOW, mlinfo.BLACK, mlinfo.SPOT_1, mlinfo.SPOT_2,
				mlinfo.SPOT_3, mlinfo.SPOT_4, mlinfo.SPOT_5, mlinfo.SPOT_6,
				mlinfo.SPOT_7, mlinfo.SPOT_8 };
		return channels;
	}

	/**
	 * Helper method to create an array of channels comprising the CMYK, red,
	 * and spot channels from an MLInfo
	 * 
	 * @param mlinfo
	 *            - the MLInfo object
	 * @return the list of CMYKR channels
	 */
	private static Channel[] getCMYKRChannels(MLInfo mlinfo) {
		// Each extra ink placed after black pushes the spots down one index and drops the last
		// spot, keeping the length at twelve.
		Channel[] channels = new Channel[] { mlinfo.CYAN, mlinfo.MAGENTA,
				mlinfo.YELLOW, mlinfo.BLACK, mlinfo.RED, mlinfo.SPOT_1,
				mlinfo.SPOT_2, mlinfo.SPOT_3, mlinfo.SPOT_4, mlinfo.SPOT_5,
				mlinfo.SPOT_6, mlinfo.SPOT_7 };
		return channels;
	}

	/**
	 * Helper method to create an array of channels comprising the CMYK, orange,
	 * and spot channels from an MLInfo
	 * 
	 * @param mlinfo
	 *            - the MLInfo object
	 * @return the list of CMYKO channels
	 */
	private static Channel[] getCMYKOChannels(MLInfo mlinfo) {
		Channel[] channels = new Channel[] { mlinfo.CYAN, mlinfo.MAGENTA,
				mlinfo.YELLOW, mlinfo.BLACK, mlinfo.ORANGE, mlinfo.SPOT_1,
				mlinfo.SPOT_2, mlinfo.SPOT_3, mlinfo.SPOT_4, mlinfo.SPOT_5,
				mlinfo.SPOT_6, mlinfo.SPOT_7 };
		return channels;
	}

	/**
	 * Helper method to create an array of channels comprising the CMYK, green,
	 * and spot channels from an MLInfo
	 * 
	 * @param mlinfo
	 *            - the MLInfo object
	 * @return the list of CMYKG channels
	 */
	private static Channel[] getCMYKGChannels(MLInfo mlinfo) {
		Channel[] channels = new Channel[] { mlinfo.CYAN, mlinfo.MAGENTA,
				mlinfo.YELLOW, mlinfo.BLACK, mlinfo.GREEN, mlinfo.SPOT_1,
				mlinfo.SPOT_2, mlinfo.SPOT_3, mlinfo.SPOT_4, mlinfo.SPOT_5,
				mlinfo.SPOT_6, mlinfo.SPOT_7 };
		return channels;
	}

	/**
	 * Helper method to create an array of channels comprising the CMYK, blue,
	 * and spot channels from an MLInfo
	 * 
	 * @param mlinfo
	 *            - the MLInfo object
	 * @return the list of CMYKB channels
	 */
	private static Channel[] getCMYKBChannels(MLInfo mlinfo) {
		Channel[] channels = new Channel[] { mlinfo.CYAN, mlinfo.MAGENTA,
				mlinfo.YELLOW, mlinfo.BLACK, mlinfo.BLUE, mlinfo.SPOT_1,
				mlinfo.SPOT_2, mlinfo.SPOT_3, mlinfo.SPOT_4, mlinfo.SPOT_5,
				mlinfo.SPOT_6, mlinfo.SPOT_7 };
		return channels;
	}

	/**
	 * Helper method to create an array of channels comprising the CMYK, orange,
	 * green, and spot channels from an MLInfo
	 * 
	 * @param mlinfo
	 *            - the MLInfo object
	 * @return the list of CMYKOG channels
	 */
	private static Channel[] getCMYKOGChannels(MLInfo mlinfo) {
		// With two extra inks, spots end at SPOT_6, keeping twelve entries.
		Channel[] channels = new Channel[] { mlinfo.CYAN, mlinfo.MAGENTA,
				mlinfo.YELLOW, mlinfo.BLACK, mlinfo.ORANGE, mlinfo.GREEN,
				mlinfo.SPOT_1, mlinfo.SPOT_2, mlinfo.SPOT_3, mlinfo.SPOT_4,
				mlinfo.SPOT_5, mlinfo.SPOT_6 };
		return channels;
	}

	/**
	 * Helper method to create an array of channels comprising the CMYK, orange,
	 * blue, and spot channels from an MLInfo
	 * 
	 * @param mlinfo
	 *            - the MLInfo object
	 * @return the list of CMYKOB channels
	 */
	private static Channel[] getCMYKOBChannels(MLInfo mlinfo) {
		Channel[] channels = new Channel[] { mlinfo.CYAN, mlinfo.MAGENTA,
				mlinfo.YELLOW, mlinfo.BLACK, mlinfo.ORANGE, mlinfo.BLUE,
				mlinfo.SPOT_1, mlinfo.SPOT_2, mlinfo.SPOT_3, mlinfo.SPOT_4,
				mlinfo.SPOT_5, mlinfo.SPOT_6 };
		return channels;
	}

	/**
	 * Helper method to create an array of channels comprising the CMYK, orange,
	 * red, and spot channels from an MLInfo
	 * 
	 * @param mlinfo
	 *            - the MLInfo object
	 * @return the list of CMYKOR channels
	 */
	private static Channel[] getCMYKORChannels(MLInfo mlinfo) {
		Channel[] channels = new Channel[] { mlinfo.CYAN, mlinfo.MAGENTA,
				mlinfo.YELLOW, mlinfo.BLACK, mlinfo.ORANGE, mlinfo.RED,
				mlinfo.SPOT_1, mlinfo.SPOT_2, mlinfo.SPOT_3, mlinfo.SPOT_4,
				mlinfo.SPOT_5, mlinfo.SPOT_6 };
		return channels;
	}

	/**
	 * Helper method to create an array of channels comprising the CMYK, red,
	 * blue, and spot channels from an MLInfo
	 * 
	 * @param mlinfo
	 *            - the MLInfo object
	 * @return the list of CMYKRB channels
	 */
	private static Channel[] getCMYKRBChannels(MLInfo mlinfo) {
		Channel[] channels = new Channel[] { mlinfo.CYAN, mlinfo.MAGENTA,
				mlinfo.YELLOW, mlinfo.BLACK, mlinfo.RED, mlinfo.BLUE,
				mlinfo.SPOT_1, mlinfo.SPOT_2, mlinfo.SPOT_3, mlinfo.SPOT_4,
				mlinfo.SPOT_5, mlinfo.SPOT_6 };
		return channels;
	}

	/**
	 * Helper method to create an array of channels comprising the CMYK, red,
	 * green, and spot channels from an MLInfo
	 * 
	 * @param mlinfo
	 *            - the MLInfo object
	 * @return the list of CMYKRG channels
	 */
	private static Channel[] getCMYKRGChannels(MLInfo mlinfo) {
		Channel[] channels = new Channel[] { mlinfo.CYAN, mlinfo.MAGENTA,
				mlinfo.YELLOW, mlinfo.BLACK, mlinfo.RED, mlinfo.GREEN,
				mlinfo.SPOT_1, mlinfo.SPOT_2, mlinfo.SPOT_3, mlinfo.SPOT_4,
				mlinfo.SPOT_5, mlinfo.SPOT_6 };
		return channels;
	}

	/**
	 * Helper method to create an array of channels comprising the CMYK, green,
	 * blue, and spot channels from an MLInfo
	 * 
	 * @param mlinfo
	 *            - the MLInfo object
	 * @return the list of CMYKGB channels
	 */
	private static Channel[] getCMYKGBChannels(MLInfo mlinfo) {
		Channel[] channels = new Channel[] { mlinfo.CYAN, mlinfo.MAGENTA,
				mlinfo.YELLOW, mlinfo.BLACK, mlinfo.GREEN, mlinfo.BLUE,
				mlinfo.SPOT_1, mlinfo.SPOT_2, mlinfo.SPOT_3, mlinfo.SPOT_4,
				mlinfo.SPOT_5, mlinfo.SPOT_6 };
		return channels;
	}

	/**
	 * Helper method to create an array of channels comprising the CMYK, orange,
	 * green, blue, and spot channels from an MLInfo
	 * 
	 * @param mlinfo
	 *            - the MLInfo object
	 * @return the list of CMYKOGB channels
	 */
	private static Channel[] getCMYKOGBChannels(MLInfo mlinfo) {
		// With three extra inks, spots end at SPOT_5, keeping twelve entries.
		Channel[] channels = new Channel[] { mlinfo.CYAN, mlinfo.MAGENTA,
				mlinfo.YELLOW, mlinfo.BLACK, mlinfo.ORANGE, mlinfo.GREEN,
				mlinfo.BLUE, mlinfo.SPOT_1, mlinfo.SPOT_2, mlinfo.SPOT_3,
				mlinfo.SPOT_4, mlinfo.SPOT_5 };
		return channels;
	}

	/**
	 * Helper method to create an array of channels comprising the CMYK, orange,
	 * red, blue, and spot channels from an MLInfo
	 * 
	 * @param mlinfo
	 *            - the MLInfo object
	 * @return the list of CMYKORB channels
	 */
	private static Channel[] getCMYKORBChannels(MLInfo mlinfo) {
		Channel[] channels = new Channel[] { mlinfo.CYAN, mlinfo.MAGENTA,
				mlinfo.YELLOW, mlinfo.BLACK, mlinfo.ORANGE, mlinfo.RED,
				mlinfo.BLUE, mlinfo.SPOT_1, mlinfo.SPOT_2, mlinfo.SPOT_3,
				mlinfo.SPOT_4, mlinfo.SPOT_5 };
		return channels;
	}

	/**
	 * Helper method to create an array of channels comprising the CMYK, orange,
	 * red, green, and spot channels from an MLInfo
	 * 
	 * @param mlinfo
	 *            - the MLInfo object
	 * @return the list of CMYKORG channels
	 */
	private static Channel[] getCMYKORGChannels(MLInfo mlinfo) {
		Channel[] channels = new Channel[] { mlinfo.CYAN, mlinfo.MAGENTA,
				mlinfo.YELLOW, mlinfo.BLACK, mlinfo.ORANGE, mlinfo.RED,
				mlinfo.GREEN, mlinfo.SPOT_1, mlinfo.SPOT_2, mlinfo.SPOT_3,
				mlinfo.SPOT_4, mlinfo.SPOT_5 };
		return channels;
	}

	/**
	 * Helper method to create an array of channels comprising the CMYK, red,
	 * green, blue, and spot channels from an MLInfo
	 * 
	 * @param mlinfo
	 *            - the MLInfo object
	 * @return the list of CMYKRGB channels
	 */
	private static Channel[] getCMYKRGBChannels(MLInfo mlinfo) {
		Channel[] channels = new Channel[] { mlinfo.CYAN, mlinfo.MAGENTA,
				mlinfo.YELLOW, mlinfo.BLACK, mlinfo.RED, mlinfo.GREEN,
				mlinfo.BLUE, mlinfo.SPOT_1, mlinfo.SPOT_2, mlinfo.SPOT_3,
				mlinfo.SPOT_4, mlinfo.SPOT_5 };
		return channels;
	}

	/**
	 * MLInfo loader method that uses the given color manager to determine which
	 * colors are present in the MLInfo, and then sets their values from the
	 * given data.
	 * 
	 * @param root
	 *            the NamedNode whose children are the color values.
	 * @param colorManager
	 *            the current InkConfig instance.
	 * 
	 * @return the newly loaded MLInfo, configured based on InkConfig,
	 */
	public static MLInfo load(NamedNode root, InkConfig colorManager) {
		// A null root or a null InkConfig yields null rather than an empty MLInfo.
		if (root == null || colorManager == null) {
			return null;
		}
		MLInfo mlInfo = new MLInfo();

		// construct the list of channels for the max number of colors that can
		// be present in this color style
		Channel[] possibleChannels = new Channel[] {};
		ColorSpace compatibleSpace = colorManager.getCompatibleColorSpace();
		// This switch must stay identical to the one in load(InkConfig), so that both overloads
		// give the same channel for each index.
		switch (compatibleSpace.getType()) {
		case ColorSpace.TYPE_CMY:
			possibleChannels = getCMYChannels(mlInfo);
			break;
		case 2017:
			possibleChannels = getCMYKOChannels(mlInfo);
			break;
		case 2024:
			possibleChannels = getCMYKGChannels(mlInfo);
			break;
		case 2022:
			possibleChannels = getCMYKBChannels(mlInfo);
			break;
		case 2015:
			possibleChannels = getCMYKRChannels(mlInfo);
			break;
		case 2001:
			possibleChannels = getCMYKOGChannels(mlInfo);
			break;
		case 2003:
			possibleChannels = getCMYKOBChannels(mlInfo);
			break;
		case 2028:
			possibleChannels = getCMYKORChannels(mlInfo);
			break;
		case 2004:
			possibleChannels = getCMYKRBChannels(mlInfo);
			break;
		case 2020:
			possibleChannels = getCMYKRGChannels(mlInfo);
			break;
		case 2002:
			possibleChannels = getCMYKGBChannels(mlInfo);
			break;
		case 2006:
			possibleChannels = getCMYKOGBChannels(mlInfo);
			break;
		case 2026:
			possibleChannels = getCMYKORBChannels(mlInfo);
			break;
		case 2030:
			possibleChannels = getCMYKORGChannels(mlInfo);
			break;
		case 2005:
			possibleChannels = getCMYKRGBChannels(mlInfo);
			break;
		case 2019:
			possibleChannels = getSpotChannels(mlInfo);
			break;
		case 2014:
			possibleChannels = getKChannels(mlInfo);
			break;
		case ColorSpace.TYPE_RGB:
			possibleChannels = getRGBChannels(mlInfo);
			break;
		case ColorSpace.TYPE_CMYK:
			possibleChannels = getCMYKChannels(mlInfo);
			break;
		// The array stays empty after an unlisted type. Only the error is logged here.
		default:
			ErrorLog
					.getInstance()
					.logError(
							"Parsing MLInfo for unknown colorspace "
									+ compatibleSpace.getType());
		}

		// go through the list and pull values form the node
		int nColors = colorManager.getNumColors();
		for (int i = 0; i < nColors; i++) {
			NamedNode colorNode = root.getChild(TAG_COLOR + i);
			// A missing "Color" + i node is skipped, so that channel gets no data list at all.
			if (colorNode != null) {
				Channel channel = possibleChannels[i];
				// set alias
				String alias = colorNode.getAttribute("alias");
				// An empty alias is treated like an absent one and leaves the channel's alias
				// unchanged.
				if (alias != null && alias.length() > 0) {
					channel.setAlias(alias);
				}
				// set cie values
				String l = colorNode.getAttribute("CIEL");
				String a = colorNode.getAttribute("CIEa");
				String b = colorNode.getAttribute("CIEb");
				// CIE values are set only when all three components are present and non-empty. A
				// partial set is ignored as a whole.
				if ((l != null && l.length() > 0) && (a != null && a.length() > 0)
						&& (b != null && b.length() > 0)) {
					channel.setCIELab(l, a, b);
				}

				// set rgb values
				String r = colorNode.getAttribute("R");
				String g = colorNode.getAttribute("G");
				String bb = colorNode.getAttribute("B");
				// RGB follows the same all-or-nothing rule as CIE. The variable is named bb
				// because b already holds the CIE b value.
				if ((r != null && r.length() > 0) && (g != null && g.length() > 0)
						&& (bb != null && bb.length() > 0)) {
					channel.setRGB(r, g, bb);
				}

				// set opacity value
				String opac = colorNode.getAttribute("opacity");
				if (opac != null && opac.length() > 0) {
					// Opacity is parsed with Double.parseDouble, so text that is not a number
					// throws NumberFormatException out of load.
					channel.setOpacity(Double.parseDouble(opac));
				}

				// set user defined channel values
				ArrayList<NameValuePair> channelData = new ArrayList<NameValuePair>();
				Collection<?> children = colorNode.getChildren();
				if (children != null) {
					for (Iterator iter = children.iterator(); iter.hasNext();) {
						NamedNode child = (NamedNode) iter.next();
						// A child with no "value" attribute gets value 0. A child with no
						// "position" keeps -1 and is appended in document order.
						int value = 0;
						int position = -1;

						String s = child.getAttribute("value");
						if (s != null && s.length() > 0) {
							value = DefaultParser.parseInt(s);
						}
						s = child.getAttribute("position");
						if (s != null && s.length() > 0) {
							position = DefaultParser.parseInt(s);
						}
						NameValuePair channelValue = new NameValuePair(
								child.getName(), value);
						// A position is honoured only when it lies in 0 to childCount - 1. Any
						// other position falls back to appending. If two children give the same
						// position, the later one replaces the earlier.
						if (position >= 0 && position < children.size()) {
							channelData.ensureCapacity(position + 1);
							// Pads the list with nulls up to the requested index so that set()
							// does not go out of bounds.
							for (int k = channelData.size(); k <= position; k++) {
								channelData.add(k, null);
							}
							channelData.set(position, channelValue);
						} else {
							channelData.add(channelValue);
						}
					}
					// Appending after padding can leave the list longer than the child count, with
					// null gaps. Example: with three children, the first at position 2 gives
					// [null, null, A]; the second at position 0 gives [B, null, A]; the third has
					// no position and is appended, giving [B, null, A, C]. The size is 4 > 3, so
					// the null is removed, leaving [B, A, C].
					if (channelData.size() > children.size()) {
						ArrayList<?> copyList = channelData;
						for (Iterator iter = copyList.iterator(); iter.hasNext();) {
							NameValuePair pair = ((NameValuePair) iter.next());
							if (pair == null) {
								iter.remove();
							}
						}
					}
				}
				// An empty list is still stored when the node has no children, so the channel
				// counts as present.
				mlInfo.setChannelData(channel, channelData);
			}
		}
		return mlInfo;
	}

	/**
	 * Creates an MLInfo from the current InkConfig, with an empty data list
	 * for each channel
	 * 
	 * @param colorManager
	 *            the current InkConfig instance
	 * @return the newly created MLInfo, configured based on InkConfig.
	 */
	public static MLInfo load(InkConfig colorManager) {
		// Builds an MLInfo for the same channels as load(NamedNode, InkConfig), but with no data
		// read from any node.
		if (colorManager == null) {
			return null;
		}
		MLInfo mlInfo = new MLInfo();

		// construct the list of channels for the max number of colors that can
		// be present in this color style
		Channel[] possibleChannels = new Channel[] {};
		ColorSpace compatibleSpace = colorManager.getCompatibleColorSpace();
		switch (compatibleSpace.getType()) {
		case ColorSpace.TYPE_CMY:
			possibleChannels = getCMYChannels(mlInfo);
			break;
		case 2017:
			possibleChannels = getCMYKOChannels(mlInfo);
			break;
		case 2024:
			possibleChannels = getCMYKGChannels(mlInfo);
			break;
		case 2022:
			possibleChannels = getCMYKBChannels(mlInfo);
			break;
		case 2015:
			possibleChannels = getCMYKRChannels(mlInfo);
			break;
		case 2001:
			possibleChannels = getCMYKOGChannels(mlInfo);
			break;
		case 2003:
			possibleChannels = getCMYKOBChannels(mlInfo);
			break;
		case 2028:
			possibleChannels = getCMYKORChannels(mlInfo);
			break;
		case 2004:
			possibleChannels = getCMYKRBChannels(mlInfo);
			break;
		case 2020:
			possibleChannels = getCMYKRGChannels(mlInfo);
			break;
		case 2002:
			possibleChannels = getCMYKGBChannels(mlInfo);
			break;
		case 2006:
			possibleChannels = getCMYKOGBChannels(mlInfo);
			break;
		case 2026:
			possibleChannels = getCMYKORBChannels(mlInfo);
			break;
		case 2030:
			possibleChannels = getCMYKORGChannels(mlInfo);
			break;
		case 2005:
			possibleChannels = getCMYKRGBChannels(mlInfo);
			break;
		case 2019:
			possibleChannels = getSpotChannels(mlInfo);
			break;
		case 2014:
			possibleChannels = getKChannels(mlInfo);
			break;
		case ColorSpace.TYPE_RGB:
			possibleChannels = getRGBChannels(mlInfo);
			break;
		case ColorSpace.TYPE_CMYK:
			possibleChannels = getCMYKChannels(mlInfo);
			break;
		default:
			ErrorLog
					.getInstance()
					.logError(
							"Parsing MLInfo for unknown colorspace "
									+ compatibleSpace.getType());
		}
		int nColors = colorManager.getNumColors();
		// Each of the first nColors channels gets its own empty list, so the channel is registered
		// even without data.
		for (int i = 0; i < nColors; i++) {
			Channel channel = possibleChannels[i];
			mlInfo.setChannelData(channel, new ArrayList<NameValuePair>());
		}
		return mlInfo;
	}

	/**
	 * MLInfo save method.
	 * 
	 * @param mlInfo
	 *            the MLInfo that needs to be saved.
	 * @param root
	 *            the root NamedNode that will contain all the individual
	 *            MLInfo.
	 */
	public static void save(MLInfo mlInfo, NamedNode root) {
		// Does nothing when either argument is null.
		if (mlInfo == null || root == null) {
			return;
		}
		ArrayList<Channel> channels = mlInfo.getChannelsPresent();
		int nc = channels.size();
		// The node index follows the order of getChannelsPresent(). This order must match the
		// channel arrays used by load, or channels will be restored under a different color.
		for (int i = 0; i < nc; i++) {
			NamedNode color = root.createNamedNode(TAG_COLOR + i);

			Channel channel = channels.get(i);
			String alias = channel.getAlias();
			if (alias != null && alias.length() > 0) {
				color.setAttribute("alias", alias);
			}

			// save cie values
			String[] cie = channel.getCIELab();
			// Writes CIE only when all three values are non-null, mirroring the all-or-nothing
			// check in load.
			if (cie.length == 3 && cie[0] != null && cie[1] != null
					&& cie[2] != null) {
				color.setAttribute("CIEL", cie[0]);
				color.setAttribute("CIEa", cie[1]);
				color.setAttribute("CIEb", cie[2]);
			}

			// save rgb values
			String rgb[] = channel.getRGB();
			if (rgb.length == 3 && rgb[0] != null && rgb[1] != null
					&& rgb[2] != null) {
				color.setAttribute("R", rgb[0]);
				color.setAttribute("G", rgb[1]);
				color.setAttribute("B", rgb[2]);
			}

			// save opacity
			Double opacity = channel.getOpacity();
			// A null opacity writes no attribute, so load leaves the channel's opacity unset.
			if (opacity != null) {
				color.setAttribute("opacity", String.valueOf(opacity));
			}

			// save user defined values
			ArrayList<?> values = mlInfo.getChannelData(channel);
			if (values != null) {
				int nv = values.size();
				for (int j = 0; j < nv; j++) {
					NameValuePair channelValue = (NameValuePair) values.get(j);
					NamedNode node = color.createNamedNode(channelValue.getName());
					node.setAttribute("value", String
							.valueOf(channelValue.getValue()));
					// The list index is stored as "position", so load rebuilds the entries in the
					// same order even if the child nodes are read back in a different order.
					node.setAttribute("position", String.valueOf(j));
					node.addTo(color);
				}
			}
			// The color node is attached to root only after its attributes and children are filled
			// in.
			color.addTo(root);
		}
	}
}
