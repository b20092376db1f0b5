/*
 * Converts ColorInfo objects to and from NamedNode trees. save writes a ColorInfo child holding
 * NumColor, NumSpotColor, HiFiMode and Photometric nodes, each with a value attribute, plus an
 * optional SpotNames node with one child per spot definition. load finds these by child name, so
 * their order does not matter. Spot positions written by save let load rebuild the spot list with
 * its gaps. load then reconciles the declared spot count with the definitions it actually found.
 */
package onyx.repository;

import java.util.ArrayList;
import java.util.Collection;

import onyx.framework.color.spotcolor.SpotDefinition;
import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.printer.ColorInfo;

/**
 * Class for loading <code>ColorInfo</code> objects from / storing them to DOM
 * trees.
 */
public abstract class ColorInfoParser
{
	// static node names
	public final static String TAG_COLORINFO = "ColorInfo";
	public final static String TAG_NUMCOLOR = "NumColor";
	public final static String TAG_NUMSPOTCOLOR = "NumSpotColor";
	public final static String TAG_HIFIMODE = "HiFiMode";
	public final static String TAG_PHOTOMETRIC = "Photometric";
	public final static String TAG_SPOTNAMES = "SpotNames";
	
	// SpotDefinition/attribute names
	private final static String TAG_SPOT_POSITION = "position";
	private final static String TAG_SPOT_SAMPLES = "samples";
	private final static String TAG_SPOT_OPACITY = "opacity";
	private final static String TAG_SPOT_PHOTO = "photometric";
	private final static String TAG_SPOT_BPS = "bitspersample";
	/**
	 * Sample values are stored one attribute per index, named by this prefix plus the index, such
	 * as S0, S1 and S2 for three samples.
	 */
	private final static String TAG_SPOT_PREFIX = "S";
	private final static String TAG_SPOT_CIEL = "CIEL";
	private final static String TAG_SPOT_CIEA = "CIEa";
	private final static String TAG_SPOT_CIEB = "CIEb";
	private final static String TAG_SPOT_RED = "R";
	private final static String TAG_SPOT_GREEN = "G";
	private final static String TAG_SPOT_BLUE = "B";

	/**
	 * Loads a <code>ColorInfo</code> object from the submitted DOM tree.
	 * 
	 * @param node
	 *            DOM tree to load from
	 * @return loaded <code>ColorInfo</code> or <i>null</i> in case of wrong DOM
	 *         tree
	 */
	public static ColorInfo load(NamedNode node)
	{
		if (node == null)
			return null;
		
		// Stays null, and is returned so, unless both NumColor and NumSpotColor carry a non-empty
		// value; a missing HiFiMode or Photometric returns null directly.
		ColorInfo color_info = null;
		String value;
		int nc;
		NamedNode node_tmp;

		// get number of colors
		if ((node_tmp = node.getChild(TAG_NUMCOLOR)) != null
				&& ((value = node_tmp.getAttribute("value")) != null && value
						.length() > 0))
		{
			nc = DefaultParser.parseInt(value);
			
			// get number of spot colors
			if ((node_tmp = node.getChild(TAG_NUMSPOTCOLOR)) != null
							&& ((value = node_tmp.getAttribute("value")) != null && value
									.length() > 0))
			{
				int nsc = DefaultParser.parseInt(value);

				ArrayList<SpotDefinition> v_spot_names = null;

				// get hifi mode
				int hifi_mode;
				if ((node_tmp = node.getChild(TAG_HIFIMODE)) != null
						&& ((value = node_tmp.getAttribute("value")) != null && value
								.length() > 0))
				{
					hifi_mode = DefaultParser.parseInt(value);
				}
				else
					return null;

				// get photometric
				int photometric;
				// Only this lookup ignores case, so a node named photometric is also accepted; the
				// other names must match exactly.
				if ((node_tmp = node.getChild(TAG_PHOTOMETRIC, true)) != null
						&& ((value = node_tmp.getAttribute("value")) != null && value
								.length() > 0))
				{
					photometric = DefaultParser.parseInt(value);
				}
				else
					return null;

				// get spot definitions
				String tmp_value;
				NamedNode spotnames_node = node.getChild(TAG_SPOTNAMES);
				Collection<NamedNode> spot_nodes;

				// A SpotNames node with no children gives an empty list, which is still set on the
				// result, while a missing SpotNames node leaves the list null.
				if (spotnames_node != null
						&& (spot_nodes = spotnames_node.getChildren()) != null)
				{
					v_spot_names = new ArrayList<SpotDefinition>(spot_nodes
							.size());

					for (NamedNode spot_node : spot_nodes)
					{
						// -1 marks a spot with no position attribute, which is appended after
						// whatever the list holds so far.
						int position = -1;
						// Zero means no S attributes are read and setValues is not called.
						int sample_number = 0;
						SpotDefinition sdef = new SpotDefinition(spot_node.getName());
						
						// position
						if ((tmp_value = spot_node
								.getAttribute(TAG_SPOT_POSITION)) != null
								&& tmp_value.length() > 0)
							position = DefaultParser.parseInt(tmp_value);
						// samples
						if ((tmp_value = spot_node
								.getAttribute(TAG_SPOT_SAMPLES)) != null
								&& tmp_value.length() > 0)
							sample_number = DefaultParser.parseInt(tmp_value);
						// opacity
						if ((tmp_value = spot_node
								.getAttribute(TAG_SPOT_OPACITY)) != null
								&& tmp_value.length() > 0)
							sdef.setOpacity(DefaultParser.parseDouble(tmp_value));
						// photometric
						if ((tmp_value = spot_node.getAttribute(TAG_SPOT_PHOTO)) != null
								&& tmp_value.length() > 0)
							sdef.setPhotometric(DefaultParser.parseInt(tmp_value));
						// bits per sample
						if ((tmp_value = spot_node.getAttribute(TAG_SPOT_BPS)) != null
								&& tmp_value.length() > 0)
							sdef.setBitsPerSample(DefaultParser.parseInt(tmp_value));
						
						// sample values
						if (sample_number > 0)
						{
							int values[] = new int[sample_number];
							// A missing or empty S attribute leaves its slot at 0, so gaps in the
							// stored indices load as zeros.
							for (int i = 0; i < values.length; i++)
							{
								if ((tmp_value = spot_node
								.getAttribute(TAG_SPOT_PREFIX + i)) != null
								&& tmp_value.length() > 0)
									values[i] = DefaultParser.parseInt(tmp_value);
							}
							sdef.setValues(values);
						}
						// lab values
						String value_l = spot_node.getAttribute(TAG_SPOT_CIEL);
						String value_a = spot_node.getAttribute(TAG_SPOT_CIEA);
						String value_b = spot_node.getAttribute(TAG_SPOT_CIEB);
						
						// All three Lab values must be present or none is set; unlike the other
						// fields they go through Double.parseDouble, which throws
						// NumberFormatException on text it cannot parse.
						if (value_l != null && value_l.length() > 0 
								&& value_a != null && value_a.length() > 0
								&& value_b != null && value_b.length() > 0)
						{
							Double vals[] = new Double[3];
							vals[0] = Double.parseDouble(value_l);
							vals[1] = Double.parseDouble(value_a);
							vals[2] = Double.parseDouble(value_b);
							sdef.setLabValues(vals);
						}
						// color
						String red = spot_node.getAttribute(TAG_SPOT_RED);
						String green = spot_node.getAttribute(TAG_SPOT_GREEN);
						String blue = spot_node.getAttribute(TAG_SPOT_BLUE);
						
						// Same all-or-nothing rule for the RGB triple, parsed with
						// Integer.parseInt.
						if (red != null && red.length() > 0 
								&& green != null && green.length() > 0
								&& blue != null && blue.length() > 0)
						{
							Integer vals[] = new Integer[3];
							vals[0] = Integer.parseInt(red);
							vals[1] = Integer.parseInt(green);
							vals[2] = Integer.parseInt(blue);
							sdef.setOriginalRGBValues(vals);
						}
						
						// check if spot should be put into list
						if (position >= 0)
						{
							// Example: with an empty list and position 2, the loop adds three
							// nulls and set puts the spot at index 2; a later spot with position 0
							// replaces the first null, and a later duplicate position replaces the
							// earlier spot.
							v_spot_names.ensureCapacity(position + 1);

							// if needed, pad the list with null entries
							for (int i = v_spot_names.size(); i <= position; i++)
								v_spot_names.add(null);

							// at last, put the spot definition to its position
							v_spot_names.set(position, sdef);
						}
						else
							v_spot_names.add(sdef);
					}
				}
				// otherwise leave v_spot_names 'null'

				color_info = new ColorInfo(nc, nsc, hifi_mode, photometric);
				if (v_spot_names != null)
					color_info.setSpotDefinitions(v_spot_names);

				// finally, set SpotColors to correct number
				int spotdef_count = (v_spot_names == null ? 0 : v_spot_names
						.size());

				// The count includes null padding entries, so [A, null, B] counts as three.
				// Example: NumColor 5, NumSpotColor 1 and three entries give 3 spot colors and 5 +
				// 3 - 1 = 7 colors; NumSpotColor 3 with one entry adds two definitions named by
				// getNextSpotName.
				if (nsc != spotdef_count)
				{
					if (spotdef_count > nsc)
					{
						color_info.setNumSpotColors(spotdef_count);
						color_info.setNumColors(color_info.getNumColors()
								+ spotdef_count - nsc);
					}
					else
					{
						// fill with dummies
						for (int i = spotdef_count; i < nsc; i++)
							color_info.addSpotDefinition(new SpotDefinition(
									color_info.getNextSpotName()), false);
					}
				}
			}
		}

		return color_info;
	}

	/**
	 * Stores a <code>ColorInfo</code> instance into the passed node. If the
	 * passed <code>ColorInfo</code> instance doesn't have any relevant data, no
	 * changes will be made to <code>node</code>.
	 * 
	 * @param ci
	 *            <code>ColorInfo</code> instance to retrieve data from
	 * @param node
	 *            node to be filled out with the data
	 */
	public static void save(ColorInfo ci, NamedNode node)
	{
		// Nothing is written when either argument is null; otherwise a ColorInfo node is always
		// appended to node, even with no spot definitions.
		if (ci == null || node == null)
			return;

		NamedNode node_tmp, colorinfo_node;

		// colorinfo node
		colorinfo_node = node.createNamedNode(TAG_COLORINFO);

		// num color node
		node_tmp = colorinfo_node.createNamedNode(TAG_NUMCOLOR);
		// Each value node is attached right after it is filled, so the children appear in the
		// order NumColor, NumSpotColor, HiFiMode, Photometric.
		node_tmp.setAttribute("value", String.valueOf(ci.getNumColors()));
		node_tmp.addTo(colorinfo_node);

		// numspotcolor node
		node_tmp = colorinfo_node.createNamedNode(TAG_NUMSPOTCOLOR);
		node_tmp.setAttribute("value", String.valueOf(ci.getNumSpotColors()));
		node_tmp.addTo(colorinfo_node);

		// hifi mode node
		node_tmp = colorinfo_node.createNamedNode(TAG_HIFIMODE);
		node_tmp.setAttribute("value", String.valueOf(ci.getHiFiMode()));
		node_tmp.addTo(colorinfo_node);

		// photometric node
		node_tmp = colorinfo_node.createNamedNode(TAG_PHOTOMETRIC);
		node_tmp.setAttribute("value", String.valueOf(ci.getPhotometric()));
		node_tmp.addTo(colorinfo_node);

		// spot names (optional)
		ArrayList<SpotDefinition> v = ci.getSpotDefinitions();
		// Counts every list slot, null or not, so each stored position equals the list index; for
		// [A, null, B], A gets position 0 and B position 2, and load pads index 1 with null again.
		int spotdef_counter = 0;
		if (v != null && v.size() > 0)
		{
			NamedNode spotnames_node = colorinfo_node
					.createNamedNode(TAG_SPOTNAMES);
			NamedNode spotname_node;

			// iterate over spotdefinitions and create corresponding nodes
			for (SpotDefinition sdef : v)
			{
				if (sdef == null)
				{
					// Null slots write no node but still advance the counter, keeping later
					// positions aligned.
					spotdef_counter++;
					continue;
				}
				// The spot's name becomes the node name, which load passes back to the
				// SpotDefinition constructor.
				spotname_node = spotnames_node.createNamedNode(sdef.getName());
				spotname_node.setAttribute(TAG_SPOT_POSITION, Integer
						.toString(spotdef_counter++));
				// load reads back as many S attributes as this samples value gives.
				spotname_node.setAttribute(TAG_SPOT_SAMPLES, Integer
						.toString(sdef.getSamples()));
				spotname_node.setAttribute(TAG_SPOT_OPACITY, Double
						.toString(sdef.getOpacity()));
				spotname_node.setAttribute(TAG_SPOT_PHOTO, Integer
						.toString(sdef.getPhotometric()));
				spotname_node.setAttribute(TAG_SPOT_BPS, Integer
						.toString(sdef.getBitsPerSample()));

				// sample values
				int sv[];
				if ((sv = sdef.getValues()) != null)
				{
					for (int i = 0; i < sv.length; i++)
					{
						spotname_node.setAttribute(TAG_SPOT_PREFIX + i,
								Integer.toString(sv[i]));
					}
				}
				
				// rgb values
				Integer rgb[];
				if ((rgb = sdef.getOriginalRGBValues()) != null 
						&& rgb[0] != null && rgb[1] != null && rgb[2] != null)
				{
					spotname_node.setAttribute(TAG_SPOT_RED, Integer.toString(rgb[0]));
					spotname_node.setAttribute(TAG_SPOT_GREEN, Integer.toString(rgb[1]));
					spotname_node.setAttribute(TAG_SPOT_BLUE, Integer.toString(rgb[2]));
				}
				
				// lab values
				Double vals[];
				// Written only when the array and all three entries are non-null, matching the
				// all-or-nothing check in load.
				if ((vals = sdef.getLabValues()) != null 
						&& vals[0] != null && vals[1] != null && vals[2] != null)
				{
					spotname_node.setAttribute(TAG_SPOT_CIEL, Double.toString(vals[0]));
					spotname_node.setAttribute(TAG_SPOT_CIEA, Double.toString(vals[1]));
					spotname_node.setAttribute(TAG_SPOT_CIEB, Double.toString(vals[2]));
				}
				
				spotname_node.addTo(spotnames_node);
			}
			// Attached only after all its children are in place; a list holding only nulls still
			// yields an empty SpotNames node.
			spotnames_node.addTo(colorinfo_node);
		}
		// and finally, insert the colorinfo node into given node
		colorinfo_node.addTo(node);
	}
}
