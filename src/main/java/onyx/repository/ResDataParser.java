/*
 * Turns one resolution-data node into a ResData by reading a fixed set of named child nodes, each
 * holding its setting in a "value" attribute. The result starts at a 300 by 300 resolution, and
 * each setting found overwrites its default. Every child except Alias is required: if any of them
 * is missing, the method returns null rather than a partial object. A child that is present but
 * has an empty or absent value keeps the default for that field. The alias list is read from
 * attributes on the Alias child.
 */
package onyx.repository;

import java.util.Map;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.Resolution;
import onyx.printer.ResData;

public abstract class ResDataParser {

	public static final String TAG_REPLICATE = "Replicate";
	public static final String TAG_DUPCOUNT = "DupCount";
	public static final String TAG_DENSITYFLAG = "DensityFlag";
	public static final String TAG_FULLTHRESH = "FullThresh";
	public static final String TAG_ALIAS = "Alias";
	public static final String TAG_PROCOPTVAL = "ProcOptVal";
	public static final String TAG_PROCOPTMASK = "ProcOptMask";
	public static final String TAG_LINEBYTES = "LineBytes";
	public static final String TAG_RESOLUTION = "Resolution";
	
	public static ResData load(NamedNode resDataNode) {
		// The 300 by 300 resolution is the fallback that stays in place when the Resolution child
		// exists but has no usable value.
		ResData resData = new ResData(new Resolution(300.0, 300.0));
		NamedNode resolutionNode = resDataNode.getChild(TAG_RESOLUTION);
		if (resolutionNode == null) {
			return null;
		}
		String value = resolutionNode.getAttribute("value");
		if (value != null && value.length() > 0) {
			resData.setResolution(new Resolution(value));
		}
		NamedNode aliasNode = resDataNode.getChild("Alias");
		if (aliasNode != null) {
			Map<String, String> attrMap = aliasNode.getAttributes();
			if (attrMap != null && attrMap.size() > 0) {
				int size = attrMap.size();
				String[] aliasList = new String[size];
				// Aliases are looked up by position as A0, A1 and so on, up to the number of
				// attributes on the node. The array length matches that count, so a missing or
				// empty An leaves a null gap at index n. Attributes with other names still add to
				// the count but are never read.
				for (int i = 0; i < size; i++) {
					String attrName = "A" + i;
					value = attrMap.get(attrName);
					if (value != null && value.length() > 0) {
						aliasList[i] = value;
					}
				}
				if (size > 0) {
					resData.setAliasList(aliasList);
					// With exactly one alias, it is also copied onto the resolution itself. With
					// several aliases, only the list is stored.
					if (size == 1) {
						resData.getResolution().setAlias(aliasList[0]);
					}
				}
			}
		}
		NamedNode replicateNode = resDataNode.getChild(TAG_REPLICATE);
		if (replicateNode == null) {
			return null;
		}
		value = replicateNode.getAttribute("value");
		if (value != null && value.length() > 0) {
			resData.setReplicate(DefaultParser.parseInt(value));
		}
		NamedNode dupCountNode = resDataNode.getChild(TAG_DUPCOUNT);
		if (dupCountNode == null) {
			return null;
		}
		value = dupCountNode.getAttribute("value");
		if (value != null && value.length() > 0) {
			resData.setDupCount(value);
		}
		NamedNode lineBytesNode = resDataNode.getChild(TAG_LINEBYTES);
		if (lineBytesNode == null) {
			return null;
		}
		value = lineBytesNode.getAttribute("value");
		if (value != null && value.length() > 0) {
			resData.setLineBytes(DefaultParser.parseLong(value));
		}
		NamedNode densityFlagNode = resDataNode.getChild(TAG_DENSITYFLAG);
		if (densityFlagNode == null) {
			return null;
		}
		value = densityFlagNode.getAttribute("value");
		if (value != null && value.length() > 0) {
			resData.setDensityFlag(DefaultParser.parseInt(value));
		}
		NamedNode fullThreshNode = resDataNode.getChild(TAG_FULLTHRESH);
		if (fullThreshNode == null) {
			return null;
		}
		value = fullThreshNode.getAttribute("value");
		if (value != null && value.length() > 0) {
			resData.setFullThreshold(DefaultParser.parseInt(value));
		}
		NamedNode procOptValNode = resDataNode.getChild(TAG_PROCOPTVAL);
		if (procOptValNode == null) {
			return null;
		}
		value = procOptValNode.getAttribute("value");
		if (value != null && value.length() > 0) {
			// Every "0x" is removed and the rest is read as base 16: "0xFF" becomes 255. The long
			// is then cut to its low 32 bits, so "0xFFFFFFFF" (4294967295) is stored as -1.
			resData.setProcessOptionsValue((int) DefaultParser.parseLong(value.replace("0x", ""), 16));
		}
		NamedNode procOptMaskNode = resDataNode.getChild(TAG_PROCOPTMASK);
		if (procOptMaskNode == null) {
			return null;
		}
		value = procOptMaskNode.getAttribute("value");
		if (value != null && value.length() > 0) {
			resData.setProcessOptionsMask((int) DefaultParser.parseLong(value.replace("0x", ""), 16));
		}
		// A successfully loaded ResData is always marked not visible.
		resData.setVisible(false);
		return resData;
	}
}
